// Stand-in for the zuo.biao.library HttpManager (not served by any registry): only what this app calls.
package zuo.biao.library.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.model.Parameter;

/**
 * Posts form fields over HTTP on a background thread and hands the answer to the listener on the
 * main thread.
 */
public class HttpManager {

    private static final String TAG = "HttpManager";
    private static final String CHARSET = "UTF-8";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 15000;

    private static final HttpManager INSTANCE = new HttpManager();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "http-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the fields as application/x-www-form-urlencoded (UTF-8) in a POST to url.
     * The listener gets (requestCode, body, null) for a 200 answer, and (requestCode, null, e)
     * for an IO error, a timeout (java.net.SocketTimeoutException) or any other status.
     */
    public void post(final List<Parameter> paramList, final String url, final int requestCode,
                     final OnHttpResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    body = doPost(url, encode(paramList));
                } catch (Exception e) {
                    android.util.Log.w(TAG, "post " + url + " failed: " + e);
                    error = e;
                }
                final String result = body;
                final Exception exception = error;
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onHttpResponse(requestCode, result, exception);
                        }
                    });
                }
            }
        });
    }

    private static String encode(List<Parameter> paramList) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (paramList != null) {
            for (Parameter p : paramList) {
                if (p == null || p.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getKey(), CHARSET)).append('=');
                sb.append(URLEncoder.encode(p.getValue() == null ? "" : String.valueOf(p.getValue()), CHARSET));
            }
        }
        return sb.toString();
    }

    private static String doPost(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            byte[] data = form.getBytes(CHARSET);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setRequestProperty("Accept-Charset", CHARSET);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), CHARSET);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
