/*
 * Shows nearby users in a paged list, fetched through the GetNearbyUsersUtility singleton with a
 * JSON request built by getRequestData from the current distance, location and page. onStart loads
 * the first page when no user list was restored. Later pages come from the endless scroll
 * listener, which appends to the shared users list. The distance comes from shared preferences and
 * a seek bar in a slide-in panel; closing that panel, or pressing the action bar refresh button
 * once a feed has loaded, reloads from page 1. The location, users, page and first visible row are
 * kept across recreation through the saved instance state bundle.
 */
package org.fs.letsgo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.DistanceActivity;
import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.ProfileDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.adapter.NearbyUserAdapter;
import org.fs.letsgo.core.BaseAnimationListener;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.listener.EndlessScrollListener;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.GetNearbyUsersUtility;
import org.fs.letsgo.view.CircleNetworkImageView;
import org.json.JSONObject;

public class PeopleFragment extends BaseFragment {

    private static final String KEY_LOCATION = "bundle.key.location";
    private static final String KEY_USER_LIST = "bundle.list.users";
    private static final String KEY_PAGE_INDEX = "bundle.page.index";
    private static final String KEY_LIST_INDEX = "bundle.list.index";
    private ListView listView = null;
    private ImageView closeSeekBarView;
    private View distanceChangeView;
    private View distanceSelectorView;
    private SeekBar seekBarView;
    private TextView distanceTextView;
    private TextView distanceView = null;
    /**
     * Miles sent as the distance field of every request; replaced from the stored preference
     * (default 100) in onCreateView and onStart, and by the seek bar.
     */
    private int distance = 100;
    /**
     * Next page to request: each reload resets it to 1 before fetching and increments it only
     * after a successful load, so after the first page it is 2.
     */
    private int page = 1;
    /**
     * Stays null until a load succeeds or a saved list is restored; onStart uses null as the
     * signal to fetch the first page. Each reload builds the adapter from the same list it stores
     * here, and the scroll listener appends to this list before notifying the adapter.
     */
    private List<User> users;

    NearbyUserAdapter adapter;
    private Location location;
    private int listViewIndex;

    ImageView animationImageView;

    CircleNetworkImageView userImageView;

    View containerView;
    View viewAnimation;
    View rootView;
    /**
     * Set only by the initial load in onStart; the action bar refresh does nothing until it is
     * true.
     */
    boolean isFeedSeen = false;
    View layoutRoot;
    View nothingView;
    View emptyFeedView;
    View loadingView;
    TextView changeDistanceEmptyTextView;

