package beldetia.clustering;

import java.util.ArrayList;

/**
 * A compound of the chemical space: its binary fingerprint, its descriptors
 * and its neighbours. Compounds are ordered by their index in the space.
 */
public class ACompoundInTheSpace implements Comparable {
    private int index;
    private int id;
    private Fingerprint fp;

    // the descriptors, already scaled by the square root of their weights
    float[] coordinates;

    private ArrayList neighbours = new ArrayList();

    /**
     * @param index the position of the compound in the space
     * @param id the identifier of the compound
     * @param fp the fingerprint in <code>fpsize / 32</code> words
     * @param coordinates the scaled descriptors, or <code>null</code>
     */
    public ACompoundInTheSpace(int index, int id, int[] fp, int fpsize, float[] coordinates) {
        this.index = index;
        this.id = id;
        this.fp = new Fingerprint(fp);
        this.coordinates = coordinates;
    }

    public int getIndex() {
        return index;
    }

    public int getId() {
        return id;
    }

    public Fingerprint fingerprint() {
        return fp;
    }

    public ArrayList neighbours() {
        return neighbours;
    }

    public int compareTo(Object o) {
        return index - ((ACompoundInTheSpace) o).index;
    }
}
