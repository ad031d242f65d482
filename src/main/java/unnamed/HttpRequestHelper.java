/*
 * Static GET and POST helpers open a URLConnection, send fixed headers and join the response lines
 * into one string, returning whatever was read (possibly empty) instead of throwing. Instance
 * methods run these calls, or a file download, on new threads and report through the Callback
 * subtypes; RequestTask does the same dispatch from an AsyncTask, chosen by a key string.
 * downloadFile keeps its HttpURLConnection in the shared volatile connection field so that cancel,
 * called from another thread, can disconnect it. Downloads are written to a ".tmp" file beside the
 * target and renamed once the stream ends.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Http请求 工具类
 */
public class HttpRequestHelper {
    public static final String TAG = "HttpRequest";

    /**
     * Keys passed as RequestTask's first parameter to select the request kind; they are compared
     * with equals, so they must match exactly.
     */
    public static final String GET_KEY = "eGetKey";
    public static final String POST_KEY = "ePostKey";
    public static final String DOWNLOAD_KEY = "eDownloadKey";

    // 连接
    public volatile HttpURLConnection connection = null;

    /**
     * Delegates to the given instance, so that instance's connection field is the one cancel
     * reaches; returns the status "0", "-1" or "-2" from downloadFile.
     */
    public static String download(HttpRequestHelper mHttpRequestHelper, String urlPath, String filePath, Object data, ProgressCallback callback) {
        return mHttpRequestHelper.downloadFile(urlPath, filePath, data, callback);
    }

    public static String getUrl(String url) {
        return doGetDefault(url);
    }

    /**
     * The timeout, in milliseconds, bounds only connecting; reading the body is not bounded.
     */
    public static String getUrlWithTimeout(String url, int timeout) {
        return doGet(url, timeout);
    }

    /**
     * -1 keeps the system default connect timeout.
     */
    public static String postUrl(String url, String params) {
        return doPost(url, params, -1);
    }

    /**
     * 向指定的URL发送GET方法的请求
     *
     * @param url 发送请求的URL
     * @return 所代表远程资源的响应结果
     */
    public static String doGetDefault(String url) {
        return doGet(url, -1);
    }