    @Override
    protected String getLogTag() {
        return PeopleFragment.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    /**
     * Loads and appends further pages when the list nears its end; it stays idle until
     * setLoading(false) is called after the first page has loaded.
     */
    EndlessScrollListener scrollListener = new EndlessScrollListener() {
        // Starts true so no page is requested before the initial load has set the adapter.
        boolean isLoading = true;

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // The page argument is not used; the request takes the fragment's own page field
            // through getRequestData.
            if (!isLoading) {
                isLoading = true;
                if (loadingView != null) {
                    listView.addFooterView(loadingView);
                }
                GetNearbyUsersUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<User>>() {
                    @Override
                    public void onJobDone(int result, final List<User> object) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }

                        // Appending and the page increment run in a posted runnable so they happen
                        // on the UI thread. On a null result page is left unchanged, so the next
                        // scroll asks for the same page again.
                        if (object != null && isFragmentReady()) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    users.addAll(object);
                                    adapter.notifyDataSetChanged();
                                    ++PeopleFragment.this.page;
                                }
                            });
                        }

                        if (loadingView != null && isFragmentReady()) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.removeFooterView(loadingView);
                                }
                            });
                        }
                        // Cleared whether or not data arrived, so a failed load does not block
                        // later scrolls.
                        isLoading = false;
                    }

                }, getRequestData());
            }
        }

        @Override
        public void setLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Intent intent = new Intent(getActivity(),
                    ProfileDetailActivity.class);
            Bundle data = new Bundle();
            // The position indexes users directly; the chosen User is passed to the detail screen
            // under "bundle.key.user".
            data.putParcelable("bundle.key.user", users.get(position));
            intent.putExtras(data);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.translate_x_in,
                    R.anim.scale_x_y_out);
        }

    };

    @Override
    protected void initialize() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without a saved state users stays null, which makes onStart fetch the first page.
        if (savedInstanceState != null) {
            location = savedInstanceState.getParcelable(KEY_LOCATION);
            users = savedInstanceState.getParcelableArrayList(KEY_USER_LIST);
            // Gives 0 when the key is missing, since onSaveInstanceState writes the page only when
            // it is nonzero.
            page = savedInstanceState.getInt(KEY_PAGE_INDEX);
            listViewIndex = savedInstanceState.getInt(KEY_LIST_INDEX);
        }
    }

    /**
     * Must be set before a fetch for its request to carry "lat" and "long"; when it is null those
     * fields are left out.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (location != null) {
            outState.putParcelable(KEY_LOCATION, location);
        }
        if (users != null) {
            // Copied into a new ArrayList because the bundle accepts only an ArrayList, whatever
            // list type users holds.
            outState.putParcelableArrayList(KEY_USER_LIST,
                    new ArrayList<User>(users));
        }
        if (page != 0) {
            outState.putInt(KEY_PAGE_INDEX, page);
        }
        this.listViewIndex = this.listView.getFirstVisiblePosition();
        outState.putInt(KEY_LIST_INDEX, listViewIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_nearby_people, null);
        layoutRoot = rootView.findViewById(R.id.layoutRoot);
        nothingView = rootView.findViewById(R.id.nothingView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        layoutRoot = rootView.findViewById(R.id.fragmentRootView);
        distanceView = (TextView) rootView.findViewById(R.id.distanceView);
        distanceSelectorView = rootView.findViewById(R.id.distanceSelectorView);
        distanceChangeView = rootView.findViewById(R.id.distanceChangeView);
        closeSeekBarView = (ImageView) rootView
                .findViewById(R.id.closeSeekBarView);
        seekBarView = (SeekBar) rootView.findViewById(R.id.distanceSeekView);
        distanceTextView = (TextView) rootView
                .findViewById(R.id.distanceSelectedTextView);
        changeDistanceEmptyTextView = (TextView) rootView.findViewById(R.id.changeDistanceEmptyTextView);

        changeDistanceEmptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        DistanceActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_y_in,
                        R.anim.scale_x_y_out);
            }
        });

        loadingView = inflater.inflate(R.layout.view_loading_indicator, null);

        // Added before any adapter is set, as older ListView releases accept footers only then;
        // the reload paths repeat the same add, set adapter, remove order.
        listView.addFooterView(loadingView);
        this.rootView = rootView;

        // The stored value is trimmed and falls back to 100 when absent or empty; for example " 25
        // " gives progress 25 and "25 miles". Integer.parseInt throws on a non-numeric value.
        String dist = getSharedKey("prefs.key.distance");
        dist = (dist != null ? dist.trim() : dist);
        if (StringUtility.isNullOrEmpty(dist)) {
            dist = "" + 100;
        }
        int distanceInt = Integer.parseInt(dist);
        seekBarView.setMax(100);
        seekBarView.setProgress(distanceInt);
        distanceTextView.setText(distanceInt + " miles");
        distance = distanceInt;

        emptyFeedView = rootView.findViewById(R.id.emptyFeedView);
        containerView = rootView.findViewById(R.id.viewContainer);
        viewAnimation = rootView.findViewById(R.id.viewAnimation);
        animationImageView = (ImageView) rootView
                .findViewById(R.id.animateImageView);
        userImageView = (CircleNetworkImageView) rootView.findViewById(R.id.userImageView);
        userImageView.setImageUrl(LetsGoApplication.getCurrentUser().getPictureMid(),
                LetsGoApplication.imageLoader);
        userImageView.setDefaultImageResId(R.drawable.default_loader);

        // Only changes made by the user are stored, so the setProgress calls in onCreateView and
        // onStart do not rewrite the preference. A new distance is not fetched until the panel is
        // closed.
        seekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (fromUser) {
                    distance = progress;
                    distanceTextView.setText(distance + " miles");
                    // Saved on each change so the next onStart reads the same value back.
                    putSharedeKey("prefs.key.distance", "" + distance);
                }
            }
        });

        distanceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slides the distance button out and the selector panel in together: the panel's
                // animation starts when the button's starts, and the button becomes GONE only when
                // its own animation ends.
                Animation animOutX = AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.translate_x_distance_out);
                animOutX.setAnimationListener(new BaseAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Animation animINX = AnimationUtils.loadAnimation(
                                getActivity(),
                                R.anim.translate_x_distance_in);
                        animINX.setAnimationListener(new BaseAnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                distanceSelectorView.setVisibility(View.VISIBLE);
                            }
                        });
                        distanceSelectorView.setAnimation(animINX);
                        distanceSelectorView.startAnimation(animINX);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        distanceChangeView.setVisibility(View.GONE);
                    }
                });
                distanceChangeView.setAnimation(animOutX);
                distanceChangeView.startAnimation(animOutX);
            }

        });

        closeSeekBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reverses the panel animation, then reloads the list for the distance chosen on
                // the seek bar.
                Animation animOutX = AnimationUtils.loadAnimation(
                        getActivity(),
                        R.anim.translate_x_distance_out_s);
                animOutX.setAnimationListener(new BaseAnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Animation animINX = AnimationUtils.loadAnimation(
                                getActivity(),
                                R.anim.translate_x_distance_in_s);
                        animINX.setAnimationListener(new BaseAnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                distanceChangeView.setVisibility(View.VISIBLE);
                            }
                        });
                        distanceChangeView.setAnimation(animINX);
                        distanceChangeView.startAnimation(animINX);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        distanceSelectorView.setVisibility(View.GONE);
                    }

                });
                distanceSelectorView.setAnimation(animOutX);
                distanceSelectorView.startAnimation(animOutX);

                // Reload the list with the newly selected distance
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before fetching so getRequestData asks for the first page; after a
                        // successful load the increment leaves it at 2.
                        PeopleFragment.this.page = 1;

                        GetNearbyUsersUtility.sharedInstance().fetchDataSet(
                                new OnJobDoneListener<List<User>>() {
                                    @Override
                                    public void onJobDone(int result,
                                            final List<User> object) {
                                        // A non-empty result replaces users and the adapter. A
                                        // null or empty result, or a detached fragment, shows the
                                        // empty view, which also removes the adapter.
                                        if (object != null && object.size() > 0
                                                && isFragmentReady()) {
                                            users = object;
                                            adapter = new NearbyUserAdapter(
                                                    getActivity(), object);

                                            if (listView != null) {
                                                listView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listView.addFooterView(loadingView);
                                                        listView.setAdapter(adapter);
                                                        listView.setOnItemClickListener(itemClickListener);
                                                        listView.removeFooterView(loadingView);
                                                        PeopleFragment.this.page++;
                                                        if (emptyFeedView
                                                                .getVisibility() == View.VISIBLE) {
                                                            hideEmptyView();
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            listView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showEmptyView();
                                                }
                                            });
                                        }
                                    }
                                }, getRequestData());
                    }
                }, 0);

            }
        });

        // AnimationSet(true) makes both animations share one interpolator; the pulsing circle
        // keeps running until hideUserCircleView slides it away after the first successful load.
        Animation circleScale = AnimationUtils.loadAnimation(getActivity(),
                R.anim.circle_anim_alpha);
        Animation animationCircle = AnimationUtils.loadAnimation(getActivity(),
                R.anim.circle_image_anim_infinate);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animationCircle);
        set.addAnimation(circleScale);
        animationImageView.setAnimation(set);
        animationImageView.startAnimation(set);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtil.trackView("NearByUsers");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reading the preference again on each start picks up a distance stored while the fragment
        // was stopped.
        String dist = getSharedKey("prefs.key.distance");
        dist = (dist != null ? dist.trim() : dist);
        if (StringUtility.isNullOrEmpty(dist)) {
            dist = "" + 100;
        }
        int distanceInt = Integer.parseInt(dist);
        seekBarView.setMax(100);
        seekBarView.setProgress(distanceInt);
        distanceTextView.setText(distanceInt + " miles");
        distance = distanceInt;
        // The host activity must be a MainActivity; its right-hand action bar button becomes the
        // refresh control.
        final MainActivity activity = ((MainActivity) getActivity());
        if (activity != null) {
            activity.switchActionBarColor(getResources().getColor(R.color.actionbar));
            activity.setRightText("Users Nearby", true, R.drawable.refresh);
            activity.setListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (isFeedSeen) {
                        // A blocking loader dialog is shown for the refresh and dismissed on the
                        // UI thread once a result arrives, whatever the result.
                        final LoaderFragment loader = new LoaderFragment();
                        loader.show(getChildFragmentManager(),
                                "system_loader_dialog");
                        PeopleFragment.this.page = 1;

                        GetNearbyUsersUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<User>>() {
                            @Override
                            public void onJobDone(int result, final List<User> object) {

                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loader != null && loader.isAdded()) {
                                            // Dismissing with state loss allowed avoids an
                                            // exception when the activity state has already been
                                            // saved by the time the result arrives.
                                            loader.dismissAllowingStateLoss();
                                        }
                                    }
                                });

                                // Same replace-or-empty handling as the distance reload, but it
                                // also attaches the scroll listener so paging continues on the new
                                // list.
                                if (object != null && object.size() > 0 && isFragmentReady()) {
                                    users = object;
                                    PeopleFragment.this.adapter = new NearbyUserAdapter(
                                            getActivity(), object);

                                    if (listView != null) {
                                        listView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView.addFooterView(loadingView);
                                                listView.setAdapter(adapter);
                                                listView.setOnItemClickListener(itemClickListener);
                                                listView.setOnScrollListener(scrollListener);
                                                listView.removeFooterView(loadingView);
                                                PeopleFragment.this.page++;
                                                if (emptyFeedView.getVisibility() == View.VISIBLE) {
                                                    hideEmptyView();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    listView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showEmptyView();
                                        }
                                    });
                                }
                            }
                        }, getRequestData());
                    }
                }
            });
        }

        // Runs only when no list was loaded or restored, so returning to the fragment does not
        // refetch the first page.
        if (users == null) {
            GetNearbyUsersUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<User>>() {
                @Override
                public void onJobDone(int result, final List<User> object) {

                    if (object != null && object.size() > 0 && isFragmentReady()) {
                        isFeedSeen = true;
                        users = object;
                        adapter = new NearbyUserAdapter(getActivity(), object);

                        if (listView != null) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setAdapter(adapter);
                                    listView.setOnItemClickListener(itemClickListener);
                                    listView.setOnScrollListener(scrollListener);
                                    isFeedSeen = true;
                                    // Paging is enabled only here, after the first page is in
                                    // place, so the scroll listener cannot request page 2 before
                                    // page 1 exists.
                                    scrollListener.setLoading(false);
                                    PeopleFragment.this.page++;
                                    hideUserCircleView();
                                    listView.removeFooterView(loadingView);
                                }
                            });
                        }
                    } else {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty first page leaves the loading circle and shows
                                // the nothing view instead of the list.
                                showNothingView();
                            }
                        });
                    }
                }
            }, getRequestData());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (layoutRoot != null) {
        }
    }

    /**
     * Slides out the loading circle view and the nothing view; the list container is made visible
     * and slid in only once the circle view's slide-out has ended.
     */
    void hideUserCircleView() {
        // Clears any animation still set on the circle view so the slide-out replaces it.
        viewAnimation.clearAnimation();
        Animation animOut = AnimationUtils.loadAnimation(
                getActivity(), R.anim.trans_y_out);
        animOut.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                viewAnimation.setVisibility(View.GONE);
                containerView.setVisibility(View.VISIBLE);
                Animation animIN = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.translate_y_in);
                containerView.setAnimation(animIN);
                containerView.startAnimation(animIN);
            }
        });
        viewAnimation.setAnimation(animOut);
        viewAnimation.startAnimation(animOut);
        // A separate Animation instance is loaded for the nothing view, since each view gets its
        // own listener and end action.
        animOut = AnimationUtils.loadAnimation(getActivity(),
                R.anim.trans_y_out);
        animOut.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                nothingView.setVisibility(View.GONE);
            }
        });
        nothingView.setAnimation(animOut);
        nothingView.startAnimation(animOut);
    }

    void showNothingView() {
        Animation animIN = AnimationUtils.loadAnimation(
                getActivity(), R.anim.translate_y_in);
        nothingView.setAnimation(animIN);
        nothingView.startAnimation(animIN);
        // Made visible as its slide-in starts, so it is on screen for the whole animation.
        nothingView.setVisibility(View.VISIBLE);
    }

    void showEmptyView() {
        // Removing the adapter clears the old rows so they do not show behind the empty message.
        listView.setAdapter(null);
        Animation animIN = AnimationUtils.loadAnimation(
                getActivity(), R.anim.translate_x_in);
        emptyFeedView.setAnimation(animIN);
        emptyFeedView.startAnimation(animIN);
        emptyFeedView.setVisibility(View.VISIBLE);
    }

    void hideEmptyView() {
        Animation animOUT = AnimationUtils.loadAnimation(
                getActivity(), R.anim.translate_x_out);
        animOUT.setAnimationListener(new BaseAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only at the end so the view stays visible while it slides out.
                emptyFeedView.setVisibility(View.GONE);
            }
        });
        emptyFeedView.setAnimation(animOUT);
        emptyFeedView.startAnimation(animOUT);
    }

    /**
     * Writes one string preference; commit saves it before returning. Nothing is written when no
     * preferences object is available.
     */
    void putSharedeKey(String key, String value) {
        SharedPreferences commPrefs = getSharedPreferece();
        if (commPrefs != null) {
            SharedPreferences.Editor editor = commPrefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Returns null when the key has never been stored, which callers treat as the 100 mile
     * default.
     */
    String getSharedKey(String key) {
        SharedPreferences sharedPreferences = getSharedPreferece();
        if (sharedPreferences != null && sharedPreferences.contains(key)) {
            return sharedPreferences.getString(key, null);
        }
        return null;
    }

    /**
     * Uses a private preferences file named after the application package; it needs an attached
     * activity, since getActivity() is called twice.
     */
    SharedPreferences getSharedPreferece() {
        return getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Builds the nearby-users request from the current distance, page and location, with distance
     * and size as strings and page as a number. For example distance 25, page 2 and no location
     * give t 23, distance "25", the device token, is_miles "1", size "10", page 2 and dvt 2, with
     * no lat or long.
     */
    JSONObject getRequestData() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 23);
            object.put("distance", String.valueOf(distance));
            object.put("device_token",
                    LetsGoApplication.getToken());
            object.put("is_miles", "1");
            object.put("size", "10");

            if (location != null) {
                object.put("lat",
                        String.valueOf(location.getLatitude()));
                object.put("long",
                        String.valueOf(location.getLongitude()));
            }

            // Read at call time, so a fetch made after a reset to 1 asks for the first page.
            object.put("page", page);
            object.put("dvt", 2);
        } catch (Exception e) {
        }
        return object;
    }
}
