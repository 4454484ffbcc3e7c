/*
 * Fills the views of one reusable list row from a MainItem, across the several row layouts of the
 * article lists, the article detail page, comment lists and profile pages. The constructor looks
 * up every view ID it knows; IDs missing from the inflated layout leave their field null, which is
 * why almost every later use is null-checked. It also sets up the article WebView and the row
 * fonts, then stores itself as the view's tag. updateData runs on each bind: it sets the parent
 * background, then checks the item's runtime type and fills only the views that type uses. Views
 * are reused, so most branches reset images, colors and visibility before applying the new item.
 * The WebView client handles every link: portal links get a HEAD request whose response headers
 * decide between opening the article in the app and passing the URL to an external viewer.
 */
package garverio.app.redesign.viewholder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import garverio.app.R;
import garverio.app.gallery.SingleTouchImageViewActivity;
import garverio.app.redesign.activities.ArticleDetailActivity;
import garverio.app.redesign.activities.MainActivity;
import garverio.app.redesign.adapter.AdapterWeatherItem;
import garverio.app.redesign.adapter.ArticleImagesAdapter;
import garverio.app.redesign.model.AdItem;
import garverio.app.redesign.model.ArticleItem;
import garverio.app.redesign.model.CommentItem;
import garverio.app.redesign.model.HeaderText;
import garverio.app.redesign.model.ListHeaderItem;
import garverio.app.redesign.model.MainItem;
import garverio.app.redesign.model.ProfileItem;
import garverio.app.redesign.model.RachaufRow;
import garverio.app.redesign.model.WeatherItem;
import garverio.app.redesign.model.WeatherItemRow;
import garverio.app.utils.CustomTypefaceSpan;
import garverio.app.utils.ImageLoaderUtils;
import garverio.app.utils.Tools;

/**
 * Caches view references for one row so binding does no repeated lookups. One instance serves
 * whichever layout was inflated, so any field may be null; updateData calls that skip the null
 * check rely on the layout for that item type containing the view.
 */
public class ArticleItemViewHolder {
    public boolean isAd = false;

    /**
     * Root container of the row. updateData sets its background on every bind, and for web-content
     * articles also its visibility.
     */
    View itemParent;
    TextView infoText;
    TextView relevanceButton;
    TextView oldestButton;
    TextView latestButton;
    TextView profileStats;
    TextView commentActionText;
    TextView commentAuthor;
    TextView commentDate;
    TextView commentRatingPlus;
    TextView commentRatingMinus;
    LinearLayout commentRatingMinusParent;
    LinearLayout commentRatingPlusParent;
    TextView commentContent;
    TextView commentUserStateText;
    ImageView commentUserStateIcon;
    ImageView commentUserStateAvatar;
    ImageView commentImage;
    FrameLayout commentWrapper;
    FrameLayout commentClick;
    ImageView commentIconView;
    ImageView bannerImageView;
    ImageView bannerLargerImageView;
    ImageView smallThumbImageView;
    ImageView largeThumbImageView;
    TextView commentTextView;
    ImageView videoIcon;
    TextView imageDescription;
    TextView articleTitle;
    TextView articleSubtitle;
    TextView articleDate;
    TextView articleCategory;
    TextView headerTitle;
    TextView headerTitleCategory;
    View headerTitleCategoryBg;
    TextView commentsCountTextView;
    TextView marqueeLabel;
    RecyclerView recyclerWeather;
    ImageView rachImage1;
    ImageView rachImage2;
    ImageView rachImage3;
    /**
     * Public, unlike the other views, so code outside the holder can reach the article WebView
     * directly.
     */
    public WebView articleWebContentView;
    ImageView userAvatar;
    ImageView userCover;
    TextView loginStateTextView;

    /**
     * Swipeable article image gallery. The circle indicator below it is bound to the pager only
     * when there is more than one image.
     */
    ViewPager imageViewPager;
    CirclePageIndicator imageViewPagerIndicator;

