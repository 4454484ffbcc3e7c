package garverio.app.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtils {

    /**
     * Loads the image at url into imageView through the app's ImageLoader.
     */
    public static void displayImage(String url, ImageView imageView) {
        // The ImageLoader must be initialised with a configuration before the first call.
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
