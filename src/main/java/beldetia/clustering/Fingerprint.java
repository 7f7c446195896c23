package beldetia.clustering;

/**
 * A binary fingerprint held in 32-bit words.
 */
public class Fingerprint {
    private int[] words;

    // the number of bits set
    private int brightness = 0;

    public Fingerprint(int[] words) {
        this.words = words;
        for (int i = 0; i < words.length; i++)
            brightness += Integer.bitCount(words[i]);
    }

    /**
     * Returns the number of bits set.
     */
    public int brightness() {
        return brightness;
    }

    /**
     * Returns whether the given bit is set.
     */
    public boolean get(int bit) {
        return (words[bit / 32] >>> (bit % 32) & 1) != 0;
    }

    /**
     * Returns the number of bits set in both fingerprints.
     */
    public int common(Fingerprint other) {
        int n = 0;
        for (int i = 0; i < words.length; i++)
            n += Integer.bitCount(words[i] & other.words[i]);
        return n;
    }
}
