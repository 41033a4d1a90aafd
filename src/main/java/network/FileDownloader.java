/*
 * Sends every request through one static AsyncHttpClient, so all callers share its connection pool
 * and settings. get and download send the same GET and differ only in the handler the caller
 * passes.
 */
package network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's HTTP client (android-async-http). Handlers are called through the calling thread's
 * Looper.
 */
public class FileDownloader {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, params, handler);
    }

    /** A GET whose handler keeps the body, e.g. in a file. */
    public static void download(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(context, url, params, handler);
    }
}
