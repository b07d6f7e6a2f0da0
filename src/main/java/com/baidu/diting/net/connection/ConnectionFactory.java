package com.baidu.diting.net.connection;

/**
 * <pre>
 * connection factory.
 * </pre>
 */
public class ConnectionFactory {

    /**
     * <pre>
     * create a connection.
     * </pre>
     *
     * @return a new connection
     */
    public static DefaultHttpConnection createConnection() {
        // Each call returns a new connection; the HTTP client is per connection, so nothing is
        // shared between them.
        return new DefaultHttpConnection();
    }
}
