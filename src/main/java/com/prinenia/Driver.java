/*
 * Registers itself with DriverManager when loaded, accepts URLs that start with jdbc:kingbase8:,
 * and turns each one into a Properties object before opening a connection. parseURL merges the
 * caller's properties with the URL's query and host list. hostSpecs, user and database then read
 * that object back, so they expect the comma-separated KB_HOST and KB_PORT lists that parseURL
 * writes, with equal counts. connect passes the result either to ConnectionMangerV2 or to a new
 * KbConnection, chosen by the USEDISPATCH property.
 */
package com.prinenia;

import com.prinenia.dispatcher.core.ConnectionMangerV2;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.util.GT;
import com.prinenia.util.HostSpec;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The KingBase JDBC driver: takes jdbc:kingbase8://host[:port][,host[:port]...]/database[?key=value&...].
 */
public class Driver implements java.sql.Driver {
    private static final String URL_PREFIX = "jdbc:kingbase8:";

    static {
        try {
            // Runs once per class load, and a failed registration surfaces as
            // ExceptionInInitializerError.
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            // JDBC requires null rather than an exception for another driver's URL, so
            // DriverManager can try the next driver.
            return null;
        }
        Properties props = parseURL(url, info);
        // When USEDISPATCH is true, the host list is not turned into HostSpec objects here: only
        // the password, the database name and the full properties are passed on.
        if (KBProperty.USEDISPATCH.getBoolean(props)) {
            return ConnectionMangerV2.createConnection(null, KBProperty.PASSWORD.get(props), database(props), props);
        }
        return new KbConnection(hostSpecs(props), user(props), database(props), props, url);
    }

    /**
     * The properties of a URL over the given ones: the hosts, ports and database go to KB_HOST, KB_PORT and
     * KB_DBNAME, JDBC's user and password to USER and PASSWORD, any other key as it is.
     */
    public static Properties parseURL(String url, Properties defaults) throws SQLException {
        Properties props = new Properties();
        if (defaults != null) {
            // The caller's properties go in first, so any URL query key with the same name
            // overrides them.
            for (String name : defaults.stringPropertyNames()) {
                props.setProperty(key(name), defaults.getProperty(name));
            }
        }
        String rest = url.substring(URL_PREFIX.length());
        int query = rest.indexOf('?');
        if (query >= 0) {
            for (String pair : rest.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or with an empty key, such as "ssl" or "=x", are dropped, and
                // values are URL-decoded while keys are not.
                if (eq > 0) {
                    props.setProperty(key(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            rest = rest.substring(0, query);
        }
        // The search starts at index 2 to skip the leading "//", so for "//h1:54321,h2/db" the
        // slash found is the one before "db".
        int slash = rest.indexOf('/', 2);
        if (!rest.startsWith("//") || slash < 0) {
            throw new KSQLException(GT.tr("Invalid URL {0}: expected jdbc:kingbase8://host:port/database", url),
                    KSQLState.CONNECTION_UNABLE_TO_CONNECT);
        }
        StringBuilder hosts = new StringBuilder();
        StringBuilder ports = new StringBuilder();
        for (String hostPort : rest.substring(2, slash).split(",")) {
            // The split is at the last colon, so "h1:54321" gives host h1 and port 54321, while
            // "h2" has no colon and takes KB_PORT's default from an empty Properties.
            int colon = hostPort.lastIndexOf(':');
            String port = colon < 0 ? KBProperty.KB_PORT.get(new Properties()) : hostPort.substring(colon + 1);
            // Only one to five digits pass, so a name, or an empty port after a trailing colon, is
            // rejected.
            if (!port.matches("\\d{1,5}")) {
                throw new KSQLException(GT.tr("Invalid port number {0} in URL {1}", port, url),
                        KSQLState.CONNECTION_UNABLE_TO_CONNECT);
            }
            // Hosts and ports are appended in step, so the i-th host pairs with the i-th port in
            // hostSpecs.
            hosts.append(hosts.length() == 0 ? "" : ",").append(colon < 0 ? hostPort : hostPort.substring(0, colon));
            ports.append(ports.length() == 0 ? "" : ",").append(port);
        }
        KBProperty.KB_HOST.set(props, hosts.toString());
        KBProperty.KB_PORT.set(props, ports.toString());
        KBProperty.KB_DBNAME.set(props, decode(rest.substring(slash + 1)));
        return props;
    }

    private static String key(String name) {
        // Only the exact lowercase JDBC names are translated, and any other spelling stays as its
        // own key.
        return "user".equals(name) ? KBProperty.USER.name() : "password".equals(name) ? KBProperty.PASSWORD.name() : name;
    }

    private static String decode(String value) throws SQLException {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SQLException(e);
        }
    }

    public static HostSpec[] hostSpecs(Properties props) {
        String[] hosts = KBProperty.KB_HOST.get(props).split(",");
        String[] ports = KBProperty.KB_PORT.get(props).split(",");
        HostSpec[] hostSpecs = new HostSpec[hosts.length];
        for (int i = 0; i < hosts.length; i++) {
            // Expects at least as many ports as hosts, as parseURL writes them, and a non-numeric
            // port throws NumberFormatException.
            hostSpecs[i] = new HostSpec(hosts[i], Integer.parseInt(ports[i]));
        }
        return hostSpecs;
    }

    public static String user(Properties props) {
        return KBProperty.USER.get(props);
    }

    public static String database(Properties props) {
        return KBProperty.KB_DBNAME.get(props);
    }

    public static SQLFeatureNotSupportedException notImplemented(Class<?> callClass, String functionName) {
        return new SQLFeatureNotSupportedException(GT.tr("Method {0} is not yet implemented.", callClass.getName() + "." + functionName),
                KSQLState.NOT_IMPLEMENTED.getState());
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        Properties props = parseURL(url, info);
        KBProperty[] properties = KBProperty.values();
        DriverPropertyInfo[] infos = new DriverPropertyInfo[properties.length];
        for (int i = 0; i < properties.length; i++) {
            // Reports each KBProperty's value after the URL and info are merged, so values taken
            // from the URL appear here too.
            infos[i] = new DriverPropertyInfo(properties[i].name(), properties[i].get(props));
        }
        return infos;
    }

    @Override
    public int getMajorVersion() {
        return 8;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
