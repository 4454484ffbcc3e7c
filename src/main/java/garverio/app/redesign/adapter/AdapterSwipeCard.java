/*
 * Draws each swipe card from an ArticleItem: title, cover image loaded through Universal Image
 * Loader or a placeholder, comment count and icon, and a tilt from the item's rotation value. Card
 * views are reused through a holder kept in each view's tag.
 */
package garverio.app.redesign.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.utils.Tools;

public class AdapterSwipeCard extends ArrayAdapter<MainItem> {
    ArrayList<MainItem> dataList=new ArrayList<>();
    Context mContext;

    public AdapterSwipeCard(Context context, int resourceId, ArrayList<MainItem> items) {
        super(context, resourceId, items);
        this.dataList=items;
        this.mContext=context;
    }

    private static class ViewHolder {
        private TextView titleView;
        private TextView commentCount;
        private ImageView imageView;
        private ImageView commentIcon;
        private FrameLayout parent;
    }

    /**
     * getView reads cards through getItem, which ArrayAdapter serves from the list given to the
     * constructor.
     */
    public void addMoreItems(ArrayList<MainItem> list){
        dataList =list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_adapter_swipe_card_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView=(TextView)convertView.findViewById(R.id.text);
            viewHolder.commentCount=(TextView)convertView.findViewById(R.id.comment_count);
            viewHolder.imageView=(ImageView)convertView.findViewById(R.id.cover_image);
            viewHolder.commentIcon=(ImageView)convertView.findViewById(R.id.comment_icon);
            viewHolder.parent = (FrameLayout) convertView.findViewById(R.id.parent_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Items are cast to ArticleItem; a null entry shows an unbound card.
        ArticleItem data = (ArticleItem) getItem(position);

        if(data!=null){
            viewHolder.titleView.setText(data.articleTitle);

            if(data.imageSwipeThumb!=null) {
                // A zero-length fade, the image stretched to the view's size, caching in memory
                // and on disk, and RGB_565 decoding at two bytes per pixel.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .displayer(new FadeInBitmapDisplayer(0))
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // false means the target size is not taken from the view's measured width and
                // height.
                ImageAware imageAware =
                        new ImageViewAware(viewHolder.imageView, false);
                ImageLoader.getInstance().displayImage(data.imageSwipeThumb, imageAware, options);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.placeholder_large);
            }

            Tools.handleCommentsCount(mContext,viewHolder.commentCount,viewHolder.commentIcon,data);
            // View rotation is in degrees and comes from the item, so a card keeps its tilt each
            // time its view is rebound.
            viewHolder.parent.setRotation(data.rotation);
        }

        return convertView;
    }
}
