package com.beldetia.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version of the program, as the build file gives it.
 */
public class VersionInfo {
    public static String getVersion() {
        Properties version = new Properties();
        try (InputStream in = VersionInfo.class.getResourceAsStream("version.properties")) {
            version.load(in);
        } catch (IOException e) {
        }
        return version.getProperty("version");
    }
}
