/*
 * Tests two media screens under Robolectric. One is the image viewer, which loads the image named
 * by its "imageURL" extra and zooms with a two-finger pinch. The other is VideoPlayer, which plays
 * the "video" extra and finishes when playback completes. scale reads the view's matrix, and pinch
 * builds the synthetic two-pointer events that drive the zoom.
 */
package garverio.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.video.VideoPlayer;

public class ImageViewerAndVideoTest extends AppTestSupport {

    /**
     * MSCALE_X is the horizontal scale factor of the view's 3×3 image matrix, so comparing it
     * before and after the pinch measures the zoom.
     */
    private static float scale(TouchImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /**
     * The two finger pointers, ids 0 and 1, sit at x = 160 ∓ spread and y = 200. For example,
     * spread 100 puts them at x 60 and 260, 200 px apart. Every event shares the same down time,
     * so together they form one gesture.
     */
    private static MotionEvent pinch(long down, int action, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event has two pointers, no meta or button state, precision 1, device 0, no edge
        // flags, source 0 and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void viewerShowsTheImageOfItsUrlAndZoomsWithTwoFingers() {
        String url = api.baseUrl() + "/img/4136-image1.png";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleTouchImageViewActivity.class).putExtra("imageURL", url);
        SingleTouchImageViewActivity a = Robolectric.buildActivity(SingleTouchImageViewActivity.class, i).setup().get();
        TouchImageView img = a.findViewById(R.id.img);
        // Waits until the drawable reports an intrinsic width of 200, so the fitted scale is read
        // only after the image from the URL has been set.
        waitUntil(() -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() == 200);
        assertEquals(url, a.getIntent().getStringExtra("imageURL"));
        float fitted = scale(img);

        long down = SystemClock.uptimeMillis();
        // The first finger goes down at (60, 200), the same spot as pointer 0 in the spread-100
        // pinch that follows.
        MotionEvent first = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 200, 0);
        img.dispatchTouchEvent(first);
        // The pointer index is shifted into the action bits, marking pointer 1 as the second
        // finger down.
        img.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Twenty moves widen the spread from 110 to 300, so the finger distance grows threefold,
        // from 200 to 600 px. Sleeping advances the clock between events.
        for (int s = 110; s <= 300; s += 10) {
            SystemClock.sleep(10);
            img.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, s));
        }
        // The zoom must have grown past 1.5× the fitted scale but stay within four times it; the
        // extra 0.01 absorbs float rounding.
        assertTrue(scale(img) > fitted * 1.5f);
        assertTrue(scale(img) <= fitted * 4.01f);
    }

    @Test
    public void videoPlayerPlaysTheUrlOfItsExtraAndClosesAtTheEnd() {
        String url = api.baseUrl() + "/media/video-4133.mp4";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("video", url);
        VideoPlayer a = Robolectric.buildActivity(VideoPlayer.class, i).setup().get();
        // The VideoView is the first child of the content view.
        VideoView video = (VideoView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // START means start() was called on the view with the given URI.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The completion callback is invoked directly, which is enough to make the activity
        // finish.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(a.isFinishing());
    }
}
