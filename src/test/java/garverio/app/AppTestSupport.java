package garverio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garverio.app.utils.NewsApiSetting;
import stub.newsapi.NewsApiServer;

/**
 * Base of the app's Robolectric tests: points the app at the news API stand-in and clears the
 * static singletons that Robolectric's reused sandbox would otherwise carry from test to test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected NewsApiServer api;

    @Before
    public void setUpApp() throws Exception {
        // Each test gets a freshly started NewsApiServer, reachable through api.
        api = NewsApiSetting.start();
        // Finds the folder of the compiled app classes via R.class. This needs the classes as
        // files in a directory, not packed in a jar.
        clearSingletons(new File(AppTestSupport.class.getClassLoader().getResource("garverio/app/R.class").toURI()).getParentFile(), "garverio.app");
    }

    private static void clearSingletons(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        // listFiles gives null for something that cannot be listed; it is skipped.
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                clearSingletons(f, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$") && !name.equals("R.class")
                    && !name.equals("GoogleAnalyticsManager.class")) { // the application sets it up anew
                // Class.forName initialises each class, so its static initialisers run here.
                for (Field field : Class.forName(pkg + "." + name.replace(".class", "")).getDeclaredFields()) {
                    int m = field.getModifiers();
                    // Only static, non-final reference fields named instance or currentActivity
                    // are reset to null. A final field could not be set, and a primitive cannot
                    // hold null.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.getType().isPrimitive()
                            && (field.getName().equals("instance") || field.getName().equals("currentActivity"))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /** Runs the main looper, where network replies arrive, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks queued on the main looper, including delivered replies.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                // The short pause gives background threads time to post their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
