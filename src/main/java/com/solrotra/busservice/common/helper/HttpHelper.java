/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection and blocks until the server
 * answers. upload writes each text parameter as a part, then each file as a part streamed from
 * disk with progress callbacks, then the closing boundary, and afterwards reads the status,
 * headers and body. When a listener is given, its onFinish runs once, after the connection is
 * disconnected, even if an exception was thrown, with whatever values were reached.
 */
package com.solrotra.busservice.common.helper;

import com.solrotra.busservice.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以 multipart/form-data 向公交服务器上传文件（同步执行，须在后台线程调用）。
 * 结束时（含失败）回调 onFinish，之后 upload 才返回。
 */
public class HttpHelper {

    private static final int DEFAULT_TIME_OUT_SECONDS = 30;
    /**
     * Separates the parts of every request body; it must not occur inside any parameter value or
     * file content, or the server will split the body there.
     */
    private static final String BOUNDARY = "----BusServiceFormBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";

    public interface FileUploadListener {
        /**
         * @param pro     已上传字节数
         * @param precent 已上传比例（0~1）
         */
        void onProgress(long pro, double precent);

        /**
         * @param code    HTTP 状态码，网络失败时为 0
         * @param res     应答正文
         * @param headers 应答头
         */
        void onFinish(int code, String res, Map<String, List<String>> headers);
    }

    public static void upload(String url, Map<String, File> files, Map<String, String> params,
                              FileUploadListener listener) {
        upload(url, files, params, DEFAULT_TIME_OUT_SECONDS, listener);
    }

    public static void upload(String url, Map<String, File> files, Map<String, String> params,
                              int timeOutSeconds, FileUploadListener listener) {
        // These defaults reach onFinish when a step fails: 0, "" and an empty map stay if no
        // response arrived, while a failure while reading the body leaves the real code and
        // headers with an empty res.
        int code = 0;
        String res = "";
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        HttpURLConnection conn = null;
        try {
            // Progress counts file bytes only; for files of 3000 and 5000 bytes the total is 8000,
            // and 4096-byte reads report 3000 (0.375), 7096 (0.887), then 8000 (1.0).
            long total = 0;
            if (files != null) {
                for (File f : files.values()) {
                    total += f.length();
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts take milliseconds, so the default 30 seconds becomes 30000.
            conn.setConnectTimeout(timeOutSeconds * 1000);
            conn.setReadTimeout(timeOutSeconds * 1000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Chunked streaming sends the body as it is written rather than buffering it whole, so
            // large files are not held in memory and the length need not be known first.
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append(LINE_END);
                    sb.append(entry.getValue()).append(LINE_END);
                    out.write(sb.toString().getBytes("UTF-8"));
                }
            }
            long sent = 0;
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                    sb.append("Content-Type: application/octet-stream").append(LINE_END);
                    sb.append(LINE_END);
                    out.write(sb.toString().getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            sent += len;
                            if (listener != null) {
                                // A total of 0 reports 1.0 instead of dividing by zero.
                                listener.onProgress(sent, total > 0 ? (double) sent / total : 1.0);
                            }
                        }
                    } finally {
                        in.close();
                    }
                    // Ends the file part so the next boundary starts on its own line.
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // The boundary followed by "--" closes the multipart body.
            out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            code = conn.getResponseCode();
            headers = conn.getHeaderFields();
            // For status 400 and above, getInputStream throws, so the body comes from
            // getErrorStream, which may be null when the server sent none.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                in.close();
                res = bos.toString("UTF-8");
            }
        } catch (Exception e) {
            LogUtil.logAndReport(HttpHelper.class.getName(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (listener != null) {
            listener.onFinish(code, res, headers);
        }
    }
}
