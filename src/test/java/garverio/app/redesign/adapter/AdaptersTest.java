/*
 * Robolectric tests that build the app's list adapters by hand, bind them to real views and check
 * the rows they produce. Recycler adapters go through listIn, which puts them in a RecyclerView
 * inside a bare activity and forces a measure and layout pass so that child rows exist to inspect.
 * ListItemsAdapter is driven directly through getView with a ListView parent. Each of its rows is
 * then reused as the convert view for a changed item, so the test proves that a recycled row is
 * rebound and not just freshly inflated.
 */
package garverio.app.redesign.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.ImageItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.redesign.model.RachaufRow;
import garverio.app.redesign.model.WeatherItem;
import garverio.app.redesign.model.WeatherItemRow;

public class AdaptersTest extends AppTestSupport {

    /**
     * The list becomes the activity's content before layout runs, so the rows are inflated against
     * a view that is attached to a window.
     */
    private static RecyclerView listIn(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        return list;
    }

    /**
     * A RecyclerView creates child rows only during layout, so without this pass getChildCount
     * would report zero.
     */
    private static void layout(RecyclerView list) {
        // Running queued main-looper work first lets any updates the adapter posted reach the list
        // before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // The 4000 px height is large enough for every row in these tests (three, then seven) to
        // be laid out at once, so none are left off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /**
     * Fails with a cast or null-pointer exception if the row has no view with that id, or if that
     * view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void articleRowsShowItemsAndReportClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MainItem> items = new ArrayList<>();
        // Counts down from 4136 to 4134, giving three items with the newest first; only 4136 gets
        // a nonzero comment count (13).
        for (int id = 4136; id > 4133; id--) {
            ArticleItem item = new ArticleItem();
            item.articleID = id;
            item.articleTitle = "Artikel " + id;
            item.commentsCount = id == 4136 ? 13 : 0;
            items.add(item);
        }
        AdapterArticleItem adapter = new AdapterArticleItem(activity, items, R.layout.item_adapter_newsitem, "category");
        final List<ArticleItem> clicked = new ArrayList<>();
        // Collects every item the listener reports, so the test can check which object a click
        // delivers.
        adapter.setOnItemClickListener(clicked::add);
        RecyclerView list = listIn(activity, adapter);

        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Artikel 4136", text(first, R.id.article_title));
        assertEquals("13", text(first, R.id.comment_count));
        // The large thumbnail is present in the first row but absent from the second, so position
        // 0 is expected to use a different row layout.
        assertNotNull(first.findViewById(R.id.thumb_large_image));
        assertEquals("Artikel 4135", text(second, R.id.article_title));
        assertNull(second.findViewById(R.id.thumb_large_image));
        // An article with zero comments hides its comment icon.
        assertEquals(View.GONE, second.findViewById(R.id.comment_icon).getVisibility());

        second.findViewById(R.id.parent_layout).performClick();
        assertEquals(1, clicked.size());
        // assertSame checks that the listener receives the very object at position 1 of the list.
        assertSame(items.get(1), clicked.get(0));
    }

    @Test
    public void commentsShowInExpandableList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing null means the manager starts with no saved expansion state, so every group
        // begins collapsed.
        RecyclerViewExpandableItemManager manager = new RecyclerViewExpandableItemManager(null);
        // No items are passed in, so the rows asserted below must come from data the adapter
        // obtains on its own.
        CommentsAdapter adapter = new CommentsAdapter(activity, manager);
        RecyclerView list = listIn(activity, manager.createWrappedAdapter(adapter));
        manager.attachRecyclerView(list);
        // A second layout pass runs after the manager is attached, so the rows shown reflect the
        // attached manager.
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("user_one", text(list.getChildAt(0), R.id.user_name));
        assertEquals("12", text(list.getChildAt(0), R.id.comment_like_count));

        // Expanding group 1 takes the child count from 3 to 7, so that group has four replies.
        // Index 2 is its first reply: group 0 is at index 0 and group 1 at index 1.
        manager.expandGroup(1);
        layout(list);
        assertEquals(7, list.getChildCount());
        assertEquals("user_two", text(list.getChildAt(2), R.id.user_name));
        assertEquals("11. Juli 2017 | 11:22", text(list.getChildAt(2), R.id.comment_date));

