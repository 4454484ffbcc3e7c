/*
 * Feeds a two-level list of comments to an expandable RecyclerView. Each CommentParent is a group
 * row, and the CommentChild objects in its children list are that group's child rows. The
 * constructor seeds the list with three sample groups, and addMoreComments appends more groups.
 * Group and child holders share a base holder that finds the row's text and image views, sends row
 * taps to onClickItemView, and makes the like and dislike icons set their counters. Binding fills
 * the same fields for both kinds of row and colours each counter by whether its count is above
 * zero.
 */
package garverio.app.redesign.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.List;

import garverio.app.R;
import garverio.app.redesign.model.Comment;
import garverio.app.utils.Log;

public class CommentsAdapter extends AbstractExpandableItemAdapter<CommentsAdapter.MyGroupViewHolder, CommentsAdapter.MyChildViewHolder> {

    /**
     * Top-level comment; adds a list of replies to the base Comment fields.
     */
    public static class CommentParent extends Comment {
        /**
         * Replies shown as child rows under this group. The list starts empty and is filled by
         * adding to it directly, as the constructor does.
         */
        public final List<CommentChild> children;


        public CommentParent(long id, String commentText, String userName, String date, int likes, int dislikes, String Imageurl) {
            super(id, commentText, userName, date, likes, dislikes, Imageurl);
            children = new ArrayList<>();


        }
    }

    public static class CommentChild extends Comment {

        public CommentChild(long id, String commentText, String userName, String date, int likes, int dislikes, String Imageurl) {
            super(id, commentText, userName, date, likes, dislikes, Imageurl);

        }
    }


    Context mContext;
    ArrayList<CommentParent> mItems;
    /**
     * Used only to turn a tapped row's flat adapter position back into group and child positions.
     */
    RecyclerViewExpandableItemManager expandableItemManager;



