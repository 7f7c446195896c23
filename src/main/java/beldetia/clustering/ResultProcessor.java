package beldetia.clustering;

import java.sql.SQLException;

/**
 * An interface for output processing of the algorithms. It can be an output stream,
 * an SQL query, or any other storage of the clustering result.
 */
public interface ResultProcessor {
    /**
     * Prints header for the output. It contains the name of the columns in case
     * of database input, or it is empty for text file output.
     */
    void printHeader(boolean withId);

    /**
     * Processes a set of descriptos. The minimum of the parameters is initial row
     * and column counter of generated table, and an identifier of an object. For
     * binary fingerprints the second parameter is the size of the fingerprints. If
     * the other descriptors (string, double) are not set, their dimension will be
     * assumed to be 0. In this way it will be possible to process a mass amout of
     * numbers, for instance a Tanimoto similarity matrix.
     */
    void process(int i, int j, int objId, boolean bin, int fpsize) throws SQLException;

    /**
     * Processes a set of descriptos. The minimum of the parameters is initial row
     * and column counter of generated table, and an identifier of an object. For
     * binary fingerprints the second parameter is the size of the fingerprints. If
     * the other descriptors (string, double) are not set, their dimension will be
     * assumed to be 0. In this way it will be possible to process a mass amout of
     * numbers, for instance a Tanimoto similarity matrix.
     */
    void process(int i, int j, int objId, int fpsize) throws SQLException;

    /**
     * Sets the next column with value of <code>int</code> type.
     */
    void setInt(int value) throws SQLException;

    /**
     * Sets the next column with value of <code>float</code> type.
     */
    void setFloat(float value) throws SQLException;

    /**
     * Writes a line.
     */
    void writeln() throws SQLException;

    /**
     * Writes header.
     */
    void writeHeader(String name);
}
