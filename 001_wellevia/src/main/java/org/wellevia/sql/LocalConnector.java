package org.wellevia.sql;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.wellevia.loader.DynamicClassLoader;

/**
 * Opens a JDBC connection through a driver loaded from its own class path, so the driver's jars
 * need not be on the program's class path.
 */
public class LocalConnector {

    private String m_classpath;
    private String m_driverClass;
    private String m_url;
    private String m_user;
    private String m_password;

    /**
     * @param classpath the driver's jars or folders, separated by File.pathSeparator; null for the
     *            program's own class path
     */
    public LocalConnector(String classpath, String driverClass, String url, String user, String password) {
        m_classpath = classpath;
        m_driverClass = driverClass;
        m_url = url;
        m_user = user;
        m_password = password;
    }

    /**
     * Connects with the driver directly, since DriverManager refuses drivers of another loader.
     */
    public Connection getConnection() throws SQLException {
        Driver driver;
        try {
            URL[] urls = null;
            if (m_classpath != null) {
                StringTokenizer t = new StringTokenizer(m_classpath, File.pathSeparator);
                urls = new URL[t.countTokens()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = new File(t.nextToken()).toURI().toURL();
                }
            }
            driver = (Driver) DynamicClassLoader.loadClass(m_driverClass, urls).getDeclaredConstructor().newInstance();
        } catch (MalformedURLException | ReflectiveOperationException | ClassCastException | NullPointerException ex) {
            throw new SQLException("Cannot load driver " + m_driverClass + ": " + ex, ex);
        }

        Properties info = new Properties();
        if (m_user != null) {
            info.setProperty("user", m_user);
        }
        if (m_password != null) {
            info.setProperty("password", m_password);
        }
        Connection con = driver.connect(m_url, info);
        if (con == null) {
            throw new SQLException("The driver " + m_driverClass + " does not accept the url " + m_url);
        }
        return con;
    }
}