    /**
     * A single listener shared by every group and child row, passed to each holder when it is
     * created.
     */
    private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onClickItemView(v);
        }
    };


    public CommentsAdapter(Context context, RecyclerViewExpandableItemManager expMgr) {
        // Stable ids come from each comment's id, so group ids and child ids are expected not to
        // repeat within the list.
        setHasStableIds(true);
        mContext = context;
        expandableItemManager = expMgr;


        // Sample data: a first group with no replies, then two groups with four replies each.
        mItems = new ArrayList<>();
        mItems.add(new CommentParent(1241241, "This is a comment", "user_one", "11. Juli 2016 | 11:22", 12, 3, ""));
        CommentParent p= new CommentParent(54544, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "");
        p.children.add((new CommentChild(212131, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "")));
        p.children.add((new CommentChild(51412, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "")));
        p.children.add((new CommentChild(214124, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "http://images.example/wp-content/uploads/2016/05/life-lesson-quotes-6.jpg")));
        p.children.add((new CommentChild(132412421, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, null)));
        mItems.add(p);

        CommentParent p1= new CommentParent(13412312, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "http://images.example/wp-content/uploads/2016/05/life-lesson-quotes-6.jpg");
        p1.children.add((new CommentChild(13241221, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "")));
        p1.children.add((new CommentChild(123123, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "")));
        p1.children.add((new CommentChild(21412, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "")));
        p1.children.add((new CommentChild(21412411, "This is a comment", "user_two", "11. Juli 2017 | 11:22", 12, 3, "")));
        mItems.add(p1);
    }



    /**
     * Appends the new groups after the existing ones. Nothing in this method notifies the
     * RecyclerView of the change.
     */
    public void addMoreComments(ArrayList<CommentParent>comments) {
        mItems.addAll(mItems.size(), comments );
    }

    void onClickItemView(View v) {

        Log.v("stnews","onClickItemView");
        RecyclerView.ViewHolder vh = RecyclerViewAdapterUtils.getViewHolder(v);
        // NO_POSITION comes back when the holder is no longer tied to an adapter position, for
        // example while its row is being removed, so the tap is dropped.
        int flatPosition = vh.getAdapterPosition();

        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // The manager packs group and child positions into one long, and the two static helpers
        // unpack them. Only the log below uses the result.
        long expandablePosition = expandableItemManager.getExpandablePosition(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition);

        Log.v("stnews","onClickItemView, childPosition="+childPosition+"; groupPosition="+groupPosition);
    }


    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildCount(int groupPosition) {

        // Reads the live children list, so replies added to a parent are counted the next time the
        // manager asks.
        return mItems.get(groupPosition).children.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mItems.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).children.get(childPosition).getId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // The last group gets view type 1 and every other group gets 0. For example, with three
        // groups, positions 0 and 1 give 0 and position 2 gives 1. onCreateGroupViewHolder does
        // not look at viewType, so both types get the same layout.
        return groupPosition == (mItems.size() - 1)? 1 : 0;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Group rows use the comment list layout, and child rows below use the child list layout.
        // Both layouts need every id that MyBaseViewHolder looks up.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_fragment_comment_list, parent, false);
        return new MyGroupViewHolder(v,mItemOnClickListener);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_fragment_comment_child_list, parent, false);

        MyChildViewHolder myChildViewHolder = new MyChildViewHolder(v,mItemOnClickListener);
        return myChildViewHolder;
    }

    @Override
    public void onBindGroupViewHolder(MyGroupViewHolder holder, int groupPosition, int viewType) {



        // Groups are read straight from mItems, so groupPosition must be below getGroupCount for
        // the current list.
        CommentParent comment = mItems.get(groupPosition);

        holder.userNameView.setText(comment.getUserName());
        holder.dateView.setText(comment.getDate());
        holder.commentTextView.setText(comment.getCommentText());

        holder.dislikeCountView.setText(""+comment.getDislikes());
        // Both counters are reset to the layout's grey first, so a recycled row keeps no colour
        // from an earlier comment.
        holder.dislikeCountView.setBackgroundColor(Color.rgb(102, 102, 102));
        holder.likeCountView.setBackgroundColor(Color.rgb(102, 102, 102));
        // A dislike count above zero turns its counter red and a like count above zero turns its
        // counter blue; a count of zero keeps the grey.
        if(comment.getDislikes()>0)holder.dislikeCountView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.stnews_red));
        holder.likeCountView.setText(""+comment.getLikes());
        if(comment.getLikes()>0)holder.likeCountView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.stnews_blue));


    }

    @Override
    public void onBindChildViewHolder(MyChildViewHolder holder, int groupPosition, int childPosition, int viewType) {




        // Children are reached through their parent group, so both positions must be in range for
        // the current mItems.
        CommentChild comment = mItems.get(groupPosition).children.get(childPosition);

        holder.userNameView.setText(comment.getUserName());
        holder.dateView.setText(comment.getDate());
        holder.commentTextView.setText(comment.getCommentText());

        holder.dislikeCountView.setText(""+comment.getDislikes());
        holder.dislikeCountView.setBackgroundColor(Color.rgb(102, 102, 102));
        holder.likeCountView.setBackgroundColor(Color.rgb(102, 102, 102));
        // Same rule as for group rows: reset to grey, then red or blue only for counts above zero,
        // so recycled child rows carry no old colour.
        if(comment.getDislikes()>0)holder.dislikeCountView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.stnews_red));
        holder.likeCountView.setText(""+comment.getLikes());
        if(comment.getLikes()>0)holder.likeCountView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.stnews_blue));

    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false means tapping a group row never expands or collapses it.
        return false;


    }







    static class MyGroupViewHolder extends MyBaseViewHolder {

        public MyGroupViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView, onClickListener);

        }
    }

    static class MyChildViewHolder extends MyBaseViewHolder {


        public MyChildViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView, onClickListener);

        }
    }

    /**
     * Finds every view by id in the inflated row. parent_layout and both icon views must exist in
     * the layout, because listeners are set on them straight away and a missing one would throw.
     */
    abstract static class MyBaseViewHolder extends AbstractExpandableItemViewHolder {
        View parentLayout;
        TextView userNameView, dateView, commentTextView, dislikeCountView, likeCountView;

        ImageView dislikeView, likeView, commentImage;

        public MyBaseViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parent_layout);



            userNameView = (TextView)itemView.findViewById(R.id.user_name);
            dateView = (TextView)itemView.findViewById(R.id.comment_date);
            commentTextView = (TextView)itemView.findViewById(R.id.comment_text);
            dislikeCountView = (TextView)itemView.findViewById(R.id.comment_dislike_count);
            likeCountView = (TextView)itemView.findViewById(R.id.comment_like_count);
            dislikeView = (ImageView)itemView.findViewById(R.id.comment_dislike);
            likeView = (ImageView)itemView.findViewById(R.id.comment_like);
            commentImage = (ImageView)itemView.findViewById(R.id.comment_image);

            // Row taps go to the adapter's shared listener, which ends in onClickItemView.
            parentLayout.setOnClickListener(onClickListener);

            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the text on screen changes to 1. The Comment's counts stay the same,
                    // and the next bind writes the model's number back.
                    dislikeCountView.setText("1");
                }
            });
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    likeCountView.setText("1");
                }
            });


        }
    }

}
