/*
 * Feeds a ViewPager one page per ImageItem in the given list. Each page is inflated on demand,
 * filled and queued for loading through the shared ImageLoader, then attached to the container.
 * The page view itself serves as the page's key object.
 */
package garverio.app.redesign.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import garverio.app.R;
import garverio.app.redesign.model.ImageItem;
import garverio.app.redesign.viewholder.DetailImagesViewHolder;

/**
 * Image slider of an article: one page per image.
 */
public class ArticleImagesAdapter extends PagerAdapter {

    ArrayList<ImageItem> images;

    public ArticleImagesAdapter(ArrayList<ImageItem> images) {
        // The list is kept by reference, so getCount reports its size at the moment the pager
        // asks.
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.detail_view_pic_item, container, false);

        DetailImagesViewHolder holder = new DetailImagesViewHolder();
        holder.setItemIDs(page);
        holder.setViewHolderInformation(images.get(position));
        holder.addImageToDisplayQueue(ImageLoader.getInstance());

        // The pager expects instantiateItem to attach the page itself. destroyItem removes that
        // same view, and isViewFromObject matches it by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
