// Stand-in for the structure-repository library, which can't be had: it accepts no
// registration code, so database input stays in demo mode.
package beldetia.jchem.base.search;

/**
 * Stand-in: checks registration codes.
 */
public class ObsoleteRegistrationCodeSupport {
    /**
     * Always <code>false</code>: no code is valid.
     */
    public static boolean isValidClusterRegistrationCode(long code) {
        return false;
    }
}
