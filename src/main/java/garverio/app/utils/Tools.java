/*
 * Static helpers that the app's screens share. Several methods read and write one private
 * preferences file, "stnews_settings", which holds the login token, nickname, email, advertising
 * id and device id; the getLogin* methods check isLoggedIn before they read it. Others load
 * drawables, bitmaps, fonts and asset text, and updateHtml builds on readAssetsFile. A further
 * group starts activities or browser intents for articles, videos and profiles, sends tracking
 * requests, and formats elapsed time. The static Typeface fields act as a process-wide font cache
 * that getTypeFace fills the first time each font is asked for.
 */
package garverio.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import garverio.app.R;
import garverio.app.redesign.activities.ArticleDetailActivity;
import garverio.app.redesign.activities.ProfileDetailActivity;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.redesign.model.ProfileItem;
import garverio.app.video.VideoPlayer;

public class Tools {
    /**
     * Base addresses that getApiURL and getSSLApiUrl return. The SSL one ends in "/", so
     * getAvatarForLogin and showProfile append their paths to it directly.
     */
    static String API_URL = "http://app.media-cdn.example/";
    static String API_SSL_URL = "https://www.newsportal.example/";

    static String AdID = null;
    public static AdvertisingIdClient.Info adInfo = null;



    /**
     * Picks the flame icon by comment count: 0 or less hides both views, 1 to 19 gets flame 1, 20
     * to 49 gets flame 2 with red text, 50 and up gets flame 3. Both views are shown and the text
     * made white first, so a recycled row keeps nothing from an earlier item.
     */
    static public void handleCommentsCount(Context ctx, TextView commentsBubbleTextView, ImageView commentsBubbleImage, ArticleItem item){
        int comments = item.commentsCount;

        commentsBubbleTextView.setText(""+comments);
        commentsBubbleImage.setVisibility(View.VISIBLE);
        commentsBubbleTextView.setVisibility(View.VISIBLE);
        commentsBubbleTextView.setTextColor(ContextCompat.getColor(ctx, R.color.white));
        if (comments <= 0) {
            commentsBubbleImage.setVisibility(View.GONE);
            commentsBubbleTextView.setVisibility(View.GONE);
        }
        else if (comments < 20 && comments > 0) {
            commentsBubbleImage.setImageResource(R.drawable.icon_flame_1);
        }
        else if (comments < 50 && comments >= 20) {
            commentsBubbleImage.setImageResource(R.drawable.icon_flame_2);
            commentsBubbleTextView.setTextColor(ContextCompat.getColor(ctx, R.color.stnews_red));
        }
        else {
            commentsBubbleImage.setImageResource(R.drawable.icon_flame_3);

        }
    }

    /**
     * Looks up this app's own package through the package manager, so a NameNotFoundException is
     * not expected; if one occurs it is rethrown as an unchecked RuntimeException.
     */
    public static int getAppVersionInt(Context ctx){
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Joins the version name and code, so a name "2.1" with code 45 gives "2.1 (45)".
     */
    public static String getAppVersion(Context ctx){
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return pInfo.versionName+" ("+pInfo.versionCode+")";
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getApiURL(){
        return API_URL;
    }
    public static String getSSLApiUrl(){
        return API_SSL_URL;
    }


    @SuppressLint("NewApi")
    public static void pauseWebView(ViewGroup root) {
    }

    /**
     * Resumes the root itself if it is an ad view or a WebView, then resumes each direct WebView
     * child, then recurses into every child.
     */
    @SuppressLint("NewApi")
    public static void resumeWebView(ViewGroup root) {
        if (root instanceof com.google.android.gms.ads.doubleclick.PublisherAdView) {
            ((com.google.android.gms.ads.doubleclick.PublisherAdView)root).resume();
        }
        else if ( root instanceof WebView) {
            Log.v("breakdevTools", "resumeTimers");
            // WebView.onResume exists only from API 11, so older devices only get resumeTimers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ((WebView)root).onResume();
            ((WebView)root).resumeTimers();
        }

        //Loop through all views
        for(int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);

            if(child instanceof WebView) {
                Log.v("breakdevTools", "resumeTimers");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ((WebView)child).onResume();
                ((WebView)child).resumeTimers();

            }

            // Every child is cast to ViewGroup. For a plain View the cast throws
            // ClassCastException, the empty catch swallows it, and that branch of the recursion
            // ends there.
            try {
                resumeWebView((ViewGroup)child);
            } catch(Exception e) {}

        }
    }

    /**
     * Opens a file in the app's private files directory. inDensity tells the decoder which density
     * the image was drawn for, so it is scaled to the screen. Any error leaves the result null,
     * and the stream is closed in the finally block either way.
     */
    public static Drawable loadImageFromFilesystem(Context ctx, String filename, int original_density) {
        InputStream is = null;
        Drawable d = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = original_density;

        try {
            is = ctx.openFileInput(filename);
            d = Drawable.createFromResourceStream(ctx.getResources(),
                    null, is, filename, opts);
        } catch (Throwable ex){

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ex) {

                }
            }
        }

