/*
 * Shows a paged list of one user's posted events, fetched through MyEventsUtility and reordered so
 * active events come first, then closed, then deleted. onStart loads the first page when there is
 * no data, or rebuilds the adapter from state restored in onCreate. The scroll listener appends
 * later pages, and for the signed-in user's own list a refresh button in the action bar reloads
 * from page 1. The fields dataSet, page, adapter and loadingView are shared by all three paths,
 * and each one changes the list only inside Runnables posted to the list view. The user must be
 * set through setUser or restored state before a fetch starts, because getRequestData reads its
 * id.
 */
package org.fs.letsgo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.PostDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.adapter.NearbyEventAdapter;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.listener.EndlessScrollListener;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.MyEventsUtility;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostFragment extends BaseFragment {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_USER = "out.state.user";
    private static final String KEY_EVENT_LIST = "out.state.event";
    private static final String KEY_PAGE_INDEX = "out.state.request.page.index";
    private static final String KEY_LIST_STATE = "out.state.key.list.state";

    private ListView listView;
    private NearbyEventAdapter adapter;
    /**
     * The sorted events the adapter shows. Null means nothing has been loaded or restored, and
     * onStart uses that to decide whether to fetch.
     */
    private List<NearbyEvent> dataSet;
    /**
     * Decides whose posts are requested and whether the action bar refresh button is set up.
     */
    private User user;

    /**
     * Must be called before onStart reaches a fetch, since the request body is built from this
     * user's id.
     */
    public void setUser(User u) {
        this.user = u;
    }

    View rootView;
    /**
     * Footer shown while a page is loading: added in onCreateView, removed once the first result
     * is shown, and added again by each load-more request.
     */
    View loadingView;
    View emptyFeedView;

    /**
     * First visible row saved in onSaveInstanceState and passed to setSelection when the restored
     * list is shown again.
     */
    int listPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_posts, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The footer is added before any adapter is set, so the loading indicator shows while the
        // first page is fetched.
        loadingView = inflater.inflate(R.layout.view_loading_indicator, null);
        listView.addFooterView(loadingView);

        emptyFeedView = rootView.findViewById(R.id.emptyFeedView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only present after a recreation. The page number is always saved, but the event list
        // only when it was non-null, so dataSet can stay null here and onStart then fetches again.
        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable(KEY_USER);
            dataSet = savedInstanceState.getParcelableArrayList(KEY_EVENT_LIST);
            page = savedInstanceState.getInt(KEY_PAGE_INDEX);
            listPosition = savedInstanceState.getInt(KEY_LIST_STATE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtil.trackView("MyEvents");
    }

    /**
     * Next page number to request. It starts at 1 and goes up by one after each page that returns
     * events, and the refresh button resets it to 1.
     */
    int page = 1;
    boolean isFeedSeen = false;

    @Override
    public void onStart() {
        super.onStart();
        // All three paths below run only while isFragmentReady reports true.
        if (isFragmentReady()) {
            if (dataSet == null) {
                MyEventsUtility.sharedInstance().fetchDataSet(
                        new OnJobDoneListener<List<NearbyEvent>>() {
                            @Override
                            public void onJobDone(int state,
                                                  final List<NearbyEvent> object) {
                                // A null or empty first page shows the empty view instead of a
                                // list. page is not advanced, so a later attempt asks for page 1
                                // again.
                                if (object != null && object.size() > 0) {
                                    final List<NearbyEvent> list = sort(object);
                                    // Checked again when the result arrives, because the
                                    // fragment's state may have changed since the request was
                                    // sent.
                                    if (isFragmentReady()) {
                                        dataSet = list;

                                        adapter = new NearbyEventAdapter(
                                                getActivity(), list);

                                        // Posting to the list view runs these view changes on the
                                        // UI thread.
                                        listView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView.setAdapter(adapter);
                                                listView.setOnScrollListener(scrollListener);
                                                listView.setOnItemClickListener(itemClickListener);
                                                // After page 1 is shown, page becomes 2, which is
                                                // what the scroll listener requests next.
                                                page++;
                                                // The scroll listener starts with loading set to
                                                // true and ignores onLoadMore until this line, so no
                                                // second page is requested before the first one is
                                                // shown.
                                                scrollListener.setLoading(false);
                                                isFeedSeen = true;

                                                if (emptyFeedView
                                                        .getVisibility() == View.VISIBLE) {
                                                    hideEmptyView();
                                                }
                                                listView.removeFooterView(loadingView);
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
                        }, getRequestData(page));

            } else if (listView.getAdapter() == null) {
                // A list restored from saved state is shown on the new list view, where it was,
                // and scrolling goes on from the saved page.
                adapter = new NearbyEventAdapter(getActivity(), dataSet);
                listView.setAdapter(adapter);
                listView.setOnScrollListener(scrollListener);
                listView.setOnItemClickListener(itemClickListener);
                listView.removeFooterView(loadingView);
                listView.setSelection(listPosition);
                scrollListener.setLoading(false);
            }

            // The action bar title, colour and refresh button are set only when this fragment
            // shows the signed-in user's own posts; a restored user is a copy, so ids are compared.
            if (user != null && LetsGoApplication.getCurrentUser() != null
                    && user.getId().equals(LetsGoApplication.getCurrentUser().getId())) {
                // getActivity may return null once the fragment is detached, hence the check
                // below.
                MainActivity m = (MainActivity) getActivity();
                if (m != null) {
                    m.switchActionBarColor(getResources().getColor(
                            R.color.actionbar));

                    // Puts the user's name and a refresh icon on the right side of the action bar.
                    m.setRightText(user.getName(), true, R.drawable.refresh);

                    // refresh button reloads the list from the first page
                    m.setListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A LoaderFragment is added as a progress overlay for the refresh and
                            // dismissed when any result arrives, empty ones included.
                            // commitAllowingStateLoss lets the transaction go through even after
                            // state has been saved.
                            final LoaderFragment loader = new LoaderFragment();
                            FragmentTransaction trans = getChildFragmentManager()
                                    .beginTransaction();
                            trans.add(loader, "system_fragment_manager");
                            trans.commitAllowingStateLoss();
                            // Reset before getRequestData(page) is evaluated as the argument
                            // below, so the refresh always asks for page 1.
                            page = 1;

                            MyEventsUtility.sharedInstance().fetchDataSet(
                                    new OnJobDoneListener<List<NearbyEvent>>() {
                                        @Override
                                        public void onJobDone(int state,
                                                              final List<NearbyEvent> object) {
                                            listView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loader != null
                                                            && loader.isAdded()) {
                                                        loader.dismissAllowingStateLoss();
                                                    }
                                                }
                                            });

                                            if (object != null
                                                    && object.size() > 0) {
                                                // The refreshed first page replaces dataSet
                                                // completely rather than being appended to it.
                                                final List<NearbyEvent> list = sort(object);
                                                if (isFragmentReady()) {
                                                    dataSet = list;

                                                    adapter = new NearbyEventAdapter(
                                                            getActivity(),
                                                            list);

                                                    listView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            listView.addFooterView(loadingView);
                                                            listView.setAdapter(adapter);
                                                            listView.setOnScrollListener(scrollListener);
                                                            listView.setOnItemClickListener(itemClickListener);
                                                            scrollListener.clear();
                                                            scrollListener
                                                                    .setLoading(false);
                                                            // Same as the first load: page becomes 2 once the
                                                            // refreshed first page is shown.
                                                            page++;

                                                            if (emptyFeedView
                                                                    .getVisibility() == View.VISIBLE) {
                                                                hideEmptyView();
                                                            }
                                                            listView.removeFooterView(loadingView);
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
                                    }, getRequestData(page));
                        }
                    });

                }
            }
        }
    }

    // orders events: active first, then closed, then deleted
    List<NearbyEvent> sort(List<NearbyEvent> data) {
        // Each event is compared case-insensitively against three statuses. An event with any
        // other status, or a null one, is in none of the groups and is dropped. Example: [CLOSED
        // a, ACTIVE b, DELETED c, ACTIVE d] becomes [b, d, a, c], keeping order within each group.
        // The input list is not modified, and a new list is returned.
        List<NearbyEvent> active = new ArrayList<NearbyEvent>();
        List<NearbyEvent> close = new ArrayList<NearbyEvent>();
        List<NearbyEvent> delete = new ArrayList<NearbyEvent>();

        for (int i = 0; i < data.size(); i++) {
            NearbyEvent e = data.get(i);
            if ("ACTIVE".equalsIgnoreCase(e.getStatus())) {
                active.add(e);
            } else if ("CLOSED".equalsIgnoreCase(e.getStatus())) {
                close.add(e);
            } else if ("DELETED".equalsIgnoreCase(e.getStatus())) {
                delete.add(e);
            }
        }

        if (close != null && close.size() > 0) {
            active.addAll(close);
        }

        if (delete != null && delete.size() > 0) {
            active.addAll(delete);
        }

        // The active list doubles as the result, with the closed and then deleted groups appended
        // to it.
        return active;
    }

    void showEmptyView() {
        // Removing the adapter clears the rows before the empty view slides in over the list.
        listView.setAdapter(null);
        Animation a = AnimationUtils.loadAnimation(getActivity(),
                R.anim.translate_x_in);
        emptyFeedView.setAnimation(a);
        emptyFeedView.startAnimation(a);
        emptyFeedView.setVisibility(View.VISIBLE);
    }

    /**
     * The empty view stays visible during the slide-out and is set to GONE only in onAnimationEnd.
     */
    void hideEmptyView() {
        Animation a = AnimationUtils.loadAnimation(getActivity(),
                R.anim.translate_x_out);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emptyFeedView.setVisibility(View.GONE);
            }
        });
        emptyFeedView.setAnimation(a);
        emptyFeedView.startAnimation(a);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dataSet != null) {
            // Copied into an ArrayList because putParcelableArrayList accepts only that type.
            outState.putParcelableArrayList(KEY_EVENT_LIST, new ArrayList<NearbyEvent>(
                    dataSet));
        }

        if (user != null) {
            outState.putParcelable(KEY_USER, user);
        }

        outState.putInt(KEY_PAGE_INDEX, page);

        // Read from the live list view at save time, so the restored list reopens near the row
        // that was at the top.
        listPosition = listView.getFirstVisiblePosition();
        outState.putInt(KEY_LIST_STATE, listPosition);
    }

    /**
     * Loads later pages as the list is scrolled. The isLoading flag lets only one request run at a
     * time, and it starts as true so nothing is requested before the first page is in place. The
     * request uses the fragment's page field, not the nextPage argument.
     */
    EndlessScrollListener scrollListener = new EndlessScrollListener() {
        boolean isLoading = true;

        @Override
        public void onLoadMore(int nextPage, int totalItemsCount) {
            if (!isLoading) {
                // Set before the request is sent, so scroll events that arrive while it is pending
                // do not start a second request.
                isLoading = true;
                if (loadingView != null) {
                    listView.addFooterView(loadingView);
                }

                MyEventsUtility.sharedInstance().fetchDataSet(
                        new OnJobDoneListener<List<NearbyEvent>>() {

                            @Override
                            public void onJobDone(int state,
                                                  final List<NearbyEvent> object) {

                                try {
                                    // Holds the callback's thread for one second before the result
                                    // is applied. An interruption is ignored.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }

                                if (object != null && object.size() > 0) {
                                    if (isFragmentReady()) {
                                        listView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dataSet != null) {
                                                    // Index of the last row before the append. Example:
                                                    // with 10 events shown, selection is 9, and after
                                                    // the merge the list jumps to row 9. Because the
                                                    // whole list is sorted again, newly loaded active
                                                    // events move above older closed ones, so row 9 may
                                                    // hold a different event.
                                                    int selection = dataSet.size() - 1;
                                                    dataSet.addAll(object);
                                                    dataSet = sort(dataSet);
                                                    adapter = new NearbyEventAdapter(
                                                            getActivity(),
                                                            dataSet);
                                                    listView.setAdapter(adapter);
                                                    // With a single previous row the selection is 0, and
                                                    // the list is left where setAdapter puts it.
                                                    if (selection > 0) {
                                                        listView.setSelection(selection);
                                                    }
                                                    // Advanced only when events came back, so the next
                                                    // scroll asks for the following page.
                                                    page++;
                                                }
                                            }
                                        });
                                    }
                                }

                                if (loadingView != null && isFragmentReady()) {
                                    listView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.removeFooterView(loadingView);
                                            // Cleared on every result, including an empty one, after
                                            // the page above has advanced. The page is not advanced
                                            // for an empty one, so the next scroll asks for the same
                                            // page again.
                                            isLoading = false;
                                        }
                                    });
                                }
                            }
                        }, getRequestData(page));
            }
        }

        @Override
        public void setLoading(boolean isLoading) {
            // Lets onStart re-enable loading once the first page, a restored list or a refreshed
            // list is in place.
            this.isLoading = isLoading;
        }

    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                // The clicked position is used directly as an index into dataSet. Any exception,
                // such as a position past the end of the list, is caught below and printed.
                NearbyEvent nearbyEvent = dataSet.get(position);

                if (nearbyEvent != null) {
                    // Deleted events do not open the detail screen. A single-button dialog
                    // explains this instead.
                    if (!"DELETED".equalsIgnoreCase(nearbyEvent.getStatus())) {
                        Intent intent = new Intent(getActivity(),
                                PostDetailActivity.class);
                        // The event is passed to PostDetailActivity under this extra key.
                        intent.putExtra("key.bundle.event",
                                dataSet.get(position));
                        startActivity(intent);
                        getActivity().overridePendingTransition(
                                R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else {
                        SystemDialog dialog = new SystemDialog();
                        dialog.setTitleText("Sorry");
                        dialog.setContentText("You can't edit or view archived activities.");
                        dialog.setCancelInvisible(true);

                        FragmentTransaction trans = getChildFragmentManager()
                                .beginTransaction();
                        trans.add(dialog, "system_deleted_activity_error");
                        trans.commitAllowingStateLoss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the request body for one page of this user's events, 10 per page. If a put throws,
     * the error is logged and the partly filled object is still returned.
     */
    JSONObject getRequestData(int page) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("t", 31);
            json.put("size", "10");
            json.put("device_token", LetsGoApplication.getToken());
            json.put("uId", user.getId());
            json.put("page", page);
            // When the preference is absent, getPrefsKey returns null, and org.json's put with a
            // null value leaves the key out of the request.
            json.put("show_deleted", getPrefsKey("prefs.key.show.deleted"));
            json.put("dvt", 2);
        } catch (JSONException e) {
            log(Log.ERROR, getStackTrace(e));
        }

        return json;
    }

    /**
     * Reads a string setting from a preferences file named after the package plus the user's id.
     * Without a user, a random UUID makes up the name, so no previously saved value is read.
     * Returns null whenever the key is not stored, so the "0" default is never returned.
     */
    String getPrefsKey(String key) {
        String userId;
        if (user != null) {
            userId = user.getId();
        } else {
            userId = UUID.randomUUID().toString();
        }
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName() + userId, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(key)) {
            return prefs.getString(key, "0");
        }

        return null;
    }

    /**
     * Nothing extra is set up here; all the work happens in the lifecycle methods above.
     */
    @Override
    protected void initialize() {

    }

    @Override
    protected String getLogTag() {
        // Log lines from this fragment are tagged with its simple class name.
        return MyPostFragment.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled() {
        // Logging through log(...) is switched on for this fragment, including the JSON error in
        // getRequestData.
        return true;
    }
}
