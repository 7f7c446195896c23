package beldetia.clustering;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The compounds to cluster, and the distance between them.
 */
public class ChemicalSpace extends Vector {
    private int fpsize;
    private int dimensions;

    // For each fingerprint bit, the compounds that have it set.
    private ArrayList[] invertedFile = null;

    /**
     * @param weights the weights of the descriptors, by which the loaders
     *        already scaled them
     * @param fpsize the binary fingerprint size in bits
     * @param dimensions the number of floating-point descriptors
     */
    public ChemicalSpace(float[] weights, int fpsize, int dimensions) {
        this.fpsize = fpsize;
        this.dimensions = dimensions;
    }

    /**
     * Returns the number of floating-point descriptors.
     */
    public int getDim() {
        return dimensions;
    }

    /**
     * Returns the distance of two compounds: the Tanimoto distance of their
     * fingerprints, the Euclidean distance of their descriptors, or, with both,
     * the square root of the sum of their squares. The descriptors are already
     * scaled by the square root of their weights.
     */
    public float distance(ACompoundInTheSpace a, ACompoundInTheSpace b) {
        double sum = 0;
        if (fpsize > 0) {
            Fingerprint fa = a.fingerprint(), fb = b.fingerprint();
            int common = fa.common(fb);
            double t = 1 - (double) common / (fa.brightness() + fb.brightness() - common);
            if (dimensions == 0)
                return (float) t;
            sum = t * t;
        }
        for (int j = 0; j < dimensions; j++) {
            double d = a.coordinates[j] - b.coordinates[j];
            sum += d * d;
        }
        return (float) Math.sqrt(sum);
    }

    /**
     * Lists for each fingerprint bit the compounds that have it set.
     */
    public void prepareInvertedFile() {
        invertedFile = new ArrayList[fpsize];
        for (int bit = 0; bit < fpsize; bit++) {
            invertedFile[bit] = new ArrayList();
            for (int i = 0; i < size(); i++) {
                ACompoundInTheSpace c = (ACompoundInTheSpace) elementAt(i);
                if (c.fingerprint().get(bit))
                    invertedFile[bit].add(c);
            }
        }
    }
}