    /**
     * 向指定的URL发送GET方法的请求
     *
     * @param url 发送请求的URL
     * @return 所代表远程资源的响应结果
     */
    public static String doGet(String url, int timeout) {
        // Starts empty, so a request that fails before any line is read yields "" rather than
        // null.
        String result = "";
        BufferedReader in = null;
        try {
            String urlNameString = url;
            URL realUrl = new URL(urlNameString);

            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // Zero or a negative value skips setConnectTimeout and leaves the URLConnection
            // default.
            if (timeout > 0) {
                //设置超时
                connection.setConnectTimeout(timeout);
            }
            // 设置通用的请求属性
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 建立实际的连接
            connection.connect();

            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();

            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                System.out.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line terminators and nothing is added back, so a body "a\nb"
                // comes back as "ab".
                result += line;
            }
        } catch (Exception e) {
            // 请求失败时返回已读取到的内容
        }
        // 使用finally块来关闭输入流
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                // 忽略关闭异常
            }
        }
        // Any exception stops reading, including HttpURLConnection.getInputStream throwing on a
        // 4xx or 5xx status; the lines gathered so far are returned.
        return result;
    }

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url   发送请求的 URL
     * @param param 请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
     * @param timeout bounds connecting in milliseconds, as in doGet; zero or less keeps the system default.
     * @return 所代表远程资源的响应结果
     */
    public static String doPost(String url, String param, int timeout) {
        String result = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            URLConnection conn = realUrl.openConnection();
            if (timeout > 0) {
                conn.setConnectTimeout(timeout);
            }
            // 设置通用的请求属性
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            // setDoOutput must come before getOutputStream, and on an HTTP connection it turns the
            // request into a POST.
            conn.setDoInput(true);
            // 获取URLConnection对象对应的输出流
            out = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            out.print(param);
            // flush输出流的缓冲
            out.flush();
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Same line joining as doGet: terminators are dropped, so lines are concatenated
                // directly.
                result += line;
            }
        } catch (Exception e) {
            // 请求失败时返回已读取到的内容
        }
        //使用finally块来关闭输出流、输入流
        finally {
            try {
                // PrintWriter.close reports no IOException; only closing the reader can reach this
                // catch.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // 忽略关闭异常
            }
        }
        return result;
    }

    public interface Callback {
    }

    public interface ProgressCallback extends Callback {
        /**
         * state is 0 while bytes arrive (progress is the fraction so far), 1 after the rename
         * (progress 1.0), -1 when the response is not 200 and -2 after an exception.
         */
        void onProgress(Object data, int state, double progress);
    }

    /**
     * The status string from download is discarded here, so the caller learns the outcome only
     * from the callback states.
     */
    public void downloadAsync(final String urlPath, final String filePath, final Object data, final ProgressCallback callback) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                download(HttpRequestHelper.this, urlPath, filePath, data, callback);
            }
        }).start();
    }

    /*
     * 中断下载
     */
    public void cancel() {
        // Reads the volatile field once, so a concurrent reset to null between the check and
        // disconnect cannot cause a NullPointerException.
        HttpURLConnection conn = connection;
        if (conn == null) {
            return;
        }
        conn.disconnect();
        connection = null;
    }

    public interface StringCallback extends Callback {
        void onResult(Object data, String result);
    }

    /**
     * The callback runs on the worker thread, not the main thread, and is invoked without a null
     * check.
     */
    public void getUrlAsync(final String url, final Object data, final int timeout, final StringCallback callback) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                String result = getUrlWithTimeout(url, timeout);
                callback.onResult(data, result);
            }
        }).start();
    }

    /**
     * Same as getUrlAsync, but with the default connect timeout.
     */
    public void getUrlAsyncDefault(final String url, final Object data, final StringCallback callback) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                String result = getUrl(url);
                callback.onResult(data, result);
            }
        }).start();
    }

    public void postUrlAsync(final String url, final String param, final Object data, final int timeout, final StringCallback callback) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                String result = doPost(url, param, timeout);
                callback.onResult(data, result);
            }
        }).start();
    }

    /**
     * 下载文件
     *
     * @return 加载状态
     */
    public final String downloadFile(String urlPath, String targetPath, Object data, ProgressCallback callback) {
        // Status result: "0" on success, "-1" when the response code is not 200, and "-2" when an
        // exception is thrown.
        String code = "0";
        URL url;
        FileOutputStream fos = null;
        InputStream is = null;
        File file = null;
        String temFile = null;
        try {
            url = new URL(urlPath);
            //获取连接
            connection = (HttpURLConnection) url.openConnection();
            //设置超时间为3秒
            connection.setConnectTimeout(3 * 1000);
            //设置请求头
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            int nReadSize;
            //判断是否下载成功
            boolean responseOk;
            try {
                // getResponseCode sends the request; if it throws, the failure takes the "-1" path
                // rather than "-2".
                responseOk = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                // 获取响应码失败时同样按请求失败处理
                responseOk = false;
            }
            if (responseOk) {
                // 128 KiB read buffer.
                byte[] buffer = new byte[1024 * 128];
                int count = 0;
                // getContentLength returns -1 when the server sends no length.
                int length = connection.getContentLength();
                is = connection.getInputStream();
                //如果存在同名文件,则删除它
                file = new File(targetPath);
                // The existing target is deleted before any bytes arrive, so it is gone even if
                // the download then fails.
                if (file.exists()) {
                    file.delete();
                }
                // For a target "/sdcard/a.apk", bytes go to "/sdcard/a.apk.tmp", and the target
                // name appears only after the whole stream has been read.
                temFile = targetPath + ".tmp";
                file = new File(temFile);
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);
                while ((nReadSize = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, nReadSize);
                    count += nReadSize;
                    // For example, after 131072 of 262144 bytes the progress is 0.5.
                    double progress = count * 1.0 / length;
                    if (callback != null) {
                        callback.onProgress(data, 0, progress);
                    }
                }
                //下载结束
                fos.close();
                is.close();
                file.renameTo(new File(targetPath));
                connection.disconnect();
                if (callback != null) {
                    callback.onProgress(data, 1, 1.0);
                }
            } else {
                code = "-1";
                if (callback != null) {
                    callback.onProgress(data, -1, 0.0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            //删除不完整的文件
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                // Removes the partial temporary file; temFile is still null if the exception came
                // before the response was accepted.
                FileUtil.deleteSingleFile(temFile);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            code = "-2";
            connection = null;
            if (callback != null) {
                callback.onProgress(data, -2, 0.0);
            }
        }
        // Clears the shared field on every path, so a later cancel does nothing.
        if (connection != null) {
            connection = null;
        }
        return code;
    }

    /**
     * Inner, non-static class, so downloads run through the enclosing instance and that instance's
     * cancel can stop them.
     */
    public class RequestTask extends AsyncTask<String, Void, Boolean> {
        public Context context;
        public Object data;
        public Callback callback;

        /**
         * The context field is not set here.
         */
        public RequestTask(Object data, Callback callback) {
            this.data = data;
            this.callback = callback;
        }

        /*
         * 后台执行请求，注意这里不能直接操作UI。
         * 参数依次为请求类型、URL，以及POST参数或下载保存路径；结果回调给StringCallback。
         */
        @Override
        public Boolean doInBackground(String... params) {
            String result = null;
            // params[0] is the key and params[1] the URL; POST and download also read params[2],
            // so they need three entries. With fewer than two entries no request runs, but a
            // StringCallback still receives null.
            if (params != null && params.length > 1) {
                String key = params[0];
                // An empty key returns without calling the callback.
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                if (key.equals(GET_KEY)) {
                    //Get请求
                    result = getUrl(params[1]);
                } else if (key.equals(POST_KEY)) {
                    result = postUrl(params[1], params[2]);
                } else if (key.equals(DOWNLOAD_KEY)) {
                    ProgressCallback pcb = null;
                    // Progress reaches the callback only if it implements ProgressCallback;
                    // otherwise the download runs without progress reports.
                    if (callback instanceof ProgressCallback) {
                        pcb = (ProgressCallback) callback;
                    }
                    result = download(HttpRequestHelper.this, params[1], params[2], data, pcb);
                } else {
                    // An unknown key also returns without calling the callback.
                    return null;
                }
            }
            // Runs on the background thread; for a download, the result passed is the status code
            // string.
            if (callback instanceof StringCallback) {
                (( StringCallback) callback).onResult(data, result);
            }
            // The task result is always null.
            return null;
        }
    }
}
