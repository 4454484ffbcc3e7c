package garverio.app.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Requests to the app's API; paths are relative to Tools.getApiURL().
 */
public class StnewsRestClient {

    /**
     * One static client is shared by every request of the app.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Callers pass URLs they have encoded themselves (the search term); decoding and encoding
        // them again would turn an encoded "&" or "=" into a separator.
        client.setURLEncodingEnabled(false);
    }

    public static void get(String path, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The path is appended as it is, and its query text is sent without encoding, as set
        // above.
        client.get(Tools.getApiURL() + path, params, responseHandler);
    }
}