    /**
     * Takes the inflated row view and the context, which must stay usable for the holder's
     * lifetime. The WebView client and the click listeners keep it for dialogs, activity starts
     * and casts to the hosting activity.
     */
    @SuppressLint("NewApi")
	public ArticleItemViewHolder(View itemView, final Context context) {
        itemParent = itemView.findViewById(R.id.parent_layout);
        infoText = (TextView)itemView.findViewById(R.id.info_textview);
        relevanceButton = (TextView)itemView.findViewById(R.id.relevance_comment);
        oldestButton = (TextView)itemView.findViewById(R.id.oldest_comment);
        latestButton = (TextView)itemView.findViewById(R.id.latest_comment);
        profileStats = (TextView)itemView.findViewById(R.id.profile_stats);
        commentActionText = (TextView)itemView.findViewById(R.id.reply_content);
        commentAuthor = (TextView)itemView.findViewById(R.id.user_name);
        commentDate = (TextView)itemView.findViewById(R.id.comment_date);
        commentRatingPlus = (TextView)itemView.findViewById(R.id.comment_like_count);
        commentRatingMinus = (TextView)itemView.findViewById(R.id.comment_dislike_count);
        commentRatingMinusParent = (LinearLayout)itemView.findViewById(R.id.comment_dislike_click);
        commentRatingPlusParent = (LinearLayout)itemView.findViewById(R.id.comment_like_click);
        commentContent = (TextView)itemView.findViewById(R.id.comment_text);
        commentUserStateText = (TextView)itemView.findViewById(R.id.comment_userstate_text);
        commentUserStateIcon = (ImageView)itemView.findViewById(R.id.comments_user_status);
        commentUserStateAvatar = (ImageView)itemView.findViewById(R.id.comments_user_avatar);
        commentImage = (ImageView)itemView.findViewById(R.id.comment_image);
        commentWrapper = (FrameLayout)itemView.findViewById(R.id.comment_wrapper);
        commentClick = (FrameLayout)itemView.findViewById(R.id.commentClickArea);
        commentIconView = (ImageView)itemView.findViewById(R.id.comment_icon);
        bannerImageView = (ImageView)itemView.findViewById(R.id.banner_image);
        bannerLargerImageView = (ImageView)itemView.findViewById(R.id.banner_image_larger);
        smallThumbImageView = (ImageView)itemView.findViewById(R.id.thumb_small_image);
        largeThumbImageView = (ImageView)itemView.findViewById(R.id.thumb_large_image);
        commentTextView = (TextView)itemView.findViewById(R.id.comment_count);
        videoIcon = (ImageView)itemView.findViewById(R.id.videoIcon);
        imageDescription = (TextView)itemView.findViewById(R.id.image_description);
        articleTitle = (TextView)itemView.findViewById(R.id.article_title);
        articleSubtitle = (TextView)itemView.findViewById(R.id.article_subtitle);
        articleDate = (TextView)itemView.findViewById(R.id.article_date);
        articleCategory = (TextView)itemView.findViewById(R.id.article_category);
        headerTitle = (TextView)itemView.findViewById(R.id.headerTitle);
        headerTitleCategory = (TextView)itemView.findViewById(R.id.headerTitleCategory);
        headerTitleCategoryBg = itemView.findViewById(R.id.header_title_category_bg);
        commentsCountTextView = (TextView)itemView.findViewById(R.id.comments_count);
        marqueeLabel = (TextView)itemView.findViewById(R.id.marque_label_text);
        recyclerWeather = (RecyclerView)itemView.findViewById(R.id.recyclerview_weatheritems);
        rachImage1 = (ImageView)itemView.findViewById(R.id.rachimage1);
        rachImage2 = (ImageView)itemView.findViewById(R.id.rachimage2);
        rachImage3 = (ImageView)itemView.findViewById(R.id.rachimage3);
        articleWebContentView = (WebView)itemView.findViewById(R.id.article_web_content);
        // Uses the same ID as commentUserStateAvatar, so both fields point at one ImageView. In
        // comment rows it shows the author's avatar and opens the profile; in article rows it
        // shows the logged-in user's avatar.
        userAvatar = (ImageView)itemView.findViewById(R.id.comments_user_avatar);
        userCover = (ImageView)itemView.findViewById(R.id.cover_image);
        loginStateTextView = (TextView)itemView.findViewById(R.id.user_login_state);
        imageViewPager = (ViewPager)itemView.findViewById(R.id.image_viewpager);
        imageViewPagerIndicator = (CirclePageIndicator)itemView.findViewById(R.id.image_viewpager_indicator);

        // WebView setup runs once per holder, not once per bind. Settings made here hold for every
        // article later loaded into this view.
        if (articleWebContentView != null) {
            articleWebContentView.resumeTimers();
            articleWebContentView.getSettings().setDefaultTextEncodingName("utf-8");
            articleWebContentView.setBackgroundColor(Color.WHITE);
            articleWebContentView.setVisibility(WebView.VISIBLE);
            articleWebContentView.getSettings();
            articleWebContentView.getSettings().setAllowFileAccess(false);
            articleWebContentView.getSettings().setBuiltInZoomControls(false);
            articleWebContentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            articleWebContentView.getSettings().setJavaScriptEnabled(true);
            articleWebContentView.getSettings().setLoadWithOverviewMode(true);
            articleWebContentView.setScrollContainer(false);
            articleWebContentView.getSettings().setJavaScriptEnabled(true);
            articleWebContentView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            articleWebContentView.setScrollbarFadingEnabled(false);
            // Mixed-content settings only exist from Lollipop on, so older devices skip this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                articleWebContentView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // Every load is fetched fresh instead of served from the WebView cache.
            articleWebContentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // This nearly transparent background replaces the white one set above, because the
            // later setBackgroundColor call is the one that takes effect.
            articleWebContentView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            // This client decides what happens to every page load and link tap inside the article
            // WebView.
            articleWebContentView.setWebViewClient(new WebViewClient() {
                // Holds the loading dialog of the current portal link lookup. The HEAD callbacks
                // dismiss it, so it must be assigned before the request is sent.
                ProgressDialog progress = null;
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    try {
                        if (context instanceof ArticleDetailActivity) {
                            ArticleDetailActivity tmp = (ArticleDetailActivity)context;
                            tmp.webViewLoaded();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // Turns the HTTP response headers into a name-to-value map. When a name repeats,
                // the last value wins because put overwrites. A null array throws, and the
                // caller's catch treats that as a failed lookup.
                private HashMap<String, String> convertHeadersToHashMap(Header[] headers) {
                    HashMap<String, String> result = new HashMap<String, String>(headers.length);
                    for (Header header: headers) {
                        result.put(header.getName(), header.getValue());
                    }
                    return result;
                }

                // Always returns true, so the WebView never navigates on its own; every link goes
                // through the branches below. Exceptions, such as a missing activity for an
                // intent, are caught and printed, and the tap then does nothing.
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    try {
                        // URLs starting with "height" are swallowed without any action
                        if (url.startsWith("height")) {
                        } else {
                            // Links under the portal's own prefix may point to an article the app
                            // can open natively. Only the response headers are needed to find out,
                            // so a HEAD request is used instead of downloading the page.
                            if (url.startsWith("https://www.nachrichtenportal.example/")) {
                                // Shows an indeterminate, modal loading dialog while the lookup
                                // runs. Both callbacks dismiss it before doing anything else.
                                progress = ProgressDialog.show(context, "Nachrichtenportal", "Lädt...",true);
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.head(context, url, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                                        try {
                                            progress.dismiss();
                                            // The portal describes the link target in custom
                                            // headers. A missing X-PostID gives parseInt(null),
                                            // and a missing X-Type gives a null equals call. Both
                                            // throw, and the catch below turns them into the
                                            // browser fallback.
                                            final HashMap<String, String> header = convertHeadersToHashMap(headers);
                                            final String title = header.get("X-Title");
                                            final String subtitle = header.get("X-Subtitle");
                                            final String type = header.get("X-Type");
                                            final int articleID = Integer.parseInt(header.get("X-PostID"));
                                            // Example: X-Type "article" with X-PostID "4711"
                                            // builds an ArticleItem with articleID 4711 and the
                                            // header title and subtitle, then opens it in the app.
                                            // X-Type "page", or an ID of 0, throws on purpose so
                                            // the catch falls back to the external viewer.
                                            if (type.equals("article") && articleID > 0) {
                                                final ArticleItem item = new ArticleItem();
                                                item.type = "article";
                                                item.articleType = "article";
                                                item.articleID = articleID;
                                                item.articleTitle = title;
                                                item.articleSubtitle = subtitle;
                                                // Tools.clickOnItem opens the article from this
                                                // minimal item; only type, articleType, ID, title
                                                // and subtitle are filled in.
                                                Tools.clickOnItem(item,context);
                                            } else {
                                                throw new Exception("error on open article");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Intent ext = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            context.startActivity(ext);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                                        try {
                                            progress.dismiss();
                                            Intent ext = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            context.startActivity(ext);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Links outside the portal prefix never load in the WebView; they
                                // go to the system handler for the URL.
                                Intent ext = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                context.startActivity(ext);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        // Font setup is done once here because typefaces don't change between binds. Some binds
        // still override them later, for example the comment title and the profile state text.
        if (infoText != null) {
            infoText.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (relevanceButton != null) {
            relevanceButton.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (oldestButton != null) {
            oldestButton.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (latestButton != null) {
            latestButton.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (commentAuthor != null) {
            commentAuthor.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (commentDate != null) {
            commentDate.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (commentUserStateText != null) {
            commentUserStateText.setTypeface(Tools.getTypeFace("Roboto-Italic", context));
        }

        if (commentContent != null) {
            commentContent.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (commentActionText != null) {
            commentActionText.setTypeface(Tools.getTypeFace("Roboto-Bold", context));
        }

        if (commentRatingMinus != null) {
            commentRatingMinus.setTypeface(Tools.getTypeFace("Roboto-Bold", context));
        }

        if (commentRatingPlus != null) {
            commentRatingPlus.setTypeface(Tools.getTypeFace("Roboto-Bold", context));
        }

        if (commentsCountTextView != null) {
            commentsCountTextView.setTypeface(Tools.getTypeFace("Fjalla One", context));
        }

        if (loginStateTextView != null) {
            loginStateTextView.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (commentTextView != null) {
            commentTextView.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (articleTitle != null) {
            articleTitle.setTypeface(Tools.getTypeFace("Fjalla One", context));
        }

        if (articleSubtitle != null) {
            articleSubtitle.setTypeface(Tools.getTypeFace("Fjalla One", context));
        }

        if (articleDate != null) {
            articleDate.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (articleCategory != null) {
            articleCategory.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (headerTitleCategory != null) {
            headerTitleCategory.setTypeface(Tools.getTypeFace("Fjalla One", context));
        }

        if (headerTitle != null) {
            headerTitle.setTypeface(Tools.getTypeFace("Fjalla One", context));
        }

        if (marqueeLabel != null) {
            marqueeLabel.setTypeface(Tools.getTypeFace("Roboto-Regular", context));
        }

        if (imageDescription != null) {
            imageDescription.setTypeface(Tools.getTypeFace("Roboto-Italic", context));
        }

        // Stores the holder on the row view, so whoever keeps the view can get this holder back
        // with getTag() when the view is reused.
        itemView.setTag(this);
    }

    /**
     * Binds one item into the cached views. The parent background comes first, then exactly one
     * type branch runs. The checks are ordered instanceof tests, so an item matching more than one
     * of these classes would take the first branch that fits.
     */
    public void updateData(final MainItem item, final Context context) {
        if (itemParent != null) {
            // A backgroundParent of -1 means no custom color, so the theme background resource is
            // used; any other value is taken as a color int. Example: -1 gives the standard
            // background, while Color.rgb(240,240,240) is used as is.
            if (item.backgroundParent == -1) {
                itemParent.setBackgroundColor(context.getResources().getColor(R.color.stnews_background));
            } else {
                itemParent.setBackgroundColor(item.backgroundParent);
            }
        }

        // In the comment branch, author, date, image, content and state text are used without null
        // checks, so comment layouts must contain those views.
        if (item instanceof CommentItem) {
            final CommentItem commentItem = (CommentItem)item;
            commentAuthor.setText(commentItem.userName);
            commentDate.setText(commentItem.dateText);
            if (commentRatingMinus != null && commentRatingPlus != null) {
                commentRatingPlus.setText(""+commentItem.voteUp);
                commentRatingMinus.setText(""+commentItem.voteDown);
                // Both counters are set to grey first, because a reused row may still have the
                // colors of its previous comment. Example: voteUp 3 turns the plus counter green;
                // voteDown 0 leaves the minus counter grey, and only a negative voteDown turns it
                // red.
                commentRatingMinus.setBackgroundColor(Color.rgb(102, 102, 102));
                commentRatingPlus.setBackgroundColor(Color.rgb(102, 102, 102));
                if (commentItem.voteUp > 0) {
                    commentRatingPlus.setBackgroundColor(Color.rgb(0, 188, 116));
                }
                if (commentItem.voteDown < 0) {
                    commentRatingMinus.setBackgroundColor(Color.rgb(255, 89, 89));
                }

                // Vote taps cast the context to ArticleDetailActivity. In any other host the
                // ClassCastException is caught and printed, so the tap has no effect. The
                // listeners are replaced on every bind, so they always carry the current comment.
                commentRatingPlusParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((ArticleDetailActivity)context).doCommentVote(commentItem,true,view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                commentRatingMinusParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ((ArticleDetailActivity)context).doCommentVote(commentItem,false,view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The image is hidden and its click listener cleared before checking the URL, so a
            // reused row never shows or opens the previous comment's picture.
            commentImage.setVisibility(View.GONE);
            commentImage.setOnClickListener(null);
            if (commentItem.imageUrl != null) {
                commentImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(commentItem.imageUrl,commentImage);

                commentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SingleTouchImageViewActivity.class);
                        intent.putExtra("imageURL", commentItem.imageUrl);
                        context.startActivity(intent);
                    }
                });
            }
            commentContent.setText(commentItem.content);
            commentUserStateText.setText(commentItem.userState);
            // The default avatar is set before the async load, so the previous author's avatar
            // doesn't show while loading or when the comment has no avatar URL.
            if (commentUserStateIcon != null && commentUserStateAvatar != null) {
                commentUserStateIcon.setImageResource(commentItem.userStateIcon);
                commentUserStateAvatar.setImageResource(R.drawable.default_avatar);
                if (commentItem.userAvatar != null) {
                    ImageLoader.getInstance().displayImage(commentItem.userAvatar,commentUserStateAvatar);
                }
            }

            // Tapping the avatar opens the author's profile through Tools.showProfile; failures
            // are caught and printed.
            if (userAvatar != null) {
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Tools.showProfile(commentItem.userID, context);;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Linkify scans the text already in the view, so it must run after the content has
            // been set, or the new comment's links would not become clickable.
            Linkify.addLinks(commentContent, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);

            // Reply taps reach the activity only when the context really is an
            // ArticleDetailActivity; it is checked with instanceof, not just cast.
            if (commentActionText != null) {
                commentActionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (context instanceof ArticleDetailActivity) {
                                ((ArticleDetailActivity)context).doCommentReply(commentItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Rows of type comment_profile get no new author click listener, since that list
            // already belongs to the profile the tap would open. The type must be non-null here,
            // because equals is called on it.
            if (!commentItem.type.equals("comment_profile")) {
                commentAuthor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Tools.showProfile(commentItem.userID, context);;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // In comment lists the title view shows the article the comment belongs to, in bold
            // italic. The typeface stays on the view after this bind.
            if (articleTitle != null) {
                articleTitle.setTypeface(Tools.getTypeFace("Roboto-BoldItalic", context));
                articleTitle.setText(commentItem.articleTitle);
            }
        } else if (item instanceof  ProfileItem) {
            // In the profile branch, state icon, avatar, cover, state text, name and stats are
            // each filled only when their view exists.
            final ProfileItem profileItem = (ProfileItem)item;
            if (commentUserStateIcon != null) {
                commentUserStateIcon.setImageResource(profileItem.userStateIcon);
            }
            if (commentUserStateAvatar != null) {
                commentUserStateAvatar.setImageResource(R.drawable.default_avatar);
                if (profileItem.userAvatar != null) {
                    ImageLoader.getInstance().displayImage(profileItem.userAvatar,commentUserStateAvatar);
                }
            }

            // The cover falls back to a default image before the async load, the same way the
            // avatar does, so reused rows don't show an old cover.
            if (commentUserStateAvatar != null) {
                userCover.setImageResource(R.drawable.ic_user_cover);
                if (profileItem.userCover != null) {
                    ImageLoader.getInstance().displayImage(profileItem.userCover,userCover);
                }
            }

            if (commentUserStateText != null) {
                commentUserStateText.setText(profileItem.userState);
                commentUserStateText.setTypeface(Tools.getTypeFace("Roboto-Regular",context));
            }
            if (commentAuthor != null) {
                commentAuthor.setText(profileItem.userName);
            }
            // Builds three lines, each an icon character followed by a number. Example: 12
            // comments, 5 likes and 1 dislike give three lines ending in 12, 5 and 1. Each icon is
            // found with indexOf, and a one-character span gives only that character the icon font
            // while the digits stay in Roboto. indexOf finds the right place because each icon
            // character appears once and the numbers contain only digits and a minus sign.
            if (profileStats != null) {
                String t = "";
                Typeface text = Tools.getTypeFace("Roboto-Regular", context);
                profileStats.setTypeface(text);
                Typeface fontawesome = Tools.getTypeFace("fontawesome", context);
                t = t + "\uf0e5 "+profileItem.stateTotalComments+"\n";
                t = t + "\uf164 "+profileItem.stateLikeCount+"\n";
                t = t + "\uf165 "+profileItem.stateDislikeCount+"\n";
                final SpannableStringBuilder tmp = new SpannableStringBuilder(t);
                tmp.setSpan(new CustomTypefaceSpan("", fontawesome), t.indexOf("\uf0e5"), t.indexOf("\uf0e5") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tmp.setSpan(new CustomTypefaceSpan("", fontawesome), t.indexOf("\uf164"), t.indexOf("\uf164") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tmp.setSpan(new CustomTypefaceSpan("", fontawesome), t.indexOf("\uf165"), t.indexOf("\uf165") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                profileStats.setText(tmp);
            }
        } else if (item instanceof ArticleItem) {
            final ArticleItem articleItem = (ArticleItem)item;
            // Each image view first gets its placeholder and loads the remote image only when a
            // URL exists. Without a URL the placeholder stays instead of the previous article's
            // picture.
            if (bannerImageView != null) {
                bannerImageView.setImageResource(R.drawable.placeholder_medium);
                if (articleItem.imageTeaserMedium != null) {
                    ImageLoaderUtils.displayImage(articleItem.imageTeaserMedium,bannerImageView);
                }
            }
            if (bannerLargerImageView != null) {
                bannerLargerImageView.setImageResource(R.drawable.placeholder_teaser_small);
                if (articleItem.imageTeaserSmall != null) {
                    ImageLoaderUtils.displayImage(articleItem.imageTeaserSmall, bannerLargerImageView);
                }
            }
            if (smallThumbImageView != null) {
                smallThumbImageView.setImageResource(R.drawable.placeholder_thumb);
                if (articleItem.imageThumbSmall != null) {
                    ImageLoaderUtils.displayImage(articleItem.imageThumbSmall, smallThumbImageView);
                }
            }

            if (largeThumbImageView != null) {
                // In article content without a large image the image and caption are hidden,
                // except for hidden items; other items show them again.
                if (articleItem.imageThumbLarge == null && articleItem.type.equals("article_content")) {
                    if(!articleItem.hidden) {
                        largeThumbImageView.setVisibility(ImageView.GONE);
                        if (imageDescription != null) {
                            imageDescription.setVisibility(TextView.GONE);
                        }
                    }
                } else {
                    largeThumbImageView.setVisibility(ImageView.VISIBLE);
                    if (imageDescription != null) {
                        imageDescription.setVisibility(TextView.VISIBLE);
                    }
                    largeThumbImageView.setImageResource(R.drawable.placeholder_large);
                    if (articleItem.imageThumbLarge != null) {
                        ImageLoaderUtils.displayImage(articleItem.imageThumbLarge, largeThumbImageView);
                    }
                }
            }
            // Title, subtitle and date are copied as they are; a null value shows an empty view.
            if (articleTitle != null) {
                articleTitle.setText(articleItem.articleTitle);
            }

            if (articleSubtitle != null) {
                articleSubtitle.setText(articleItem.articleSubtitle);
            }

            if (articleDate != null) {
                articleDate.setText(articleItem.articleDate);
            }

            // Live and update articles show a fixed dark label instead of their category, and that
            // label is always visible. Normal articles show the category name and colors, and show
            // the label only when showCategory is set. Example: isLive and isUpdate both true
            // shows the live label, because its text replaces the update text set just before.
            if (articleCategory != null) {
                if (articleItem.isLive || articleItem.isUpdate) {
                    articleCategory.setText("Update");
                    if (articleItem.isLive) {
                        // BufferType.SPANNABLE makes getText return a Spannable that can be cast
                        // and styled in place. The span from length-1 to length colors only the
                        // final dot red.
                        articleCategory.setText("Live ●", TextView.BufferType.SPANNABLE);
                        Spannable s = (Spannable) articleCategory.getText();
                        s.setSpan(new ForegroundColorSpan(Color.RED), s.length() - 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    articleCategory.setBackgroundColor(Color.rgb(51,51,51));
                    articleCategory.setTextColor(Color.WHITE);
                    articleCategory.setVisibility(TextView.VISIBLE);
                } else {
                    articleCategory.setText(articleItem.categoryName);
                    articleCategory.setBackgroundColor(articleItem.categoryColor);
                    articleCategory.setTextColor(articleItem.categoryTextColor);
                    if (articleItem.showCategory) {
                        articleCategory.setVisibility(TextView.VISIBLE);
                    } else {
                        articleCategory.setVisibility(TextView.GONE);
                    }
                }
            }

            // Chooses the comment badge by count: 50 or more gives flame_3 with white text, 20 to
            // 49 gives flame_2 with black text, 1 to 19 gives flame_1 with white text, and 0 hides
            // badge and number. Example: 35 comments shows flame_2 with black text.
            // commentTextView is used without a null check, so any layout with the icon must also
            // have the count view.
            if (commentIconView != null) {
                int comment = articleItem.commentsCount;
                if (comment > 0) {
                    commentTextView.setVisibility(TextView.VISIBLE);
                    commentIconView.setVisibility(ImageView.VISIBLE);
                    commentTextView.setTextColor(Color.WHITE);
                    if (comment >= 50) {
                        commentIconView.setImageResource(R.drawable.icon_flame_3);
                    } else if (comment >= 20) {
                        commentIconView.setImageResource(R.drawable.icon_flame_2);
                        commentTextView.setTextColor(Color.BLACK);
                    } else {
                        commentIconView.setImageResource(R.drawable.icon_flame_1);
                    }
                    commentTextView.setText(""+comment);
                } else {
                    commentTextView.setVisibility(TextView.GONE);
                    commentIconView.setVisibility(ImageView.GONE);
                    commentTextView.setTextColor(Color.WHITE);
                    commentIconView.setImageResource(R.drawable.icon_flame_1);
                    commentTextView.setText(""+comment);
                }
                // Layouts with a separate comment click area always show the badge, even at zero
                // comments, which undoes the hiding above.
                if (commentClick != null) {
                    commentTextView.setVisibility(TextView.VISIBLE);
                    commentIconView.setVisibility(ImageView.VISIBLE);
                }
                // The wrapper's margins and padding are reset to zero on every bind, then teaser
                // and newsitem_large rows with fewer than 20 comments are pulled up by a 20 dp
                // negative top margin. Example: a teaser_ row with 7 comments shifts up; the same
                // row with 25 comments does not. The two branches match the two parent layout
                // types the wrapper can sit in, because their LayoutParams classes are separate
                // types.
                if (commentWrapper != null) {
                    if (commentWrapper instanceof FrameLayout) {
                        if (commentWrapper.getLayoutParams() instanceof  FrameLayout.LayoutParams) {
                            final FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) commentWrapper.getLayoutParams();
                            llp.setMargins(0, 0, 0, 0);
                            commentWrapper.setPadding(0, 0, 0, 0);
                            if (articleItem.type.contains("teaser_") || articleItem.type.equals("newsitem_large")) {
                                if (comment < 20) {
                                    llp.setMargins(0, Tools.dpToPx(-20, context), 0, 0);
                                }
                            }
                        } else if(commentWrapper.getLayoutParams() instanceof  LinearLayout.LayoutParams) {
                            final LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) commentWrapper.getLayoutParams();
                            llp.setMargins(0, 0, 0, 0);
                            commentWrapper.setPadding(0, 0, 0, 0);
                            if (articleItem.type.contains("teaser_") || articleItem.type.equals("newsitem_large")) {
                                if (comment < 20) {
                                    llp.setMargins(0,Tools.dpToPx(-20,context),0,0);
                                }
                            }
                        }
                    }
                }
            }

            // The video icon starts hidden and is shown for video articles or articles flagged
            // hasVideo. articleType must be non-null, because equals is called on it.
            if (videoIcon != null) {
                videoIcon.setVisibility(ImageView.GONE);
                if (articleItem.articleType.equals("video") || articleItem.hasVideo) {
                    videoIcon.setVisibility(ImageView.VISIBLE);
                }
            }

            // Articles in category 38 get a fixed light tint, replacing the background set at the
            // start of updateData.
            if (itemParent != null && articleItem.categoryID == 38) {
                itemParent.setBackgroundColor(Color.rgb(255, 248, 228));
            }

            // A marquee TextView only scrolls while selected, so selecting it starts the title
            // scrolling.
            if (marqueeLabel != null) {
                marqueeLabel.setText(articleItem.articleTitle);
                marqueeLabel.setSelected(true);
            }

            // Hidden web-content items keep their space in the layout but are not drawn, because
            // INVISIBLE still takes part in layout. This branch needs itemParent in the layout,
            // since the else path uses it without a check.
            if (articleWebContentView != null) {
                if (itemParent != null && articleItem.hidden) {
                    itemParent.setVisibility(View.INVISIBLE);
                } else {
                    itemParent.setVisibility(View.VISIBLE);
                }
                // HTML is loaded only while the WebView has no URL, so rebinding the same detail
                // row doesn't reload the page or lose its scroll position. A WebView that has
                // already loaded something is never refilled by a later bind.
                if (articleWebContentView.getUrl() == null) {
                    String pl = articleItem.permalink;
                    if (pl != null) {
                        // The permalink serves as the base URL for resolving relative links and
                        // resources in the HTML, always over https.
                        pl = articleItem.permalink.replace("http://", "https://");
                    }
                    Tools.resumeWebView(articleWebContentView);
                    articleWebContentView.resumeTimers();
                    String html = Tools.updateHtml(articleItem.articleHTML,context);
                    // The article HTML goes through Tools.updateHtml and is loaded with the
                    // permalink as base. The empty history URL keeps no usable back entry for the
                    // data load.
                    articleWebContentView.loadDataWithBaseURL(pl, html, "text/html", "utf-8", "");
                }
            }

            // Logged-in users see their own avatar, with the previous image cleared before
            // loading, a 300 ms fade-in, and the default avatar if loading fails. Logged-out users
            // always see the default avatar.
            if (userAvatar != null) {
                if (Tools.isLoggedIn(context)) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(android.R.color.transparent)
                            .resetViewBeforeLoading()
                            .cacheOnDisc()
                            .cacheInMemory()
                            .showImageOnFail(R.drawable.default_avatar)
                            .displayer(new FadeInBitmapDisplayer(300))
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .build();
                    if (Tools.getLoginAvatar(context) != null) {
                        ImageLoader.getInstance().displayImage(Tools.getLoginAvatar(context), userAvatar, options);
                    }
                }  else {
                    userAvatar.setImageResource(R.drawable.default_avatar);
                }
            }

            if (loginStateTextView != null) {
                if (Tools.isLoggedIn(context)) {
                    String nickname = Tools.getLoginNickname(context);
                    // The nickname is HTML-encoded before it goes into the markup, so characters
                    // like < or & in a name show as text instead of changing the bold formatting.
                    loginStateTextView.setText(Html.fromHtml("Du bist angemeldet als: <b>"+(nickname != null ? TextUtils.htmlEncode(nickname) : null)+"</b>"));
                    loginStateTextView.setGravity(Gravity.RIGHT);
                } else {
                    loginStateTextView.setText(Html.fromHtml("Du musst <b>angemeldet sein</b> um einen Kommentar oder eine Antwort schreiben zu können."));
                    loginStateTextView.setGravity(Gravity.CENTER);
                }
            }

            // Chooses the German count label: 0 gives "Keine Kommentare", 1 gives "1 Kommentar",
            // and any other count, such as 5, gives "5 Kommentare".
            if (commentsCountTextView != null) {
                if (articleItem.commentsCount == 0) {
                    commentsCountTextView.setText("Keine Kommentare");
                } else if (articleItem.commentsCount == 1) {
                    commentsCountTextView.setText(articleItem.commentsCount+" Kommentar");;
                } else {
                    commentsCountTextView.setText(articleItem.commentsCount+" Kommentare");
                }
            }

            // The gallery is bound only when the pager, the indicator and the caption view all
            // exist. Without images both pager and indicator are hidden.
            if (imageViewPager != null && imageViewPagerIndicator != null && imageDescription != null) {
                if (articleItem.articleImages != null && articleItem.articleImages.size() > 0) {
                    // A new adapter only for other images, so rebinding the same article keeps
                    // the page shown; the images are kept as the pager's tag.
                    if (imageViewPager.getTag() != articleItem.articleImages) {
                        imageViewPager.setTag(articleItem.articleImages);
                        imageViewPager.setAdapter(new ArticleImagesAdapter(articleItem.articleImages));
                    }
                    imageViewPager.setVisibility(View.VISIBLE);
                    imageViewPagerIndicator.setVisibility(View.VISIBLE);
                    imageDescription.setText(articleItem.articleImages.get(0).caption);
                    // Keeps at most three pages alive on each side of the current one. Example: 5
                    // images give a limit of 3, and 2 images give 2.
                    imageViewPager.setOffscreenPageLimit(articleItem.articleImages.size()>3?3:articleItem.articleImages.size());
                    // A single image needs no page dots, so the indicator is hidden and gets no
                    // listener.
                    if (articleItem.articleImages.size() == 1) {
                        imageViewPagerIndicator.setVisibility(View.GONE);
                    } else {
                        // The indicator is bound to the pager and the listener is set on the
                        // indicator, so page changes reach it through the indicator. Each selected
                        // page shows that image's caption.
                        imageViewPagerIndicator.setViewPager(imageViewPager);
                        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                final String caption = articleItem.articleImages.get(position).caption;
                                imageDescription.setText(caption);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        };
                        imageViewPagerIndicator.setOnPageChangeListener(pageChangeListener);
                        // Calling the listener once by hand sets the first image's caption right
                        // away, before any swipe happens.
                        pageChangeListener.onPageSelected(0);
                    }
                } else {
                    imageViewPager.setVisibility(View.GONE);
                    imageViewPagerIndicator.setVisibility(View.GONE);
                }
            }
        } else if (item instanceof ListHeaderItem) {
            // top_title headers keep whatever visibility, text and color their layout already has;
            // only the typeface is set. All other header types show the plain title and hide the
            // category label before the checks below.
            ListHeaderItem headerItem = (ListHeaderItem)item;
            if (!item.type.equals("top_title")) {
                headerTitle.setVisibility(View.VISIBLE);
                headerTitleCategory.setVisibility(View.GONE);
            }
            if (headerItem.headerTitle != null) {
                if (!item.type.equals("top_title")) {
                    headerTitle.setText(headerItem.headerTitle);
                }
                if (!item.type.equals("top_title")) {
                    headerTitle.setTextColor(Color.rgb(153, 153, 153));
                }
                headerTitle.setTypeface(Tools.getTypeFace("Fjalla One",context));
            }
            // Category headers swap to the category label, with text from the same headerTitle.
            // With a separate background view, the color goes on that view and the label stays
            // transparent; otherwise the label itself takes the category color.
            if (headerItem.isCategory) {
                headerTitleCategory.setTypeface(Tools.getTypeFace("Fjalla One", context));
                if (!item.type.equals("top_title")) {
                    headerTitle.setVisibility(View.GONE);
                    headerTitleCategory.setVisibility(View.VISIBLE);
                }
                headerTitleCategory.setText(headerItem.headerTitle);
                if (headerTitleCategoryBg != null) {
                    headerTitleCategoryBg.setBackgroundColor(headerItem.categoryColor);
                    headerTitleCategory.setBackgroundColor(Color.TRANSPARENT);
                    headerTitleCategory.setTextColor(headerItem.categoryTextColor);
                } else {
                    headerTitleCategory.setBackgroundColor(headerItem.categoryColor);
                    headerTitleCategory.setTextColor(headerItem.categoryTextColor);
                }
            } else if (headerItem.categoryID == 38) {
                itemParent.setBackgroundColor(Color.rgb(255, 248, 228));
            }
        } else if (item instanceof HeaderText) {
            // Text headers write the same title into whichever of the two text views the layout
            // has.
            HeaderText headerItem = (HeaderText)item;
            if (articleTitle != null) {
                articleTitle.setText(headerItem.headerTitle);
            }

            if (infoText != null) {
                infoText.setText(headerItem.headerTitle);
            }
        } else if (item instanceof WeatherItemRow) {
            // The adapter, layout manager and animator are rebuilt only when the row holds a
            // different weather list object, so rebinding the same data keeps the horizontal
            // scroll position.
            final WeatherItemRow weatherItem = (WeatherItemRow)item;
            // A new weather adapter only for other weather data, kept as the list's tag.
            if (recyclerWeather != null && recyclerWeather.getTag() != weatherItem.weatherItems) {
                recyclerWeather.setTag(weatherItem.weatherItems);
                recyclerWeather.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                recyclerWeather.setItemAnimator(new DefaultItemAnimator());
                AdapterWeatherItem adapterWeatherItem = new AdapterWeatherItem(context,weatherItem.weatherItems,  R.layout.weather_slider_item);
                recyclerWeather.setAdapter(adapterWeatherItem);
                // Tapping a weather entry opens the weather screen through MainActivity's
                // navigation manager. Nothing happens in other hosts, or when that manager is
                // null.
                adapterWeatherItem.setOnItemClickListener(new AdapterWeatherItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(WeatherItem item) {
                        try {
                            if (context instanceof  MainActivity) {
                                MainActivity main = (MainActivity)context;
                                if (main.navigationViewManager != null) {
                                    main.navigationViewManager.showWeather();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (item instanceof RachaufRow) {
            RachaufRow rachItem = (RachaufRow)item;
            // The row is filled when at least three articles are present, which keeps the
            // get(0..2) calls in range; each entry is assumed to be an ArticleItem.
            if (rachItem.articles != null && rachItem.articles.size() >= 3) {
                if (rachImage1 != null) {
                    rachImage1.setImageResource(R.drawable.placeholder_thumb);
                    if (((ArticleItem) rachItem.articles.get(0)).imageSwipeThumb != null) {
                        ImageLoaderUtils.displayImage(((ArticleItem) rachItem.articles.get(0)).imageSwipeThumb, rachImage1);
                    }
                    // The row title and the comment badge come from the first article only; the
                    // second and third articles contribute just their thumbnails.
                    articleTitle.setText(((ArticleItem) rachItem.articles.get(0)).articleTitle);
                }
                if (rachImage2 != null) {
                    rachImage2.setImageResource(R.drawable.placeholder_thumb);
                    if (((ArticleItem) rachItem.articles.get(1)).imageSwipeThumb != null) {
                        ImageLoaderUtils.displayImage(((ArticleItem) rachItem.articles.get(1)).imageSwipeThumb, rachImage2);
                    }
                }

                if (rachImage3 != null) {
                    rachImage3.setImageResource(R.drawable.placeholder_thumb);
                    if (((ArticleItem) rachItem.articles.get(2)).imageSwipeThumb != null) {
                        ImageLoaderUtils.displayImage(((ArticleItem) rachItem.articles.get(2)).imageSwipeThumb, rachImage3);
                    }
                }

                // The first article's comment count is bound by Tools.handleCommentsCount into the
                // shared badge views.
                Tools.handleCommentsCount(context,commentTextView,commentIconView,(ArticleItem) rachItem.articles.get(0));
            }
        } else if (item instanceof AdItem) {

        }
    }
}
