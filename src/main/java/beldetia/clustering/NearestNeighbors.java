package beldetia.clustering;

import beldetia.jchem.db.SettingsHandler;
import beldetia.util.ArgumentException;
import beldetia.util.CLQ;
import beldetia.util.ConnectionHandler;

import com.beldetia.version.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

/**
 * Generates a nearest neighbour list of the compounds. In the list every 
 * compound appears in one line. The first number is the identifier of the
 * compound. The remaining numbers identify the nearest neighbours; none of
 * them is more distant from the compound than the parameter
 * <code>threshold</code> .
 */
public class NearestNeighbors extends Common {

    // The threshold of distance. The result contains all neighbours 
    // not farther than this distance.
    float threshold = 1;

    //The whole chemical space. 
    ChemicalSpace space = null;

    // Help text
    private final static String helptext =
        "NNeib " + VersionInfo.getVersion() + ", (C) 1999-2017 Example Software Ltd." + lineSep +
            "Generates nearest neighbor list for Jarp." + lineSep +
            "Usage:" + lineSep +
            "  nneib [options]" + lineSep + lineSep +
            "General options: " + lineSep +
            "  -h  --help                    this help message" + lineSep +
            "  -d  --driver <JDBC driver>    JDBC driver" + lineSep +
            "  -u  --dburl <url>             URL of database" + lineSep +
            "  -l  --login <login>           login name" + lineSep +
            "  -p  --password <password>     password" + lineSep +
            "  -s  --saveconf                save settings into" + lineSep +
            "\"" + configFile + "\"" + lineSep + lineSep +
            "Input options (default: standard input):" + lineSep +
            "  -i  --input <filepath>        input file to cluster (text file input)" + lineSep +
            "  -q  --query <sql>             SQL query for reading input " + lineSep +
            "                                (database input)" + lineSep + lineSep +
            "Output options (default: standard output):" + lineSep +
            "  -o  --output <filepath>       output text file" + lineSep +
            "  -v  --verbose                 verbose output" + lineSep + lineSep +
            "Data properties" + lineSep +
            "  -m  --dimensions <dim>        number of floating-point descriptors" + lineSep +
            "  -f  --fingerprint-size <bits> binary fingerprint size in bits." + lineSep +
            "                                fpsize should be a multiple of 32" + lineSep +
            "  -w  --weights <w1> <w2> ...   the weights of the floating-point descriptors" + lineSep +
            "  -g  --generate-id             generate id for each compound." + lineSep + lineSep +
            "Clustering conditions" + lineSep +
            "  -t  --threshold <threshold>   maximum dissimilarity of two compounds " + lineSep;

    /**
     * Sets input for the processing. The input compounds will be loaded from the
     * given database.
     * @param query The sql query to load the descriptors of the compounds. If the
     *         descriptors contain identifier information, then the first column
     *         of the result must be a unique integer identifier. If there is no
     *         identifier, the <code>generateID</code> must be set to <code>true</code>
     *         , and the identifier will be generated automatically in increasing
     *         order.
     */
    public void setInput(ConnectionHandler conh, String query) throws SQLException {
        // Each setInput clears the other source, so run() reads only from the one set last.
        input = null;
        db_input = new SpaceDBLoader(conh, query);
    }

    /**
     * Sets input of the processing to a file both for binary fingerprints
     * and floating point descriptors.
     * @param file the input file. Either <code>dimensions</code> or
     *        <code>fpSize</code> must be set to non-zero value; otherwise it will
     *        be an error. If <code>fpSize</code> is known than file must contain only
     *        sets of binary fingerprints in newline separated hexadecimal format.
     * @throws FileNotFoundException if the named file is not found
     */
    public void setInput(File file) throws FileNotFoundException {
        input = new FileInputStream(file);
        db_input = null;
    }

    /**
     * Sets input of the processing to a file both for binary fingerprints
     * and floating point descriptors.
     * @param filepath the path of the input file. Either <code>dimensions</code> or
     *        <code>fpSize</code> must be set to non-zero value; otherwise it will
     *        be an error. If <code>fpSize</code> is known than file must contain only
     *        sets of binary fingerprints in newline separated hexadecimal format.
     * @throws FileNotFoundException if the named file is not found
     */
    public void setInput(String filepath) throws FileNotFoundException {
        input = new FileInputStream(filepath);
        db_input = null;
    }

    /**
     * Sets input of the processing to a text file both for binary fingerprints
     * and floating point descriptors.
     * @param is the input stream. Either <code>dimensions</code> or
     *        <code>fpSize</code> must be set to non-zero value; otherwise it will
     *        be an error. If <code>fpSize</code> is known than file must contain only
     *        sets of binary fingerprints in newline separated hexadecimal format.
     */
    public void setInput(InputStream is) {
        input = is;
        db_input = null;
    }

