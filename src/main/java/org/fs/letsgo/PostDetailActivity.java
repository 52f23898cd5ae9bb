/*
 * Shows one event post and lets the viewer act on it. onCreate unwraps the NearbyEvent passed in
 * the intent and calls initView, which caches views and wires the click handlers. onStart then
 * fills the screen from the event: poster, dates, title, response counts and a map pin. It also
 * chooses which holders show, depending on whether the current user made the post and whether the
 * screen is a preview. Each server action builds a JSON payload with one of the get…Data methods
 * and hands it to a shared utility singleton. Its callback does its UI work through runOnUiThread,
 * shows a SystemDialog and dismisses the LoaderFragment added before the request. The event field
 * is the shared state; publishing from a preview replaces it with the event fetched back from the
 * server.
 */
package org.fs.letsgo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Category;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.model.MakePost;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.CloseEventUtility;
import org.fs.letsgo.utility.DeleteEventUtility;
import org.fs.letsgo.utility.MakePostUtility;
import org.fs.letsgo.utility.NearbyEventById;
import org.fs.letsgo.utility.RespondeEventUtility;
import org.fs.letsgo.view.CircleNetworkImageView;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends BaseActivity {

    /**
     * Extra key holding the event parcel. onCreate reads the same literal, and after a successful
     * publish the refreshed event is returned under it in the result intent.
     */
    public static final String KEY_NEARBY_EVENT = "key.bundle.event";
    /**
     * Extra key for the int screen type. When the extra is missing, Bundle.getInt yields 0, which
     * never equals PREVIEW.
     */
    public static final String KEY_PREVIEW = "key.bundle.preview.event";
    /**
     * When type equals this value, onStart hides the report and responded holders and shows the
     * publish holder with its click handler.
     */
    public static final int PREVIEW = 51;
    Button closeTextView;
    Button deleteTextView;
    /**
     * The unwrapped event shown on screen. The click handlers and payload builders read it without
     * a null check, so they rely on onCreate having set it. After a publish it is replaced by the
     * event fetched by id.
     */
    private NearbyEvent event;
    View femaleHolderView;
    private TextView femaleTextView;
    private GoogleMap googleMap;
    private Button interestTextView;
    View maleHolderView;
    private TextView maleTextView;
    /**
     * Result of the publish request. It is stored before the nested fetch runs, because that fetch
     * reads its id through this field.
     */
    private MakePost post;
    private TextView postByTextView;
    private TextView postDetailDateTextView;
    private TextView postDetailDescriptionTextView;
    private TextView postDetailTimeTextView;
    private TextView postDetailTitleTextView;
    View postMakerHolder;
    private TextView postOnDateTextView;
    private TextView postOnTimeTextView;
    View postReportHolder;
    View postRespondedHolder;
    private TextView postRespondedText;
    private Button postRespondedTextView;
    View postResponderTextHolder;
    View postYouInterstedHolder;
    private TextView reportView;
    private TextView respondedTextView;
    View rightView;
    /**
     * Screen type copied from the extras and compared with PREVIEW in onStart.
     */
    int type;
    private CircleNetworkImageView userProfileImageView;
    private ImageView separatorMap;

    /**
     * The content view is set before initView, because every findViewById call there needs the
     * inflated layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            this.event = extra.getParcelable("key.bundle.event");
            // The parcel is a wrapper; getNearbyEvent() gives the event that all later code reads.
            this.event = this.event.getNearbyEvent();
            this.type = extra.getInt("key.bundle.preview.event");
        }

        // initView runs whether or not extras were present, so the views and listeners exist even
        // when no event was passed.
        initView();
    }

    /**
     * Looks up and caches every view, then attaches the click handlers. No event data is bound
     * here; onStart does that. The handlers read this.event when clicked, not when they are
     * attached.
     */
    void initView() {
        this.userProfileImageView = ((CircleNetworkImageView) findViewById(R.id.userProfileImageView));
        this.postByTextView = ((TextView) findViewById(R.id.postByTextView));
        this.postOnDateTextView = ((TextView) findViewById(R.id.postOnDateTextView));
        this.postOnTimeTextView = ((TextView) findViewById(R.id.postOnTimeTextView));
        this.maleTextView = ((TextView) findViewById(R.id.maleTextView));
        this.femaleTextView = ((TextView) findViewById(R.id.femaleTextView));
        this.postDetailTitleTextView = ((TextView) findViewById(R.id.postDetailTitleTextView));
        this.postDetailDescriptionTextView = ((TextView) findViewById(R.id.postDetailDescriptionTextView));
        this.postDetailDateTextView = ((TextView) findViewById(R.id.postDetailDateTextView));
        this.postDetailTimeTextView = ((TextView) findViewById(R.id.postDetailTimeTextView));
        this.postYouInterstedHolder = findViewById(R.id.postYouInterstedHolder);
        this.postReportHolder = findViewById(R.id.postReportHolder);
        this.postResponderTextHolder = findViewById(R.id.postResponderTextHolder);
        this.postRespondedHolder = findViewById(R.id.postRespondedHolder);
        this.postMakerHolder = findViewById(R.id.postMakerHolder);
        this.separatorMap = ((ImageView) findViewById(R.id.separatorMap));
        this.deleteTextView =  ((Button) findViewById(R.id.deleteTextView));
        this.closeTextView =  ((Button) findViewById(R.id.closeTextView));
        this.maleHolderView = findViewById(R.id.maleHodlerView);
        this.femaleHolderView = findViewById(R.id.femaleHodlerView);

        // Tapping the avatar opens ProfileDetailActivity with the poster's User under
        // "bundle.key.user". When the event has no user, the tap does nothing. The "Posted by"
        // label reuses this handler through performClick.
        this.userProfileImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                User user = PostDetailActivity.this.event.getUser();
                if (user != null) {
                    Intent intent = new Intent(PostDetailActivity.this, ProfileDetailActivity.class);
                    Bundle extras = new Bundle();
                    extras.putParcelable("bundle.key.user", user);
                    intent.putExtras(extras);
                    PostDetailActivity.this.startActivity(intent);
                    PostDetailActivity.this.overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                }
            }
        });
        // Map setup is guarded. If the fragment is missing or getMap throws, the error goes to
        // analytics and googleMap stays null. onStart's map section then throws inside its own
        // try, which leads to the error screen.
        try {
            SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // Sets the fragment's menu-visibility hint to false, so it contributes no options menu
            // items.
            mapFragment.setMenuVisibility(false);
            mapFragment.getMap().getUiSettings().setZoomControlsEnabled(false);
            this.googleMap = mapFragment.getMap();
        } catch (Exception e) {
            GoogleAnalyticsUtil.trackException(this, e, (this.event == null) ? null : this.event.getEvent().getId());
            e.printStackTrace();
        }
        // This Button and respondedTextView below are looked up by the same id, so the count label
        // the poster sees is also the control that opens the responders list.
        this.postRespondedTextView = (Button) findViewById(R.id.postRespondedTextView);
        this.postRespondedText = ((TextView) findViewById(R.id.postRespondedText));

        this.respondedTextView = ((TextView) findViewById(R.id.postRespondedTextView));
        this.interestTextView = ((Button) findViewById(R.id.postYouInterstedTextView));
        this.reportView = ((TextView) findViewById(R.id.reportView));

        // Opens ReportActivity for this event, passing the report type ACTIVITY, the event title
        // and the event id in one Bundle.
        this.reportView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, ReportActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("bundle.type", ReportActivity.ReportType.ACTIVITY);
                extras.putString("bundle.text", PostDetailActivity.this.event.getEvent().getTitle());
                extras.putString("budnle.id", PostDetailActivity.this.event.getEvent().getId());
                intent.putExtras(extras);
                PostDetailActivity.this.startActivity(intent);
                PostDetailActivity.this.overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
            }
        });
        // Has three outcomes. A viewer who is not the poster gets a "post maker only" dialog. The
        // poster with at least one response gets RespondersActivity. The poster with a count of
        // zero gets a "no one has responded" dialog. The count is parsed before the ownership
        // test, so it is parsed on every click.
        this.respondedTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                User activeUser = LetsGoApplication.getCurrentUser();
                User postUser = PostDetailActivity.this.event.getUser();
                // The response count is held as a string. A null or empty one counts as 0, as the
                // screen shows it; another non-numeric value throws here, inside the click.
                int totalRespond = StringUtility.isNullOrEmpty(PostDetailActivity.this.event.getTotalRespond()) ? 0 : Integer.parseInt(PostDetailActivity.this.event.getTotalRespond());

                // When AppUtil.isDebug returns true, the ownership test is skipped and any user
                // reaches the count check.
                if ((!activeUser.getId().equalsIgnoreCase(postUser.getId())) && !AppUtil.isDebug(PostDetailActivity.this)) {
                    final SystemDialog dialog = new SystemDialog();
                    dialog.setCancelInvisible(true);
                    dialog.setTitleText("Sorry");
                    dialog.setContentText("You have to be the post maker to see the list of responders.");

                    FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                    trans.add(dialog, "system_dialog_responded_error");
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state has been saved; the dialog may then be lost if the activity is
                    // restored.
                    trans.commitAllowingStateLoss();
                } else if (totalRespond > 0) {
                    Intent intent = new Intent(PostDetailActivity.this, RespondersActivity.class);
                    intent.putExtra("bundle.event.object", PostDetailActivity.this.event.getEvent());
                    PostDetailActivity.this.startActivity(intent);
                    PostDetailActivity.this.overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                } else {
                    final SystemDialog dialog = new SystemDialog();
                    dialog.setCancelInvisible(true);
                    dialog.setTitleText("Sorry");
                    dialog.setContentText("No one has responded, yet.");

                    FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                    trans.add(dialog, "system_dialog_responded_error");
                    trans.commitAllowingStateLoss();
                }
            }
        });
        // The button's tag starts as Boolean true, and the response handler sets it back to true
        // after every reply, whatever the outcome.
        this.interestTextView.setTag(Boolean.valueOf(true));
        // Shows a loader and sends the respond request built by getInterstedData. The reply string
        // decides the dialog: "OK" means success and the local count goes up,
        // "ALREADYRESPONDEDERR" means already responded, and anything else gets the generic error.
        // A null reply also falls to the generic error, because equalsIgnoreCase(null) is false.
        this.interestTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final LoaderFragment loader = new LoaderFragment();
                FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                trans.add(loader, "loader_fragment");
                trans.commitAllowingStateLoss();
                RespondeEventUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
                    public void onJobDone(int jobState, String object) {
                        if ("OK".equalsIgnoreCase(object)) {
                            PostDetailActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The local count is bumped instead of refetched, e.g. "4"
                                    // becomes "5" and a null or empty one "1", and both count
                                    // labels are rewritten to match.
                                    String totalRespond = PostDetailActivity.this.event.getTotalRespond();
                                    int count = StringUtility.isNullOrEmpty(totalRespond) ? 0 : Integer.parseInt(totalRespond);
                                    count++;
                                    PostDetailActivity.this.event.setTotalRespond(String.valueOf(count));
                                    // These labels are written in the same formats onStart uses,
                                    // so the count shown after responding matches what a fresh
                                    // load would show.
                                    PostDetailActivity.this.postRespondedTextView.setText(new StringBuilder(String.valueOf(StringUtility.isNullOrEmpty(PostDetailActivity.this.event.getTotalRespond()) ? Integer.valueOf(0) : PostDetailActivity.this.event.getTotalRespond())).append(" people responded").toString());
                                    PostDetailActivity.this.postRespondedText.setText(new StringBuilder(String.valueOf(StringUtility.isNullOrEmpty(PostDetailActivity.this.event.getTotalRespond()) ? Integer.valueOf(0) : PostDetailActivity.this.event.getTotalRespond())).append(" people responded to this post").toString());

                                    final SystemDialog dialog = new SystemDialog();
                                    dialog.setCancelInvisible(true);
                                    dialog.setTitleText("Awesome!");
                                    dialog.setContentText("You successfully responded to this activity. You will receive a notification if the post maker invites you.");

                                    FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                                    trans.add(dialog, "system_dialog_respond");
                                    trans.commitAllowingStateLoss();
                                }
                            });
                        } else if ("ALREADYRESPONDEDERR".equalsIgnoreCase(object)) {
                            PostDetailActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    final SystemDialog dialog = new SystemDialog();
                                    dialog.setCancelInvisible(true);
                                    dialog.setTitleText("Already responded");
                                    dialog.setContentText("You already responded to this activity.");

                                    FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                                    trans.add(dialog, "system_dialog_respond");
                                    trans.commitAllowingStateLoss();
                                }
                            });
                        } else {
                            PostDetailActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    final SystemDialog dialog = new SystemDialog();
                                    dialog.setTitleText(PostDetailActivity.this.getString(R.string.title_error));
                                    dialog.setContentText(PostDetailActivity.this.getString(R.string.title_error_description));
                                    FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                                    trans.add(dialog, "system_generic_error");
                                    trans.commitAllowingStateLoss();
                                }
                            });
                        }
                        // The tag reset is posted to the button's own message queue, so it runs on
                        // the UI thread even when this callback does not.
                        PostDetailActivity.this.interestTextView.post(new Runnable() {
                            public void run() {
                                PostDetailActivity.this.interestTextView.setTag(Boolean.valueOf(true));
                            }
                        });
                        // The loader is dismissed after every reply, success or not. The isAdded
                        // check skips it when its add transaction has not run yet or it was
                        // already removed.
                        PostDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (loader != null && loader.isAdded()) {
                                    loader.dismissAllowingStateLoss();
                                }
                            }
                        });
                    }
                }, PostDetailActivity.this.getInterstedData());
            }
        });
        // Archiving asks for confirmation first. Only the OK selection sends the request built by
        // getDeleteActivityData. Only an "OK" reply shows a success dialog; any other reply just
        // dismisses the loader without a message.
        this.deleteTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final SystemDialog dialog = new SystemDialog();
                dialog.setTitleText("Archive activity");
                dialog.setContentText("Are you sure you want to archive this activity?");
                dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                    public void onSelect(int key) {
                        if (key == SystemDialog.Selection.OK) {
                            final LoaderFragment loader = new LoaderFragment();
                            FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                            trans.add(loader, "loader_fragment");
                            trans.commitAllowingStateLoss();
                            DeleteEventUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
                                public void onJobDone(int jobState, String object) {
                                    if ("OK".equalsIgnoreCase(object)) {
                                        PostDetailActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                final SystemDialog dialog = new SystemDialog();
                                                dialog.setCancelInvisible(true);
                                                dialog.setTitleText("Activity archived");
                                                dialog.setContentText("Your activity is archived successfully.");

                                                FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                                                trans.add(dialog, "system_dialog_archive_event");
                                                trans.commitAllowingStateLoss();
                                            }
                                        });
                                    }
                                    PostDetailActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (loader != null && loader.isAdded()) {
                                                loader.dismissAllowingStateLoss();
                                            }
                                        }
                                    });
                                }
                            }, PostDetailActivity.this.getDeleteActivityData());
                        }
                    }
                });
                FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                trans.add(dialog, "close_event_dialog");
                trans.commitAllowingStateLoss();
            }
        });
        // Same confirm, request and dismiss pattern as archiving, but with getCloseActivityData
        // and CloseEventUtility. Again only an "OK" reply gets a dialog.
        this.closeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final SystemDialog dialog = new SystemDialog();
                dialog.setTitleText("Close activity");
                dialog.setContentText("Are you sure you want to close this activity?");

                dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                    public void onSelect(int key) {
                        if (key == SystemDialog.Selection.OK) {
                            final LoaderFragment loader = new LoaderFragment();
                            FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                            trans.add(loader, "loader_fragment");
                            trans.commitAllowingStateLoss();
                            CloseEventUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
                                public void onJobDone(int jobState, String object) {
                                    if ("OK".equalsIgnoreCase(object)) {
                                        PostDetailActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                final SystemDialog dialog = new SystemDialog();
                                                dialog.setCancelInvisible(true);
                                                dialog.setTitleText("Activity Closed");
                                                dialog.setContentText("Your activity is closed successfully.");

                                                FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                                                trans.add(dialog, "system_dialog_delete_event");
                                                trans.commitAllowingStateLoss();
                                            }
                                        });
                                    }
                                    PostDetailActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (loader != null && loader.isAdded()) {
                                                loader.dismissAllowingStateLoss();
                                            }
                                        }
                                    });
                                }
                            }, PostDetailActivity.this.getCloseActivityData());
                        }
                    }
                });
                FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                trans.add(dialog, "system_dialog_delete");
                trans.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Reads the leading yyyy-MM-dd of the string and returns it as MM/dd/yyyy.
     * DateFormat.parse(String) need not consume the whole text, so a trailing "T…" time part is
     * ignored. On a ParseException the method returns null. Parsing and formatting both use the
     * default time zone, so the calendar day does not shift.
     */
    String parseDate(String date) {
        Date d;
        String s;
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d = parser.parse(date);
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(d);
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            s = formatter.format(calendar.getTime());
        } catch (ParseException pe) {
            pe.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * Builds the respond payload: request type t, the event id under "eId", the device token and
     * dvt. Each builder in this class sets a different t. It returns null if a JSONException
     * occurs.
     */
    JSONObject getInterstedData() {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("t", 17);
            // The local name shadows the field. eId is left out when the wrapper holds no inner
            // Event.
            Event event = this.event.getEvent();
            if (event != null) {
                object.put("eId", event.getId());
            }
            // org.json removes a key when put gets a null value, so a null token leaves
            // "device_token" out of the payload.
            object.put("device_token", LetsGoApplication.getToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Archive payload. It has the same shape as getInterstedData and differs only in t.
     */
    JSONObject getDeleteActivityData() {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("t", 27);
            Event event = this.event.getEvent();
            if (event != null) {
                object.put("eId", event.getId());
            }
            object.put("device_token", LetsGoApplication.getToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Close payload. It has the same shape as getInterstedData and differs only in t.
     */
    JSONObject getCloseActivityData() {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("t", 28);
            Event event = this.event.getEvent();
            if (event != null) {
                object.put("eId", event.getId());
            }
            object.put("device_token", LetsGoApplication.getToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Payload to fetch one event by id. The publish flow calls it with the id of the newly created
     * post, so unlike the other builders it does not read the field.
     */
    JSONObject getEventData(String eventId) {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("t", 13);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("eId", eventId);
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Binds the event to the screen every time the activity starts. Each section runs in its own
     * try: a failure clears isSuccess, is reported to analytics, and the next sections still run.
     * After all sections, any failure sends the user to the error screen through redirectToError.
     */
    public void onStart() {
        boolean isSuccess = true;
        super.onStart();
        try {
            // With no event, only the preview block below can run; nothing else on the screen is
            // bound.
            if (this.event != null) {
                GoogleAnalyticsUtil.trackView("EventDetail", this.event.getEvent().getId());
                Category category = this.event.getCategory();
                if (category != null) {
                    // The category name goes into the action bar through setRightText with no
                    // icon. The first call there inflates and installs the right-hand view.
                    setRightText(String.format("Category    |    %s", category.getName()), false, 0);
                }
                User user = this.event.getUser();
                User activeUser = LetsGoApplication.getCurrentUser();
                // The poster sees the maker and responded holders, while report, interest,
                // responder text and the map separator are hidden. Any other user sees the
                // reverse. A null poster or current user throws here and is caught by the outer
                // catch.
                if (user.getId().equalsIgnoreCase(activeUser.getId())) {
                    this.postMakerHolder.setVisibility(View.VISIBLE);
                    this.postRespondedHolder.setVisibility(View.VISIBLE);
                    this.reportView.setVisibility(View.GONE);

                    this.postReportHolder.setVisibility(View.GONE);
                    this.postYouInterstedHolder.setVisibility(View.GONE);
                    this.postResponderTextHolder.setVisibility(View.GONE);

                    this.separatorMap.setVisibility(View.GONE);
                } else {
                    this.reportView.setVisibility(View.VISIBLE);

                    this.postYouInterstedHolder.setVisibility(View.VISIBLE);
                    this.postReportHolder.setVisibility(View.VISIBLE);
                    this.postResponderTextHolder.setVisibility(View.VISIBLE);

                    this.separatorMap.setVisibility(View.VISIBLE);

                    this.postMakerHolder.setVisibility(View.GONE);
                    this.postRespondedHolder.setVisibility(View.GONE);
                }
                // "BOTH" selects and shows both holders, and "FEMALE" or "MALE" shows only the
                // matching one. Any other value, including null, leaves the holders as the layout
                // defines them.
                if ("BOTH".equalsIgnoreCase(this.event.getGender())) {
                    this.maleHolderView.setSelected(true);
                    this.femaleHolderView.setSelected(true);
                    this.maleHolderView.setVisibility(View.VISIBLE);
                    this.femaleHolderView.setVisibility(View.VISIBLE);
                } else if ("FEMALE".equalsIgnoreCase(this.event.getGender())) {
                    this.femaleHolderView.setSelected(true);
                    this.maleHolderView.setSelected(false);
                    this.femaleHolderView.setVisibility(View.VISIBLE);
                    this.maleHolderView.setVisibility(View.GONE);
                } else if ("MALE".equalsIgnoreCase(this.event.getGender())) {
                    this.femaleHolderView.setSelected(false);
                    this.maleHolderView.setSelected(true);
                    this.femaleHolderView.setVisibility(View.GONE);
                    this.maleHolderView.setVisibility(View.VISIBLE);
                }
                this.userProfileImageView.setImageUrl(user.getPictureMid(), LetsGoApplication.imageLoader);
                int age = 0;
                try {
                    // The birthday is split on "T" before being passed to AppUtil.getUserAge. Only
                    // a NumberFormatException is handled here; it leaves age at 0, which drops the
                    // age suffix below.
                    age = AppUtil.getUserAge(user.getBirthday().split("T"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String name = "";
                if (!StringUtility.isNullOrEmpty(user.getName())) {
                    name = user.getName();
                }
                // For example, name "A" and age 25 become "A, 25". With age 0 the name is shown
                // alone, and it may be empty.
                if (age > 0) {
                    name = new StringBuilder(String.valueOf(name)).append(", ").append(age).toString();
                }
                // The name is HTML-escaped before it goes into the markup, so any tags in it show
                // as text and the two colour spans stay intact.
                String postByText = String.format("<font color=\"%s\">Posted by:</font> <font color=\"%s\">%s</font>", "#38b9cc", "#000000", Html.escapeHtml(name));
                this.postByTextView.setText(Html.fromHtml(postByText));

                // Tapping the "Posted by" line behaves exactly like tapping the avatar.
                this.postByTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        PostDetailActivity.this.userProfileImageView.performClick();
                    }
                });
                // The create date is split on "T" into a date and a time. The date is split on "-"
                // into year, month and day, and the text reads "Posted: <month name> <day>,
                // <year>". The day keeps any leading zero. A create date without a "T" throws when
                // the time part is read, and the catch below turns that into the error screen.
                try {
                    String postDate = this.event.getCreateDate();
                    if (!StringUtility.isNullOrEmpty(postDate)) {
                        String[] dateAndTime = postDate.split("T");
                        if (dateAndTime != null && dateAndTime.length > 0) {
                            String date = dateAndTime[0];
                            String[] dateParts = date.split("-");
                            if (dateParts != null && dateParts.length > 0) {
                                String year = dateParts[0];
                                String month = dateParts[1];
                                String day = dateParts[2];
                                // The month number is shifted to a zero-based index, so "03"
                                // becomes 2. getMonthForInt names it from the default locale's
                                // symbols, even though the surrounding format uses Locale.ENGLISH.
                                month = getMonthForInt(Integer.parseInt(month) - 1);
                                String val = String.format(Locale.ENGLISH, "Posted: %s %s, %s", month, day, year);
                                this.postOnDateTextView.setText(val);
                            }

                            // The time part is the text after the first "T"; its first two ":"
                            // fields give hours and minutes.
                            String val = dateAndTime[1];
                            String[] timeParts = val.split(":");
                            if (timeParts != null && timeParts.length > 0) {
                                String prefix = " AM";
                                // Hours from 12 on move to the PM half, e.g. "14:05" shows as "2:05
                                // PM". The hour is not zero-padded here and the minutes are shown
                                // as received.
                                int hours = Integer.parseInt(timeParts[0]);
                                if (hours >= 12) {
                                    if (hours > 12) hours -= 12;
                                    prefix = " PM";
                                } else if (hours == 0) hours = 12;
                                String time = hours + ":" + timeParts[1] + prefix;
                                String formatedTime = String.format(Locale.ENGLISH, "%s", time);
                                this.postOnTimeTextView.setText(formatedTime);
                            }
                        }
                    }
                } catch (Exception e) {
                    isSuccess = false;
                    GoogleAnalyticsUtil.trackException(this, e, (this.event == null) ? null : this.event.getEvent().getId());
                    e.printStackTrace();
                }
                try {
                    String eventDate = this.event.getEventDate();
                    String[] dateAndTime = eventDate.split("T");
                    // The event date must split on "T" into one or two parts. The date part goes
                    // through parseDate; the time part, when there is one, is read as hours and
                    // minutes. For example, "…T18:30:00" becomes "06:30 PM", with both fields
                    // zero-padded, unlike the posted time.
                    if (dateAndTime.length > 0 && dateAndTime.length < 3) {
                        // The whole event date, time part included, goes to parseDate, which reads
                        // only the leading date. The label is prefixed with a tab.
                        this.postDetailDateTextView.setText('\t' + parseDate(eventDate));
                        String[] timeParts = dateAndTime.length > 1 ? dateAndTime[1].split(":") : null;
                        if (timeParts != null && timeParts.length > 0) {
                            String prefix = " AM";
                            int hours = Integer.parseInt(timeParts[0].trim());
                            if (hours >= 12) {
                                if (hours > 12) hours -= 12;
                                prefix = " PM";
                            } else if (hours == 0) hours = 12;
                            String time = String.format("%02d", hours) + ":" + String.format("%02d", Integer.parseInt(timeParts[1].trim())) + prefix;
                            // If the string from AppUtil.getGMTValue appears directly before the
                            // AM or PM suffix, it is cut out together with that suffix.
                            String zone = AppUtil.getGMTValue();
                            if (time.contains(zone + " AM")) {
                                time = time.replace(zone + " AM", "");
                            }
                            if (time.contains(zone + " PM")) {
                                time = time.replace(zone + " PM", "");
                            }
                            String formatedTime = String.format(Locale.ENGLISH, "\t%s", time);
                            this.postDetailTimeTextView.setText(formatedTime);
                        }
                    }
                } catch (Exception e) {
                    isSuccess = false;
                    GoogleAnalyticsUtil.trackException(this, e, (this.event == null) ? null : this.event.getEvent().getId());
                    e.printStackTrace();
                }
                // With two or more occurrences of "Let's Go" in the title, the first one is
                // removed before display. For example, "Let's Go Let's Go hike" becomes " Let's Go
                // hike". With one or none, the title is shown whole. In both cases a blue "Let's
                // Go" is placed in front.
                try {
                    Event e = this.event.getEvent();
                    if (e != null) {
                        String title = "";
                        if (e.getTitle().contains("Let's Go") && occuranceOf(e.getTitle(), "Let's Go") > 1) {
                            title = e.getTitle().replaceFirst("Let's Go", "");
                        }
                        String s = String.format("<font color=\"%s\">Let's Go</font> <font color=\"%s\">%s</font>", "#38b9cc", "#000000", Html.escapeHtml(title == "" ? e.getTitle() : title));
                        this.postDetailTitleTextView.setText(Html.fromHtml(s));
                        this.postDetailDescriptionTextView.setText(e.getDescription());
                    }
                    // A null or empty count is shown as 0; otherwise the stored string is shown as
                    // is.
                    this.postRespondedTextView.setText(new StringBuilder(String.valueOf(StringUtility.isNullOrEmpty(this.event.getTotalRespond()) ? Integer.valueOf(0) : this.event.getTotalRespond())).append(" people responded").toString());
                    this.postRespondedText.setText(new StringBuilder(String.valueOf(StringUtility.isNullOrEmpty(this.event.getTotalRespond()) ? Integer.valueOf(0) : this.event.getTotalRespond())).append(" people responded to this post").toString());
                    String lat = this.event.getLattitude();
                    String longi = this.event.getLongitude();
                    // The coordinates are stored as strings. A missing or non-numeric one throws
                    // here, and the catch leads to the error screen. The camera is centred on the
                    // point at zoom 15.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(longi)), 15.0f);
                    this.googleMap.moveCamera(update);
                    // The pin is drawn only when the poster's photo is already in the image cache;
                    // otherwise the map gets no marker.
                    Bitmap pin = getMarkerBitmap();
                    if (pin != null) {
                        this.googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(lat), Double.parseDouble(longi))).icon(BitmapDescriptorFactory.fromBitmap(pin)));
                    }
                } catch (Exception e) {
                    isSuccess = false;
                    GoogleAnalyticsUtil.trackException(this, e, (this.event == null) ? null : this.event.getEvent().getId());
                    e.printStackTrace();
                }
            }
            // Runs after the poster and viewer visibility choice, so in a preview it overrides
            // that choice for the report and responded holders. It runs even when no event was
            // passed.
            if (this.type == PREVIEW) {
                this.postReportHolder.setVisibility(View.GONE);
                this.postRespondedHolder.setVisibility(View.GONE);
                findViewById(R.id.postActivityHolder).setVisibility(View.VISIBLE);

                // Publishing asks for confirmation, then sends getMakePostJson through
                // MakePostUtility. On an "OK" status it fetches the new event by the returned id,
                // swaps it in and shows a success dialog. Any selection on that dialog returns the
                // event to the caller and finishes the activity. A non-OK status shows an error
                // dialog instead.
                findViewById(R.id.postActivityView).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final SystemDialog dialog = new SystemDialog();
                        dialog.setTitleText("Publish Activity");
                        dialog.setContentText("Do you want to publish this activity?");
                        dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                            public void onSelect(int key) {
                                if (key == SystemDialog.Selection.OK) {
                                    final LoaderFragment loader = new LoaderFragment();
                                    FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                                    trans.add(loader, "loader_frag");
                                    trans.commitAllowingStateLoss();
                                    MakePostUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<MakePost>() {
                                        public void onJobDone(int jobState, MakePost makePost) {
                                            // The loader is dismissed as soon as the publish reply
                                            // arrives, before the event fetch, so no loader shows
                                            // during that second request.
                                            PostDetailActivity.this.post = makePost;
                                            PostDetailActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (loader != null && loader.isAdded()) {
                                                        loader.dismissAllowingStateLoss();
                                                    }
                                                }
                                            });
                                            // The status is compared case-insensitively.
                                            if ("OK".equalsIgnoreCase(makePost.getStatus())) {
                                                PostDetailActivity.this.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        NearbyEventById.sharedInstance().fetchDataSet(new OnJobDoneListener<NearbyEvent>() {
                                                            public void onJobDone(int jobState, NearbyEvent object) {
                                                                // When the fetch returns no event, nothing more
                                                                // happens and no dialog is shown.
                                                                if (object != null) {
                                                                    PostDetailActivity.this.event = object;
                                                                    final SystemDialog dialog = new SystemDialog();
                                                                    dialog.setCancelInvisible(true);
                                                                    dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                                                                        // The selection key is not checked, so any selection
                                                                        // on the success dialog returns the result.
                                                                        public void onSelect(int key) {
                                                                            Intent intent = new Intent();
                                                                            intent.putExtra("key.bundle.event", PostDetailActivity.this.event);
                                                                            // The caller receives RESULT_OK with the freshly
                                                                            // fetched event under the same key this activity was
                                                                            // launched with.
                                                                            PostDetailActivity.this.setResult(RESULT_OK, intent);
                                                                            PostDetailActivity.this.finish();
                                                                            PostDetailActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
                                                                        }
                                                                    });
                                                                    dialog.setTitleText("Activity published");
                                                                    dialog.setContentText("Your activity is published successfully.");

                                                                    FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                                                                    trans.add(dialog, "system_generic_error");
                                                                    trans.commitAllowingStateLoss();
                                                                }
                                                            }
                                                        }, PostDetailActivity.this.getEventData(PostDetailActivity.this.post.getId()));
                                                    }
                                                });
                                            } else {
                                                PostDetailActivity.this.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        final SystemDialog dialog = new SystemDialog();
                                                        dialog.setTitleText("Ops Sorry");
                                                        dialog.setContentText("An error occurred, but we want you try later.");

                                                        FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                                                        trans.add(dialog, "system_generic_error");
                                                        trans.commitAllowingStateLoss();
                                                    }
                                                });
                                            }
                                        }
                                    }, PostDetailActivity.this.getMakePostJson());
                                }
                            }
                        });
                        FragmentTransaction trans = PostDetailActivity.this.getSupportFragmentManager().beginTransaction();
                        trans.add(dialog, "system_dialog_publish");
                        trans.commitAllowingStateLoss();
                    }
                });
            }
        } catch (Exception e) {
            isSuccess = false;
            GoogleAnalyticsUtil.trackException(this, e, event != null ? this.event.getEvent().getId() : null);
            e.printStackTrace();
        }
        // The error view is tracked with the event id when one is known. The redirect description
        // carries that id, or an empty string when there is no event.
        if (!isSuccess) {
            if (this.event != null) {
                GoogleAnalyticsUtil.trackView("EventDetailError", this.event.getEvent().getId());
            } else {
                GoogleAnalyticsUtil.trackView("EventDetailError");
            }
            String errorDescription = String.format("PostDetailActivity - onStart - eventId: %s", event != null ? this.event.getEvent().getId() : "");
            super.redirectToError(errorDescription);
        }
    }

    /**
     * Rebuilds the create-post request from the previewed event. Category id "-1" stands for no
     * category. The date and coordinates are sent as the strings held by the event. Returns null
     * if a JSONException occurs.
     */
    JSONObject getMakePostJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("t", 11);
            object.put("gender", this.event.getGender());
            String catId = "-1";
            if (this.event.getCategory() != null) {
                catId = String.valueOf(this.event.getCategory().getId());
            }
            object.put("cId", catId);
            object.put("desc", this.event.getEvent().getDescription());
            object.put("device_token", LetsGoApplication.getToken());
            object.put("event_date", this.event.getEventDate());
            object.put("lat", this.event.getLattitude());
            object.put("long", this.event.getLongitude());
            // The first "Let's Go" is removed, leaving any following space, so "Let's Go hike" is
            // sent as " hike".
            object.put("title", this.event.getEvent().getTitle().replaceFirst("Let's Go", ""));
            object.put("dvt", 2);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a zero-based index to a full month name from the default locale. For example, 2 gives
     * the third month. Any index outside 0 to 11 yields "wrong".
     */
    String getMonthForInt(int num) {
        String month = "wrong";
        String[] months = new DateFormatSymbols().getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }

    /**
     * Base-activity hook. It applies the light-blue action bar theme, clears the title and enables
     * the home button. If a view with android.R.id.home exists, that icon is resized to a 32-dp
     * square.
     */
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
     * The search text is compiled as a regular expression, so a lookfor with metacharacters would
     * match by regex rules. "Let's Go" has none. Matches are counted without overlap; for example,
     * "Let's Go, Let's Go" gives 2.
     */
    int occuranceOf(String data, String lookfor) {
        Pattern pattern = Pattern.compile(lookfor);
        Matcher matcher = pattern.matcher(data);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * The first call inflates the right-hand view and wraps it in a full-size RelativeLayout,
     * aligned right and centred vertically. It installs that layout as the action bar's custom
     * view and plays the slide-in animation. Later calls with text update the label and icon and
     * replay the animation. A later call with null text only replays it. id is a drawable resource
     * and is used only when isImageEnabled is true.
     */
    public void setRightText(String text, boolean isImageEnabled, int id) {
        final Animation anim;
        if (this.rightView == null) {
            this.rightView = LayoutInflater.from(this).inflate(R.layout.view_content_right, null);
            RelativeLayout ly = new RelativeLayout(this);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ly.setLayoutParams(p);
            ((TextView) this.rightView.findViewById(R.id.textView)).setText(text);
            if (isImageEnabled) {
                this.rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
                ((ImageView) this.rightView.findViewById(R.id.iconView)).setImageResource(id);
                this.rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
            } else {
                this.rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
                this.rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ly.addView(this.rightView, tParams);

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(ly);
            // The animation is both attached and started. Its end listener from getAnimation
            // leaves the view visible.
            anim = getAnimation(R.anim.right_anim_in);
            this.rightView.setAnimation(anim);
            this.rightView.startAnimation(anim);

        } else if (text != null) {
            ((TextView) this.rightView.findViewById(R.id.textView)).setText(text);
            if (isImageEnabled) {
                this.rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
                this.rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
                ((ImageView) this.rightView.findViewById(R.id.iconView)).setImageResource(id);
            } else {
                this.rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
                this.rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
            }
            this.rightView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
            anim = getAnimation(R.anim.right_anim_in);
            this.rightView.setAnimation(anim);
            this.rightView.startAnimation(anim);
        } else {
            anim = getAnimation(R.anim.right_anim_in);
            this.rightView.setAnimation(anim);
            this.rightView.startAnimation(anim);
        }
    }

    /**
     * Loads the animation and sets the view's final visibility when it ends: visible for
     * right_anim_in and gone for any other id. Every call in this class passes right_anim_in.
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
                    PostDetailActivity.this.rightView.setVisibility(View.VISIBLE);
                } else {
                    PostDetailActivity.this.rightView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    /**
     * color is an ARGB colour value, not a resource id, because it goes straight into a
     * ColorDrawable. Nothing happens without an action bar.
     */
    public void switchActionBarColor(int color) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Scans the shared image cache for the first key that contains the user's mid-size picture URL
     * and returns that bitmap. It returns null for a null user or when no key matches.
     */
    Bitmap getBitmap(User user) {
        if (user != null) {
            List<String> keys = LetsGoApplication.imageCache.getKeySet();
            Iterator<String> iterator = keys.iterator();
            String key;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                key = iterator.next();
            } while (!key.contains(user.getPictureMid()));
            return LetsGoApplication.imageCache.get(key);
        }
        return null;
    }

    /**
     * Composes the map pin. The poster's photo is cropped to a circle and drawn at an offset of
     * half the padding. The scaled marker drawable is then drawn on top at the origin. For
     * example, if Dips.asIntPixels gives 96, 140 and 10, the canvas is 106 by 150, the photo is
     * 101 square, and the marker is 106 by 144. It returns null when the photo is not cached.
     */
    Bitmap getMarkerBitmap() {
        Bitmap photo = getBitmap(this.event.getUser());
        if (photo == null) {
            return null;
        }
        int width = Dips.asIntPixels(48.0f, this);
        int height = Dips.asIntPixels(70.0f, this);
        int padding = Dips.asIntPixels(5.0f, this);
        Bitmap output = Bitmap.createBitmap(width+padding, height+padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.light_blue));
        paint.setStrokeWidth(padding);
        RectF oval = new RectF();
        oval.set(padding / 2, padding / 2, width, width);

        photo = circleImageBitmap(Bitmap.createScaledBitmap(photo, (padding / 2) + width, (padding / 2) + width, false));
        canvas.drawBitmap(photo, padding / 2, padding / 2,  null);
        Bitmap marker = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker);
        marker = Bitmap.createScaledBitmap(marker, (width * 10) / 9, ((height - padding) * 10) / 9, false);
        canvas.drawBitmap(marker, 0.0f, 0.0f, null);
        return output;
    }

    /**
     * Crops the centred square of the bitmap and masks it into a circle. For a 120 by 80 bitmap,
     * the size is 80 and the source rect runs from 20 to 100 horizontally. Only the opaque grey
     * circle's alpha matters: SRC_IN keeps the bitmap's pixels where the circle was drawn. The
     * transparent fill leaves the corners clear.
     */
    Bitmap circleImageBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect outRect = new Rect(0, 0, size, size);
        Rect bitmapRect = new Rect((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size + ((bitmap.getWidth() - size) / 2), size + ((bitmap.getHeight() - size) / 2));

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, bitmapRect, outRect, paint);
        return output;
    }

    /**
     * Sets or clears the click handler on the right-hand icon. setRightText must have run first,
     * because rightView is created there.
     */
    public void setListener(View.OnClickListener listener) {
        if (listener != null) {
            this.rightView.findViewById(R.id.iconView).setOnClickListener(listener);
        } else {
            this.rightView.findViewById(R.id.iconView).setOnClickListener(null);
        }
    }

    /**
     * Any options item, including the home button, finishes the activity with the reverse
     * transition, and super is still called.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Base-activity hook giving the log tag: the class's simple name.
     */
    protected String getLogTag() {
        return PostDetailActivity.class.getSimpleName();
    }

    /**
     * Base-activity hook; returning true turns logging on for this screen.
     */
    protected boolean isLogEnalbled() {
        return true;
    }
}
