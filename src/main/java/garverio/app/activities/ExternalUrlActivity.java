package garverio.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import garverio.app.redesign.activities.ArticleDetailActivity;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.utils.Tools;

public class ExternalUrlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            final Intent intent = getIntent();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                final Uri uri = intent.getData();

                // Only the "article" host is handled; any other stnews host only closes this
                // screen.
                if(uri.getScheme().equals("stnews")) {
                    if (uri.getHost().equals("article")) {
                        // Every slash is removed, so a path of "/123" gives "123" and article 123.
                        // A non-numeric path makes parseInt throw, and the outer catch turns that
                        // into the main-screen fallback.
                        String id = uri.getPath().replace("/", "");
                        int articleID = Integer.parseInt(id);

                        Intent it = new Intent(this, ArticleDetailActivity.class);
                        ArticleItem item = new ArticleItem();
                        item.articleID = articleID;
                        it.putExtra("item", item);
                        finish();
                        startActivity(it);
                    } else {
                        finish();
                    }
                    // Returning here keeps the stnews branch, whatever its host, from reaching the
                    // main-screen fallback below.
                    return;
                } else if(uri.getScheme().equals("https")){
                    AsyncHttpClient client = new AsyncHttpClient();
                    // Only the response headers are used, so a HEAD request is enough. The
                    // callbacks run after onCreate has returned, and each of them finishes this
                    // activity itself.
                    client.head(this, uri.toString(), new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
                            try{
                                HashMap<String, String> mapHeaders = convertHeadersToHashMap(headers);

                                String title = mapHeaders.get("X-Title");
                                String subtitle = mapHeaders.get("X-Subtitle");
                                String type = mapHeaders.get("X-Type");
                                // A missing X-PostID passes null to parseInt, and a missing X-Type
                                // makes equals throw; both end in the catch below, which opens the
                                // link outside the app. Lookup goes through a HashMap, so header
                                // names must match exactly, including case.
                                int articleID = Integer.parseInt(mapHeaders.get("X-PostID"));

                                if(type.equals("article") && articleID > 0){
                                    ArticleItem item = new ArticleItem();
                                    item.type = "article";
                                    item.articleType = "article";
                                    item.articleID = articleID;
                                    item.articleTitle = title;
                                    item.articleSubtitle = subtitle;
                                    finish();
                                    Tools.clickOnItem(item, ExternalUrlActivity.this);
                                } else {
                                    // Thrown on purpose so that a non-article type, or an id of 0
                                    // or below, shares the catch block's fallback of viewing the
                                    // URL.
                                    throw new Exception("error on open article");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                final Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                finish();
                                startActivity(viewIntent);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseData, Throwable error) {
                            try {
                                final Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                finish();
                                startActivity(viewIntent);
                            }catch (Exception ex){ex.printStackTrace();}
                        }

                    });
                }
                // Reached once the https request has been started, and also for any scheme other
                // than stnews or https; in neither case does the code reach the main-screen
                // fallback.
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Fallback for intents whose action is not ACTION_VIEW and for any exception caught above.
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        finish();
        startActivity(i);
    }

    /**
     * When a header name appears more than once, the later header overwrites the earlier one, so
     * only the last value is kept.
     */
    private HashMap<String, String> convertHeadersToHashMap(Header[] headers) {
        HashMap<String, String> result = new HashMap<String, String>(headers.length);
        for (Header header : headers) {
            result.put(header.getName(), header.getValue());
        }
        return result;
    }
}
