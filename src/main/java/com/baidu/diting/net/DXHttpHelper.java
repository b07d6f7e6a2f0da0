/*
 * Wraps one shared Apache HttpClient for the app. getHttpClient builds it on first use and, on
 * every call, points its proxy and credentials at the preferred mobile APN that getProxyInfo
 * reads, or clears them. download runs a GET in a background AsyncTask, writes a 200 body to a
 * file and reports the outcome to a DownloadCallback from onPostExecute. post and get send their
 * request to the URL that ApiConstants.redirect returns, set a per-request socket timeout and
 * abort the request on IOException. readBody and getJson decode the reply, inflating it when the
 * server sent gzip.
 */
package com.baidu.diting.net;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Patterns;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.task.AsyncTask;
import com.baidu.diting.constant.ApiConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP helper functions
 * 
 */
public class DXHttpHelper {
    private static final String TAG = "diting.NetUtils";
    /**
     * Telephony provider row for the preferred APN; getProxyInfo reads its proxy, port, user and
     * password columns.
     */
    private static final Uri carriersPreferApnUri = Uri
            .parse("content://telephony/carriers/preferapn");
    /**
     * Added to a POST only when its body has been gzipped.
     */
    private static final Header contentEncodingGzipHeader = new BasicHeader(
            "Content-Encoding", "gzip");
    /**
     * Added to a GET only when the caller passes gzip = true; readBody then inflates a reply that
     * comes back with gzip Content-Encoding.
     */
    private static final Header acceptEncodingGzipHeader = new BasicHeader(
            "Accept-Encoding", "gzip");
    /**
     * Applied to new connections in getHttpClient; post and get also set the socket timeout on
     * each request's own params.
     */
    public static final int connectTimeoutMs = 15000;
    public static final int socketTimeoutMs = 15000;
    /**
     * Built on the first getHttpClient call and reused by every caller; its proxy and credential
     * settings are rewritten on each later call.
     */
    private static DefaultHttpClient httpClient = null;

    /**
     * Copy of the APN row's proxy fields. getHttpClient uses a proxy only when host is non-empty
     * and port is above zero.
     */
    private static class ProxyInfo {
        public String host = null;
        public int port = -1;
        public String user = null;
        public String password = null;

        public ProxyInfo(String host, int port, String user, String password) {
            this.host = host;
            this.port = port;
            this.user = user;
            this.password = password;
        }
    }
    
    /** download **/
    public interface DownloadCallback {
        public void onDownloadComplete(Context context, boolean result);
    }

    /**
     * Returns at once; the result reaches callback later, from onPostExecute. url and path travel
     * as args[0] and args[1], so their order must match doInBackground.
     */
    public static void download(Context context, String url, String path,
            DownloadCallback callback) {
        DownloadTask task = new DownloadTask(context, callback);
        task.execute(url, path);
    }

    private static class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private DownloadCallback callback;

        public DownloadTask(Context context, DownloadCallback callback) {
            super();
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            String url = args[0];
            String path = args[1];

            DXbbLog.logWarn(TAG, "donwload doInBackground, thread id: "
                    + Thread.currentThread().getId());
            // An empty URL, or one the web URL pattern rejects, skips the request and returns
            // false without touching the file system.
            if ((!TextUtils.isEmpty(url))
                    && Patterns.WEB_URL.matcher(url).matches()) {
                HttpGet get = new HttpGet(url);

                FileOutputStream fos = null;
                // Also refreshes the shared client's proxy settings for the network active right
                // now.
                DefaultHttpClient d = getHttpClient(context);
                try {
                    // Create missing directories.
                    final File fd = new File(path);
                    // Parent directories are created first so that opening the FileOutputStream
                    // does not fail on a missing folder.
                    final File p = fd.getParentFile();
                    if (!p.exists()) {
                        p.mkdirs();
                    }

                    // The output file is opened before the request runs, so on a non-200 status or
                    // a network error a file is still left at path.
                    fos = new FileOutputStream(path);
                    HttpResponse response = d.execute(get);
                    int responseCode = response.getStatusLine().getStatusCode();
                    if (responseCode == HttpStatus.SC_OK) {
                        // writeTo reads the whole entity into the file, which consumes it, so this
                        // path needs no releaseEntity call.
                        response.getEntity().writeTo(fos);
                        DXbbLog.logWarn(TAG, "status ok: " + responseCode);
                        return true;
                    } else {
                        DXbbLog.logWarn(TAG, "status error: " + responseCode);
                        // A non-200 body is drained so the pooled connection can be reused.
                        releaseEntity(response);
                    }
                } catch (IOException e) {
                    DXbbLog.logException(e);
                } catch (Throwable tr) {
                    DXbbLog.logThrowable(tr);
                } finally {
                    // Runs on every path, including the early return true, so the file is always
                    // closed once opened.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            DXbbLog.logException(e);
                        }
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyCallback(result);
        }
        
        protected void notifyCallback(Boolean result) {
            callback.onDownloadComplete(context, result);
        }
    }
    