    /**
     * Sets the threshold for the distances (that means the maximum distance of two
     * compounds to be called neighbours).
     * @param threshold The distance threshold realized in a ChemicalSpace (the
     *        maximum distance of the neighbours).
     */
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * Returns the distance threshold (the maximum distance of two compounds to be
     * called neighbours).
     * @return The distance threshold realized in a ChemicalSpace (the
     *         maximum distance of the neighbours).
     */
    public float getThreshold() {
        return threshold;
    }

    // variables for gathering statistics
    float avgDist = 0;
    float maxDist = Float.MIN_VALUE;
    float minDist = Float.MAX_VALUE;

    /**
     * Synchronized so two calls cannot update the shared statistics fields and neighbour lists at
     * once. Each unordered pair is compared once, because j starts at i + 1, and each side records
     * the other, so the neighbour lists are symmetric.
     */
    synchronized void calcNeighbours(float threshold) {
        if (space.getDim() == 0) { // if there are ONLY binary descriptors
            // loop through all pairs of compounds and compare them
            for (int i = 0; i < space.size(); i++) {
                ACompoundInTheSpace c = (ACompoundInTheSpace) space.elementAt(i);
                int cb = c.fingerprint().brightness();
                for (int j = i + 1; j < space.size(); j++) {
                    ACompoundInTheSpace q = (ACompoundInTheSpace) space.elementAt(j);
                    int qb = q.fingerprint().brightness();
                    // calculate the lower bound of Tanimoto distance
                    int min = cb < qb ? cb : qb;
                    // Here cb + qb - min is the larger bit count, so lb is 1 - smaller/larger.
                    // With 20 and 50 bits set, lb = 1 - 20/50 = 0.6, and a threshold of 0.4 skips
                    // the pair. If both fingerprints have no bits set, 0/0 gives NaN and the test
                    // below fails.
                    float lb = 1 - (float) min / (cb + qb - min);
                    // if lower bound is beneath threshold then calculate real dist
                    if (lb <= threshold || statsNeeded) {
                        float dist = space.distance(q, c);
                        if (dist <= threshold) {
                            c.neighbours().add(q);
                            q.neighbours().add(c);
                        }
                        if (statsNeeded) {
                            avgDist += dist;
                            if (dist < minDist) minDist = dist;
                            if (dist > maxDist) maxDist = dist;
                        }
                    }
                }
            }
        } else {
            // loop through all pairs of compounds and compare them
            for (int i = 0; i < space.size(); i++) {
                ACompoundInTheSpace c = (ACompoundInTheSpace) space.elementAt(i);
                for (int j = i + 1; j < space.size(); j++) {
                    ACompoundInTheSpace q = (ACompoundInTheSpace) space.elementAt(j);
                    // calculate real distance of compounds
                    float dist = space.distance(q, c);
                    if (dist <= threshold) {
                        c.neighbours().add(q);
                        q.neighbours().add(c);
                    }
                    if (statsNeeded) {
                        avgDist += dist;
                        if (dist < minDist) minDist = dist;
                        if (dist > maxDist) maxDist = dist;
                    }
                }
            }
        }
        // The divisor is the number of pairs, n(n-1)/2; for example, 5 compounds give 10 pairs.
        // Without statistics avgDist is still 0 at this point.
        avgDist = avgDist / (space.size() * (space.size() - 1L) / 2);
        for (int i = 0; i < space.size(); i++) {
            ACompoundInTheSpace c = (ACompoundInTheSpace) space.elementAt(i);
            // sort neighbours
            c.neighbours().trimToSize();
            Collections.sort(c.neighbours());
        }
    }

    public void run()
                    throws ClusteringException,
                           IOException,
                           SQLException,
                           InvalidLicenseKeyException {
        startTime = System.currentTimeMillis();

        checkWeights();

        // Fingerprints are held as 32-bit ints (fpsize / 32 of them per compound). This is checked
        // before any input is read.
        if (fpSize % 32 != 0) {
            throw new ClusteringException("Binary fingerprint size must be dividable by 32");
        }

        SpaceLoader loader;

        // After setInput only one of input and db_input is non-null, and the stream is used when
        // present.
        if (input != null)
            loader = new SpaceInputStream(input);
        else
            loader = db_input;
        // load chemical space        
        space = loader.loadSpace(fpSize, dimensions, weights, !generateID);

        calcNeighbours(threshold);

        // here we write the results
        for (Iterator sit = space.iterator(); sit.hasNext(); ) {
            ACompoundInTheSpace c = (ACompoundInTheSpace) sit.next();
            output.setInt(c.getId());
            for (Iterator nit = c.neighbours().iterator(); nit.hasNext(); ) {
                ACompoundInTheSpace neib = (ACompoundInTheSpace) nit.next();
                output.setInt(neib.getId());
            }
            output.writeln();
        }
    }

