/*
 * Binds article rows in a RecyclerView: images, title, subtitle, date, category badge, comment
 * flame and video mark, and it reports row taps to an optional listener. Rows use two layouts:
 * view type 0 inflates inflateLayout and type 1 inflates inflateLayout2. Type 1 is given only to
 * the first row, and only when key is "category". Both constructors copy the given list into
 * dataList, and every entry must be an ArticleItem, because binding and taps cast to it.
 */
package garverio.app.redesign.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import garverio.app.R;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.utils.ImageLoaderUtils;
import garverio.app.utils.Log;
import garverio.app.utils.Tools;

public class AdapterArticleItem extends RecyclerView.Adapter<AdapterArticleItem.ViewHolder> {
    ArrayList<MainItem> dataList = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Both layouts default to the same teaser layout.
     */
    int inflateLayout = R.layout.item_adapter_top_teaser;
    int inflateLayout2 = R.layout.item_adapter_top_teaser;
    String key = null;

    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ArticleItem articleItem);
    }

    public AdapterArticleItem(Context context, ArrayList<ArticleItem> dataList, int inflateLayout, int inflateLayout2, String key) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.dataList.addAll(dataList);
        this.inflateLayout = inflateLayout;
        this.key = key;
        this.inflateLayout2 = inflateLayout2;
    }

    /**
     * With key "category" the first row gets list_item_newsitem_large; with any other key, or
     * null, every row is type 0 and inflateLayout2 is never inflated.
     */
    public AdapterArticleItem(Context context, ArrayList<MainItem> dataList, int inflateLayout, String key) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.dataList.addAll(dataList);
        this.inflateLayout = inflateLayout;
        this.key = key;
        if (this.key != null && this.key.equals("category")) {
            this.inflateLayout2 = R.layout.list_item_newsitem_large;
        }
    }

    /**
     * Appends with no notify call, so the RecyclerView shows the new rows only after the caller
     * notifies it.
     */
    public void addNewItems(ArrayList<MainItem> newDataList) {
        dataList.addAll(dataList.size(), newDataList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Example: with key "category", row 0 has type 1 and inflates inflateLayout2, while row 3
        // has type 0 and inflates inflateLayout.
        int finalInflateLayout = (viewType == 0) ? inflateLayout : inflateLayout2;
        View view = layoutInflater.inflate(finalInflateLayout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * An inner class, so its tap handler reads the adapter's current dataList and listener. A view
     * missing from a layout leaves its field null, and binding skips it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemParent;
        ImageView bannerImageView;
        ImageView smallThumbImageView;
        ImageView largeThumbImageView;
        ImageView commentIconView;
        TextView commentTextView;
        ImageView videoIcon;
        TextView articleTitle;
        TextView articleSubtitle;
        TextView articleDate;
        TextView articleCategory;

        public ViewHolder(View itemView) {
            super(itemView);
            itemParent = itemView.findViewById(R.id.parent_layout);
            commentIconView = (ImageView) itemView.findViewById(R.id.comment_icon);
            bannerImageView = (ImageView) itemView.findViewById(R.id.banner_image);
            smallThumbImageView = (ImageView) itemView.findViewById(R.id.thumb_small_image);
            largeThumbImageView = (ImageView) itemView.findViewById(R.id.thumb_large_image);
            commentTextView = (TextView) itemView.findViewById(R.id.comment_count);
            videoIcon = (ImageView) itemView.findViewById(R.id.videoIcon);
            articleTitle = (TextView) itemView.findViewById(R.id.article_title);
            articleSubtitle = (TextView) itemView.findViewById(R.id.article_subtitle);
            articleDate = (TextView) itemView.findViewById(R.id.article_date);
            articleCategory = (TextView) itemView.findViewById(R.id.article_category);
            setClickListener();

        }


        /**
         * The row is read by getLayoutPosition and the listener checked at tap time, so a listener
         * set after the holders exist still gets taps; layouts without parent_layout get no tap
         * handling.
         */
        private void setClickListener() {
            if (itemParent == null) {
                Log.v("stnews", "click listner cannot set, itemparent==null");
            } else {
                itemParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick((ArticleItem) dataList.get(getLayoutPosition()));
                        }
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (key != null && key.equals("category") && position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Holders are reused across rows, so each view is reset before it is filled: images start from
     * a placeholder, and colours and visibility are set in every branch.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ArticleItem articleItem = (ArticleItem) dataList.get(position);
        if (holder.bannerImageView != null) {
            holder.bannerImageView.setImageResource(R.drawable.placeholder_medium);
            if (((ArticleItem) dataList.get(position)).imageTeaserMedium != null) {
                ImageLoaderUtils.displayImage(((ArticleItem) dataList.get(position)).imageTeaserMedium, holder.bannerImageView);
            }
        }
        if (holder.smallThumbImageView != null) {
            holder.smallThumbImageView.setImageResource(R.drawable.placeholder_thumb);
            if (((ArticleItem) dataList.get(position)).imageThumbSmall != null) {
                ImageLoaderUtils.displayImage(((ArticleItem) dataList.get(position)).imageThumbSmall, holder.smallThumbImageView);
            }
        }
        if (holder.largeThumbImageView != null) {
            holder.largeThumbImageView.setImageResource(R.drawable.placeholder_large);
            if (((ArticleItem) dataList.get(position)).imageThumbLarge != null) {
                ImageLoaderUtils.displayImage(((ArticleItem) dataList.get(position)).imageThumbLarge, holder.largeThumbImageView);
            }
        }
        if (holder.commentTextView != null) {
            holder.commentTextView.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }
        if (holder.articleTitle != null) {
            holder.articleTitle.setTypeface(Tools.getTypeFace("Fjalla One", context));
            holder.articleTitle.setText(articleItem.articleTitle);
        }
        if (holder.articleSubtitle != null) {
            holder.articleSubtitle.setTypeface(Tools.getTypeFace("Fjalla One", context));
            holder.articleSubtitle.setText(articleItem.articleSubtitle);
        }
        if (holder.articleDate != null) {
            holder.articleDate.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
            holder.articleDate.setText(articleItem.articleDate);
        }
        if (holder.articleCategory != null) {
            holder.articleCategory.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
            // Live and update articles get a dark badge in place of their category, and when both
            // flags are set live wins.
            if (articleItem.isLive || articleItem.isUpdate) {
                holder.articleCategory.setText("Update");
                if (articleItem.isLive) {
                    // SPANNABLE makes getText return a Spannable, so the cast holds. In "Live ●",
                    // which is 6 characters long, the span covers index 5, the dot, which turns
                    // red.
                    holder.articleCategory.setText("Live ●", TextView.BufferType.SPANNABLE);
                    Spannable s = (Spannable) holder.articleCategory.getText();
                    s.setSpan(new ForegroundColorSpan(Color.RED), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.articleCategory.setBackgroundColor(Color.rgb(51, 51, 51));
                holder.articleCategory.setTextColor(Color.WHITE);
                holder.articleCategory.setVisibility(View.VISIBLE);
            } else {
                holder.articleCategory.setText(articleItem.categoryName);
                holder.articleCategory.setBackgroundColor(articleItem.categoryColor);
                holder.articleCategory.setTextColor(articleItem.categoryTextColor);
                if (articleItem.showCategory) {
                    holder.articleCategory.setVisibility(View.VISIBLE);
                } else {
                    holder.articleCategory.setVisibility(View.GONE);
                }
            }
        }
        // Only the icon view is checked, yet the count text is used too, so a layout with
        // comment_icon also needs comment_count. Example: 12 comments show flame_1, 35 show
        // flame_2 with black text, and 50 or more show flame_3.
        if (holder.commentIconView != null) {
            int commentCount = articleItem.commentsCount;
            if (commentCount > 0) {
                holder.commentTextView.setVisibility(View.VISIBLE);
                holder.commentIconView.setVisibility(View.VISIBLE);
                // White is set first and only the 20 to 49 band changes it, so a reused holder
                // does not keep black text.
                holder.commentTextView.setTextColor(Color.WHITE);
                if (commentCount >= 50) {
                    holder.commentIconView.setImageResource(R.drawable.icon_flame_3);
                } else if (commentCount >= 20) {
                    holder.commentIconView.setImageResource(R.drawable.icon_flame_2);
                    holder.commentTextView.setTextColor(Color.BLACK);
                } else {
                    holder.commentIconView.setImageResource(R.drawable.icon_flame_1);
                }
                holder.commentTextView.setText(commentCount + "");
            } else {
                // A count of zero or below hides both views, but the icon and colour are still
                // reset for the next bind.
                holder.commentTextView.setVisibility(View.GONE);
                holder.commentIconView.setVisibility(View.GONE);
                holder.commentTextView.setTextColor(Color.WHITE);
                holder.commentIconView.setImageResource(R.drawable.icon_flame_1);
                holder.commentTextView.setText(commentCount + "");
            }
        }

        if (holder.videoIcon != null) {
            holder.videoIcon.setVisibility(View.GONE);
            // articleType must not be null, since equals is called on it.
            if (articleItem.articleType.equals("video")) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
