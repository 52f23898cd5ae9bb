/*
 * Shows the responders of one event passed in through the launching intent and lets the user
 * invite some of them. onCreate reads the event and adds a list header. While no responder list is
 * held, onStart asks GetRespondersUtility for the list with a JSON body built from the event id,
 * then binds the result to a ResponderAdapter. The invite button collects rows marked invited but
 * not invited originally, and sends their user ids through InviteRespondersUtility while a loader
 * fragment shows. On an "OK" reply it flags those rows and offers to open the messages screen. The
 * rest builds an animated custom view on the right of the action bar.
 */
package org.fs.letsgo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.adapter.ResponderAdapter;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.model.Responder;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.GetRespondersUtility;
import org.fs.letsgo.utility.InviteRespondersUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fetch and invite callbacks write the responders and adapter fields, and the click handlers
 * read them, so both stay null until the first non-empty fetch result is bound.
 */
public class RespondersActivity extends BaseActivity {

    /**
     * Callers must put a Parcelable Event under this key, because onStart and both request
     * builders call event.getId() without a null check.
     */
    public static final String KEY_EVENT = "bundle.event.object";

    /**
     * Bundle keys that onSaveInstanceState uses to store the event and a copy of the responder
     * list.
     */
    private static final String OUT_STATE_EVENT = "out.state.event";
    private static final String OUT_STATE_RESPONDERS = "out.state.responder";

