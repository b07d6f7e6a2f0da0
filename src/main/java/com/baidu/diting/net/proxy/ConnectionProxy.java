/*
 * Synchronous HTTP entry points built on a DefaultHttpConnection and a filter chain. request
 * builds a GET or POST from an adapter's parameters, optionally ungzips, runs the adapter's own
 * filters and lets the adapter parse the result. Local failures come back as a ConnectionResponse
 * with a negative status code. download streams a URL into a file, resuming with a Range header
 * when appending, and reports success as a boolean. Both close the connection in a finally block,
 * including on early returns.
 */
package com.baidu.diting.net.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.utils.NetUtils;
import com.baidu.diting.net.callback.ConnectionResponse;
import com.baidu.diting.net.callback.IProgressCallback;
import com.baidu.diting.net.connection.ConnectionFactory;
import com.baidu.diting.net.connection.DefaultHttpConnection;
import com.baidu.diting.net.filter.ConnectionDownloadFileFilter;
import com.baidu.diting.net.filter.ConnectionFilterChain;
import com.baidu.diting.net.filter.ConnectionSpFilter;
import com.baidu.diting.net.filter.ConnectionUnGzipFilter;
import com.baidu.diting.net.parameter.HttpConnectionParameter;

import java.io.File;
import java.net.HttpURLConnection;

public class ConnectionProxy {

    private static final String TAG = "ConnectionProxy";

    public static ConnectionResponse request(Context context, int id, Object tag, IHttpConnectStructProcessContentAdapter contentAdapter) {
        ConnectionResponse response = null;

        // 先检测有无网络
        if (!NetUtils.isNetworkAvailable(context)) {
            // -7 means no network; no connection is created in this case.
            return new ConnectionResponse(id, tag, -7, null);
        }

        DefaultHttpConnection connection = ConnectionFactory.createConnection();
        try {
            HttpConnectionParameter httpParam = connection.createHttpParameter();
            HttpConnectStructProcessParam param = contentAdapter.getParam();
            
            // 设置请求地址，不允许空的URL
            httpParam.url = param.getString(HttpConnectStructProcessParam.HttpConnectionSpParameterKeys.URL, "");
            if (TextUtils.isEmpty(httpParam.url)) {
            	// -4 means the URL parameter is missing, not a String, or empty; this return still
            	// runs the finally block, which closes the connection.
            	return new ConnectionResponse(id, tag, -4, null);
            }
            
            // 判断发送内容，如果为空则使用GET方式，否则POST
            Object contentValue = param.get(HttpConnectStructProcessParam.HttpConnectionSpParameterKeys.CONTENT);
            // Any non-null CONTENT object is sent as its toString text; an empty string counts as
            // no content and falls back to GET.
            String content = contentValue == null ? null : contentValue.toString();
            if(TextUtils.isEmpty(content)) {
            	httpParam.method = HttpConnectionParameter.METHOD_GET;
            } else {
            	httpParam.method = HttpConnectionParameter.METHOD_POST;
            	httpParam.body = content.getBytes("utf-8");
            }
            
            // 通过业务层配置请求头
            contentAdapter.configureHeaders(httpParam.headers);
            
            // 连接过滤器，首先是gzip检测
            ConnectionFilterChain chain = new ConnectionFilterChain();
            boolean gzip = param.getBoolean(HttpConnectStructProcessParam.HttpConnectionSpParameterKeys.GZIP, false);
            // The ungzip filter goes first so the adapter's filters and the final parsing filter
            // see decompressed data.
            if(gzip) {
            	httpParam.gzip = true;
            	chain.addFilter(new ConnectionUnGzipFilter());
            }
            
            // 配置业务层需要的自定义连接过滤器
            contentAdapter.configureFilters(chain);

            // 最后把接收到的数据交给业务层解析
            chain.addFilter(new ConnectionSpFilter(contentAdapter));

            // 发起网络连接
            response = connection.execute(id, tag, httpParam, chain, null);
            // -5 covers both a null response and any exception thrown while building or executing
            // the request.
            if(response == null) {
            	response = new ConnectionResponse(id, tag, -5, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new ConnectionResponse(id, tag, -5, null);
        } finally {
            connection.close();
        }

        return response;
    }

    /**
     * 下载文件方法(同步方式)
     * @param url 下载链接
     * @param path 文件本地存放地址
     * @param callback 下载线程回调，通过本回调函数了解下载进度
     * @param append 是否从已有文件的末尾继续下载
     * @return 是否下载成功
     */
    public static boolean download(String url, String path, IProgressCallback callback, boolean append) {
    	// 如果参数有问题，则直接返回失败了
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return false;
        }
        boolean result = true;
        
        // 发起网络连接
        DefaultHttpConnection connection = ConnectionFactory.createConnection();
        try {
        	HttpConnectionParameter httpParam = connection.createHttpParameter();
            // Sets the method to GET; download sends no body.
            httpParam.reset();
            httpParam.url = url;
            
            File file = new File(path);
            // Resumes only when asked and a partial file exists; a 2048-byte file yields Range:
            // bytes=2048-, to which a server replies 206 if it honours ranges.
            if (append && file.exists()) {
                long offset = file.length();
                httpParam.headers.put("Range", "bytes=" + offset + "-"); // 配置续传地址，继续从上次停止的位置下载
            } else {
                // Without a resume, the parent folder and an empty file are created up front.
                final File dir = file.getParentFile();
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                
                if(!file.exists()) {
                    file.createNewFile();
                }
            }
            
            ConnectionFilterChain chain = new ConnectionFilterChain();
            // This is the only filter, so the chain result is the File or null; the path also
            // serves as the request tag.
            chain.addFilter(new ConnectionDownloadFileFilter(path, callback, append));
            
            // 发起网络连接
            ConnectionResponse response = connection.execute(0,
                    path, httpParam, chain, null);
            if (response == null) {
                result = false;
            } else {
                // 获取状态码
                int code = response.getStatusCode();
                // 判断请求是否成功
                if (((HttpURLConnection.HTTP_OK == code) || (HttpURLConnection.HTTP_PARTIAL == code))
                    && (response.getResult() instanceof File)) {
                	
                } else {
                    // Success needs status 200 or 206 and a File result; a null result from a
                    // failed write, or any other status, counts as failure.
                    result = false;
                }
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	result = false;
        } finally {
        	connection.close();
        }
        return result;
    }
}