    /**
     * The main method of the class.
     */
    public static void main(String args[]) {
        ConnectionHandler conh = null;
        CLQ.Parameter p, verbose = null;
        Properties settings = new Properties();
        SettingsHandler settingsHandler = null;

        NearestNeighbors nn = new NearestNeighbors();
        // If the settings cannot be read, the error is ignored and CLQ starts from an empty
        // Properties.
        try {
            settingsHandler = new SettingsHandler();
            settings = settingsHandler.getSettings();
        } catch (IOException ioex) {
        }
        CLQ clq = new CLQ(args, settings);
        try {
            // HELP
            p = clq.lookup("-h", "--help", "", 1, false, false);
            if (p != null) {
                System.out.println(helptext);
                return;
            }
            verbose = clq.lookup("-v", "--verbose", "", 1, false, false);

            long startMemory = 0;
            if (verbose != null) {
                System.err.println("NNeib started at " + new Date());
                // A collection is requested first so that the free-memory reading reflects live
                // objects.
                Runtime.getRuntime().gc();
                startMemory = Runtime.getRuntime().freeMemory();
                System.err.println("Free memory at start: " + startMemory + " bytes ");
            }
            // DATABASE and CONNECTION	
            // input file name or SQL query
            p = clq.lookup("-i", "--input", "", 2, false, false);
            CLQ.Parameter query = clq.lookup("-q", "--query", "", 2, false, false);
            CLQ.Parameter genid = clq.lookup("-g", "--generate-id", "", 1, false, false);
            // Handling of input			
			if (p == null && query == null) {
				// With neither -i nor -q the input is standard input; giving both is rejected.
				nn.setInput(System.in); 
			} else if (p != null && query != null) {
				throw new ArgumentException("Ambiguous input");
			} else if (p != null) { // input text file						
                nn.setInput(p.getString());
            } else if (query != null) {
                // A database connection is opened only for query input.
                conh = openConn(clq);
                nn.setInput(conh, query.getString());
            }
            // dimensionality of data
            CLQ.Parameter dimensions = clq.lookup("-m", "--dimensions", "", 2, false, false);

            // Fingerprint parameter 
            CLQ.Parameter fpsize = clq.lookup("-f", "--fingerprint-size", "fingerprint.size", 2, true, true);

            if (fpsize != null && fpsize.getInt() % 32 != 0) {
                throw new ArgumentException("Binary fingerprint size must be dividable by 32");
            }

            //Weights of floating point descriptors
            int wnum = (dimensions != null) ? dimensions.getInt() : 0;

            // This is looked up after -m because the number of weight values it takes depends on
            // the dimensions.
            CLQ.Parameter pweights = clq.lookup("-w", "--weights", "", wnum + 1, false, false);

            // Without -w every descriptor gets weight 1.
            float weights[] = new float[wnum];
            for (int i = 0; i < wnum; i++)
                weights[i] = (pweights != null) ? (float) pweights.getDouble(i) : 1.0f;

            // Looked up only so that notUsed() does not report it; its value is not used here.
            clq.lookup("-willett", "--willett", "", 1, false, false);

            // output file name
            p = clq.lookup("-o", "--output", "", 2, false, false);

            // Handling of output			
            if (p == null) { // standard output
                nn.setOutput(System.out);
            } else { // file output
                nn.setOutput(p.getString());
            }

            // Clustering parameter
            // distance threshold
            CLQ.Parameter threshold =
                clq.lookup("-t", "--threshold", "NearestNeighbors.threshold", 2, true, true);


            // Store settings to a config file
            CLQ.Parameter store = clq.lookup("-s", "--saveconf", "", 1, false, false);
            // Settings are saved before unknown parameters are checked, so they are stored even if
            // the run fails afterwards.
            if (store != null) {
                // If the settings file could not be read, constructing the handler again reports why.
                if (settingsHandler == null) settingsHandler = new SettingsHandler();
                settingsHandler.save(settings);
            }

            // Every accepted option must be looked up before this call, or it is reported as
            // unknown or unnecessary.
            String s = clq.notUsed();
            if (s != null)
                throw new ArgumentException("Unknown or unnecessary parameter: " + s);

            // copy parameters            
            nn.setDimensions((dimensions != null) ? dimensions.getInt() : 0);
            nn.setFpSize((fpsize != null) ? fpsize.getInt() : 0);
            nn.setWeights(weights);
            // Without -t the threshold is 0, so only pairs at distance 0 become neighbours.
            nn.setThreshold((threshold == null) ? 0 : (float) threshold.getDouble());
            nn.setIdGeneration(genid != null);
            nn.run();

            if (verbose != null) {
                System.err.println("NNeib finished at " + new Date());
                System.err.println("Elapsed time: " + nn.getElapsedTime() / 1000 + " sec.");
            }
            // The exit status is 0 on success and 1 on any error, licence errors included.
            System.exit(0);
        } catch (InvalidLicenseKeyException exi) {
            System.err.println(exi.getMessage());
            System.exit(1);
        } catch (Throwable thr) {
            // An error without a message always prints its stack trace; one with a message prints
            // it only with -v.
            if (thr.getMessage() != null) {
                System.err.println("Error: " + thr.getMessage());
                if (verbose != null)
                    thr.printStackTrace();
            } else {
                System.err.println("Unknown error");
                thr.printStackTrace();
            }
            System.exit(1);
        }
    }
}