    /**
     * get default proxy, if exists, set it.
     * 
     * @param context
     *            current context
     * @return shared http client
     */
    public static synchronized DefaultHttpClient getHttpClient(Context context) {
        // The proxy lookup runs on every call, before the one-time build, so each caller gets
        // settings for the current network.
        ProxyInfo defaultProxy = getProxyInfo(context);

        if (null == httpClient) {
            // Both schemes use their default ports; the thread-safe connection manager lets this
            // single client serve requests from several threads at once.
            SchemeRegistry schreg = new SchemeRegistry();
            schreg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schreg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));
            HttpParams params = new BasicHttpParams();
            ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
                    params, schreg);
            httpClient = new DefaultHttpClient(connMgr, params);

            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                    socketTimeoutMs);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    connectTimeoutMs);
            // A request follows at most 10 redirects.
            httpClient.getParams().setIntParameter("http.protocol.max-redirects",
                    10);

            HttpClientParams.setCookiePolicy(httpClient.getParams(),
                    CookiePolicy.BROWSER_COMPATIBILITY);

            // Set user agent
            String userAgent = "Mozilla/5.0 (X11; U; Linux x86_64; en-US; "
                    + "rv:1.9.2.18) Gecko/20110628 Ubuntu/10.04 (lucid) Firefox/3.6.18";
            HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);

            // A failed request is retried up to 3 times; true allows a retry even after the
            // request was fully sent.
            httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                    3, true));
        }

        // Settings are reapplied on every call. On Wi-Fi, or when the APN lookup fails, no proxy
        // info was read, so any proxy and credentials an earlier call set are removed.
        String host = null;
        int port = -1;
        String user = null;
        String password = null;
        if (defaultProxy != null) {
            host = defaultProxy.host;
            port = defaultProxy.port;
            user = defaultProxy.user;
            password = defaultProxy.password;
        }
        // A row with a host and port 80 sets that host as the HTTP proxy; a port of 0 or -1 falls
        // to the no-proxy branch.
        if (!TextUtils.isEmpty(host) && port > 0) {
            final HttpHost proxy = new HttpHost(host, port, "http");
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);

            // Credentials are stored only when both user and password are non-empty; otherwise any
            // left over from an earlier APN are cleared.
            if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
                httpClient.getCredentialsProvider().clear();
            } else {
                // The credentials match only the proxy's host and port.
                AuthScope scope = new AuthScope(host, port);
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
                        user, password);
                httpClient.getCredentialsProvider().setCredentials(scope,
                        credentials);
            }
        } else {
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    null);
            httpClient.getCredentialsProvider().clear();
        }

        return httpClient;
    }

    /**
     * Drains the entity so its connection can go back to the pool; a null response or entity does
     * nothing, and a failure is logged rather than thrown.
     */
    public static void releaseEntity(HttpResponse response) {
        if (response != null && response.getEntity() != null)
            try {
                response.getEntity().consumeContent();
            } catch (Exception e) {
                DXbbLog.logWarnWithThrowable(
                        TAG, "failed to cosume entity", e);
            }
    }

    public static HttpResponse post(Context context, HttpClient httpClient,
            URI uri, List<BasicNameValuePair> values) throws IOException {
        HttpPost post = new HttpPost(ApiConstants.redirect(uri.toString()));
        try {
            HttpEntity entity = new UrlEncodedFormEntity(values, "UTF-8");
            // A body longer than the platform's minimum gzip size is compressed and sent as
            // octet-stream with Content-Encoding gzip; a body at or below that size is sent as
            // plain form data.
            if (entity.getContentLength() > AndroidHttpClient.getMinGzipSize(context
                    .getContentResolver())) {
                DebugLog.debug("gziping ************************************** ");
                post.addHeader(contentEncodingGzipHeader);
                post.addHeader("Content-Type", "application/octet-stream");
                // The form body is read fully into memory as bytes before it is compressed.
                entity = AndroidHttpClient.getCompressedEntity(EntityUtils
                        .toByteArray(entity), context.getContentResolver());
                post.setEntity(entity);
            } else {
                DebugLog.debug("Too short to gzip!");
                post.addHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                post.setEntity(entity);
            }
            post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                    socketTimeoutMs);
            DXbbLog.logDebug(TAG, "request uri:" + post.getURI()
                    + ",\nheaders:" + Arrays.asList(post.getAllHeaders())
                    + ",\nbody_length:" + post.getEntity().getContentLength()
                    + ",\nbody:" + values.toString());
            // The response comes back unread; the caller must read its body or call releaseEntity
            // to free the connection.
            return httpClient.execute(post);
        } catch (IOException e) {
            // Aborting frees the connection before the exception is rethrown to the caller.
            post.abort();
            throw e;
        }
    }

    /*
     * Executes a GET request; returns null if a non-IO exception occurs.
     */
    public static HttpResponse get(HttpClient httpClient, URI uri,
            List<Header> extraHeaders, boolean gzip) throws IOException {
        // Caller headers are added first, then the gzip Accept-Encoding header if requested.
        HttpGet get = new HttpGet(ApiConstants.redirect(uri.toString()));
        if (extraHeaders != null) {
            for (Header h : extraHeaders) {
                get.addHeader(h);
            }
        }
        if (gzip) {
            get.addHeader(acceptEncodingGzipHeader);
        }
        DXbbLog.logDebug(TAG, "request uri: " + get.getURI()
                + ", headers: " + Arrays.asList(get.getAllHeaders()));
        get.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                socketTimeoutMs);

        // Stays null if a non-IO exception is thrown, so callers must check for null before
        // passing the result to readBody or getJson.
        HttpResponse response = null;
        try {
            response = httpClient.execute(get);
        } catch (IOException e) {
            get.abort();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public static JSONObject getJson(HttpResponse response) throws IOException,
            JSONException {
        // Reads the whole body as text, then parses it as one JSON object; a body that is not an
        // object makes the constructor throw JSONException.
        return new JSONObject(readBody(response));
    }

    public static String readBody(HttpResponse response) throws IOException,
            JSONException {
        HttpEntity entity = response.getEntity();
        InputStream in = entity.getContent();
        // Content-Length sizes the buffer's starting capacity; an unknown length (-1) falls back
        // to 1024. For example, a length of 300 starts the buffer at 300 chars, and the buffer
        // grows if the text runs longer.
        final int length = (int) entity.getContentLength();
        int cap = length >= 0 ? length : 1024;
        Header contentEncoding = entity.getContentEncoding();

        InputStream instream = in;
        // get gzip data
        if (contentEncoding != null) {
            String ce = contentEncoding.getValue();
            // Any Content-Encoding value that contains "gzip", such as "x-gzip", is inflated;
            // other encodings are read as they are.
            if (ce.indexOf("gzip") != -1) {
                instream = new GZIPInputStream(in);
            }
        }

        // The body is decoded as UTF-8 whatever charset the Content-Type names.
        Reader reader = new InputStreamReader(instream, "UTF-8");
        CharArrayBuffer buffer = new CharArrayBuffer(cap);
        char[] tmp = new char[1024];
        int l;
        while ((l = reader.read(tmp)) != -1) {
            buffer.append(tmp, 0, l);
        }
        // Closing the reader also closes the entity's content stream beneath it.
        reader.close();
        String json = buffer.toString();
        DXbbLog.logInfo(TAG, "toJson:" + json);

        return json;
    }

    /**
     * Returns null when there is no active network, when the active one is not mobile data, when
     * the APN query gives no cursor or no rows, or when any step throws; the exception is logged.
     */
    private static ProxyInfo getProxyInfo(Context context) {
        String proxyHost = null;
        int proxyPort = -1;
        String proxyUser = null;
        String proxyPassword = null;
        ProxyInfo proxyInfo = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();

            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                ContentResolver mContentResolver = context.getContentResolver();
                Cursor mCursor = mContentResolver.query(carriersPreferApnUri,
                        null, null, null, null);
                if (mCursor == null) {
                    return proxyInfo;
                }

                // Only the first row of the preferred-APN result is used.
                if (!mCursor.moveToFirst()) {
                    mCursor.close();
                    return proxyInfo;
                }

                proxyHost = mCursor.getString(mCursor.getColumnIndex("proxy"));
                proxyPort = mCursor.getInt(mCursor.getColumnIndex("port"));
                proxyUser = mCursor.getString(mCursor.getColumnIndex("user"));
                proxyPassword = mCursor.getString(mCursor.getColumnIndex("password"));
                proxyInfo = new ProxyInfo(proxyHost, proxyPort, proxyUser, proxyPassword);
                mCursor.close();
            }
        } catch (Exception e) {
            DXbbLog.logDebugWithThrowable(TAG, e.toString(), e);
        }

        return proxyInfo;
    }
}
