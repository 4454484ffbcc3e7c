package garverio.app.redesign.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import garverio.app.AppTestSupport;
import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.MainItem;

public class AdaptersTest extends AppTestSupport {

    private static RecyclerView listIn(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void articleRowsShowItemsAndReportClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MainItem> items = new ArrayList<>();
        for (int id = 4136; id > 4133; id--) {
            ArticleItem item = new ArticleItem();
            item.articleID = id;
            item.articleTitle = "Artikel " + id;
            item.commentsCount = id == 4136 ? 13 : 0;
            items.add(item);
        }
        AdapterArticleItem adapter = new AdapterArticleItem(activity, items, R.layout.item_adapter_newsitem, "category");
        final List<ArticleItem> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(clicked::add);
        RecyclerView list = listIn(activity, adapter);

        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Artikel 4136", text(first, R.id.article_title));
        assertEquals("13", text(first, R.id.comment_count));
        assertNotNull(first.findViewById(R.id.thumb_large_image));
        assertEquals("Artikel 4135", text(second, R.id.article_title));
        assertNull(second.findViewById(R.id.thumb_large_image));
        assertEquals(View.GONE, second.findViewById(R.id.comment_icon).getVisibility());

        second.findViewById(R.id.parent_layout).performClick();
        assertEquals(1, clicked.size());
        assertSame(items.get(1), clicked.get(0));
    }

    @Test
    public void commentsShowInExpandableList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerViewExpandableItemManager manager = new RecyclerViewExpandableItemManager(null);
        CommentsAdapter adapter = new CommentsAdapter(activity, manager);
        RecyclerView list = listIn(activity, manager.createWrappedAdapter(adapter));
        manager.attachRecyclerView(list);
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("user_one", text(list.getChildAt(0), R.id.user_name));
        assertEquals("12", text(list.getChildAt(0), R.id.comment_like_count));

        manager.expandGroup(1);
        layout(list);
        assertEquals(7, list.getChildCount());
        assertEquals("user_two", text(list.getChildAt(2), R.id.user_name));
        assertEquals("11. Juli 2017 | 11:22", text(list.getChildAt(2), R.id.comment_date));

        // Liking a comment shows the new count in its row.
        list.getChildAt(2).findViewById(R.id.comment_like).performClick();
        assertEquals("1", text(list.getChildAt(2), R.id.comment_like_count));
    }
}
