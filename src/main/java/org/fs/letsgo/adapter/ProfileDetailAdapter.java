/*
 * Builds the rows of a profile detail list, one row per section key in the list given to the
 * constructor. getView matches each key against the KEY_ constants, ignoring case, and hands off
 * to a per-section builder. Keys that match none, KEY_DUMMY included, get a freshly inflated
 * placeholder header. The likes, friends and photos sections each hold a horizontal strip driven
 * by an inner adapter that reads the same list field the outer adapter holds. Posts, about,
 * interests and actions bind a count, text, the user's categories and click listeners. Data and
 * listeners come in through setters and must be set before the matching rows are drawn.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.core.ExpandableHeightGridView;
import org.fs.letsgo.model.Friend;
import org.fs.letsgo.model.Like;
import org.fs.letsgo.model.Photo;
import org.fs.letsgo.model.User;
import org.fs.letsgo.view.CircleNetworkImageView;

public class ProfileDetailAdapter extends BaseArrayAdapter<String> {
    /**
     * Section keys in display order, one row per entry; it is the list passed to the constructor
     * and also handed to the base adapter, so positions and keys line up.
     */
    private List<String> keys;

    /**
     * Any key that getView does not match, this one included, renders the placeholder from
     * getDummyView.
     */
    public static final String KEY_DUMMY = "dummy";
    public static final String KEY_ACTIONS = "actions";
    public static final String KEY_POSTS = "posts";
    public static final String KEY_ABOUT = "about";
    public static final String KEY_INTERESTS = "interests";
    public static final String KEY_PHOTOS = "photos";
    public static final String KEY_LIKES = "likes";
    public static final String KEY_FRIENDS = "friends";

    /**
     * Backing lists for the three horizontal sections. Each must be non-null before its row is
     * drawn, because the row builders call size() on it. The inner adapters also index these
     * fields directly by position.
     */
    private List<Like> likes;
    private List<Friend> friends;
    private List<Photo> photos;
    private InterestAdapter interestAdapter;
    private User user;

    /**
     * Text for the about row; posts holds a count as text and must parse as a whole number when
     * the posts row is drawn.
     */
    private String about;
    private String posts;

    private View.OnClickListener reportUserClickListener;
    private View.OnClickListener blockUserClickListener;
    private View.OnClickListener postClickListener;
    /**
     * Attached to the photo strip's items each time that row is bound with at least one photo; the
     * likes and friends strips get no item listener.
     */
    private AdapterView.OnItemClickListener photosClickListener;

    public ProfileDetailAdapter(Context context, List<String> objects) {
        super(context, objects);
        keys = objects;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The three list setters and setPosts return this so calls can be chained; the other setters
     * return nothing.
     */
    public ProfileDetailAdapter setLikes(List<Like> likes) {
        this.likes = likes;
        return this;
    }

    public ProfileDetailAdapter setFriends(List<Friend> friends) {
        this.friends = friends;
        return this;
    }

    public ProfileDetailAdapter setPhotos(List<Photo> photos) {
        this.photos = photos;
        return this;
    }

    public ProfileDetailAdapter setPosts(String posts) {
        this.posts = posts;
        return this;
    }

    public void setReportUserClickListener(View.OnClickListener reportUserClickListener) {
        this.reportUserClickListener = reportUserClickListener;
    }

    public void setPhotosClickListener(AdapterView.OnItemClickListener photosClickListener) {
        this.photosClickListener = photosClickListener;
    }

    public void setPostClickListener(View.OnClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    public void setBlockUserClickListener(View.OnClickListener blockUserClickListener) {
        this.blockUserClickListener = blockUserClickListener;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Tests the keys in a fixed order and picks the first builder whose constant matches, ignoring
     * case, so "Photos" and "photos" both give the photo row. The recycled view may come from any
     * section, so each builder checks the holder type in its tag before reusing it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String key = keys.get(position);

        return KEY_POSTS.equalsIgnoreCase(key) ? getPostsView(convertView, parent)

                : KEY_PHOTOS.equalsIgnoreCase(key) ? getPhotoView(convertView, parent)

                : KEY_LIKES.equalsIgnoreCase(key) ? getLikeView(convertView, parent)

                : KEY_FRIENDS.equalsIgnoreCase(key) ? getFriendView(convertView, parent)

                : KEY_ACTIONS.equalsIgnoreCase(key) ? getActionsView(convertView, parent)

                : KEY_ABOUT.equalsIgnoreCase(key) ? getAboutView(convertView, parent)

                : KEY_INTERESTS.equalsIgnoreCase(key) ? getInterestsView(convertView, parent)

                : getDummyView(convertView, parent);
    }

    /**
     * Reuses convertView only when its tag is a ViewLikeHolder. A row recycled from another
     * section, or one with no tag, is replaced by a fresh inflation of the shared horizontal
     * layout, which friends and photos also use with their own holder types.
     */
    View getLikeView(View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() instanceof ViewLikeHolder == false) {
            convertView = getInflater().inflate(R.layout.view_horizontal_profile_item, null);

            ViewLikeHolder holderView = new ViewLikeHolder();
            holderView.hListView = (HListView) convertView.findViewById(R.id.hListView);
            holderView.titleView = (TextView) convertView.findViewById(R.id.titleView);

            convertView.setTag(holderView);
        }

        // With no likes the row stays in the list but is set GONE. With likes it is made visible
        // again, because a reused row may have been hidden before. For 3 likes the title reads "3
        // mutual like(s)" with the "3" in light blue.
        int totalMutualLikes = likes.size();
        if (totalMutualLikes > 0) {
            convertView.setVisibility(View.VISIBLE);
            String likesMessage = " mutual like(s)";
            ViewLikeHolder holderView = (ViewLikeHolder) convertView.getTag();
            holderView.titleView.setText(makeSpan(String.valueOf(totalMutualLikes), likesMessage, getContext().getResources()
                    .getColor(R.color.light_blue)));

            // A new LikeAdapter is built on every bind, so the strip shows the likes list as it is
            // now.
            LikeAdapter likeAdapter = new LikeAdapter(getContext(), likes);
            holderView.hListView.setAdapter(likeAdapter);
        } else
            convertView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Same flow as getLikeView, keyed on ViewFriendHolder, using the friends list and the " mutual
     * friend(s)" suffix.
     */
    View getFriendView(View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() instanceof ViewFriendHolder == false) {
            convertView = getInflater().inflate(R.layout.view_horizontal_profile_item, null);

            ViewFriendHolder holderView = new ViewFriendHolder();
            holderView.hListView = (HListView) convertView.findViewById(R.id.hListView);
            holderView.titleView = (TextView) convertView.findViewById(R.id.titleView);

            convertView.setTag(holderView);
        }

        int totalMutualFriends = friends.size();
        if (totalMutualFriends > 0) {
            convertView.setVisibility(View.VISIBLE);
            String friendsMessage = " mutual friend(s)";
            ViewFriendHolder holderView = (ViewFriendHolder) convertView.getTag();
            holderView.titleView.setText(makeSpan(String.valueOf(totalMutualFriends), friendsMessage, getContext().getResources()
                    .getColor(R.color.light_blue)));

            FriendAdapter friendAdapter = new FriendAdapter(getContext(), friends);
            holderView.hListView.setAdapter(friendAdapter);
        } else
            convertView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Same flow as getLikeView with ViewPhotoHolder and the photos list, plus the photo click
     * listener on the strip's items.
     */
    View getPhotoView(View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() instanceof ViewPhotoHolder == false) {
            convertView = getInflater().inflate(R.layout.view_horizontal_profile_item, null);

            ViewPhotoHolder holderView = new ViewPhotoHolder();
            holderView.hListView = (HListView) convertView.findViewById(R.id.hListView);
            holderView.titleView = (TextView) convertView.findViewById(R.id.titleView);

            convertView.setTag(holderView);
        }

        int totalPhotos = photos.size();
        if (totalPhotos > 0) {
            convertView.setVisibility(View.VISIBLE);
            String photoMessage = " photo(s)";
            ViewPhotoHolder holderView = (ViewPhotoHolder) convertView.getTag();
            holderView.titleView.setText(makeSpan(String.valueOf(totalPhotos), photoMessage, getContext().getResources()
                    .getColor(R.color.light_blue)));

            PhotoAdapter photoAdapter = new PhotoAdapter(getContext(), photos);
            holderView.hListView.setAdapter(photoAdapter);
            holderView.hListView.setOnItemClickListener(photosClickListener);
        } else
            convertView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Unlike the list sections this row is never hidden. convertView is reused only when it
     * carries a ViewPostsHolder.
     */
    View getPostsView(View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() instanceof ViewPostsHolder == false) {
            convertView = getInflater().inflate(R.layout.view_horizontal_profile_posts_item, null);

            ViewPostsHolder holderView = new ViewPostsHolder();
            holderView.titleView = (TextView) convertView.findViewById(R.id.titleView);

            convertView.setTag(holderView);
        }

        ViewPostsHolder holderView = (ViewPostsHolder) convertView.getTag();

        // Builds HTML with the count in bold blue and the word in black. The "s" is added only
        // when the count exceeds 1, so "5" gives "5 posts" while "1" and "0" give "post".
        // Integer.valueOf throws NumberFormatException when posts is null or not a whole number.
        String postsText = String.format(
                "<font color=\"%s\"><b>%s</b></font> <font color=\"%s\">post%s</font>",
                "#38b9cc", posts, "#000000", Integer.valueOf(posts) > 1 ? "s" : "");

        holderView.titleView.setText(Html.fromHtml(postsText));
        // The whole row, not only the text, takes the posts click listener, and it is set again on
        // every bind.
        convertView.setOnClickListener(postClickListener);
        return convertView;
    }

    /**
     * Reuses convertView only with a ViewAboutHolder and shows the about string as given.
     */
    View getAboutView(View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() instanceof ViewAboutHolder == false) {
            convertView = getInflater().inflate(R.layout.view_horizontal_profile_about_item, null);

            ViewAboutHolder holderView = new ViewAboutHolder();
            holderView.titleView = (TextView) convertView.findViewById(R.id.titleView);

            convertView.setTag(holderView);
        }

        ViewAboutHolder holderView = (ViewAboutHolder) convertView.getTag();
        holderView.titleView.setText(about);

        return convertView;
    }

    View getInterestsView(View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() instanceof ViewInterestsHolder == false) {
            convertView = getInflater().inflate(R.layout.view_horizontal_profile_interests_item, null);

            ViewInterestsHolder holderView = new ViewInterestsHolder();
            holderView.interestListView = (ExpandableHeightGridView) convertView.findViewById(R.id.interestListView);
            // Applied once, when the row is first inflated, not on each bind.
            holderView.interestListView.setExpanded(true);

            convertView.setTag(holderView);
        }

        ViewInterestsHolder holderView = (ViewInterestsHolder) convertView.getTag();
        // A fresh InterestAdapter in view mode is built on every bind from the user's selected
        // categories and replaces the one in the field. setUser must have been called first, or
        // user is null here.
        interestAdapter = new InterestAdapter(getContext(), user.getCategoriesSelected(), InterestAdapter.ViewMode.View);
        holderView.interestListView.setAdapter(interestAdapter);

        return convertView;
    }

    /**
     * Reuses convertView only with a ViewActionsHolder. Both listeners are attached again on every
     * bind, so a reused row always carries the current report and block handlers.
     */
    View getActionsView(View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() instanceof ViewActionsHolder == false) {
            convertView = getInflater().inflate(R.layout.view_horizontal_profile_actions_item, null);

            ViewActionsHolder holderView = new ViewActionsHolder();
            holderView.blockUserView = (TextView) convertView.findViewById(R.id.blockUserView);
            holderView.reportUserView = (TextView) convertView.findViewById(R.id.reportUserView);

            convertView.setTag(holderView);
        }

        ViewActionsHolder holderView = (ViewActionsHolder) convertView.getTag();
        holderView.reportUserView.setOnClickListener(reportUserClickListener);
        holderView.blockUserView.setOnClickListener(blockUserClickListener);
        return convertView;
    }

    /**
     * Ignores convertView and inflates a new placeholder against the parent each time;
     * attachToRoot is false, so the list adds the view itself.
     */
    View getDummyView(View convertView, ViewGroup parent) {
        return getInflater().inflate(R.layout.view_fake_header, parent, false);
    }

    LayoutInflater getInflater() {
        return LayoutInflater.from(getContext());
    }

    /**
     * Joins value and text and colours only the value's characters. For value "12" and text "
     * photo(s)" the span covers indices 0 to 2 of "12 photo(s)".
     */
    SpannableString makeSpan(String value, String text, int color) {
        SpannableString span = new SpannableString(value + text);
        span.setSpan(new ForegroundColorSpan(color), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return ProfileDetailAdapter.class.getSimpleName();
    }

    /**
     * View interests holder
     */
    private class ViewInterestsHolder {
        ExpandableHeightGridView interestListView;
    }

    /**
     * View actions holder
     */
    private class ViewActionsHolder {
        TextView blockUserView;
        TextView reportUserView;
    }

    /**
     * View about holder
     */
    private class ViewAboutHolder {
        TextView titleView;
    }

    /**
     * View posts holder
     */
    private class ViewPostsHolder {
        TextView titleView;
    }

    /**
     * View friend item holder
     */
    private class ViewFriendItemHolder {
        TextView titleView;
        CircleNetworkImageView circleView;
    }

    /**
     * View friend holder
     */
    private class ViewFriendHolder {
        /**
         * Tag type that marks a recycled row as a friends row. The like and photo holders have the
         * same fields but distinct types, so the builders can tell sections apart.
         */
        HListView hListView;
        TextView titleView;
    }

    /**
     * Fills one circular avatar and name per friend in the friends strip. It reuses any non-null
     * convertView and reads items by position from the outer friends field rather than from its
     * own list; getFriendView passes that same list to the constructor.
     */
    private class FriendAdapter extends BaseArrayAdapter<Friend> {

        public FriendAdapter(Context context, List<Friend> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = getInflater().inflate(R.layout.view_horizontal_profile_list_item, null);

                ViewFriendItemHolder holderView = new ViewFriendItemHolder();
                holderView.circleView = (CircleNetworkImageView) convertView.findViewById(R.id.circleView);
                holderView.titleView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holderView);
            }

            Friend item = friends.get(position);

            ViewFriendItemHolder holderView = (ViewFriendItemHolder) convertView.getTag();
            holderView.titleView.setText(item.getName());
            holderView.circleView.setImageUrl(item.getPictureMid(), LetsGoApplication.imageLoader);
            holderView.circleView.setDefaultImageResId(R.drawable.default_loader);

            return convertView;
        }

        @Override
        protected String getLogTag() {
            return PhotoAdapter.class.getSimpleName();
        }

        @Override
        protected boolean isLogEnabled() {
            return true;
        }
    }

    /**
     * View photo item holder
     */
    private class ViewPhotoItemHolder {
        TextView titleView;
        CircleNetworkImageView circleView;
    }

    /**
     * View photo holder
     */
    private class ViewPhotoHolder {
        HListView hListView;
        TextView titleView;
    }

    /**
     * Shows one thumbnail per photo with the caption hidden. Unlike the friend and like adapters,
     * it checks the holder type before reusing convertView. Items come by position from the outer
     * photos field.
     */
    private class PhotoAdapter extends BaseArrayAdapter<Photo> {

        public PhotoAdapter(Context context, List<Photo> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null || convertView.getTag() instanceof ViewPhotoItemHolder == false) {
                convertView = getInflater().inflate(R.layout.view_horizontal_profile_list_item, null);

                ViewPhotoItemHolder holderView = new ViewPhotoItemHolder();
                holderView.circleView = (CircleNetworkImageView) convertView.findViewById(R.id.circleView);
                holderView.titleView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holderView);
            }

            Photo item = photos.get(position);

            ViewPhotoItemHolder holderView = (ViewPhotoItemHolder) convertView.getTag();
            // Hidden on every bind, because photos use only the image from the shared item layout.
            holderView.titleView.setVisibility(View.GONE);
            holderView.circleView.setImageUrl(item.getPhotoSmall(), LetsGoApplication.imageLoader);
            holderView.circleView.setDefaultImageResId(R.drawable.default_loader);

            return convertView;
        }

        @Override
        protected String getLogTag() {
            return PhotoAdapter.class.getSimpleName();
        }

        @Override
        protected boolean isLogEnabled() {
            return true;
        }
    }

    /**
     * View like item holder
     */
    private class ViewLikeItemHolder {
        TextView titleView;
        CircleNetworkImageView circleView;
    }

    /**
     * View like holder
     */
    private class ViewLikeHolder {
        HListView hListView;
        TextView titleView;
    }

    /**
     * Shows an avatar and a name per like, read by position from the outer likes field, and reuses
     * any non-null convertView.
     */
    private class LikeAdapter extends BaseArrayAdapter<Like> {

        public LikeAdapter(Context context, List<Like> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = getInflater().inflate(R.layout.view_horizontal_profile_list_item, null);

                ViewLikeItemHolder holderView = new ViewLikeItemHolder();
                holderView.circleView = (CircleNetworkImageView) convertView.findViewById(R.id.circleView);
                holderView.titleView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holderView);
            }

            Like item = likes.get(position);

            ViewLikeItemHolder holderView = (ViewLikeItemHolder) convertView.getTag();
            holderView.circleView.setImageUrl(item.getPhotoMid(), LetsGoApplication.imageLoader);
            holderView.circleView.setDefaultImageResId(R.drawable.default_loader);
            holderView.titleView.setText(item.getName());

            return convertView;
        }

        @Override
        protected String getLogTag() {
            return LikeAdapter.class.getSimpleName();
        }

        @Override
        protected boolean isLogEnabled() {
            return true;
        }
    }

}
