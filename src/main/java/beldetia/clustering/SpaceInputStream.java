package beldetia.clustering;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads a ChemicalSpace from a text stream, one compound a line: the id (unless
 * ids are generated), the fingerprint in <code>fpsize / 32</code> hexadecimal
 * words, then the descriptors, separated by white space.
 */
final class SpaceInputStream implements SpaceLoader {
	private BufferedReader reader;

	public SpaceInputStream(InputStream is) {
		reader = new BufferedReader(new InputStreamReader(is));
	}

	public ChemicalSpace loadSpace(int fpsize, int dimensions, float[] weights, boolean readid)
			throws IOException {
		ChemicalSpace space = new ChemicalSpace(weights, fpsize, dimensions);
		int fields = (readid ? 1 : 0) + fpsize / 32 + dimensions;
		String line;
		for (int lineNo = 1; (line = reader.readLine()) != null; lineNo++) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			String[] f = line.split("\\s+");
			if (f.length != fields)
				throw new IOException("Line " + lineNo + " has " + f.length + " fields instead of " + fields);
			int i = 0;
			// Without ids they count up from 1, as in SpaceDBLoader.
			int id = readid ? Integer.parseInt(f[i++]) : space.size() + 1;
			int[] fp = new int[fpsize / 32];
			for (int j = 0; j < fp.length; j++)
				fp[j] = Integer.parseUnsignedInt(f[i++], 16);
			float[] coordinates = (dimensions == 0) ? null : new float[dimensions];
			for (int j = 0; j < dimensions; j++)
				coordinates[j] = (float) (Float.parseFloat(f[i++]) * java.lang.Math.sqrt(weights[j]));
			space.add(new ACompoundInTheSpace(space.size(), id, fp, fpsize, coordinates));
		}
		space.prepareInvertedFile();
		return space;
	}
}
