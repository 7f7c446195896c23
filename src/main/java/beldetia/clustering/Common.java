package beldetia.clustering;

import beldetia.jchem.db.SettingsHandler;
import beldetia.util.ArgumentException;
import beldetia.util.CLQ;
import beldetia.util.ConnectionHandler;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.SQLException;

/**
 * The common part of the clustering programs: their input, output, data
 * properties and database connection.
 */
public abstract class Common {
    protected static final String lineSep = System.getProperty("line.separator");

    // The settings file, read at start and written by --saveconf.
    protected static final String configFile = SettingsHandler.CONFIG_FILE;

    // Text input; null when the input is a database.
    protected InputStream input = null;

    // Database input; null when the input is text.
    protected SpaceDBLoader db_input = null;

    protected ResultProcessor output = null;

    protected long startTime = 0;
    protected boolean statsNeeded = false;

    // Data properties: the fingerprint size in bits, the number of descriptors
    // and their weights, and whether ids are generated instead of read.
    protected int fpSize = 0;
    protected int dimensions = 0;
    protected float[] weights = null;
    protected boolean generateID = false;

    /**
     * Sets the output of the processing to a text stream.
     */
    public void setOutput(PrintStream ps) {
        output = new TextResultProcessor(ps);
    }

    /**
     * Sets the output of the processing to a text file.
     * @throws FileNotFoundException if the file cannot be created
     */
    public void setOutput(String path) throws FileNotFoundException {
        setOutput(new PrintStream(new BufferedOutputStream(new FileOutputStream(path))));
    }

    public void setDimensions(int dimensions) {
        this.dimensions = dimensions;
    }

    public void setFpSize(int fpSize) {
        this.fpSize = fpSize;
    }

    public void setWeights(float[] weights) {
        this.weights = weights;
    }

    /**
     * If <code>true</code>, the ids are generated in increasing order instead
     * of being read.
     */
    public void setIdGeneration(boolean generateID) {
        this.generateID = generateID;
    }

    /**
     * Returns the milliseconds passed since the start of <code>run()</code>.
     */
    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Gives every descriptor the weight 1 if no weights are set.
     * @throws ClusteringException if the number of weights is not the number
     *         of descriptors
     */
    protected void checkWeights() throws ClusteringException {
        if (weights == null) {
            weights = new float[dimensions];
            java.util.Arrays.fill(weights, 1.0f);
        } else if (weights.length != dimensions) {
            throw new ClusteringException("The number of weights must be " + dimensions);
        }
    }

    /**
     * Opens the database connection that the options or the settings name.
     */
    protected static ConnectionHandler openConn(CLQ clq)
                    throws ArgumentException, ClassNotFoundException, SQLException {
        CLQ.Parameter driver = clq.lookup("-d", "--driver", "driver", 2, true, true);
        CLQ.Parameter url = clq.lookup("-u", "--dburl", "dburl", 2, true, true);
        CLQ.Parameter login = clq.lookup("-l", "--login", "login", 2, true, true);
        CLQ.Parameter password = clq.lookup("-p", "--password", "password", 2, true, true);
        return new ConnectionHandler(value(driver), value(url), value(login), value(password));
    }

    private static String value(CLQ.Parameter p) {
        return (p == null) ? null : p.getString();
    }
}
