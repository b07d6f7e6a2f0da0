/*
 * Sends one HTTP GET or POST through an AndroidHttpClient that is created on first use, and wraps
 * the outcome in a ConnectionResponse. execute builds the request with buildRequest, which
 * rewrites the URL through ApiConstants.redirect and, for a POST with gzip set, compresses the
 * body with gzipEntity. It then adds the headers, runs the call and, on 200 or 206, passes the
 * response stream through each filter of the chain in turn. The client stays in a field and is
 * reused across calls until close releases it.
 */
package com.baidu.diting.net.connection;

import android.net.http.AndroidHttpClient;

import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.net.callback.ConnectionResponse;
import com.baidu.diting.net.callback.IInputCallback;
import com.baidu.diting.net.filter.ConnectionFilterChain;
import com.baidu.diting.net.parameter.HttpConnectionParameter;
import com.baidu.diting.net.parameter.IConnectionParameter;
import com.baidu.diting.net.session.HttpSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * <pre>
 * default http connection implementation.
 * </pre>
 */
public class DefaultHttpConnection implements IURLConnection {

    /**
     * Created on the first execute and set back to null by close, so an execute after close makes
     * a fresh client.
     */
    private AndroidHttpClient httpClient;

    @Override
    public IConnectionParameter createParameter() {
        return createHttpParameter();
    }

    public HttpConnectionParameter createHttpParameter() {
        return new HttpConnectionParameter();
    }

    @Override
    public ConnectionResponse execute(int requestId, Object data,
            IConnectionParameter parameter, ConnectionFilterChain filterChain,
            IInputCallback inputCallback) {
        try {
            if (!(parameter instanceof HttpConnectionParameter)
                    || !parameter.isValid()) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        HttpConnectionParameter parameter_ = (HttpConnectionParameter) parameter;

        if (httpClient == null) {
            httpClient = AndroidHttpClient.newInstance("");
        }

        try {
            HttpUriRequest httpRequest = buildRequest(parameter_);

            // header
            if (parameter_.headers != null) {
                for (Map.Entry<String, String> entry : parameter_.headers.entrySet()) {
                    httpRequest.addHeader(entry.getKey(), entry.getValue());
                }
            }

            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            Object result = null;

            // Only 200 and 206 keep the entity stream as the result. Any other status leaves
            // result null and drains the entity, which lets the client release the connection.
            if (HttpStatus.SC_OK == statusCode
                    || HttpStatus.SC_PARTIAL_CONTENT == statusCode) {
                result = httpResponse.getEntity().getContent();
                if (filterChain != null) {
                    try {
                        HttpSession session = new HttpSession(parameter_.url,
                                httpResponse);
                        // reset rewinds the chain so each call walks it from the first filter.
                        // Each filter receives the previous filter's return value: with two
                        // filters, the raw stream goes into the first, and whatever the first
                        // returns is what the second gets.
                        filterChain.reset();
                        while (filterChain.hasNext()) {
                            result = filterChain.next().filter(requestId, data,
                                    session, result);
                        }
                    } catch (Exception unzipException) {
                        // Any filter failure drops the whole result to null, but the status code
                        // is still reported as received.
                        result = null;
                        unzipException.printStackTrace();
                    }
                }
            } else if (httpResponse.getEntity() != null) {
                try {
                    httpResponse.getEntity().consumeContent();
                } catch (IOException consumeException) {
                    consumeException.printStackTrace();
                }
            }

            // The callback fires before the response object is returned, with the same status and
            // result.
            if (inputCallback != null) {
                inputCallback.onInput(requestId, data, statusCode, result);
            }

            return new ConnectionResponse(requestId, data, statusCode, result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when building or sending the request throws IOException; callers then see
        // status -3 and a null result.
        return new ConnectionResponse(requestId, data, -3, null);
    }

    private HttpUriRequest buildRequest(HttpConnectionParameter parameter)
            throws IOException {
        HttpUriRequest httpRequest = null;
        // The URL is rewritten in place on the parameter, so the caller's object holds the
        // redirected URL afterwards. A second execute with the same parameter passes that already
        // rewritten URL through redirect again.
        parameter.url = ApiConstants.redirect(parameter.url);

        // Method names match case-insensitively. Anything other than get or post, including null,
        // falls back to GET.
        if ("get".equalsIgnoreCase(parameter.method)) {
            httpRequest = new HttpGet(parameter.url);
        } else if ("post".equalsIgnoreCase(parameter.method)) {
            HttpPost httpPost = new HttpPost(parameter.url);
            httpRequest = httpPost;

            // A POST with a null body is sent with no entity.
            if (parameter.body != null) {// Copy body bytes to content
                ByteArrayEntity entity = new ByteArrayEntity(parameter.body);

                // With gzip set, the body bytes are read back out of the entity and replaced by
                // their compressed form, which carries a gzip Content-Encoding.
                if (parameter.gzip) {// gzip encoding
                    httpPost.setEntity(gzipEntity(entity.getContent()));
                } else {
                    httpPost.setEntity(entity);
                }
            }
        } else {// default
            httpRequest = new HttpGet(parameter.url);
        }

        return httpRequest;
    }

    @Override
    public void close() {
        // A second call does nothing, and the next execute creates a new client.
        if (httpClient != null) {
            httpClient.close();
            httpClient = null;
        }
    }

    /**
     * Streams the input through a GZIPOutputStream into memory, DEFAULT_BUFFER_SIZE bytes per
     * read, and returns the compressed bytes as an entity. The finally block closes the input
     * stream it was given.
     */
    private AbstractHttpEntity gzipEntity(InputStream input) throws IOException {
        GZIPOutputStream gout = null;
        ByteArrayOutputStream byteArrayOutput = null;
        // Copy inputStream
        byte[] buffer = new byte[DefaultHttpConnection.DEFAULT_BUFFER_SIZE];
        int readBytes = input.read(buffer);
        try {
            byteArrayOutput = new ByteArrayOutputStream();
            gout = new GZIPOutputStream(byteArrayOutput);
            while (readBytes != -1) {// gzip the input into the byte buffer
                gout.write(buffer, 0, readBytes);
                readBytes = input.read(buffer);
            }
            // finish writes the gzip trailer before toByteArray runs; without it the captured
            // bytes would be an incomplete gzip stream.
            gout.finish();
            // construct gzippedEntity
            ByteArrayEntity gzEntity = new ByteArrayEntity(
                    byteArrayOutput.toByteArray());
            gzEntity.setContentEncoding("gzip");
            return gzEntity;
        } finally {
            if (gout != null) {
                gout.close();
            }
            if (byteArrayOutput != null) {
                byteArrayOutput.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Read buffer for gzipEntity: 4 * 1024 = 4096 bytes per read.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4 * 1024;
}
