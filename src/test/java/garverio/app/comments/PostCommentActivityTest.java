/*
 * Runs PostCommentActivity under Robolectric from sign-in through photo choice to posting, then
 * checks the outcome by opening ArticleDetailActivity and reading the listed comment and its
 * uploaded image back over HTTP. The helpers share the application Context that is set before each
 * test. login writes the same preferences the activity reads, so a test that starts signed in must
 * call it before open. choosePhoto, post and listedComment are used in that order: pick, submit
 * and wait, then look the comment up by its exact text. NewsApiSetting.reset runs after every
 * test.
 */
package garverio.app.comments;

import static garverio.app.redesign.activities.ArticleDetailActivityTest.commentIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.gallery.SingleTouchImageViewActivity;
import garverio.app.login.LoginActivity;
import garverio.app.redesign.activities.ArticleDetailActivity;
import garverio.app.redesign.activities.ArticleDetailActivityTest;
import garverio.app.redesign.model.CommentItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.utils.NewsApiSetting;
import garverio.app.utils.Tools;

/**
 * Native graphics mode makes Bitmap.createBitmap and compress produce real pixel data, so the PNG
 * files written by png have true dimensions that the activity can decode and the uploaded copies
 * can be measured.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostCommentActivityTest extends AppTestSupport {

    private Context app;

    @Before
    public void application() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void freshData() {
        NewsApiSetting.reset();
    }

    /** What LoginActivity stores after a successful login. */
    private void login(String token, String nickname) {
        // commit writes synchronously, so the token and nickname are already stored when the
        // activity is built or a result is handed back to it; the keys must match the ones the
        // activity reads.
        app.getSharedPreferences("stnews_settings", Context.MODE_PRIVATE).edit()
                .putString("user_token_", token).putString("user_nickname", nickname).commit();
    }

    /**
     * The parent is 0 for a top-level comment. setup() drives the activity through create, start,
     * resume and visible, so its views and options menu exist when this returns.
     */
    private PostCommentActivity open(int articleID, int parent) {
        Intent i = new Intent(app, PostCommentActivity.class).putExtra("id", articleID)
                .putExtra("comment_id", parent).putExtra("needsLogin", true);
        return Robolectric.buildActivity(PostCommentActivity.class, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes a blank w×h ARGB_8888 bitmap as a lossless PNG into the cache dir and returns its
     * file Uri. A reused name overwrites the earlier file, so in the resize loop each "pick.png"
     * holds that iteration's size.
     */
    private Uri png(String name, int w, int h) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Taps "add photo", picks the dialog entry and answers the permission request and the picker. */
    private Intent choosePhoto(PostCommentActivity a, int entry, String permission, int requestCode, Uri photo) {
        a.findViewById(R.id.addPhoto).performClick();
        // The tests use entry 0 for the camera (its intent is ACTION_IMAGE_CAPTURE) and entry 1
        // for the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        // The request is checked and answered only while the permission is missing. If it was
        // granted beforehand, no request is expected and the picker is started directly.
        // Robolectric does not answer requests itself, so the grant and the callback are supplied
        // here.
        if (a.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            assertEquals(permission, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            a.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // This is the camera or gallery intent the activity started once permission was available.
        // Answering it with RESULT_OK and the photo Uri as data simulates the user's pick. It is
        // returned so the caller can check its action.
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        return picker;
    }

    /**
     * Waits until the activity is finishing, which happens on success, or until isLoading clears,
     * which covers refusals and server errors. Without the wait, the assertions would run before
     * the request returns.
     */
    private void post(PostCommentActivity a, String comment) {
        ((EditText) a.findViewById(R.id.comment)).setText(comment);
        shadowOf(a).clickMenuItem(R.id.action_postComment);
        waitUntil(() -> a.isFinishing() || !a.isLoading);
    }

    /**
     * Opens a freshly rendered article so that comments posted just before are listed. It returns
     * the first comment row whose content equals the text exactly. If none matches, it fails and
     * lists the ids that were rendered.
     */
    private CommentItem listedComment(int articleID, String text) {
        ArticleDetailActivity art = ArticleDetailActivityTest.openRendered(ArticleDetailActivityTest.id(articleID));
        for (MainItem m : ArticleDetailActivityTest.rows(art)) {
            if (m instanceof CommentItem && ((CommentItem) m).content.equals(text)) return (CommentItem) m;
        }
        throw new AssertionError("comment not listed: " + commentIds(art));
    }

    @Test
    public void loginThenPostWithGalleryPhotoListsTheCommentWithItsImage() throws Exception {
        // No login happened yet, so the screen opens signed out: the login item is visible, the
        // post item is hidden.
        PostCommentActivity a = open(4101, 0);
        Menu menu = shadowOf(a).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_login).isVisible());
        assertFalse(menu.findItem(R.id.action_postComment).isVisible());
        assertEquals("Nicht angemeldet.", text(a, R.id.firstRowLogin));

        shadowOf(a).clickMenuItem(R.id.action_login);
        Intent loginIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // The preferences are written before the login result is delivered, because the activity
        // reads the new state while it handles that result. Idling the main looper then runs the
        // UI updates it posted.
        login("tok-anna-7f3a", "bergfex");
        shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Angemeldet als:", text(a, R.id.firstRowLogin));
        assertEquals("bergfex", text(a, R.id.secondRowLogin));
        assertEquals("Kommentiere als bergfex", ((EditText) a.findViewById(R.id.comment)).getHint().toString());
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.action_postComment).isVisible());

        // An empty comment is refused locally with a toast, and the activity stays open.
        post(a, "");
        assertEquals("Bitte alle Felder ausfüllen!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        choosePhoto(a, 1, Manifest.permission.READ_EXTERNAL_STORAGE, PostCommentActivity.REQUEST_READ_PHONE_STORAGE_PERMISSION, png("pick.png", 400, 300));
        assertEquals(View.VISIBLE, a.findViewById(R.id.addPhotoImage).getVisibility());
        assertEquals("Foto ändern", text(a, R.id.addPhoto));

        post(a, "Schöner Christkindlmarkt!");
        assertTrue(a.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Deine Nachricht wurde aufgenommen"));

        CommentItem listed = listedComment(4101, "Schöner Christkindlmarkt!");
        assertEquals("bergfex", listed.userName);
        // The stored image is served under /uploads/ on the API base URL. 400×300 lies within the
        // resize bounds, so the uploaded copy keeps that size.
        assertTrue(listed.imageUrl.startsWith(api.baseUrl() + "/uploads/"));
        BufferedImage sent = ImageIO.read(new URL(listed.imageUrl));
        assertEquals(400, sent.getWidth());
        assertEquals(300, sent.getHeight());
    }

    @Test
    public void commentImageOpensTheViewer() throws Exception {
        login("tok-lisa-91be", "schlernblick");
        PostCommentActivity a = open(4101, 0);
        choosePhoto(a, 1, Manifest.permission.READ_EXTERNAL_STORAGE, PostCommentActivity.REQUEST_READ_PHONE_STORAGE_PERMISSION, png("view.png", 300, 200));
        post(a, "Mit Bild");
        // The latest toast is the failure message, so a refused post shows the server's answer.
        assertTrue(ShadowToast.getTextOfLatestToast(), a.isFinishing());
        ArticleDetailActivity art = ArticleDetailActivityTest.openRendered(ArticleDetailActivityTest.id(4101));
        // The comment row is found through ArticleDetailActivityTest's lookup. Its image view must
        // be visible before it can be clicked.
        int pos = ArticleDetailActivityTest.indexOf(art, "comment");
        View image = ArticleDetailActivityTest.row(ArticleDetailActivityTest.list(art), pos).findViewById(R.id.comment_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent viewer = shadowOf(art).getNextStartedActivity();
        assertEquals(SingleTouchImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the comment's imageUrl under the "imageURL" extra, which
        // SingleTouchImageViewActivity reads.
        assertEquals(((CommentItem) ArticleDetailActivityTest.rows(art).get(pos)).imageUrl, viewer.getStringExtra("imageURL"));
    }

    @Test
    public void photosAreResizedToTheBoundsAndSmallPhotosRefused() throws Exception {
        login("tok-martin-2c9d", "talwind");
        // The camera's photo (Robolectric's MediaStore gives a 100x100 bitmap) is shown after both permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PostCommentActivity cam = open(4102, 0);
        // The camera path goes through the CAMERA permission and its own request code.
        Intent capture = choosePhoto(cam, 0, Manifest.permission.CAMERA, PostCommentActivity.REQUEST_USE_CAMERA_PERMISSION, png("cam.png", 300, 300));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.addPhotoImage).getVisibility());

        // Gallery photos are decoded at most about 800 px, then fitted into 1280x1280 before upload.
        int[][] sizes = {{2600, 1300, 1280, 640}, {1300, 2600, 640, 1280}, {1280, 500, 1280, 500}};
        // Each row holds the input width and height, then the expected uploaded width and height.
        // For example, 2600×1300 has its long side cut to 1280, and keeping the 2:1 ratio gives
        // 1280×640. The portrait 1300×2600 gives 640×1280. 1280×500 already fits and is left
        // unchanged.
        for (int[] s : sizes) {
            PostCommentActivity a = open(4102, 0);
            choosePhoto(a, 1, Manifest.permission.READ_EXTERNAL_STORAGE, PostCommentActivity.REQUEST_READ_PHONE_STORAGE_PERMISSION, png("pick.png", s[0], s[1]));
            post(a, "Foto " + s[0] + "x" + s[1]);
            assertTrue(a.isFinishing());
        }
        // All posts finish first, then each comment is found by its unique "Foto W×H" text.
        for (int[] s : sizes) {
            CommentItem c = listedComment(4102, "Foto " + s[0] + "x" + s[1]);
            BufferedImage sent = ImageIO.read(new URL(c.imageUrl));
            assertEquals(s[2] + "x" + s[3], sent.getWidth() + "x" + sent.getHeight());
        }

        // A refused photo keeps the one accepted before, which is then sent.
        PostCommentActivity small = open(4102, 0);
        // The first pick, 200×150, is accepted. Storage permission was granted earlier in this
        // test, so the second pick below needs no permission step.
        choosePhoto(small, 1, Manifest.permission.READ_EXTERNAL_STORAGE, PostCommentActivity.REQUEST_READ_PHONE_STORAGE_PERMISSION, png("first.png", 200, 150));
        small.findViewById(R.id.addPhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The photo is 99 px wide: one side below 100 is enough to refuse it, even though the
        // height is 300.
        shadowOf(small).receiveResult(shadowOf(small).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(png("small.png", 99, 300)));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Das Bild ist zu klein - Mindestgröße 100x100", shadowOf(refused).getMessage().toString());
        // The preview from the first pick stays visible, and the post uploads that 200×150 image.
        assertEquals(View.VISIBLE, small.findViewById(R.id.addPhotoImage).getVisibility());
        post(small, "Erstes Bild");
        BufferedImage kept = ImageIO.read(new URL(listedComment(4102, "Erstes Bild").imageUrl));
        assertEquals("200x150", kept.getWidth() + "x" + kept.getHeight());
    }

    @Test
    public void serverErrorIsShownAndInvalidLoginLogsOut() {
        login("tok-anna-7f3a", "bergfex");
        // Parent comment 920 is not found on article 4136. The server's error is toasted, the
        // activity stays open, and the login survives.
        PostCommentActivity wrongParent = open(4136, 920);
        post(wrongParent, "Antwort");
        assertEquals("Kommentar nicht gefunden.", ShadowToast.getTextOfLatestToast());
        assertFalse(wrongParent.isFinishing());
        assertTrue(Tools.isLoggedIn(wrongParent));

        // This token is rejected by the server, so posting logs the user out. Idling then lets the
        // screen switch back to the signed-out labels, the signed-out hint and the login menu
        // item.
        login("tok-abgelaufen", "bergfex");
        PostCommentActivity a = open(4101, 0);
        post(a, "Hallo");
        assertEquals("Bitte melde dich erneut an.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(Tools.isLoggedIn(a));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Nicht angemeldet.", text(a, R.id.firstRowLogin));
        assertEquals("Bitte anmelden um einen Kommentar zu schreiben", ((EditText) a.findViewById(R.id.comment)).getHint().toString());
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.action_login).isVisible());
    }
}
