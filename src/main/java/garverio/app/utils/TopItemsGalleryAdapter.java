/*
 * Feeds a ViewPager one page per entry of a JSON array of featured items; a null array means no
 * pages. Each page is inflated from gallery_item and filled with an image, a subtitle, a title and
 * a comment-count flame bubble. Images load through the shared ImageLoader with one set of display
 * options built in the constructor. instantiateItem adds each page view to the pager and returns
 * that view as its key, destroyItem removes it, and isViewFromObject matches a view against that
 * key.
 */
package garverio.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garverio.app.R;

public class TopItemsGalleryAdapter extends PagerAdapter {
    JSONArray featured;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public TopItemsGalleryAdapter(JSONArray featured_array) {
        super();
        featured = featured_array;

        // Clears the view before each load and caches images on disk and in memory. A null URL, as
        // when neither image key exists, shows loading_featured. Each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .cacheInMemory()
                .showImageForEmptyUri(R.drawable.loading_featured)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();


    }

    @Override
    public int getCount() {
        return (featured==null?0:featured.length());
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        JSONObject help;
        String img_url;
        int comment_count;

        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View galleryitem = inflater.inflate(R.layout.gallery_item, null);

        ((ViewPager) collection).addView(galleryitem, 0);

        try {
            help = featured.getJSONObject(position);
        } catch (JSONException e1) {
            e1.printStackTrace();

            // An unreadable entry still returns the empty inflated page, so a page exists for
            // every position the count reports.
            return galleryitem;
        }

        img_url = null;

        // Prefers "image_hd" and falls back to "image". If both are missing, img_url stays null.
        try {
            img_url = help.getString("image_hd");
        }
        catch (JSONException e) {
            try {
                img_url = help.getString("image");
            }
            catch (JSONException e1) {
            }
        }

        ImageView webimg = (ImageView) galleryitem.findViewById(R.id.imageView_featured);
        imageLoader.displayImage(img_url, webimg, options);

        TextView sub = (TextView) galleryitem
                .findViewById(R.id.subtitleTextView_featured);

        TextView title = (TextView) galleryitem.findViewById(R.id.titleTextView_featured);
        ImageView bubbleImage = (ImageView) galleryitem.findViewById(R.id.featuredCommentBubbleImage);
        TextView bubbleText = (TextView) galleryitem.findViewById(R.id.featuredCommentBubbleTextView);

        // The first missing key skips the rest of this block: without "subtitle", the title and
        // bubble keep their layout defaults.
        try {
            sub.setText(help.getString("subtitle"));
            title.setText(help.getString("title"));

            comment_count = help.getInt("comment_count");

            if (comment_count <= 0) {
                bubbleImage.setVisibility(View.GONE);
                bubbleText.setVisibility(View.GONE);
            }
            else {
                bubbleImage.setVisibility(View.VISIBLE);
                bubbleText.setVisibility(View.VISIBLE);
                // 1 to 19 comments give flame 1 and 20 to 49 give flame 2, both with grey text; 50
                // and up give flame 3 with red text. Unlike handleCommentsCount in Tools, red here
                // marks only 50 and up.
                int bubbleTextColor = Color.parseColor("#989898");
                int bubbleImageRedId = R.drawable.icon_flamme_1;
                if (comment_count >= 50) {
                    bubbleImageRedId = R.drawable.icon_flamme_3;
                    bubbleTextColor = Color.parseColor("#ff0000");
                }
                else if (comment_count >= 20) bubbleImageRedId = R.drawable.icon_flamme_2;

                bubbleImage.setImageResource(bubbleImageRedId);
                bubbleText.setText(""+comment_count);
                bubbleText.setTextColor(bubbleTextColor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return galleryitem;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state.
        return null;
    }
}
