/*
 * Lets the user write a comment or a reply for an article, optionally attach a photo, and post
 * both as a multipart form to the comment endpoint. onCreate reads the article id, parent comment
 * id, prefilled text, login requirement and tracking title from the launching intent's extras.
 * onResume and a successful login call updateLoginState, which refreshes the login header and
 * invalidates the options menu, so onCreateOptionsMenu shows either the login or the post action.
 * Photos go through a chooser dialog, runtime permission checks and onActivityResult, which keeps
 * the picked bitmap in thumbnail. checkandpost later shrinks that bitmap, writes it as a JPEG into
 * the cache and uploads it, while isLoading blocks a second send until the reply arrives.
 */
package garverio.app.comments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import garverio.app.R;
import garverio.app.login.LoginActivity;
import garverio.app.redesign.activities.BasicAppCompatActivity;
import garverio.app.utils.GoogleAnalyticsManager;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

public class PostCommentActivity extends BasicAppCompatActivity {

    ImageView userAvatarImage;
    TextView userNameOrLoginStatusView;
    TextView pleaseRegisterView;
    EditText postCommentField;
    /**
     * Article the comment belongs to, sent as "id". A missing extra reads as 0.
     */
    int article_id = 0;
    /**
     * Parent comment, sent as "parent". A value above 0 marks the post as a reply in the analytics
     * event; 0 means a top-level comment.
     */
    int comment_id = 0;
    String pretext = "";
    EditText tv_comment = null;
    /**
     * Set while a send is in progress so that repeated taps on the post action are ignored. It is
     * cleared on empty input, on failure, on a server error and on success.
     */
    Boolean isLoading = false;
    ProgressDialog progressDialog;
    String trackingTitle = null;
    Toolbar toolbar;
    /**
     * Bitmap currently chosen for upload; null means no photo is attached. Each accepted pick
     * replaces it, and checkandpost replaces it again with the resized copy.
     */
    Bitmap thumbnail = null;
    Uri imageUri = null;
    ContentValues values = null;
    /**
     * When true, and no user is logged in, the menu offers only the login action instead of the
     * post action.
     */
    Boolean needsLogin = false;