        return d;
    }

    /**
     * Uses a logo.png in the files directory if one exists, treating it as high-density artwork;
     * otherwise it falls back to the app_icon resource. If the file exists but cannot be decoded,
     * the result is null rather than the fallback icon.
     */
    public static Drawable getTopLogoDrawable(Context ctx) {
        Drawable d;
        String path = ctx.getFilesDir().getAbsolutePath();
        path += "/logo.png";

        if (!new File(path).exists()) {
            d = ctx.getResources().getDrawable(R.drawable.app_icon);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = DisplayMetrics.DENSITY_HIGH;

            Bitmap b = BitmapFactory.decodeFile(path, opts);
            if (b != null) {
                d = new BitmapDrawable(ctx.getResources(), b);
            } else {
                d = null;
            }
        }

        return d;
    }

    /**
     * Cuts the string down to at most count characters, so "Hello" with 3 gives "Hel". Null, and
     * strings no longer than count, come back unchanged. A negative count makes substring throw.
     */
    static public String getPartOfString(String in, int count) {
        if (in != null && in.length() > count) {
            return in.substring(0, count);
        }

        return in;
    }

    /**
     * Sends a fire-and-forget GET to the URL in the article's "tracking" field. A missing or empty
     * field throws inside the try, and the catch below only logs it. The response body is used
     * only for logging.
     */
    public static void performGATracking(JSONObject articleJSON) {
        try {
            if (!articleJSON.has("tracking")) throw new Exception("wrong tracking url");
            String trackingURL = articleJSON.getString("tracking");
            if (trackingURL == null || trackingURL.length() <= 0) throw new Exception("wrong tracking url");

            if (trackingURL!= null && trackingURL.length() > 0) {
                Log.v("breakdev", "ga tracker start request: " + trackingURL);

                AsyncHttpGet req = new AsyncHttpGet(trackingURL);
                // Gives up after 8000 ms; the timeout reaches the callback as a non-null
                // exception.
                req.setTimeout(8000);
                req.setHeader("Accept","text/html");
                req.setHeader("Content-Type","text/html");

                // The callback runs on the HTTP library's thread, not on the UI thread, so it must
                // not touch views.
                AsyncHttpClient.getDefaultInstance().executeString(req, new AsyncHttpClient.StringCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                        if (e!=null) {
                            Log.v("breakdev", "ga tracker: request failed "+e.getLocalizedMessage());
                            e.printStackTrace();
                            return;
                        }

                        Log.v("breakdev", "ga tracker: request ok("+result.length()+") <"+result+">");
                    }
                });
            }
        } catch (Exception ex) {
            Log.v("breakdev", "ga tracker: get tracking url failed "+ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Reads the advertising id off the main thread and stores it; without Play services the
     * exception is caught and the id stays null.
     */
    public static void fetchAdId(final Context ctx) {
        // getAdvertisingIdInfo blocks and may not run on the main thread, hence the separate
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String adId = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
                    SharedPreferences settings;
                    settings = ctx.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
                    // apply writes asynchronously. getAdId reads this same key and returns null
                    // until a fetch has been stored.
                    settings.edit().putString("ad_id", adId).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String getAdId(Context ctx) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
        return settings.getString("ad_id", null);
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        return matcher.matches();
    }

    /**
     * Logged in means that a non-empty "user_token_" entry exists.
     */
    public static Boolean isLoggedIn(Context ctx) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
        String token = settings.getString("user_token_", null);
        if (token == null || token.equals("")) return Boolean.valueOf(false);
        return Boolean.valueOf(true);
    }

    /**
     * commit writes synchronously, so isLoggedIn is already false when this returns. The
     * "user_email" entry is left in place.
     */
    static public void userLogout(Context ctx) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
        settings.edit().remove("user_token_").remove("user_nickname").commit();
    }

    /**
     * A stored empty token fails the isLoggedIn check, so callers get null, not "".
     */
    static public String getLoginToken(Context ctx) {
        if (!isLoggedIn(ctx)) return null;

        SharedPreferences settings;
        settings = ctx.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
        String token = settings.getString("user_token_", null);

        return token;
    }

    /**
     * Not guarded by isLoggedIn. Because userLogout keeps "user_email", this can still return an
     * address after logout.
     */
    public static String getLoginEmail(Context ctx) {
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
        String mail = settings.getString("user_email", null);
        return mail;
    }

    public static String getLoginNickname(Context ctx) {
        if (!isLoggedIn(ctx)) return null;

        SharedPreferences settings;
        settings = ctx.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
        String token = settings.getString("user_nickname", null);

        return token;
    }

    public static String getLoginAvatar(Context ctx) {
        if (!isLoggedIn(ctx)) return null;
        return getAvatarForLogin(getLoginNickname(ctx));
    }

    public static String getAvatarForLogin(String username) {
        // getSSLApiUrl already ends in "/". A null username becomes the text "null".
        return getSSLApiUrl()+"wp-json/app/v1/avatar/"+username;
    }

    /**
     * Reads the asset line by line and joins the lines with no separator, so "a\nb" becomes "ab".
     * Any error gives "".
     */
    static public String readAssetsFile(String path, Context ctx) {
        try {
            StringBuilder buf = new StringBuilder();

            InputStream json = ctx.getAssets().open(path);
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();

            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each field is filled at most once, by getTypeFace, and then shared for the life of the
     * process.
     */
    static public Typeface fjalla = null;
    static public Typeface roboto = null;
    static public Typeface roboto_bold= null;
    static public Typeface roboto_bolditalic= null;
    static public Typeface roboto_italic = null;
    static public Typeface weather = null;
    static public Typeface fontawesome = null;

    /**
     * Maps a fixed set of names to font files in assets. Each font is created on its first request
     * and reused afterwards. An unknown name returns null, and a null name throws
     * NullPointerException.
     */
    static public Typeface getTypeFace(String fontName, Context ctx) {
        Typeface font=null;

        if (fontName.equals("Fjalla One")) {
            if (fjalla== null) {
                fjalla= Typeface.createFromAsset(ctx.getAssets(), "fonts/FjallaOne-Regular.ttf");
            }
            font = fjalla;
        }
        else  if (fontName.equals("Roboto-Regular")) {
            if (roboto == null) {
                roboto = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Regular.ttf");
            }

            font = roboto;
        }
        else  if (fontName.equals("Roboto-Bold")) {
            if (roboto_bold == null) {
                roboto_bold = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Bold.ttf");
            }

            font = roboto_bold;
        }
        else  if (fontName.equals("Roboto-BoldItalic")) {
            if (roboto_bolditalic == null) {
                roboto_bolditalic = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-BoldItalic.ttf");
            }

            font = roboto_bolditalic;
        }
        else  if (fontName.equals("Roboto-Italic")) {
            if (roboto_italic == null) {
                roboto_italic = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Italic.ttf");
            }

            font = roboto_italic;
        }
        else  if (fontName.equals("weather")) {
            if (weather == null) {
                weather = Typeface.createFromAsset(ctx.getAssets(), "fonts/weathericons-regular-webfont.ttf");
            }

            font = weather;
        }
        else  if (fontName.equals("fontawesome")) {
            if (fontawesome== null) {
                fontawesome= Typeface.createFromAsset(ctx.getAssets(), "fonts/fontawesome-webfont.ttf");
            }

            font = fontawesome;
        }

        return font;
    }

    /**
     * Only ArticleItem instances react to a click; any other MainItem is ignored.
     */
    public static void clickOnItem(MainItem item, Context ctx) {
        if (item instanceof ArticleItem) {
            clickOnItem((ArticleItem)item, ctx);
        }
    }

    /**
     * Dispatches on articleType: "article" opens the detail screen, "video" opens the player, and
     * "external" opens item.url in a browser. A null or any other type does nothing.
     */
    public static void clickOnItem(ArticleItem item, Context ctx) {
        if (item.articleType == null) return;

        if (item.articleType.equals("article")) {
            Intent i = new Intent(ctx, ArticleDetailActivity.class);

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; it is
            // set only in that case.
            if (ctx instanceof Activity == false) i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            i.putExtra("item", item);

            ctx.startActivity(i);
        }
        else if (item.articleType.equals("video")) {
            // If the tracking call or starting the player throws, the same URL is opened in a
            // browser instead.
            try {
                if (item.articleTitle!= null) {
                    GoogleAnalyticsManager.getInstance().trackView("/Video/"+item.articleTitle);
                }

                Tools.startVideoWithURL(item.url, ctx);
            } catch (Exception ex) {
                ex.printStackTrace();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
                if (ctx instanceof Activity == false) browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(browserIntent);
            }
        }
        else if (item.articleType.equals("external")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
            if (ctx instanceof Activity == false) browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(browserIntent);
        }
    }

    public static void startVideoWithURL(String url, Context ctx) {
        Intent video = new Intent(ctx, VideoPlayer.class);
        // The URL goes in the "video" extra.
        video.putExtra("video", url);
        if (ctx instanceof Activity == false) video.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(video);
    }

    /**
     * Replaces every "#cssdata#" placeholder with the two asset stylesheets and a fixed background
     * rule, joined by spaces. Null html returns "" without reading any assets. A missing asset
     * contributes "", leaving the other sheet and the background rule. Both assets are read again
     * on each call.
     */
    public static String updateHtml(String html, Context ctx) {
        String css;
        String ukit_css;
        String style_css;

        if (html == null) html = "";
        else {
            ukit_css = Tools.readAssetsFile("layout/uikit.min.css", ctx);
            style_css = Tools.readAssetsFile("layout/stnews.css", ctx);
            css = "  .wrapper, body, article {background-color:rgb(249,249,249) !important;}  ";

            css = ukit_css+" " + style_css + " " + css;

            if (css != null) {
                html = html.replace("#cssdata#", css);
            }
        }

        return html;
    }

    public static int dpToPx(int dp, Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        // Uses the density bucket, as layouts do. At density 2.0, 10 dp gives 20 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Opens the profile in an external browser through the web-login endpoint, passing the raw
     * token (or "" when logged out) and the URL-encoded nickname. No NEW_TASK flag is set, so ctx
     * must be an Activity.
     */
    public static void showProfile(Context ctx) {
        String profilename = Tools.getLoginNickname(ctx);

        GoogleAnalyticsManager.getInstance().trackView("/Login/Profil/");

        String url =  Tools.getSSLApiUrl()+"wp-json/app/v1/auth/weblogin?auth_token="+(getLoginToken(ctx)==null?"":getLoginToken(ctx))+"&redirect=profile&login="+Uri.encode(profilename);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        ctx.startActivity(browserIntent);
    }

    /**
     * The ProfileItem sent to the detail screen carries only userID. No NEW_TASK flag is set here
     * either, so ctx must be an Activity.
     */
    public static void showProfile(int profileID, Context ctx) {
        Intent i = new Intent(ctx, ProfileDetailActivity.class);
        ProfileItem item = new ProfileItem();
        item.userID = profileID;

        i.putExtra("item", item);

        ctx.startActivity(i);
    }

    /**
     * Made once and cached in preferences, so later calls give the same id. The id is the MD5 of
     * the current time plus "_comment", as 32 hex digits. Returns "" on failure, and that is not
     * cached.
     */
    public static String getDeviceId(Context ctx) {
        String id = null;
        SharedPreferences settings;
        settings = ctx.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE);
        id = settings.getString("deviceId", null);
        if (id != null) return id;

        try {
            byte[] bytesOfMessage = ((System.currentTimeMillis()) + "_comment").getBytes("UTF-8");

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(bytesOfMessage);

            // BigInteger with signum 1 reads the digest as a positive number, and %032x pads with
            // leading zeros, so a digest that starts with a zero byte still yields 32 characters.
            String str = String.format("%032x", new BigInteger(1, thedigest));
            // commit writes synchronously, so a call that follows this one finds the stored id and
            // returns it.
            settings.edit().putString("deviceId", str).commit();

            return str;
        } catch (Exception ex) {

        }

        return "";
    }


    /**
     * Decodes in two passes: first only the bounds, to choose a sample size, then the actual
     * pixels. Each pass opens and closes a new stream. Returns null on any failure.
     */
    public static Bitmap getScaledBitmap(Uri picturePath, int pictureImageWidth, int pictureImageHeight, Context ctx) {
        Bitmap scaledBitmap = null;

        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes this stream, which is why the pixel pass below opens a new
            // one.
            InputStream in = ctx.getContentResolver().openInputStream(picturePath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, pictureImageWidth, pictureImageHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            in = ctx.getContentResolver().openInputStream(picturePath);
            scaledBitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();


        } catch (Exception ex) {

        }

        return scaledBitmap;
    }

    /**
     * Returns the smaller of the rounded height and width ratios, so the decoded image stays at
     * least about the requested size along one side. For a 4000x3000 image and 1000x1000
     * requested, the height ratio is 3 and the width ratio 4, so the result is 3 and the decode is
     * about 1333x1000. An image already within bounds keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Counts whole days, then hours, then minutes, then seconds, and returns the first unit that
     * is at least 1, in singular or plural form. For 2 h 10 min ago, seconds is 7800, days is 0
     * and hours is 2, giving "vor 2 Stunden". A null date throws.
     */
    public static String timeSince(Date convertedDate, String prev) {
        String result = prev;

        Date currentDate = new Date();
        long difference = currentDate.getTime() - convertedDate.getTime();
        // The long division already drops the milliseconds, so 1999 ms counts as 1 second.
        double seconds = Math.floor(difference / 1000);
        // interval lengths in seconds
        int year = 31536000,
                month = 2592000,
                day = 86400,
                hours = 3600,
                minutes = 60;

        // dates a month or more ago keep the given fallback text
        int interval = (int) Math.floor(seconds / year);
        if (interval >= 1)
        {
            return result;
        }
        interval = (int) Math.floor(seconds / month);
        if (interval >= 1)
        {
            return result;
        }
        interval = (int) Math.floor(seconds / day);
        if (interval >= 1)
        {
            if (interval == 1) result = "vor "+interval + " Tag";
            else result = "vor "+interval + " Tagen";
            return result;
        }
        interval = (int) Math.floor(seconds / hours);
        if (interval >= 1)
        {
            if (interval == 1) {
                result = "vor "+interval + " Stunde";
            } else result = "vor "+interval + " Stunden";
            return result;
        }
        interval = (int) Math.floor(seconds / minutes);
        if (interval >= 1)
        {
            if (interval == 1) {
                result = "vor "+interval + " Minute";
            } else result = "vor "+interval + " Minuten";
            return result;
        }
        // Under a minute, the text has no "vor" prefix. 0 seconds gives the plural form, and a
        // future date gives a negative count such as "-5 Sekunden".
        interval = (int) Math.floor(seconds);

        if (interval == 1) result = interval + " Sekunde";
        else result = interval + " Sekunden";
        return result;
    }
}
