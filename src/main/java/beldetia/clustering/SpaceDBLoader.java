package beldetia.clustering;

import beldetia.jchem.base.search.ObsoleteRegistrationCodeSupport;
import beldetia.jchem.base.storage.PersistenceObjectFactory;
import beldetia.jchem.base.storage.StructureRepositoryMetaData;
import beldetia.util.ConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads a ChemicalSpace from relational databases.
 */
final class SpaceDBLoader implements SpaceLoader {
	private PreparedStatement pstmt = null;
	private float[] weights = null;
	/**
	 * Stays true unless the constructor finds a valid cluster registration code.
	 */
	private boolean isDemoMode = true;
	private boolean readid = true;
	private int actid = 0;
	public static final int MAX_COUNT_CLUSTERING_DEMO = 1000;

	/**
	 * Sets input for the processing. The input compounds will be loaded from the
	 * given database.
	 * 
	 * @param sql
	 *            The sql query to load the descriptors of the compounds. If the
	 *            descriptors contain identifier information, then the first
	 *            column of the result must be a unique integer identifier. If
	 *            there is no identifier, the <code>generateID</code> must be set
	 *            to <code>true</code>, and the identifier will be generated
	 *            automatically in increasing order.
	 */
	public SpaceDBLoader(ConnectionHandler conh, String sql) throws SQLException {
		pstmt = conh.getConnection().prepareStatement(sql);
		// Any failure while reading the registration code is ignored and leaves demo mode on.
		try {
			StructureRepositoryMetaData metaData = PersistenceObjectFactory.createRepositoryMetaData(conh);
			long code = metaData.getObsoleteRegistrationCodes().clusterRegistrationCode;
			if (code != 0L && ObsoleteRegistrationCodeSupport.isValidClusterRegistrationCode(code))
				isDemoMode = false;
		} catch (Throwable t) {
		}
	}

	public ChemicalSpace loadSpace(int fpsize, int dimensions, float[] weights, boolean readid)
			throws SQLException, InvalidLicenseKeyException {
		ResultSet rs = null;
		this.readid = readid;
		ChemicalSpace space = new ChemicalSpace(weights, fpsize, dimensions);
		this.weights = weights;
		try {
			rs = pstmt.executeQuery();
			int i = 0;
			final int max = MAX_COUNT_CLUSTERING_DEMO;
			while (rs.next()) {
				space.add(loadOne(i, rs, fpsize, dimensions));
				// Rows with i from 0 to 999 load normally. The row with i == 1000 is added and
				// then the exception is thrown, so demo mode accepts at most 1000 rows.
				if (isDemoMode && i == max)
					throw new InvalidLicenseKeyException("Error! Clustering is limited to " + max
							+ " structures in demo mode.\nPlease contact sales@vendor.example for a license key.");
				i++;
			}
		} catch (SQLException sqle) {
			space.clear();
			space = null;
			throw sqle;
		} catch (InvalidLicenseKeyException ile) {
			space.clear();
			space = null;
			throw ile;
		} finally {
			if (rs != null)
				rs.close();
			// The statement is closed here, so each loader can load a space only once.
			if (pstmt != null)
				pstmt.close();
		}
		space.prepareInvertedFile();
		return space;
	}

	private ACompoundInTheSpace loadOne(int index, ResultSet rs, int fpsize, int dimensions) throws SQLException {
		int i = 0;
		int[] fp = new int[fpsize / 32];
		float[] coordinates = (dimensions == 0) ? null : new float[dimensions];
		int id;
		// Columns are 1-based. With fpsize 64 and ids read, the id is in column 1, the fingerprint
		// in columns 2 and 3, and descriptors start at column 4. Without ids everything shifts
		// left by one, and ids count up from 1.
		if (readid) {
			id = rs.getInt(1);
			i = 2;
		} else {
			id = ++actid;
			i = 1;
		}
		for (int j = 0; j < fp.length; j++) {
			fp[j] = rs.getInt(i);
			i++;
		}
		for (int j = 0; j < dimensions; j++) {
			// Scaling by the square root multiplies a squared coordinate difference by the weight
			// itself.
			coordinates[j] = (float) (rs.getFloat(i) * java.lang.Math.sqrt(weights[j]));
			i++;
		}
		return new ACompoundInTheSpace(index, id, fp, fpsize, coordinates);
	}

	protected void finalize() {
		try {
			pstmt.close();
		} catch (SQLException exc) {
			exc.printStackTrace();
		}
	}
}