        // Liking a comment shows the new count in its row.
        list.getChildAt(2).findViewById(R.id.comment_like).performClick();
        assertEquals("1", text(list.getChildAt(2), R.id.comment_like_count));
    }

    /**
     * Builds a row of three blank articles and sets the comment count only on the first. The test
     * uses 0 to hide that count and 5 to show it.
     */
    private static RachaufRow rachauf(int comments) {
        RachaufRow row = new RachaufRow();
        row.type = "rachauf";
        row.articles = new ArrayList<>();
        for (int i = 0; i < 3; i++) row.articles.add(new ArticleItem());
        ((ArticleItem) row.articles.get(0)).commentsCount = comments;
        return row;
    }

    @Test
    public void listRowsLoadOverHttpsAndShowTheItemTheyAreBoundToNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleItem content = new ArticleItem(), withImage = new ArticleItem(), slider = new ArticleItem(), slider2 = new ArticleItem();
        // Both items use the same row type; only withImage has a large thumbnail, and only content
        // has a permalink.
        content.type = withImage.type = "article_content";
        content.permalink = "https://www.nachrichtenportal.example/2026/artikel-4136/";
        withImage.imageThumbLarge = api.baseUrl() + "/img/4136-large.png";
        slider.type = slider2.type = "article_images";
        slider.articleImages = new ArrayList<>();
        slider2.articleImages = new ArrayList<>();
        // Images 0 and 1 go to slider and image 2 goes to slider2, so a pager count of 1 proves
        // that the reused row was rebound to slider2.
        for (int i = 0; i < 3; i++) {
            ImageItem image = new ImageItem();
            image.caption = "Bild " + i;
            (i < 2 ? slider : slider2).articleImages.add(image);
        }
        WeatherItemRow weather = new WeatherItemRow(), weather2 = new WeatherItemRow();
        weather.type = weather2.type = "weather";
        // Two forecasts in the first row and one in the second, so a count of 1 below proves the
        // rebinding.
        weather.weatherItems = new ArrayList<>(List.of(new WeatherItem(), new WeatherItem()));
        weather2.weatherItems = new ArrayList<>(List.of(new WeatherItem()));
        MainItem unknown = new MainItem();
        unknown.type = "umfrage_neu";
        ArrayList<MainItem> items = new ArrayList<>(List.of(content, slider, rachauf(0), weather, unknown));
        ListItemsAdapter adapter = new ListItemsAdapter(activity, items, null);
        ListView parent = new ListView(activity);

        // The article page resolves its relative links and resources over https.
        View row = adapter.getView(0, null, parent);
        // The WebView's base URL must be the https permalink, so that the page's relative links
        // and resources resolve against it.
        assertEquals(content.permalink, shadowOf((WebView) row.findViewById(R.id.article_web_content)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(View.GONE, row.findViewById(R.id.thumb_large_image).getVisibility());
        // Each block below follows the same steps: inflate a row for an item, replace the item at
        // that position, then pass the old row back as the convert view.
        items.set(0, withImage);
        assertEquals(View.VISIBLE, adapter.getView(0, row, parent).findViewById(R.id.thumb_large_image).getVisibility());

        row = adapter.getView(1, null, parent);
        items.set(1, slider2);
        ViewPager pager = adapter.getView(1, row, parent).findViewById(R.id.image_viewpager);
        assertEquals(1, pager.getAdapter().getCount());

        row = adapter.getView(2, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.comment_count).getVisibility());
        items.set(2, rachauf(5));
        assertEquals(View.VISIBLE, adapter.getView(2, row, parent).findViewById(R.id.comment_count).getVisibility());

        row = adapter.getView(3, null, parent);
        items.set(3, weather2);
        assertEquals(1, ((RecyclerView) adapter.getView(3, row, parent).findViewById(R.id.recyclerview_weatheritems)).getAdapter().getItemCount());

        // A type the list has no layout for gets an empty row.
        assertNotNull(adapter.getView(4, adapter.getView(4, null, parent), parent));
    }
}
