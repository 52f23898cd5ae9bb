/*
 * Shows the user's conversations grouped by event, with events that hold unread incoming messages
 * listed first. At each start it sets up the host MainActivity's action bar with a refresh button,
 * then asks ConversationUtility for the first page. The callback sorts the list, groups it into a
 * LinkedHashMap keyed by event id, moves flagged events to the front and, on the UI thread, builds
 * a ConvAdapter over that map. The refresh button repeats this full load behind a loader dialog,
 * but only after a first load has filled the list. Scrolling fetches more pages and merges them in
 * place into the same map the adapter holds. The merge needs dataSet and newMessage from a full
 * load, and the listener's isLoading flag holds it off until the first load's callback clears it.
 */
package org.fs.letsgo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.MessageDetailActivity;
import org.fs.letsgo.PostDetailActivity;
import org.fs.letsgo.ProfileDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.adapter.ConvAdapter;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.listener.EndlessScrollListener;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Conversation;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.ConversationUtility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The grouped map in dataSet is the one object the adapter and the load-more merge share: full
 * loads replace it and build a new adapter, while load-more rewrites its contents so the existing
 * adapter only has to be told.
 */
public class MessagesFragment extends BaseFragment {

    private ListView listView = null;
    /**
     * Holds the flat list from the last full load; onStart sets it to null before testing it, so
     * the test there decides whether a fetch starts.
     */
    private List<Conversation> conversationCollection = null ;
    View emptyFeedView, loadingView;
    /**
     * Set only after a first load shows a non-empty list; until then the refresh button does
     * nothing.
     */
    boolean isFeedSeen = false ;
    /**
     * Page number sent by getConversationData. Each full load resets it to 1 before asking and
     * raises it after showing the result, so after one full load it is 2, the value a load-more
     * request then sends.
     */
    int page = 1 ;
    ConvAdapter adapter ;
    /**
     * Event id to that event's conversations, in display order. A full load replaces the whole
     * map; load-more clears and refills this same instance on the UI thread.
     */
    LinkedHashMap<String, List<Conversation>> dataSet ;
    /**
     * Keys are the ids of events that had at least one unseen conversation not sent by the user in
     * the last full load; every value stored is true, so only the keys and their order are used.
     */
    LinkedHashMap<String, Boolean> newMessage ;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout parameters of the layout's root are not
        // resolved against the container.
        View rootView = inflater.inflate(R.layout.fragment_messages, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        loadingView = inflater.inflate(R.layout.view_loading_indicator, null);
        // The footer goes on before any adapter is set, so the loading indicator is visible while
        // the first page is fetched.
        listView.addFooterView(loadingView);
        emptyFeedView = rootView.findViewById(R.id.emptyFeedView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setHasOptionsMenu(true);
        // Reads back the parcelable list stored under OUT_STATE_MESSAGE_COLLECTION when the
        // fragment is recreated with saved state.
        if (savedInstanceState != null) conversationCollection =
                savedInstanceState.getParcelableArrayList(OUT_STATE_MESSAGE_COLLECTION);
    }

    @Override
    protected String getLogTag() {
        return MessagesFragment.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports a view named "AllMessages" through the analytics helper.
        GoogleAnalyticsUtil.trackView("AllMessages");
    }

    private static final String OUT_STATE_MESSAGE_COLLECTION = "out.state.message.collection" ;

    @Override
    public void onStart() {
        super.onStart();
        // With the list cleared here, the null test further down always holds, so every start
        // fetches the first page again.
        conversationCollection = null ;
        if (isFragmentReady()) {
            // The cast takes the host to be MainActivity; any other host would throw
            // ClassCastException here.
            MainActivity m = (MainActivity)getActivity() ;
            if (m != null) {
                m.switchActionBarColor(getResources().getColor(R.color.actionbar));
                // Shows the "Messages" title with a refresh icon; the click listener set next is
                // the refresh action.
                m.setRightText("Messages", true, R.drawable.refresh);
                m.setListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Refresh is ignored until a first load has set isFeedSeen, which also
                        // means dataSet and the adapter already exist.
                        if (isFeedSeen) {
                            // The loader is added as a tagged fragment with no container and is
                            // dismissed from the fetch callback below.
                            final LoaderFragment loader = new LoaderFragment();
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction() ;
                            trans.add(loader, "system_loader_dialog");
                            // Committing while allowing state loss keeps the transaction from
                            // throwing if the activity has already saved its state.
                            trans.commitAllowingStateLoss();
                            // Resetting the page makes getConversationData, called as the fetch's
                            // last argument, ask for the first page again.
                            page = 1 ;
                            ConversationUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<Conversation>>() {
                                @Override
                                public void onJobDone(int stateCode, List<Conversation> objects) {
                                    // The dismissal is posted to the list's UI thread and is
                                    // queued before the readiness check, so the loader goes away
                                    // whether or not data arrived.
                                    listView.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The isAdded check skips dismissal when the loader is
                                            // no longer attached.
                                            if (loader != null && loader.isAdded()) loader.dismissAllowingStateLoss();
                                        }
                                    });
                                    if (isFragmentReady()) {
                                        if (objects != null && objects.size() > 0) {
                                            // Groups the sorted list by event id; a LinkedHashMap
                                            // keeps each event where its first conversation
                                            // appears. Example: sorted [a1, b1, a2] gives {A:[a1,
                                            // a2], B:[b1]}.
                                            final LinkedHashMap<String, List<Conversation>> dataSet = new LinkedHashMap<String, List<Conversation>>();
                                            newMessage = new LinkedHashMap<String, Boolean>() ;
                                            // Sorting first fixes the order of the events and of
                                            // the conversations inside each event's list.
                                            Conversation.sortDescending(objects);
                                            for (int i = 0 ; i < objects.size() ; i++) {
                                                Conversation conversation = objects.get(i);
                                                // Conversations that are null or have no event are
                                                // left out of the map.
                                                if (conversation != null) {
                                                    Event event = conversation.getEvent();
                                                    if (event != null) {
                                                        String key = event.getId();
                                                        // get returns the stored list itself, so adding to
                                                        // it already updates the map; the put stores that
                                                        // same list again.
                                                        if (dataSet.containsKey(key)) {
                                                            List<Conversation> list = dataSet.get(key) ;
                                                            list.add(conversation);
                                                            dataSet.put(key, list);
                                                        } else {
                                                            List<Conversation> list = new ArrayList<Conversation>() ;
                                                            list.add(conversation) ;
                                                            dataSet.put(key, list);
                                                        }
                                                        // An event is flagged once, by its first unseen
                                                        // conversation not sent by the user, so newMessage's
                                                        // key order follows the sorted order of those
                                                        // conversations.
                                                        if (!(newMessage.containsKey(key)) && !conversation.isSeen() && !conversation.isMine()) {
                                                            newMessage.put(key, true);
                                                        }
                                                    }
                                                }
                                            }
                                            // Builds the shown order: flagged events first, then
                                            // the rest in their grouped order. Example: dataSet
                                            // {A, B, C} with newMessage {C} gives data {C, A, B}.
                                            final LinkedHashMap<String, List<Conversation>> data = new LinkedHashMap<String, List<Conversation>>();
                                            Set<String> keys = newMessage.keySet();
                                            if (keys != null && keys.size() > 0) {
                                                for (String key : keys) {
                                                    // Removing each flagged entry from dataSet keeps the
                                                    // loop below from adding it a second time.
                                                    List<Conversation> conversations = dataSet.remove(key);
                                                    if (conversations != null) {
                                                        data.put(key, conversations);
                                                    }
                                                }
                                            }
                                            // events with unread messages first, the rest after them
                                            Iterator<Map.Entry<String,List<Conversation>>> iterator = dataSet.entrySet().iterator() ;
                                            while (iterator.hasNext()) {
                                                Map.Entry<String,List<Conversation>> entry = iterator.next();
                                                List<Conversation> conversations = entry.getValue();
                                                if (conversations != null)
                                                    data.put(entry.getKey(), conversations);
                                            }
                                            // The field is replaced before the adapter is built,
                                            // and the new adapter receives this same map instance.
                                            MessagesFragment.this.dataSet = data ;
                                            listView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The footer is added and removed again around
                                                    // setAdapter, so after this runnable the list shows
                                                    // no footer.
                                                    listView.addFooterView(loadingView);
                                                    adapter = new ConvAdapter(getActivity(), MessagesFragment.this.dataSet);
                                                    adapter.setEventCallback(eventCallback);
                                                    adapter.setMessageCallback(messageCallback);
                                                    adapter.setProfileCallback(profileCallback);
                                                    // Kept in the field so the raw list of this load is
                                                    // at hand.
                                                    conversationCollection = objects;
                                                    listView.setAdapter(adapter);
                                                    listView.removeFooterView(loadingView);
                                                    // After a refresh the page is 2, the same as after
                                                    // the first load.
                                                    page ++ ;
                                                    // The exit animation only runs if the empty view is
                                                    // actually showing.
                                                    if (emptyFeedView.getVisibility() == View.VISIBLE)
                                                        hideEmptyView();
                                                }
                                            });
                                        } else {
                                            // With nothing returned, the adapter is dropped and
                                            // the empty view slides in.
                                            listView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showEmptyView();
                                                }
                                            });
                                        }
                                    }
                                }
                            }, getConversationData());
                        }
                    }

                });
            }
            if (conversationCollection == null) {
                // Each start lists the conversations again from the first page.
                page = 1;
                // First-page load; it groups and orders data exactly as the refresh path does, and
                // additionally turns on endless scrolling.
                ConversationUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<Conversation>>() {
                    @Override
                    public void onJobDone(int stateCode, List<Conversation> objects) {
                        // The readiness check keeps a result that arrives after the fragment has
                        // gone from touching its views.
                        if (isFragmentReady()) {
                            if (objects != null && objects.size() > 0) {

                                final LinkedHashMap<String, List<Conversation>> dataSet = new LinkedHashMap<String, List<Conversation>>();
                                newMessage = new LinkedHashMap<String, Boolean>() ;
                                Conversation.sortDescending(objects);
                                for (int i = 0 ; i < objects.size() ; i++) {
                                    Conversation conversation = objects.get(i);
                                    if (conversation != null) {
                                        Event event = conversation.getEvent();
                                        if (event != null) {
                                            String key = event.getId();
                                            if (dataSet.containsKey(key)) {
                                                List<Conversation> list = dataSet.get(key) ;
                                                list.add(conversation);
                                                dataSet.put(key, list);
                                            } else {
                                                List<Conversation> list = new ArrayList<Conversation>() ;
                                                list.add(conversation) ;
                                                dataSet.put(key, list);
                                            }
                                            if (!(newMessage.containsKey(key)) && !conversation.isSeen() && !conversation.isMine()) {
                                                newMessage.put(key, true);
                                            }
                                        }
                                    }
                                }
                                final LinkedHashMap<String, List<Conversation>> data = new LinkedHashMap<String, List<Conversation>>();
                                Set<String> keys = newMessage.keySet();
                                if (keys != null && keys.size() > 0) {
                                    for (String key : keys) {
                                        List<Conversation> conversations = dataSet.remove(key);
                                        if (conversations != null) {
                                            data.put(key, conversations);
                                        }
                                    }
                                }
                                // events with unread messages first, the rest after them
                                Iterator<Map.Entry<String,List<Conversation>>> iterator = dataSet.entrySet().iterator() ;
                                while (iterator.hasNext()) {
                                    Map.Entry<String,List<Conversation>> entry = iterator.next();
                                    List<Conversation> conversations = entry.getValue();
                                    if (conversations != null)
                                        data.put(entry.getKey(), conversations);
                                }

                                // Replaced before posting, so the runnable builds the adapter on
                                // the map just computed.
                                MessagesFragment.this.dataSet = data ;
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.addFooterView(loadingView);
                                        adapter = new ConvAdapter(getActivity(), MessagesFragment.this.dataSet);
                                        adapter.setEventCallback(eventCallback);
                                        adapter.setMessageCallback(messageCallback);
                                        adapter.setProfileCallback(profileCallback);
                                        // From here on the refresh button in the action bar starts
                                        // full reloads.
                                        isFeedSeen = true ;
                                        conversationCollection = objects;
                                        listView.setAdapter(adapter);
                                        // The scroll listener is attached only here, after a
                                        // non-empty first load, so load-more never runs on an
                                        // empty list.
                                        listView.setOnScrollListener(scrollListener);
                                        // clear runs before setLoading(false) below, so the
                                        // listener is prepared before load-more is allowed.
                                        scrollListener.clear();
                                        listView.removeFooterView(loadingView);
                                        page ++ ;
                                        if (emptyFeedView.getVisibility() == View.VISIBLE)
                                            hideEmptyView();
                                        // This is the first point where onLoadMore can start a
                                        // request, because isLoading starts as true.
                                        scrollListener.setLoading(false);
                                    }
                                });
                            } else {
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The footer added in onCreateView is removed before the
                                        // empty view is shown.
                                        listView.removeFooterView(loadingView);
                                        showEmptyView();
                                    }
                                });
                            }
                        }
                    }
                } , getConversationData()) ;
            }
        }
    }

    /**
     * Builds the request body for every fetch. Example: with page 2 it holds t 6, the device
     * token, size "10" as a string, page 2 and dvt 2. If building it throws JSONException the
     * method returns null, and that null is what the fetch receives.
     */
    JSONObject getConversationData() {
        JSONObject data = null ;
        try {
            data = new JSONObject() ;
            data.put("t", 6);
            data.put("device_token", LetsGoApplication.getToken());
            data.put("size", "10");
            // page is read at call time, so a reset or increment before the call changes the
            // requested page.
            data.put("page" , page) ;
            data.put("dvt" , 2) ;
        } catch (JSONException e) {
            data = null ;
        }
        return data ;
    }

    @Override
    protected void initialize() {
        Activity m = getActivity() ;
        // The theme is applied to the host activity only when one is attached.
        if (m != null) m.setTheme(R.style.AppThemeWithActionBarLightBlue);
    }

    void showEmptyView() {
        // Dropping the adapter leaves the empty view as the only content; the view is made visible
        // right after its slide-in animation starts.
        listView.setAdapter(null);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_x_in);
        emptyFeedView.setAnimation(animation);
        emptyFeedView.startAnimation(animation);
        emptyFeedView.setVisibility(View.VISIBLE);
    }

    void hideEmptyView() {
        // The view is set to GONE only when the slide-out ends, so the exit animation can be seen
        // before the view disappears.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_x_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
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
        emptyFeedView.setAnimation(animation);
        emptyFeedView.startAnimation(animation);
    }

    /**
     * The three callback types below are implemented as fields of this fragment and handed to each
     * new ConvAdapter through its setters.
     */
    public interface OnEventCallback {
        public void onEvent(NearbyEvent event);
    }

    public interface OnMessageCallback {
        public void onMessage(Conversation conversation);
    }

    public interface OnProfileCallback {
        public void onProfile(User user);
    }

    /**
     * Opens the message detail screen for one conversation, passing it as an extra under
     * "key.bundle.conversation".
     */
    OnMessageCallback messageCallback = new OnMessageCallback() {
        @Override
        public void onMessage(Conversation conversation) {
            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
            intent.putExtra("key.bundle.conversation", conversation);
            getActivity().startActivity(intent);
            // Called right after startActivity so the given enter and exit animations replace the
            // default transition.
            getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
        }
    };

    /**
     * Opens the profile screen for a user, passing it as an extra under "bundle.key.user", with
     * the same transition as the other callbacks.
     */
    OnProfileCallback profileCallback = new OnProfileCallback() {
        @Override
        public void onProfile(User user) {
            Intent intent = new Intent(getActivity(), ProfileDetailActivity.class);
            intent.putExtra("bundle.key.user", user);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
        }
    };

    /**
     * Opens the post detail screen for an event, passing it as an extra under "key.bundle.event".
     */
    OnEventCallback eventCallback = new OnEventCallback() {
        @Override
        public void onEvent(NearbyEvent event) {
            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
            intent.putExtra("key.bundle.event", event);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
        }
    };

    /**
     *
     * isLoading : flag for knowing if the loading is currently happening. It starts as true so that no page is
     * requested before the first load is done; it is set back to false once newly loaded data has been applied.
     *
     */

    EndlessScrollListener scrollListener = new EndlessScrollListener() {
        boolean isLoading = true;

        @Override
        public void setLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            if (!isLoading) {
                // Set before the request so scroll events arriving while this page loads start no
                // second request.
                isLoading = true;
                if (loadingView!=null) {
                    // The footer shows while this page is fetched and is removed by the runnable
                    // posted at the end of the callback.
                    listView.addFooterView(loadingView);
                }

                ConversationUtility
                        .sharedInstance()
                        .fetchDataSet(new OnJobDoneListener<List<Conversation>>() {

                                          @Override
                                          public void onJobDone(int stateCode, final List<Conversation> data) {
                                              try {
                                                  // Handling waits one second before the result is
                                                  // processed; an interrupt is swallowed and
                                                  // processing continues.
                                                  Thread.sleep(1000);
                                              } catch (InterruptedException e) {
                                              }
                                              if (isFragmentReady()) {
                                                  // An empty or null page skips the merge, so
                                                  // isLoading stays true and onLoadMore starts no
                                                  // further request.
                                                  if (data != null && data.size() > 0) {

                                                      LinkedHashMap<String, Boolean> newCollection = new LinkedHashMap<String, Boolean>();

                                                      Set<String> keys = dataSet.keySet();
                                                      for (String key : keys) {
                                                          List<Conversation> cvs = dataSet.get(key);
                                                          if (cvs != null) {
                                                              int size = cvs.size();
                                                              for (int i = 0; i < size; i++) {
                                                                  Conversation cv = cvs.get(i);
                                                                  if (cv != null) {

                                                                      if (!cv.isMine()) {
                                                                          if (!(cv.isSeen()))
                                                                              if (cv.getEvent() != null)
                                                                                  if (!(newCollection.containsKey(cv.getEvent().getId())))
                                                                                      newCollection.put(cv.getEvent().getId(), true);
                                                                      }

                                                                  }
                                                              }
                                                          }

                                                      }


                                                      // This local map shadows the field: plain dataSet
                                                      // below means the new page, while
                                                      // MessagesFragment.this.dataSet means the shown map.
                                                      // The page is grouped like a full load but is not
                                                      // sorted first.
                                                      LinkedHashMap<String, List<Conversation>> dataSet = new LinkedHashMap<String, List<Conversation>>();
                                                      for (int i = 0; i < data.size(); i++) {
                                                          Conversation conversation = data.get(i);
                                                          if (conversation != null) {
                                                              Event event = conversation.getEvent();
                                                              if (event != null) {
                                                                  String key = event.getId();
                                                                  if (dataSet.containsKey(key)) {
                                                                      List<Conversation> list = dataSet.get(key);
                                                                      list.add(conversation);
                                                                      dataSet.put(key, list);
                                                                  } else {
                                                                      List<Conversation> list = new ArrayList<Conversation>();
                                                                      list.add(conversation);
                                                                      dataSet.put(key, list);
                                                                  }

                                                                  if (!conversation.isSeen() && !conversation.isMine()) {
                                                                      if (!(newCollection.containsKey(event.getId()))) {
                                                                          newCollection.put(event.getId(), true);
                                                                      }
                                                                  }
                                                              }
                                                          }
                                                      }

                                                      // Example of the merge: shown {C, A, B} with C
                                                      // flagged, and a page {B:[b3], D:[d1]}, gives {C, A,
                                                      // B:[shown B's conversations, b3], D:[d1]}; putting
                                                      // a key again keeps its place in a LinkedHashMap.
                                                      final LinkedHashMap<String, List<Conversation>> mergedData = new LinkedHashMap<String, List<Conversation>>();

                                                      // Events flagged in newMessage by the last full load
                                                      // go first. Each one takes the shown list's entry if
                                                      // that list has one, otherwise the new page's entry
                                                      // (removed from the page). The shown map is only read
                                                      // here, off the UI thread; the loop below puts its
                                                      // flagged entries again in the places they have.
                                                      keys = newMessage.keySet();
                                                      if (keys != null && keys.size() > 0) {
                                                          for (String key : keys) {
                                                              // A flagged event still present in the shown map
                                                              // keeps that map's list here.
                                                              List<Conversation> conversations = MessagesFragment.this.dataSet.get(key);
                                                              if (conversations != null) {
                                                                  mergedData.put(key, conversations);
                                                              }else {
                                                                  conversations=dataSet.remove(key);
                                                                  if (conversations != null) {
                                                                      mergedData.put(key, conversations);
                                                                  }
                                                              }
                                                          }
                                                      }

                                                      // existing entries first, then the newly loaded ones
                                                      Iterator<Map.Entry<String, List<Conversation>>> iterator = MessagesFragment.this.dataSet.entrySet().iterator();
                                                      while (iterator.hasNext()) {
                                                          Map.Entry<String, List<Conversation>> entry = iterator.next();
                                                          List<Conversation> conversations = entry.getValue();
                                                          if (conversations != null)
                                                              mergedData.put(entry.getKey(), conversations);
                                                      }

                                                      // Keys already in mergedData keep their position
                                                      // when put again, and new events are appended at the
                                                      // end.
                                                      iterator = dataSet.entrySet().iterator();
                                                      while (iterator.hasNext()) {
                                                          Map.Entry<String, List<Conversation>> entry = iterator.next();
                                                          List<Conversation> conversations = entry.getValue();
                                                          // An event already listed keeps its conversations
                                                          // and gets the new page's after them, in a new list.
                                                          if (conversations != null && mergedData.containsKey(entry.getKey())) {
                                                              // Copying leaves the shown list, which the adapter
                                                              // may still be reading, unchanged until the
                                                              // UI-thread swap.
                                                              conversations = new ArrayList<Conversation>(mergedData.get(entry.getKey()));
                                                              conversations.addAll(entry.getValue());
                                                          }
                                                          if (conversations != null)
                                                              mergedData.put(entry.getKey(), conversations);
                                                      }

                                                      // The merged map is applied on the UI thread, since
                                                      // the adapter reads the shown map there.
                                                      listView.post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              // The shown map, which the adapter reads, takes the
                                                              // merged data on the UI thread just before the adapter
                                                              // is told. isLoading is cleared only afterwards, so the
                                                              // next page cannot be requested before this one is shown.
                                                              MessagesFragment.this.dataSet.clear();
                                                              MessagesFragment.this.dataSet.putAll(mergedData);
                                                              // updateKeys runs before notifyDataSetChanged, so
                                                              // the adapter has taken the new contents before it
                                                              // redraws.
                                                              adapter.updateKeys();
                                                              adapter.notifyDataSetChanged();
                                                              isLoading = false;
                                                          }
                                                      });
                                                  }

                                                  // Footer removal is posted whether or not the page
                                                  // had data, as long as the fragment is still ready.
                                                  if (isFragmentReady()) {
                                                      listView.post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              if (loadingView!=null) {
                                                                  listView.removeFooterView(loadingView);
                                                              }
                                                          }
                                                      });
                                                  }
                                              }
                                          }
                                      }

                                , getConversationData());

            }

        }
    };

}
