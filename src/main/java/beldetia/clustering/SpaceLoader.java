package beldetia.clustering;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The interface to the classes able to load spce.
 */
public interface SpaceLoader {
	
	/**
	 * Loads a chemical space.
	 * 
	 * @param fpsize
	 *            the binary fingerprint size. If there is no need for the
	 *            method, this fingerprint will be set to 0.
	 * @param dimensions
	 *            the dimension of private descriptor array
	 * @param weights
	 *            the array of the weights of the dimensions.
	 */
	public ChemicalSpace loadSpace(int fpsize, int dimensions, float[] weights, boolean readid)
			throws IOException, SQLException, InvalidLicenseKeyException;
}
