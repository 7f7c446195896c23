package beldetia.jchem.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and saves the settings file.
 */
public class SettingsHandler {
    /**
     * The path of the settings file, in the user's home directory.
     */
    public static final String CONFIG_FILE =
        System.getProperty("user.home") + File.separator + ".nneib.properties";

    private Properties settings = new Properties();

    /**
     * Reads the settings file. A missing file gives empty settings.
     * @throws IOException if the file cannot be read
     */
    public SettingsHandler() throws IOException {
        if (new File(CONFIG_FILE).exists()) {
            try (InputStream in = new FileInputStream(CONFIG_FILE)) {
                settings.load(in);
            }
        }
    }

    public Properties getSettings() {
        return settings;
    }

    /**
     * Writes the given settings into the settings file.
     */
    public void save(Properties settings) throws IOException {
        try (OutputStream out = new FileOutputStream(CONFIG_FILE)) {
            settings.store(out, "nneib settings");
        }
    }
}
