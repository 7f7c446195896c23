package beldetia.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Holds a database connection.
 */
public class ConnectionHandler {
    private Connection conn;

    /**
     * Loads the JDBC driver class, if one is named, and opens the connection.
     */
    public ConnectionHandler(String driver, String url, String login, String password)
                    throws ClassNotFoundException, SQLException {
        if (driver != null)
            Class.forName(driver);
        conn = DriverManager.getConnection(url, login, password);
    }

    public Connection getConnection() {
        return conn;
    }
}