    /**
     * Request codes for startActivityForResult. They must differ from 1, because onActivityResult
     * treats code 1 as a login result.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int ALBUM_PIC_REQUEST = 42;

    /**
     * Request codes for runtime permission prompts, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_USE_CAMERA_PERMISSION = 11;
    public static final int REQUEST_READ_PHONE_STORAGE_PERMISSION = 10;

    @Override
    protected void onCreate (Bundle saved){
        super.onCreate(saved);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(Boolean.FALSE); //to hide progressbar

        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.post_comment);

        Bundle daten = getIntent().getExtras(); //wenn ich eine Activity von einer anderen aus aufrufe, bekomme ich die Daten hier rein

        // getInt and getBoolean return 0 and false when an extra is absent, so a launch without
        // "comment_id" posts a top-level comment.
        article_id = daten.getInt("id");
        comment_id = daten.getInt("comment_id");
        needsLogin = daten.getBoolean("needsLogin");
        trackingTitle = daten.getString("trackingTitle");
        pretext = daten.getString("text");
        Log.v("stnews", "open post comment for id "+article_id+"; comment_id: "+comment_id);

        if(trackingTitle != null){
            // For example, a title "Foo" and comment_id 0 record the view
            // "/postComment?article=Foo&parent=0". Nothing is tracked when no title was passed.
            GoogleAnalyticsManager.getInstance().trackView("/postComment?article="+trackingTitle+"&parent="+comment_id);
        }

        tv_comment = (EditText)findViewById(R.id.comment);
        tv_comment.setBackgroundResource(R.color.white);
        tv_comment.setText(pretext);

        getSharedPreferences("stnews_settings", MODE_PRIVATE).getString("comment_username", null);

        Button addPhoto = (Button) findViewById(R.id.addPhoto);
        ImageView addPhotoImage = (ImageView) findViewById(R.id.addPhotoImage);
        // The button and the image preview both open the same photo chooser, so the preview can be
        // tapped to change the photo.
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectPhotoButtonClicked();
            }
        });

        addPhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectPhotoButtonClicked();
            }
        });
    }


    //helper method to hide the keyboard
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
    }

    //lets use pick a photo from local library or the camera
    private void onSelectPhotoButtonClicked() {

        hideKeyBoard();

        CharSequence[] items;
        items = new CharSequence[]{getString(R.string.fotoaufnehmen), getString(R.string.ausbiblio)};

        // Creating and Building the Dialog 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int item) {

                // Index 0 is the first entry of items (take a photo) and index 1 the second (pick
                // from the library).
                if (item == 0) {
                    requestUseCameraPermission(PostCommentActivity.this);
                } else if (item == 1) {
                    requestGalleryPermissions(PostCommentActivity.this, ALBUM_PIC_REQUEST);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STORAGE_PERMISSION: {
                // grantResults can be empty when the prompt is interrupted, so the length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This code is also requested from the camera branch of onActivityResult, so a
                    // grant given there opens the gallery picker rather than the camera.
                    selectImageFromGallery(this, ALBUM_PIC_REQUEST);
                } else {
                    Toast.makeText(this, "Cannot proceed until you provide permissions.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_USE_CAMERA_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage(this);
                } else {
                    Toast.makeText(this, "Cannot proceed until you provide permissions.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * No output file is passed to the camera app, so onActivityResult has to find the photo's URI
     * in the returned Intent.
     */
    public static void captureImage(Activity activity) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(takePhotoIntent, CAMERA_PIC_REQUEST);
    }

    public static void selectImageFromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * When the permission is missing, only the prompt is shown. The picker opens later from
     * onRequestPermissionsResult, which always uses ALBUM_PIC_REQUEST.
     */
    public static void requestGalleryPermissions(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PHONE_STORAGE_PERMISSION);
        } else {
            selectImageFromGallery(activity, requestCode);
        }
    }

    /**
     * Request permission to use the device camera.
     *
     * @param activity The current activity.
     */
    public static void requestUseCameraPermission(Activity activity) {
        // Same pattern as the gallery request: the camera starts right away if permission is held,
        // otherwise only after the grant reaches onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_USE_CAMERA_PERMISSION);
        } else {
            captureImage(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        try {
            Log.v("stnews", "activityResult=" + requestCode + ";" + resultCode);

            // Code 1 comes from the login screen started in onOptionsItemSelected and avatarClick.
            if (requestCode == 1) { //LoginStuff
                if (resultCode == Activity.RESULT_OK) //LoginSuccessfull
                {
                    Log.v("stnews", "resultCode=" + resultCode);
                    updateLoginState();
                }
            } else {
                // accepted keeps the bitmap that was valid before this result, so the size check
                // below can put it back.
                Bitmap accepted = thumbnail;
                if(resultCode == Activity.RESULT_OK){
                    if (requestCode == CAMERA_PIC_REQUEST) {

                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PHONE_STORAGE_PERMISSION);
                        } else if (data.getData() == null) {
                            selectImageFromGallery(this, ALBUM_PIC_REQUEST);
                            Toast.makeText(this, "Select Your captured image from gallery.", Toast.LENGTH_LONG).show();
                        } else {
                            // The camera photo is decoded at full size, unlike gallery picks,
                            // which are scaled to fit 800 by 800. resizePic limits both to 1280
                            // before upload.
                            thumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        }
                    } else if(requestCode == ALBUM_PIC_REQUEST){
                        thumbnail = Tools.getScaledBitmap(data.getData(), 800, 800, this);
                    }
                }

                // This also runs when a pick was cancelled: thumbnail still holds the earlier
                // photo, so that photo is shown again.
                if(thumbnail != null){
                    Log.v("breakdev", "Android Thumbnail ok, w="+thumbnail.getWidth()+";h="+thumbnail.getHeight());
                    // Images smaller than 100 pixels on either side are rejected and not uploaded;
                    // the photo accepted before stays and is sent.
                    if(thumbnail.getWidth() >= 100 && thumbnail.getHeight() >= 100){ //check image size
                        ImageView img = (ImageView) findViewById(R.id.addPhotoImage);
                        img.setVisibility(View.VISIBLE);
                        img.setImageBitmap(null);
                        img.setImageBitmap(thumbnail);

                        Button btn = (Button) findViewById(R.id.addPhoto);
                        btn.setText("Foto ändern");
                    } else {
                        thumbnail = accepted;
                        new AlertDialog.Builder(this)
                            .setTitle("Fehler")
                            .setMessage("Das Bild ist zu klein - Mindestgröße 100x100")
                            .setPositiveButton(android.R.string.yes, null)
                            .show();
                    }
                } else {
                    Log.v("breakdev", "Android Thumbnail is null");
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            new AlertDialog.Builder(this)
                .setTitle("Fehler")
                .setMessage("Unbekannter Fehler!")
                .setPositiveButton(android.R.string.yes, null)
                .show();
        }
    }

    @Override
    public void initViews(){
        super.initViews();
        postCommentField = (EditText)findViewById(R.id.comment);
        userAvatarImage = (ImageView)findViewById(R.id.user_image);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
    }

    @Override
    public void initValuesInViews(){
        super.initValuesInViews();
        // Tints the comment field's background drawable light gray.
        postCommentField.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setAppBar(){
        super.setAppBar();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Kommentar posten");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items
        getMenuInflater().inflate(R.menu.postcommentsmenu, menu);

        //custom options menu item visibility
        if(needsLogin && !Tools.isLoggedIn(this)){ //in case not logged in and no login granted
            menu.findItem(R.id.action_login).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_postComment).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else { //default case
            menu.findItem(R.id.action_login).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_postComment).setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume(){
        // Resume any WebView currently loaded in the application
        WebView wv = new WebView(this);
        wv.resumeTimers();
        wv.destroy();

        // Runs on every resume, so a login or logout made on another screen shows up when the user
        // returns.
        updateLoginState();

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId() == R.id.action_postComment){
            checkandpost();
        } else if(item.getItemId() == R.id.action_login){
            Intent intent = new Intent(this, LoginActivity.class);
            // Request code 1 routes the result to the login branch of onActivityResult.
            startActivityForResult(intent, 1);
        }

        return super.onOptionsItemSelected(item);
    }

    public void avatarClick(View v){

        if(Tools.isLoggedIn(this)){
            Tools.showProfile(this);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    public void checkandpost() {
        Log.v("stnews", "checkandpost button pushed");

        // The flag is raised before validation, so it has to be lowered again on every path that
        // does not send.
        if(isLoading == false){
            isLoading = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tv_comment.getWindowToken(), 0);

            String comment = tv_comment.getText().toString();

            // Only a completely empty text is rejected; text made only of spaces is still sent.
            if (comment.equals("")) {
                Toast.makeText(this, "Bitte alle Felder ausfüllen!", Toast.LENGTH_LONG).show();
                isLoading = false;
            } else {
                progressDialog = ProgressDialog.show(this, "SüdtirolNews", "Kommentar wird gesendet...", true);

                AsyncHttpClient asyncHTTP = new AsyncHttpClient();

                RequestParams p = new RequestParams();
                setProgressBarIndeterminateVisibility(true);

                p.put("app", "android");
                p.put("auth_token", Tools.getLoginToken(this));
                p.put("email", Tools.getLoginEmail(this));
                p.put("id", ""+article_id);
                p.put("parent", ""+comment_id);
                p.put("name", Tools.getLoginNickname(this));
                p.put("comment", comment);
                p.put("os", "android");
                p.put("version", Build.VERSION.RELEASE);

                SharedPreferences settings = getSharedPreferences("stnews_settings", MODE_PRIVATE);
                // The stored "token" setting is added only when present; the request is sent
                // without it otherwise.
                String token = settings.getString("token", null);
                if(token != null){
                    p.put("token", token);
                }

                if (thumbnail != null) {

                    // Resize
                    thumbnail = resizePic();

                    // The same cache file "pic" is reused for every post. createNewFile does
                    // nothing if the file exists, and FileOutputStream truncates it before
                    // writing.
                    File f = new File(getCacheDir(), "pic");
                    try {
                        f.createNewFile();
                    } catch (IOException e1) {
                    }

                    //Convert bitmap to byte array
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // JPEG quality 80 out of 100.
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    byte[] bitmapdata = bos.toByteArray();

                    //write the bytes in file
                    try {
                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(bitmapdata);
                        fos.close();
                    } catch (Exception e1) {
                    }

                    InputStream in = null;
                    try {
                        in = new BufferedInputStream(new FileInputStream(f));
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // The final argument asks the library to close the stream once it has been
                    // sent, so the stream is not closed here.
                    p.put("image", in, "bild.jpeg", "image/jpeg", true);
                }

                try {
                    // Only the "appversion" field depends on this lookup; if it fails, the comment
                    // is still sent without it.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String appversion = pInfo.versionName;
                    p.put("appversion", appversion);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }

                asyncHTTP.post(Tools.getSSLApiUrl()+"wp-json/app/v1/comment/post", p, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] headers, byte[] response, Throwable e) {
                        // Also called by hand from onSuccess with null arguments, so this handler
                        // must not read any of its parameters.
                        progressDialog.dismiss();
                        isLoading = false;
                        Toast.makeText(getApplicationContext(), "Fehler beim Kommentieren! Prüfe deine Internetverbindung!", Toast.LENGTH_SHORT).show();
                        setProgressBarIndeterminateVisibility(false);
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] headers, byte[] responseData) {

                        // Decoded with the platform default charset, which is UTF-8 on Android.
                        String res = new String(responseData);

                        try {
                            Log.v("stnews", "received response from comment send: " + res);
                            JSONObject jx = new JSONObject(res);     //Alles in eine Map um mich daraus zu bedienen
                            String status = "";
                            try{
                                // getString throws when the "error" key is missing, and the inner
                                // catch swallows that, so {"state":"ok"} goes on to the state
                                // check while {"error":"x"} shows "x" and stops.
                                if(jx.getString("error") != null && !jx.getString("error").equals("")){
                                    Log.v("stnews", "JSONObject contains an error");
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), jx.getString("error"), Toast.LENGTH_LONG).show();
                                    isLoading = false;
                                    setProgressBarIndeterminateVisibility(false);
                                    // A reply flagged invalidAuth logs the user out locally and
                                    // refreshes the header, so the login action can reappear.
                                    if(jx.has("invalidAuth") && jx.getBoolean("invalidAuth") == true){
                                        Tools.userLogout(PostCommentActivity.this);
                                        updateLoginState();
                                    }
                                    return;
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }

                            // A missing "state" key throws here, and the outer catch reports it as
                            // a failed send.
                            status = jx.getString("state");

                            if (status.equals("ok")) {

                                setProgressBarIndeterminateVisibility(false);

                                if(jx.has("alert")){
                                    Toast.makeText(getApplicationContext(), jx.getString("alert"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Deine Nachricht wurde aufgenommen und wird angezeigt, sobald sie vom Moderator freigegeben wurde.", Toast.LENGTH_LONG).show();
                                }

                                // comment_id above 0 means a reply, so the event is tracked as
                                // "reply" instead of "post".
                                if(comment_id > 0){
                                    GoogleAnalyticsManager.getInstance().trackEvent("comment", "reply", trackingTitle);
                                } else {
                                    GoogleAnalyticsManager.getInstance().trackEvent("comment", "post", trackingTitle);
                                }

                                isLoading = false;
                                progressDialog.dismiss();

                                finish();

                            } else { //if there is some kind of other error
                                onFailure(0,null,null,null);
                            }
                        } catch (Exception e) { //beim Parsing der JSON Daten wird hier automatisch eine Exception hereinfahren wen du den Server gar nicht siehst!
                            onFailure(0,null,null,null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Updates the login header, the avatar and the comment field's hint, then rebuilds the options
     * menu so the login and post actions match the current state.
     */
    private void updateLoginState(){

        // The avatar and both header rows are looked up by id on each call, so this method works
        // before or after initViews, though it still needs postCommentField.
        ImageView userImage = (ImageView)findViewById(R.id.user_image);

        TextView t1 = (TextView)findViewById(R.id.firstRowLogin);
        TextView t2 = (TextView)findViewById(R.id.secondRowLogin);

        t1.setTypeface(Tools.getTypeFace("Roboto-Regular", this));
        t2.setTypeface(Tools.getTypeFace("Roboto-Bold", this));

        if(Tools.isLoggedIn(this)){
            // Avatars are cached in memory and on disk, fade in over 300 ms, and fall back to the
            // default avatar when loading fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(android.R.color.transparent)
                    .resetViewBeforeLoading()
                    .cacheOnDisc()
                    .cacheInMemory()
                    .showImageOnFail(R.drawable.default_avatar)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            ImageLoader.getInstance().displayImage(Tools.getLoginAvatar(this), userImage, options);
            t1.setText("Angemeldet als:");
            t2.setText(Tools.getLoginNickname(this));
            postCommentField.setHint("Kommentiere als "+Tools.getLoginNickname(this));
        }
        else{
            t1.setText("Nicht angemeldet.");
            t2.setText("Bitte anmelden!");
            userImage.setImageResource(R.drawable.default_avatar);
            postCommentField.setHint("Bitte anmelden um einen Kommentar zu schreiben");
        }

        // Rebuilds the options menu so onCreateOptionsMenu can switch between the login and post
        // actions.
        invalidateOptionsMenu();
    }

    /**
     * Scales thumbnail so its longer side becomes 1280 while keeping the aspect ratio, and returns
     * it unchanged when both sides are already below 1280. Example: 3000x2000 gives h =
     * 2000*1280/3000 = 853 after integer division, so the result is 1280x853. A 1280x900 image is
     * not below the limit, so it is copied at the same size. Multiplying before dividing keeps the
     * integer division from truncating small ratios to 0.
     */
    private Bitmap resizePic() {
        int w = this.thumbnail.getWidth();
        int h = this.thumbnail.getHeight();

        int destW = 1280;
        int destH = 1280;

        if (w < destW && h < destH) {
            return this.thumbnail;
        }

        if (w > h) {
            h *= destW;
            h /= w;
            w = destW;
        } else {
            w *= destH;
            w /= h;
            h = destH;
        }

        if (w > destW) {
            h *= destW;
            h /= w;
            w = destW;
        }
        if (h > destH) {
            w *= destH;
            w /= h;
            h = destH;
        }

        return Bitmap.createScaledBitmap(this.thumbnail, w, h, true);
    }

}
