package com.baidu.diting.net.connection;

import com.baidu.diting.net.callback.ConnectionResponse;
import com.baidu.diting.net.callback.IInputCallback;
import com.baidu.diting.net.filter.ConnectionFilterChain;
import com.baidu.diting.net.parameter.IConnectionParameter;

import java.io.IOException;

/**
 * <pre>
 * URL connection interface.
 * </pre>
 *
 */
public interface IURLConnection {

    /**
     * <pre>
     * create connection parameter.
     * </pre>
     *
     * @return  an implementation of {@code IConnectionParameter}
     */
    IConnectionParameter createParameter();

    /**
     * <pre>
     * connect to a server.
     * </pre>
     *
     * @param requestId     a request id
     * @param data          a custom object
     * @param parameter     an implementation of {@code IConnectionParameter}
     * @param filterChain   allow to implement some connection filter
     * @param inputCallback     input stream
     * @return              {@code ConnectionResponse}
     * @throws IllegalArgumentException   wrong implementation parameter input
     * @throws IOException                network error
     */
    ConnectionResponse execute(int requestId, Object data,
            IConnectionParameter parameter, ConnectionFilterChain filterChain,
            IInputCallback inputCallback)
            throws IllegalArgumentException, IOException;

    /**
     * <pre>
     * close a connection.
     * </pre>
     */
    void close();
}
