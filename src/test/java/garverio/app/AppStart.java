/*
 * Starts MainActivity through Robolectric with the setup from AppTestSupport, waits for the home
 * list to fill, and prints each row's position, type and title. It then draws the decor view into
 * an ARGB bitmap and writes it as a PNG under target.
 */
package garverio.app;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.HeaderText;
import garverio.app.redesign.model.ListHeaderItem;
import garverio.app.redesign.model.MainItem;

/**
 * The start (README): MainActivity as its users start it, against the news API stand-in. Prints
 * the home feed's rows and saves the window as target/app-start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview_main);
        // A count above one is required, so an adapter holding just one row does not end the wait.
        // waitUntil pumps the main looper, where the replies land, and fails after ten seconds.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        ListAdapter adapter = list.getAdapter();
        System.out.println("Home feed from " + api.baseUrl() + ": " + adapter.getCount() + " rows");
        for (int i = 0; i < adapter.getCount(); i++) {
            MainItem item = (MainItem) adapter.getItem(i);
            // Only these three item types carry a title field. Any other row prints with an empty
            // title, and so does a null title.
            String title = item instanceof ArticleItem ? ((ArticleItem) item).articleTitle
                    : item instanceof ListHeaderItem ? ((ListHeaderItem) item).headerTitle
                    : item instanceof HeaderText ? ((HeaderText) item).headerTitle : "";
            System.out.println(String.format("%3d  %-22s %s", i, item.type, title == null ? "" : title));
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/app-start.png");
        // mkdirs creates target when it is missing, so the FileOutputStream below can open the
        // file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to " + png.getAbsolutePath());
    }
}
