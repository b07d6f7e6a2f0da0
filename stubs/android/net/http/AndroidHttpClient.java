/*
 * Stands for android.net.http.AndroidHttpClient, the platform's Apache HTTP client wrapper that
 * left the SDK with API 23 (it lives on only in the org.apache.http.legacy library). Written over
 * httpclient 4.0.1 with the members this app uses: newInstance, execute, close, and the gzip
 * helpers for request bodies.
 */
package android.net.http;

import android.content.ContentResolver;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class AndroidHttpClient {

    /** Bodies shorter than this are sent uncompressed (the platform's default). */
    public static final long DEFAULT_SYNC_MIN_GZIP_BYTES = 256;

    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private DefaultHttpClient delegate;

    private AndroidHttpClient(HttpParams params) {
        delegate = new DefaultHttpClient(params);
    }

    /**
     * Unlike the platform's newInstance, redirects are not turned off here, so DefaultHttpClient
     * follows them. Its default single-connection manager also stands where the platform uses a
     * thread-safe one.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new AndroidHttpClient(params);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (delegate == null) {
            throw new IllegalStateException("AndroidHttpClient is closed");
        }
        return delegate.execute(request);
    }

    /** Releases the connections; the client cannot be used afterwards. */
    public void close() {
        if (delegate != null) {
            delegate.getConnectionManager().shutdown();
            delegate = null;
        }
    }

    /**
     * The resolver is ignored and 256 is always returned; the platform reads a secure setting and
     * uses 256 only when it is unset.
     */
    public static long getMinGzipSize(ContentResolver resolver) {
        return DEFAULT_SYNC_MIN_GZIP_BYTES;
    }

    /**
     * Gzips data when it is at least getMinGzipSize long and marks the entity's encoding;
     * shorter data is returned as is.
     */
    public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver)
            throws IOException {
        AbstractHttpEntity entity;
        if (data.length < getMinGzipSize(resolver)) {
            entity = new ByteArrayEntity(data);
        } else {
            ByteArrayOutputStream arr = new ByteArrayOutputStream();
            GZIPOutputStream zipper = new GZIPOutputStream(arr);
            zipper.write(data);
            zipper.close();
            entity = new ByteArrayEntity(arr.toByteArray());
            entity.setContentEncoding("gzip");
        }
        return entity;
    }
}