    private Event event;
    private ListView listView;
    private List<Responder> responders;
    private TextView rightTextView;
    private Button inviteNowView;
    /**
     * The adapter exists only after a non-empty fetch. Before that, collectIds hits a null
     * adapter, falls into its catch and returns null, so the invite button shows the "select at
     * least one" alert.
     */
    ResponderAdapter adapter;
    /**
     * Inflated once by the three-argument setRightText and reused afterwards. setListener and
     * getAnimation's end callback both assume it has already been created.
     */
    View rightView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder);
        listView = (ListView) findViewById(R.id.listView);
        inviteNowView = (Button) findViewById(R.id.inviteNowView);
        // The extras may be absent, in which case event stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            event = bundle.getParcelable(KEY_EVENT);
        }
        // The header is added here, before onStart sets any adapter, which ListView on older
        // Android versions requires. getHeaderView may hand back null if inflation failed.
        listView.addHeaderView(getHeaderView());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch runs only while responders is null, so coming back to the screen after a
        // successful load does not fetch again. A null or empty result leaves responders null, and
        // the next onStart retries.
        if (!isFinishing() && responders == null) {
            GoogleAnalyticsUtil.trackView("EventResponderDetail", event.getId());
            GetRespondersUtility.sharedInstance().fetchDataSet(

                    new OnJobDoneListener<List<Responder>>() {
                        @Override
                        public void onJobDone(int state, List<Responder> object) {
                            // An empty or null result is dropped, and the list keeps no adapter.
                            if (object != null && object.size() > 0) {
                                responders = object;
                                // Posting through listView runs the adapter setup on the UI
                                // thread, whatever thread delivers the result.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter = new ResponderAdapter(RespondersActivity.this, responders);
                                        // Row clicks go to clickListener, which reads the clicked
                                        // view's tag as an index into responders.
                                        adapter.setListener(clickListener);
                                        listView.setAdapter(adapter);
                                    }
                                });
                            }
                        }
                    },

                    getRequestObject());
        }
        // Shows the screen title on the right without an icon. The first call inflates rightView;
        // later onStart calls reuse it and replay the enter animation.
        setRightText(getResources().getString(R.string.screen_responder_list), false, 0);
        // Assigned on every onStart, replacing the previous listener, so only one click handler is
        // ever active.
        inviteNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null list (adapter not ready or data-set failure) and an empty list both lead
                // to the alert branch below.
                final List<String> ids = collectIds();
                if (ids != null && ids.size() > 0) {
                    // The loader is added without a back stack entry. commitAllowingStateLoss
                    // keeps the commit from throwing if the activity state has already been saved.
                    final LoaderFragment loader = new LoaderFragment();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(loader, "loader_fragment");
                    ft.commitAllowingStateLoss();
                    InviteRespondersUtility.sharedInstance().fetchDataSet(
                            new OnJobDoneListener<String>() {
                                @Override
                                public void onJobDone(int state, String object) {
                                    // Only a reply equal to "OK", ignoring case, updates rows. Any
                                    // other reply, including null, just reaches the loader
                                    // dismissal below.
                                    if ("OK".equalsIgnoreCase(object)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Responder responder;
                                                boolean done = false;
                                                // Each sent id is compared with every responder's
                                                // user id, ignoring case. For example, 2 ids and 10
                                                // responders mean 20 comparisons. The adapter is
                                                // refreshed on each match, and done becomes true if
                                                // at least one row matched.
                                                for (int i = 0; i < ids.size(); i++) {
                                                    String id = ids.get(i);
                                                    for (int j = 0; j < responders.size(); j++) {
                                                        responder = responders.get(j);
                                                        if (responder != null) {
                                                            User user = responder.getUser();
                                                            if (user != null && id.equalsIgnoreCase(user.getId())) {
                                                                responder.setInvited(true);
                                                                done = true;
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }
                                                }
                                                // The confirmation dialog appears only when some row
                                                // matched a sent id.
                                                if (done) {
                                                    SystemDialog dialog = new SystemDialog();
                                                    dialog.setTitleText("Invitation sent!");
                                                    dialog.setContentText("Check your messages and start communication now.");
                                                    dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                                                        @Override
                                                        public void onSelect(int key) {
                                                            // Only the OK selection starts MainActivity with the
                                                            // extra "message_key_menu_title" set to "messages";
                                                            // any other key does nothing here.
                                                            if (key == SystemDialog.Selection.OK) {
                                                                Intent intent = new Intent(RespondersActivity.this, MainActivity.class);
                                                                intent.putExtra("message_key_menu_title", "messages");
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                                    ft.add(dialog, "system_dialog_invitation_sent");
                                                    ft.commitAllowingStateLoss();
                                                }
                                            }
                                        });
                                    }
                                    // Runs for every reply, so the loader is dismissed whether or
                                    // not the invite succeeded. The isAdded check skips a loader
                                    // that is not attached.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loader != null && loader.isAdded()) {
                                                loader.dismissAllowingStateLoss();
                                            }
                                        }
                                    });
                                }
                            },
                            getInviteObject(ids));
                } else {
                    // Shown when nothing new is selected or the adapter has no data yet.
                    SystemDialog dialog = new SystemDialog();
                    dialog.setTitleText("Oops, sorry!");
                    dialog.setContentText("You need to select at least one responder to invite.");
                    dialog.setCancelInvisible(true);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, "system_dialog_invite_alert");
                    ft.commitAllowingStateLoss();
                }
            }
        });
    }

    // user ids of responders newly marked for invitation; null on failure
    List<String> collectIds() {
        // A responder counts only if it is invited now and was not invited originally, so users
        // already invited are not sent again. Rows without a user are skipped. Any exception
        // yields null rather than a partial list.
        List<String> list;
        try {
            list = new ArrayList<String>();
            List<Responder> respoders = adapter.getDataSet();
            for (Responder r : respoders) {
                if (r.isInvited() && !r.isInvitedOriginal()) {
                    User u = r.getUser();
                    if (u != null) {
                        list.add(u.getId());
                    }
                }
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * Inflating against listView with attachToRoot false gives list-suitable layout params without
     * adding the view. Any failure returns null.
     */
    View getHeaderView() {
        View v = null;
        try {
            LayoutInflater li = LayoutInflater.from(RespondersActivity.this);
            v = li.inflate(R.layout.view_responder_header, listView, false);
            TextView t = (TextView) v.findViewById(R.id.titleTextView);
            t.setText(getHeaderText());
        } catch (Exception e) {
            v = null;
        }
        return v;
    }

    String getHeaderText() {
        return getResources().getString(R.string.post_responders_header);
    }

    /**
     * Builds the invite body: "t" 22, the device token, the event id, the selected ids as the JSON
     * array "Ids", and "dvt" 2. The object is created first, so a JSONException returns whatever
     * fields were already put.
     */
    JSONObject getInviteObject(List<String> ids) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 22);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("eId", event.getId());
            JSONArray array = new JSONArray();
            for (String k : ids) {
                array.put(k);
            }
            object.put("Ids", array);
            object.put("dvt", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Builds the fetch body: "t" 16, the event id, the device token and "dvt" 2. A JSONException
     * is logged through the base class, and the partly filled object is returned.
     */
    JSONObject getRequestObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 16);
            object.put("eId", event.getId());
            object.put("device_token", LetsGoApplication.getToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            log(Log.ERROR, getStackTrace(e));
        }
        return object;
    }

    /**
     * Every menu item, including home, finishes the screen. It uses the mirror of the transition
     * pair played when a profile is opened.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds its own right-aligned TextView as the action bar custom view, which would replace the
     * view set by the three-argument form. Later calls update the text, or hide it when text is
     * null. The 15 right padding is in raw pixels.
     */
    public void setRightText(String text) {
        if (rightTextView == null) {
            RelativeLayout ly = new RelativeLayout(this);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ly.setLayoutParams(p);
            rightTextView = new TextView(this);
            rightTextView.setTextColor(Color.WHITE);
            rightTextView.setPadding(0, 0, 15, 0);
            rightTextView.setText(text);
            RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ly.addView(rightTextView, tParams);
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(ly);
        } else {
            if (text != null) {
                rightTextView.setText(text);
                rightTextView.setVisibility(View.VISIBLE);
            } else {
                rightTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The tag must be an Integer row index into responders. A missing tag, an index out of range
     * or a null list throws, and the catch swallows it. Because the index comes from the tag
     * rather than the list position, the header row does not shift it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Integer index = (Integer) v.getTag();
                Responder responder = responders.get(index);
                if (responder != null) {
                    Intent intent = new Intent(RespondersActivity.this, ProfileDetailActivity.class);
                    intent.putExtra("bundle.key.user", responder.getUser());
                    intent.putExtra("bundle.key.allow_invite", "0");
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * The list is copied into an ArrayList because putParcelableArrayList requires one. It is
     * saved only when non-empty, and any failure while writing the bundle is swallowed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (event != null) {
                outState.putParcelable(OUT_STATE_EVENT, event);
            }
            if (responders != null && responders.size() > 0) {
                outState.putParcelableArrayList(OUT_STATE_RESPONDERS, new ArrayList<Responder>(responders));
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected String getLogTag() {
        return RespondersActivity.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnalbled() {
        // Logging is always on for this screen.
        return true;
    }

    /**
     * Applies the light-blue action bar theme, clears the title and enables the home button. If a
     * view with android.R.id.home exists, its height is set from Dips.asIntPixels(32.0f, this) and
     * its width is copied from the height so the icon stays square.
     */
    @Override
    protected void initialize() {
        setTheme(R.style.AppThemeWithActionBarLightBlue);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeButtonEnabled(true);
        ImageView icon = (ImageView) findViewById(android.R.id.home);
        if (icon != null) {
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.height = Dips.asIntPixels(32.0f, this);
            params.width = params.height;
            icon.requestLayout();
        }
    }

    /**
     * On the first call this inflates view_content_right and fills the text. The icon and
     * hinderView are shown only when isImageEnabled, with id as the icon's drawable. The view is
     * pinned right, installed as the action bar custom view, and right_anim_in is played. Later
     * calls reuse rightView: non-null text updates the text and icon state, while null text leaves
     * the content unchanged and only replays the animation.
     */
    public void setRightText(String text, boolean isImageEnabled, int id) {
        if (rightView == null) {
            LayoutInflater li = LayoutInflater.from(this);
            // Inflated with no parent, since it receives RelativeLayout params when added to ly
            // below.
            rightView = li.inflate(R.layout.view_content_right, null);
            RelativeLayout ly = new RelativeLayout(this);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ly.setLayoutParams(p);
            TextView textView = (TextView) rightView.findViewById(R.id.textView);
            textView.setText(text);
            if (isImageEnabled) {
                rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
                ((ImageView) rightView.findViewById(R.id.iconView)).setImageResource(id);
                rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
            } else {
                rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
                rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ly.addView(rightView, tParams);
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(ly);
            // Loading through getAnimation means rightView is made visible when the animation
            // ends.
            Animation anim = getAnimation(R.anim.right_anim_in);
            rightView.setAnimation(anim);
            rightView.startAnimation(anim);

        } else {
            if (text != null) {
                ((TextView) rightView.findViewById(R.id.textView)).setText(text);
                if (isImageEnabled) {
                    rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
                    rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
                    ((ImageView) rightView.findViewById(R.id.iconView)).setImageResource(id);
                } else {
                    rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
                    rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
                }
                rightView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
                Animation anim = getAnimation(R.anim.right_anim_in);
                rightView.setAnimation(anim);
                rightView.startAnimation(anim);
            } else {
                Animation anim = getAnimation(R.anim.right_anim_in);
                rightView.setAnimation(anim);
                rightView.startAnimation(anim);
            }
        }
    }

    /**
     * The end callback depends on the captured resource id. right_anim_in leaves rightView
     * visible, and any other id hides it, so an exit animation loaded here ends with the view
     * gone.
     */
    Animation getAnimation(final int id) {
        Animation anim = AnimationUtils.loadAnimation(this, id);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (id == R.anim.right_anim_in) {
                    rightView.setVisibility(View.VISIBLE);
                } else {
                    rightView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;

    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    public void switchActionBarColor(int color) {
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Attaches the listener to the right-side icon, or clears it when null. Call it only after the
     * three-argument setRightText has created rightView.
     */
    public void setListener(View.OnClickListener listener) {
        if (listener != null) {
            rightView.findViewById(R.id.iconView).setOnClickListener(listener);
        } else {
            rightView.findViewById(R.id.iconView).setOnClickListener(null);
        }
    }
}
