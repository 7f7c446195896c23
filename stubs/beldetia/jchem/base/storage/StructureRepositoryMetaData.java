// Stand-in for the structure-repository library, which can't be had: no registration
// code is stored.
package beldetia.jchem.base.storage;

/**
 * Stand-in: the metadata of a structure repository.
 */
public class StructureRepositoryMetaData {
    /**
     * The registration codes stored in the repository; 0 where none is stored.
     */
    public static class RegistrationCodes {
        public long clusterRegistrationCode = 0;
    }

    public RegistrationCodes getObsoleteRegistrationCodes() {
        return new RegistrationCodes();
    }
}
