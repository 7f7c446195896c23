// Stand-in for the structure-repository library, which can't be had: no repository
// holds a registration code.
package beldetia.jchem.base.storage;

import beldetia.util.ConnectionHandler;

/**
 * Stand-in: makes the metadata of a structure repository.
 */
public class PersistenceObjectFactory {
    /**
     * Returns metadata that holds no registration code.
     */
    public static StructureRepositoryMetaData createRepositoryMetaData(ConnectionHandler conh) {
        return new StructureRepositoryMetaData();
    }
}
