/*
 * Runs nneib end to end: each test starts it in a child JVM through nneib(), feeds standard input
 * and options, and checks the exit status and the text written. Because the child's user.home is
 * the per-test temporary folder, the settings file lives there, so saved settings cannot pass
 * between tests. file() and database() prepare inputs in the same folder.
 */
package beldetia.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs nneib as a user does, in a child JVM whose home is a temporary folder.
 */
public class NearestNeighborsTest {
    /**
     * Two hex words per id: 101 has 4 bits and 102 those plus one, a Tanimoto distance of 1 - 4/5
     * = 0.2. 103 and 104 are equal, a distance of 0, and the two pairs share no bit, a distance of
     * 1.
     */
    private static final String FP = "101 0000000f 00000000\n102 0000000f 00000001\n"
        + "103 ffff0000 00000000\n104 ffff0000 00000000\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String out, err;

    /** Runs nneib with the given standard input and returns its exit status. */
    private int nneib(String stdin, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Duser.home=" + tmp.getRoot(), NearestNeighbors.class.getName()));
        cmd.addAll(Arrays.asList(args));
        File o = new File(tmp.getRoot(), "stdout"), e = new File(tmp.getRoot(), "stderr");
        Process p = new ProcessBuilder(cmd).redirectOutput(o).redirectError(e).start();
        p.getOutputStream().write(stdin.getBytes());
        // Closing stdin gives the child end of input; otherwise a reader of standard input would
        // wait and waitFor() would never return.
        p.getOutputStream().close();
        int status = p.waitFor();
        out = Files.readString(o.toPath());
        err = Files.readString(e.toPath());
        return status;
    }

    private String file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.writeString(f.toPath(), text);
        return f.getPath();
    }

    private String database(String... sql) throws Exception {
        String url = "jdbc:h2:" + tmp.getRoot() + "/db";
        try (Connection c = DriverManager.getConnection(url, "sa", "sa"); Statement s = c.createStatement()) {
            for (String q : sql)
                s.execute(q);
        }
        return url;
    }

    @Test
    public void helpShowsVersionAndSettingsFile() throws Exception {
        assertEquals(0, nneib("", "-h"));
        assertTrue(out, out.matches("(?s)NNeib \\d\\S*, .*"));
        // The help names the settings file, which lies under user.home, here the temporary folder.
        assertTrue(out, out.contains(tmp.getRoot().getPath()));
    }

    @Test
    public void fingerprintsFromFileToOutputFile() throws Exception {
        String o = tmp.getRoot() + "/nn.txt";
        assertEquals(0, nneib("", "-i", file("fp.txt", FP), "-f", "64", "-t", "0.3", "-o", o));
        // Threshold 0.3 joins only the 0.2 and 0 pairs; each line is an id, then its neighbours.
        assertEquals("101 102\n102 101\n103 104\n104 103\n", Files.readString(new File(o).toPath()));
    }

    @Test
    public void weightedDescriptorsFromStandardInput() throws Exception {
        // Weight 0.01 scales the second descriptor by 0.1, giving distances of 0.1 for 1-3,
        // sqrt(9.09) = 3.015 for 2-3 and sqrt(9.16) = 3.027 for 1-2, so 3.02 drops only 1-2; the
        // blank line is skipped.
        assertEquals(0, nneib("1 0 0\n\n2 3 4\n3 0 1\n", "-f", "0", "-m", "2", "-w", "1", "0.01", "-t", "3.02"));
        assertEquals("1 3\n2 3\n3 1 2\n", out);
    }

    @Test
    public void generatedIdsWithUnitWeights() throws Exception {
        // Ids count 1, 2, 3, and the distances are 1 for 1-3, 4.24 for 2-3 and 5 for 1-2, so id
        // 2's line has no neighbour.
        assertEquals(0, nneib("0 0\n3 4\n0 1\n", "-g", "-m", "2", "-t", "3.02"));
        assertEquals("1 3\n2\n3 1\n", out);
    }

    @Test
    public void verboseReportsOnStandardError() throws Exception {
        assertEquals(0, nneib(FP, "-f", "64", "-v"));
        assertTrue(err, err.contains("Free memory at start") && err.contains("Elapsed time"));
    }

    @Test
    public void savedSettingsServeLaterRuns() throws Exception {
        String fp = file("fp.txt", FP);
        assertEquals(0, nneib("", "-i", fp, "-f", "64", "-t", "0.3", "-s"));
        // The first run saved -f and -t in the settings file, so this run, given only -i, gets the
        // same result.
        assertEquals(0, nneib("", "-i", fp));
        assertEquals("101 102\n102 101\n103 104\n104 103\n", out);
    }

    @Test
    public void mistakesEndWithAnError() throws Exception {
        String fp = file("fp.txt", FP);
        // Both file and query input, fingerprint size 33, an unknown option, a missing file, a
        // 2-field line where 1 + 64/32 = 3 are needed, and -t without a value must each exit with
        // 1.
        String[][] cases = {
            {"-i", fp, "-q", "select 1", "-f", "64"},
            {"-i", fp, "-f", "33"},
            {"-i", fp, "-f", "64", "-x"},
            {"-i", tmp.getRoot() + "/missing.txt", "-f", "64"},
            {"-i", file("short.txt", "1 0000000f\n"), "-f", "64"},
            {"-i", fp, "-f", "64", "-t"},
        };
        for (String[] args : cases) {
            assertEquals(Arrays.toString(args), 1, nneib("", args));
            assertTrue(err, err.startsWith("Error: "));
        }
    }

    @Test
    public void databaseWithFingerprintsAndWeightedDescriptors() throws Exception {
        String url = database("create table c(id int, w int, d1 real, d2 real)",
            "insert into c values (1, 15, 0, 0), (2, 15, 3, 4), (3, 7, 0, 1)");
        // With w as the 32-bit fingerprint, 15 has 4 bits and 7 has 3, a Tanimoto distance of
        // 0.25, so 1-3 is sqrt(0.0725) = 0.269 and 2-3 is 3.025, while 1-2 is 3.0266, just above
        // 3.026.
        assertEquals(0, nneib("", "-q", "select id, w, d1, d2 from c order by id", "-d", "org.h2.Driver",
            "-u", url, "-l", "sa", "-p", "sa", "-f", "32", "-m", "2", "-w", "1", "0.01", "-t", "3.026"));
        assertEquals("1 3\n2 3\n3 1 2\n", out);
    }

    @Test
    public void demoModeLoadsAtMost1000Rows() throws Exception {
        String url = database("create table big(id int, w int)",
            "insert into big select x, x from system_range(1, 1001)");
        assertEquals(0, nneib("", "-q", "select id, w from big where id <= 1000", "-u", url, "-l", "sa", "-p", "sa",
            "-f", "32", "-t", "0"));
        assertEquals(1000, out.split("\n").length);
        // Up to 1000 rows load, one line per compound; one row more must end with exit 1 and name
        // the limit.
        assertEquals(1, nneib("", "-q", "select id, w from big", "-u", url, "-l", "sa", "-p", "sa", "-f", "32", "-t", "0"));
        assertTrue(err, err.contains("limited to 1000"));
    }
}
