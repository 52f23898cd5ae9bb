/*
 * Shows one nearby event taken from the fragment arguments: who posted it and when, its title,
 * description, date, time and response count, and a map pin built from the poster's cached photo.
 * It also wires the actions the current user may take on the event. onCreate reads the event and
 * the mode, and onCreateView binds the views, adds a child map fragment and attaches the click
 * handlers. onStart then fills the views, shows either the poster's controls or the visitor's
 * controls by comparing user ids, and in preview mode adds a publish action. Each action sends a
 * JSON body from one of the small builder methods through a shared utility, shows a LoaderFragment
 * while it waits, and reports the outcome in a SystemDialog. The event field is the shared state
 * every handler reads, and a successful publish replaces it.
 */
package org.fs.letsgo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fs.letsgo.ErrorActivity;
import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.ProfileDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.ReportActivity;
import org.fs.letsgo.RespondersActivity;
import org.fs.letsgo.core.BaseFragment;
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

/**
 * Fragment showing the details of a post, its location on a map
 * and the actions available on it.
 */
public class PostDetailFragment extends BaseFragment {

    /**
     * Views bound in onCreateView and filled in onStart, so onStart depends on onCreateView having
     * run for the same instance.
     */
    private TextView postByTextView;
    private TextView postOnDateTextView;
    private TextView postOnTimeTextView;
    private TextView maleTextView;
    private TextView femaleTextView;
    private TextView postDetailTitleTextView;
    private TextView postDetailDescriptionTextView;
    private TextView postDetailDateTextView;
    private TextView postDetailTimeTextView;
    /**
     * The NearbyEvent parceled into the arguments under KEY_NEARBY_EVENT. Every click handler and
     * JSON builder reads it without a null check, and only onStart tests it for null; a successful
     * publish replaces it with the event fetched from the server.
     */
    private NearbyEvent event;
    private TextView interestTextView;
    private TextView reportView;
    private TextView visitProfileTextView;
    private CircleNetworkImageView userProfileImageView;
    private GoogleMap googleMap;
    private TextView postRespondedTextView;
    private TextView respondedTextView;
    /**
     * Action groups whose visibility onStart sets: postMakeHolder (close and delete) only for the
     * poster, postYouInterstedHolder (respond) only for other users.
     */
    View postYouInterstedHolder;
    View postMakeHolder;
    TextView deleteTextView;
    TextView closeTextView;

    /**
     * Argument keys: KEY_NEARBY_EVENT carries the parcelable event, and KEY_PREVIEW carries an int
     * compared against PREVIEW.
     */
    static final public String KEY_NEARBY_EVENT = "key.bundle.event";
    static final public String KEY_PREVIEW = "key.bundle.preview.event";
    /**
     * The KEY_PREVIEW value that turns on the publish action in onStart. Any other value,
     * including the 0 that getInt returns when the key is absent, gives the normal detail view.
     */
    public static final int PREVIEW = 51;
    /**
     * Holds the inflated layout so that onStart can find the preview holders, which are not bound
     * to fields.
     */
    View rootView;

    /**
     * BaseFragment hooks: nothing extra to set up, no log tag, and logging turned off.
     */
    @Override
    protected void initialize() {

    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }


    /**
     * Display mode copied from the arguments; it stays 0 when no arguments were passed.
     */
    int type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, event stays null and type stays 0, so onStart skips the display
        // blocks and shows no preview action.
        Bundle extra = getArguments();
        if (extra != null) {
            event = extra.getParcelable(PostDetailFragment.KEY_NEARBY_EVENT);
            type = extra.getInt(PostDetailFragment.KEY_PREVIEW);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root layout_ attributes are not turned into
        // LayoutParams here.
        View rootView = inflater.inflate(R.layout.fragment_post_detail, null);
        userProfileImageView = (CircleNetworkImageView) rootView.findViewById(R.id.userProfileImageView);
        postByTextView = (TextView) rootView.findViewById(R.id.postByTextView);
        postOnDateTextView = (TextView) rootView.findViewById(R.id.postOnDateTextView);
        postOnTimeTextView = (TextView) rootView.findViewById(R.id.postOnTimeTextView);
        visitProfileTextView = (TextView) rootView.findViewById(R.id.visitProfileTextView);
        maleTextView = (TextView) rootView.findViewById(R.id.maleTextView);
        femaleTextView = (TextView) rootView.findViewById(R.id.femaleTextView);
        postDetailTitleTextView = (TextView) rootView.findViewById(R.id.postDetailTitleTextView);
        postDetailDescriptionTextView = (TextView) rootView.findViewById(R.id.postDetailDescriptionTextView);
        postDetailDateTextView = (TextView) rootView.findViewById(R.id.postDetailDateTextView);
        postDetailTimeTextView =  (TextView) rootView.findViewById(R.id.postDetailTimeTextView);
        postMakeHolder = rootView.findViewById(R.id.viewPostMakerHolder);
        postYouInterstedHolder = rootView.findViewById(R.id.postYouInterstedHolder);
        deleteTextView = (TextView) rootView.findViewById(R.id.deleteTextView);
        closeTextView = (TextView) rootView.findViewById(R.id.closeTextView);
        // Gender indicators; onStart sets their selected state from the event's gender value.
        maleHolderView =  rootView.findViewById(R.id.maleHodlerView);
        femaleHolderView = rootView.findViewById(R.id.femaleHodlerView);
        // Opens the poster's profile, passing the User as a parcelable under "bundle.key.user".
        // Nothing happens when the event has no user.
        visitProfileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = event.getUser();
                if (user != null) {
                    Intent intent = new Intent(getActivity(), ProfileDetailActivity.class);
                    Bundle extras = new Bundle();
                    extras.putParcelable("bundle.key.user", user);
                    intent.putExtras(extras);
                    startActivity(intent);
                    // Every forward navigation from this fragment uses this same pair of enter and
                    // exit animations.
                    getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                }
            }
        });

        // map fragment
        SupportMapFragment fragment = new SupportMapFragment();
        // The map lives in a child SupportMapFragment placed in R.id.map. onStart looks it up by
        // that id to get the GoogleMap and catches any exception while doing so.
        getChildFragmentManager().beginTransaction()
                 .replace(R.id.map, fragment).commitAllowingStateLoss();


        postRespondedTextView = (TextView) rootView.findViewById(R.id.postRespondedTextView);
        respondedTextView = (TextView) rootView.findViewById(R.id.postRespondedTextView);
        interestTextView = (TextView) rootView.findViewById(R.id.postYouInterstedTextView);
        reportView = (TextView) rootView.findViewById(R.id.reportView);
        // Opens ReportActivity with the activity report type, the event title and the event id,
        // using the extra keys exactly as written.
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("bundle.type", ReportActivity.ReportType.ACTIVITY);
                extras.putString("bundle.text", event.getEvent().getTitle());
                extras.putString("budnle.id", event.getEvent().getId());
                intent.putExtras(extras);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
            }
        });
        // Only the post maker may open the responder list, and only when the count is above zero.
        // Both refusal paths show a SystemDialog under the same tag.
        respondedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User activeUser = LetsGoApplication.getCurrentUser();
                User postUser = event.getUser();
                // An empty total-respond string counts as no responses; any other must hold a
                // decimal integer.
                int totalRespond = StringUtility.isNullOrEmpty(event.getTotalRespond()) ? 0 : Integer.parseInt(event.getTotalRespond());
                // Ids are compared ignoring case. The current user and the post user must both be
                // non-null here.
                if (activeUser.getId().equalsIgnoreCase(postUser.getId())) {
                    if (totalRespond > 0) {
                        // launch activity
                        Intent intent = new Intent(getActivity(), RespondersActivity.class);
                        intent.putExtra("bundle.event.object", event.getEvent());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                    } else {
                        SystemDialog dialog = new SystemDialog();
                        dialog.setCancelInvisible(true);
                        dialog.setTitleText("Sorry");
                        dialog.setContentText("No one has responded, yet.");
                        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                        trans.add(dialog, "system_dialog_responded_error");
                        trans.commitAllowingStateLoss();
                    }
                } else {
                    SystemDialog dialog = new SystemDialog();
                    dialog.setCancelInvisible(true);
                    dialog.setTitleText("Sorry");
                    dialog.setContentText("You have to be the post maker to see the list of responders.");
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.add(dialog, "system_dialog_responded_error");
                    trans.commitAllowingStateLoss();
                }
            }
        });


        // The tag starts as true so that the first tap may send a respond request.
        interestTextView.setTag(true);
        interestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag works as a busy flag. true means a respond request may start, and it is
                // cleared before sending, so further taps send nothing and show no loader until the
                // callback sets it back.
                Boolean canRespond = (Boolean) v.getTag();
                if (canRespond) {
                    interestTextView.setTag(false);
                    // The loader is shown before the request and dismissed in the callback,
                    // whatever status comes back.
                    final LoaderFragment loader = new LoaderFragment();
                    loader.show(getChildFragmentManager(), "loader_fragment");

                    // Sends the body from getInterstedData. The listener receives a status string:
                    // "OK" bumps the local count and confirms, "ALREADYRESPONDEDERR" shows its own
                    // dialog, and any other value (null included) shows a generic error.
                    RespondeEventUtility.sharedInstance()
                            .fetchDataSet(new OnJobDoneListener<String>() {
                                @Override
                                public void onJobDone(int state, String object) {
                                    // The callback does nothing unless isFragmentReady holds. Each
                                    // piece of view or fragment work is posted through
                                    // runOnUiThread, so it runs on the main thread whichever
                                    // thread calls onJobDone.
                                    if (isFragmentReady()) {
                                        if ("OK".equalsIgnoreCase(object)) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The count is raised locally instead of being
                                                    // refetched. For example, "3" parses to 3 and is
                                                    // stored as "4", and the label then reads "4
                                                    // responded to this post". A null or empty count
                                                    // counts as 0, so the first response shows 1.
                                                    String totalRespond = event.getTotalRespond();
                                                    int t = StringUtility.isNullOrEmpty(totalRespond) ? 0 : Integer.parseInt(totalRespond);
                                                    event.setTotalRespond(String.valueOf(++t));

                                                    String respondedText = String.format("%s responded to this post",
                                                            (StringUtility.isNullOrEmpty(event.getTotalRespond()) ? 0 : event.getTotalRespond()));

                                                    SpannableString respondedSpan = new SpannableString(respondedText);
                                                    // The 22-dip size span (true selects dip units)
                                                    // covers exactly the count digits. For a count of
                                                    // "12", characters 0 to 2 are enlarged; the
                                                    // length-zero case falls back to one character.
                                                    respondedSpan.setSpan(new AbsoluteSizeSpan(22, true), 0, (event.getTotalRespond().length() == 0 ? 1 : event.getTotalRespond().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    postRespondedTextView.setText(respondedSpan);

                                                    SystemDialog dialog = new SystemDialog();
                                                    dialog.setCancelInvisible(true);
                                                    dialog.setTitleText("Awesome!");
                                                    dialog.setContentText("You successfully responded to this activity. You will receive a notification if the post maker invites you.");
                                                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                                    trans.add(dialog, "system_dialog_respond");
                                                    trans.commitAllowingStateLoss();

                                                }
                                            });
                                        } else if ("ALREADYRESPONDEDERR".equalsIgnoreCase(object)) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SystemDialog dialog = new SystemDialog();
                                                    dialog.setCancelInvisible(true);
                                                    dialog.setTitleText("Already responded");
                                                    dialog.setContentText("You already responded to this activity.");
                                                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                                    trans.add(dialog, "system_dialog_respond");
                                                    trans.commitAllowingStateLoss();
                                                }
                                            });
                                        } else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SystemDialog dialog = new SystemDialog();
                                                    dialog.setTitleText("Oops! Sorry :(");
                                                    dialog.setContentText("Something went wrong. But we want you to try again later.");
                                                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                                    trans.add(dialog, "system_generic_error");
                                                    trans.commitAllowingStateLoss();
                                                }
                                            });
                                        }
                                        // The busy flag is restored through the view's message
                                        // queue after any status, which allows another respond
                                        // attempt.
                                        interestTextView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                interestTextView.setTag(true);
                                            }
                                        });

                                        // dismiss loader
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The isAdded check skips dismissing a loader that
                                                // never got attached or has already been removed.
                                                if (loader != null && loader.isAdded()) {
                                                    loader.dismissAllowingStateLoss();
                                                }
                                            }
                                        });
                                    }
                                }
                            }, getInterstedData());
                }
            }
        });

        // Delete asks for confirmation first. Only Selection.OK adds a loader and sends
        // getDeleteActivityData. Only an "OK" status shows the success dialog; any other status
        // just dismisses the loader with no message.
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemDialog dialog = new SystemDialog();
                dialog.setTitleText("Delete activity");
                dialog.setContentText("Are you sure you want to delete this activity?");
                dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                    @Override
                    public void onSelect(int key) {
                        if (key == SystemDialog.Selection.OK) {
                            final   LoaderFragment loader = new LoaderFragment();
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                            trans.add(loader, "loader_fragment");
                            trans.commitAllowingStateLoss();

                            DeleteEventUtility.sharedInstance()
                                    .fetchDataSet(new OnJobDoneListener<String>() {
                                        @Override
                                        public void onJobDone(int state, String object) {
                                            if (isFragmentReady()) {
                                                if ("OK".equalsIgnoreCase(object)) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            SystemDialog dialog = new SystemDialog();
                                                            dialog.setCancelInvisible(true);
                                                            dialog.setTitleText("Activity Deleted");
                                                            dialog.setContentText("Your activity is deleted successfully.");
                                                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                                            trans.add(dialog, "system_dialog_delete_event");
                                                            trans.commitAllowingStateLoss();
                                                        }
                                                    });
                                                }

                                                // dismiss loader
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loader != null && loader.isAdded()) {
                                                            loader.dismissAllowingStateLoss();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }, getDeleteActivityData());
                        }
                    }
                });

                // The confirmation dialog is added only after its select listener has been
                // attached.
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.add(dialog, "close_event_dialog");
                trans.commitAllowingStateLoss();
            }
        });

        // Close follows the same confirm, loader, request, dismiss sequence as delete, using
        // getCloseActivityData. It shows a message only when the status is "OK".
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemDialog dialog = new SystemDialog();
                dialog.setTitleText("Close activity");
                dialog.setContentText("Are you sure you want to close this activity?");
                dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                    @Override
                    public void onSelect(int key) {
                        if (key == SystemDialog.Selection.OK) {
                            final   LoaderFragment loader = new LoaderFragment();
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                            trans.add(loader, "loader_fragment");
                            trans.commitAllowingStateLoss();

                            CloseEventUtility.sharedInstance()
                                    .fetchDataSet(new OnJobDoneListener<String>() {
                                        @Override
                                        public void onJobDone(int state, String object) {
                                            if (isFragmentReady()) {
                                                if ("OK".equalsIgnoreCase(object)) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            SystemDialog dialog = new SystemDialog();
                                                            dialog.setCancelInvisible(true);
                                                            dialog.setTitleText("Activity Closed");
                                                            dialog.setContentText("Your activity is closed successfully.");
                                                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                                            trans.add(dialog, "system_dialog_delete_event");
                                                            trans.commitAllowingStateLoss();
                                                        }
                                                    });
                                                }

                                                // dismiss loader
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loader != null && loader.isAdded()) {
                                                            loader.dismissAllowingStateLoss();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }, getCloseActivityData());
                        }
                    }
                });

                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.add(dialog, "system_dialog_delete");
                trans.commitAllowingStateLoss();
            }
        });
        this.rootView = rootView;
        return rootView;
    }

    /**
     * Reads a leading yyyy-MM-dd and returns it as MM/dd/yyyy. SimpleDateFormat.parse(String)
     * stops after the pattern, so trailing text such as a "T" time part is ignored. When the text
     * cannot be parsed, it prints the stack trace and returns null. Both formats use the default
     * locale.
     */
    String parseDate(String date) {
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try {
            d = form.parse(date);
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(d);
            SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yyyy");
            date = parser.format(calendar.getTime());
        } catch (ParseException pe) {
            pe.printStackTrace();
            date = null;
        }
        return date;
    }

    View maleHolderView;
    View femaleHolderView;

    /**
     * Body for the respond request: "t" set to 17, "eId" only when the inner Event exists, the
     * device token, and "dvt" set to 2. Returns null if a JSONException is raised.
     */
    JSONObject getInterstedData() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 17);
            Event event = this.event.getEvent();
            if (event != null)
                object.put("eId", event.getId());
            object.put("device_token", LetsGoApplication.getToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Body for deleting the event. It has the same shape as the respond body, with "t" set to 27.
     */
    JSONObject getDeleteActivityData() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 27);
            Event event = this.event.getEvent();
            if (event != null)
                object.put("eId", event.getId());
            object.put("device_token", LetsGoApplication.getToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Body for closing the event. It has the same shape as the respond body, with "t" set to 28.
     */
    JSONObject getCloseActivityData() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 28);
            Event event = this.event.getEvent();
            if (event != null)
                object.put("eId", event.getId());
            object.put("device_token", LetsGoApplication.getToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }


    /**
     * Body for fetching one event by id: "t" set to 13 plus the given eId. The publish flow uses
     * it to reload the event under the id the server returned.
     */
    JSONObject getEventData(String eventId) {
        JSONObject object = null;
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
     * Runs only while isFragmentReady holds. Map setup is tried first, then three display blocks
     * that each catch their own exceptions, then the preview action. Any display failure finally
     * redirects to ErrorActivity.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isFragmentReady()) {

            try {
                // Hides the map fragment's menu items and its zoom buttons, then stores the
                // GoogleMap. If the lookup throws, googleMap keeps its earlier value, and the
                // exception is reported along with the event id when an event exists.
                SupportMapFragment m = (SupportMapFragment)
                        getChildFragmentManager().findFragmentById(R.id.map);
                m.setMenuVisibility(false);
                m.getMap().getUiSettings().setZoomControlsEnabled(false);
                googleMap = m.getMap();
            } catch (Exception e) {
                GoogleAnalyticsUtil
                        .trackException(getActivity(), e, event != null ? event.getEvent().getId() : null);
                e.printStackTrace();
            }
            // Starts true and is set to false by whichever display block throws. It is checked
            // once, at the end of onStart.
            boolean isSuccess = true;
            if (event != null) {
                // Records the screen view together with the event id. The category name is shown
                // in the host's right-hand text, which requires the host activity to be a
                // MainActivity.
                GoogleAnalyticsUtil.trackView("EventDetailFragment", event.getEvent().getId());
                Category c = event.getCategory();
                if (c != null)
                    ((MainActivity) getActivity()).setRightText(String.format("Category | %s", c.getName()), false, 0);

                User user = event.getUser();
                User activeUser = LetsGoApplication.getCurrentUser();
                // The poster sees the close and delete holder. Everyone else sees the report link
                // and the respond holder.
                if (user.getId().equalsIgnoreCase(activeUser.getId())) {
                    postMakeHolder.setVisibility(View.VISIBLE);
                    reportView.setVisibility(View.GONE);
                    postYouInterstedHolder.setVisibility(View.GONE);
                } else {
                    postMakeHolder.setVisibility(View.GONE);
                    reportView.setVisibility(View.VISIBLE);
                    postYouInterstedHolder.setVisibility(View.VISIBLE);
                }

                // Gender values are matched ignoring case against BOTH, FEMALE and MALE. Any other
                // value leaves both indicators in their layout state.
                if ("BOTH".equalsIgnoreCase(event.getGender())) {
                    maleHolderView.setSelected(true);
                    femaleHolderView.setSelected(true);
                } else if ("FEMALE".equalsIgnoreCase(event.getGender())) {
                    femaleHolderView.setSelected(true);
                    maleHolderView.setSelected(false);
                } else if ("MALE".equalsIgnoreCase(event.getGender())) {
                    femaleHolderView.setSelected(false);
                    maleHolderView.setSelected(true);
                }
                userProfileImageView.setImageUrl(user.getPictureMid(), LetsGoApplication.imageLoader);

                // Age stays 0 when parsing the birthday raises NumberFormatException, and the age
                // > 0 test below then leaves it out of the line.
                int age = 0;
                try {
                    age = AppUtil.getUserAge(user.getBirthday().split("T"));
                } catch (NumberFormatException er) {
                    er.printStackTrace();
                }

                String postByString = String.format("Posted by %s, %d, %s", user.getName(), age, user.getMainTown());
                if (!StringUtility.isNullOrEmpty(user.getName())) {
                    postByString = "Posted by " + user.getName();
                }

                if (age > 0)
                    postByString += ", " + age;

                if (!StringUtility.isNullOrEmpty(user.getMainTown()))
                    postByString += ", " + user.getMainTown();

                SpannableString pString = new SpannableString(postByString);
                // Colours the first 9 characters, which is exactly the length of "Posted by".
                pString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                postByTextView.setText(pString);

                // Tapping the poster line does the same thing as tapping the visit-profile link.
                postByTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        visitProfileTextView.performClick();
                    }
                });

                try {
                    // setting created date
                    String postDate = event.getCreateDate(); //"2014-09-23T10:30:11";
                    if (!StringUtility.isNullOrEmpty(postDate)) {
                        // Expects "yyyy-MM-ddTHH:mm:ss". The date part is split on "-" into year,
                        // month and day. The month is 1-based in the text and 0-based for
                        // getMonthForInt, so "09" becomes 8, which gives the ninth month name in
                        // the default locale. A part that is missing throws an index exception,
                        // and the catch below turns that into the error redirect.
                        String[] data = postDate.split("T");
                        if (data != null && data.length > 0) {
                            String date = data[0];
                            String[] dc = date.split("-");
                            if (dc != null && dc.length > 0) {
                                String year = dc[0];
                                String month = dc[1];
                                String day = dc[2];
                                int m = Integer.parseInt(month);
                                m--;
                                month = getMonthForInt(m);
                                String val = String.format(Locale.ENGLISH, "Posted on %s %s, %s", month, day, year);
                                postOnDateTextView.setText(val);
                            }

                            String val = data[1];
                            String[] d = val.split(":");
                            if (d != null && d.length > 0) {
                                // Converts a 24-hour hour to 12-hour form: 0 becomes 12 AM, 12
                                // stays 12 PM, and 16 becomes 4 PM. Minutes are copied as text and
                                // the hour is not zero-padded, so "10:30" shows as "10:30 AM".
                                String prefix = " AM";
                                int hours = Integer.parseInt(d[0]);
                                if ( hours >= 12) {
                                    prefix = " PM";
                                    if (hours > 12) hours = hours - 12;
                                } else if (hours == 0) hours = 12;
                                String time = hours + ":" + d[1] + prefix;
                                String formatedTime = String.format(Locale.ENGLISH, "%s", time);
                                postOnTimeTextView.setText(formatedTime);
                            }
                        }
                    }
                } catch (Exception e) {
                    isSuccess = false;
                    GoogleAnalyticsUtil
                            .trackException(getActivity(), e, event != null ? event.getEvent().getId() : null);
                    e.printStackTrace();
                }


                try {
                    String eventDate = event.getEventDate();
                    // The event date needs a "T" followed by a time, because d[1] is read.
                    // parseDate receives the whole string and uses only the date. A time part of
                    // "16:00:00.000" becomes "04:00 PM", since here both hour and minutes are
                    // zero-padded.
                    String[] d = eventDate.split("T");
                    if (d.length > 0 && d.length < 3) {
                        postDetailDateTextView.setText("\t" + parseDate(eventDate));

                        String val = d[1]; // 16:00:00.000
                        String[] data = val.split(":");
                        if (data != null && data.length > 0) {
                            String prefix = " AM";
                            int hours = Integer.parseInt(data[0].trim());
                            if ( hours >= 12) {
                                prefix = " PM";
                                if (hours > 12) hours = hours - 12;
                            } else if (hours == 0) hours = 12;
                            String time = String.format("%02d", hours) + ":" + String.format("%02d", Integer.parseInt(data[1].trim())) + prefix;
                            // If the time text contains the value returned by AppUtil.getGMTValue
                            // directly followed by " AM" or " PM", that combined piece is cut out
                            // before display.
                            String zone = AppUtil.getGMTValue();
                            if (time.contains(zone + " AM")) {
                                time = time.replace(zone + " AM", "");
                            }

                            if (time.contains(zone + " PM")) {
                                time = time.replace(zone + " PM", "");
                            }

                            String formatedTime = String.format(Locale.ENGLISH, "\t%s", time);
                            postDetailTimeTextView.setText(formatedTime);
                        }
                    }
                } catch (Exception e) {
                    isSuccess = false;
                    GoogleAnalyticsUtil
                            .trackException(getActivity(), e, event != null ? event.getEvent().getId() : null);
                    e.printStackTrace();
                }

                try {
                    // Underlines the whole visit-profile label, keeping the text that the layout
                    // gave it.
                    String t = visitProfileTextView.getText().toString();
                    SpannableString content = new SpannableString(t);
                    content.setSpan(new UnderlineSpan(), 0, t.length(), 0);
                    visitProfileTextView.setText(content);

                    Event e = event.getEvent();
                    if (e != null) {

                        String title = "";

                        // "Let's Go" is removed from the title (its first occurrence only) only
                        // when it appears more than once. Otherwise the title is used as it is.
                        // The prefix "Let's Go " is always added, so a title of "hiking" shows as
                        // "Let's Go hiking".
                        if (e.getTitle().contains("Let's Go")) {
                           if (occuranceOf(e.getTitle(), "Let's Go") > 1) {
                               title = e.getTitle().replaceFirst("Let's Go", "");
                           }
                        }

                        String s = "Let's Go " + (title == "" ? e.getTitle() : title);
                        SpannableString co = new SpannableString(s);
                        // Colours the first 8 characters, which is the length of "Let's Go"
                        // without the trailing space.
                        co.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        postDetailTitleTextView.setText(co);

                        postDetailDescriptionTextView.setText(e.getDescription());
                    }

                    // Builds the same count label and 22-dip digit span that the respond callback
                    // uses after a successful response.
                    String respondedText = String.format("%s responded to this post",
                            (StringUtility.isNullOrEmpty(event.getTotalRespond()) ? 0 : event.getTotalRespond()));

                    SpannableString respondedSpan = new SpannableString(respondedText);
                    respondedSpan.setSpan(new AbsoluteSizeSpan(22, true), 0, (event.getTotalRespond().length() == 0 ? 1 : event.getTotalRespond().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    postRespondedTextView.setText(respondedSpan);

                    // Latitude and longitude come as strings and are parsed with
                    // Double.parseDouble. A null or non-numeric value throws and lands in the
                    // catch. The camera is centred on the point at zoom 15.
                    String lat = event.getLattitude();
                    String longi = event.getLongitude();

                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(longi)), 15f);
                    googleMap.moveCamera(update);

                    // A pin is added only when the poster's photo is already in the image cache.
                    // Otherwise the map shows no marker.
                    Bitmap pin = getMarkerBitmap();
                    if (pin != null) {
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(longi)))
                                .icon(BitmapDescriptorFactory.fromBitmap(pin)));
                    }

                } catch (Exception e) {
                    isSuccess = false;
                    GoogleAnalyticsUtil
                            .trackException(getActivity(), e, event != null ? event.getEvent().getId() : null);
                    e.printStackTrace();
                }
            }

            // Preview mode hides the poster's controls and the response count, and shows the
            // publish action instead.
            if (type == PREVIEW) {
               rootView.findViewById(R.id.viewPostMakerHolder).setVisibility(View.GONE);
               rootView.findViewById(R.id.postRespondedHolder).setVisibility(View.GONE);
               rootView.findViewById(R.id.postActivityHolder).setVisibility(View.VISIBLE);
               rootView.findViewById(R.id.postActivityView)
                       .setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               SystemDialog dialog = new SystemDialog();
                               dialog.setTitleText("Publish Activity");
                               dialog.setContentText("Do you want to publish this activity?");
                               dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                                   @Override
                                   public void onSelect(int key) {
                                       if (key == SystemDialog.Selection.OK) {
                                           final LoaderFragment loader = new LoaderFragment();
                                           FragmentTransaction trans = getChildFragmentManager()
                                                   .beginTransaction();
                                           trans.add(loader, "loader_frag");
                                           trans.commitAllowingStateLoss();

                                           // Publish sends getMakePostJson. The loader is
                                           // dismissed first for any status. An "OK" status leads
                                           // to a second request that fetches the new event by the
                                           // returned id; any other status shows a generic error.
                                           MakePostUtility.sharedInstance()
                                                .fetchDataSet(new OnJobDoneListener<MakePost>() {
                                                      @Override
                                                      public void onJobDone(int state, MakePost makePost) {
                                                          if (isFragmentReady()) {

                                                              // dismiss loader
                                                              getActivity().runOnUiThread(new Runnable() {
                                                                  @Override
                                                                  public void run() {
                                                                      if (loader != null && loader.isAdded()) {
                                                                          loader.dismissAllowingStateLoss();
                                                                      }
                                                                  }
                                                              });


                                                              if ("OK".equalsIgnoreCase(makePost.getStatus())) {
                                                                  // On success, the fetched event replaces the event
                                                                  // field, so later handlers and builders use the
                                                                  // published copy. If the fetch returns null, the
                                                                  // field stays unchanged and no dialog is shown.
                                                                  NearbyEventById.sharedInstance()
                                                                          .fetchDataSet(new OnJobDoneListener<NearbyEvent>() {
                                                                              @Override
                                                                              public void onJobDone(int state, NearbyEvent object) {
                                                                                  if (object != null) {

                                                                                      // set new event
                                                                                      event = object;

                                                                                      SystemDialog dialog = new SystemDialog();
                                                                                      dialog.setCancelInvisible(true);
                                                                                      dialog.setTitleText("Activity published");
                                                                                      dialog.setContentText("Your activity is published successfully.");
                                                                                      FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                                                                      trans.add(dialog, "system_generic_error");
                                                                                      trans.commitAllowingStateLoss();
                                                                                  }
                                                                              }
                                                                          }, getEventData(makePost.getId()));
                                                              } else {
                                                                  getActivity().runOnUiThread(new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          SystemDialog dialog = new SystemDialog();
                                                                          dialog.setTitleText("Ops Sorry");
                                                                          dialog.setContentText("An error occurred, but we want you try later.");
                                                                          FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                                                          trans.add(dialog, "system_generic_error");
                                                                          trans.commitAllowingStateLoss();
                                                                      }
                                                                  });
                                                              }
                                                          }
                                                      }
                                                }, getMakePostJson());
                                       }
                                   }
                               });

                               FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                               trans.add(dialog, "system_dialog_publish");
                               trans.commitAllowingStateLoss();
                           }
                       });
            }

            // Any failure in the three display blocks sends the user to the error screen, whatever
            // the host activity is.
            if (!isSuccess) {
                // redirect to error activity
                if (event != null) GoogleAnalyticsUtil.trackView("EventDetailFragmentError", event.getEvent().getId());
                else GoogleAnalyticsUtil.trackView("EventDetailFragmentError");
                // The error description includes the event id, or an empty id when no event was
                // passed. ErrorActivity receives it under KEY_ERROR_DESCRIPTION.
                String errorDescription = String.format("PostDetailActivity - onStart - eventId: %s",
                        event != null ? event.getEvent().getId() : "");
                startActivity(new Intent(getActivity(), ErrorActivity.class).putExtra("KEY_ERROR_DESCRIPTION", errorDescription));
            }
        }
    }

    /**
     * Builds the publish body from the previewed event: gender, category id as text ("-1" when
     * there is no category), description, date, coordinates and title, with "t" set to 11 and
     * "dvt" set to 2. Returns null if a JSONException is raised.
     */
    JSONObject getMakePostJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("t", 11);
            object.put("gender", event.getGender());
            object.put("cId", (event.getCategory() != null ? String.valueOf(event.getCategory().getId()) : "-1"));
            object.put("desc", event.getEvent().getDescription());
            object.put("device_token", LetsGoApplication.getToken());
            object.put("event_date", event.getEventDate());
            object.put("lat", event.getLattitude());
            object.put("long", event.getLongitude());
            // Only the first "Let's Go" is removed and the leftover space stays, so "Let's Go
            // hiking" is sent as " hiking".
            object.put("title", event.getEvent().getTitle().replaceFirst("Let's Go", ""));
            object.put("dvt", 2);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Maps a 0-based month index to its full name in the default locale. Only 0 through 11 are
     * looked up; any other index returns the literal "wrong".
     */
    String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11 ) {
            month = months[num];
        }
        return month;
    }

    /**
     * Counts non-overlapping matches of lookfor, which is compiled as a regular expression. "Let's
     * Go" has no regex metacharacters, so for that value it matches literally. For example, "Let's
     * Go Let's Go" gives 2.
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
     * Finds the poster's photo in the shared image cache by returning the first cache key that
     * contains the user's mid-size picture URL. Returns null for a null user or when no key
     * matches.
     */
    Bitmap getBitmap(User user) {
        if (user == null) return null;
        List<String> keys = LetsGoApplication.imageCache.getKeySet();
        for (String key : keys) {
            if (key.contains(user.getPictureMid())) {
                return LetsGoApplication.imageCache.get(key);
            }
        }
        return null;
    }

    /**
     * Composes the map pin: the poster's photo, cropped to a circle, is drawn first, and the
     * scaled marker drawable is drawn on top of it. Returns null when the photo is not in the
     * cache.
     */
    Bitmap getMarkerBitmap() {
        Bitmap photo = getBitmap(event.getUser());

        if (photo == null) return null;

        int width = Dips.asIntPixels(48, getActivity());
        int height = Dips.asIntPixels(70, getActivity());
        int padding = Dips.asIntPixels(5, getActivity());

        // The sizes are 48, 70 and 5 passed through Dips.asIntPixels. If those calls give w=96,
        // h=140 and p=10, the canvas is 106 by 150, and the photo is scaled to 101 by 101 (w +
        // p/2), made circular, and drawn at offset 5,5.
        Bitmap output = Bitmap.createBitmap(width + padding, height + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.light_blue));
        paint.setStrokeWidth(padding);

        RectF oval = new RectF();
        oval.set(padding / 2, padding / 2, width , width);
        photo = circleImageBitmap(Bitmap.createScaledBitmap(photo, width + padding / 2, width + padding / 2, false));

        canvas.drawBitmap(photo, padding / 2, padding / 2, null);
        Bitmap marker = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker);

        // The marker is scaled to 10/9 of the width and of the height minus the padding. With the
        // numbers above that is 106 by 144, drawn from the top-left corner so it overlays the
        // photo.
        marker = Bitmap.createScaledBitmap(marker, width * 10 / 9, (height - padding) * 10 / 9, false);

        canvas.drawBitmap(marker, 0, 0, null);

        return output;
    }

    /**
     * Crops the centred square of the bitmap into a circle. For a 120 by 80 bitmap, size is 80 and
     * the source rect is (20, 0, 100, 80), so 20 pixels are dropped from each side.
     */
    Bitmap circleImageBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect outRect = new Rect(0,0,size, size);
        Rect bitmapRect = new Rect((bitmap.getWidth() - size ) / 2,
                (bitmap.getHeight() - size) / 2,
                ((bitmap.getWidth() - size )/ 2) + size ,
                ((bitmap.getHeight() - size) / 2) + size);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        // After the opaque circle is drawn, SRC_IN keeps the bitmap's pixels only where the circle
        // is, and the pixels outside the circle stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, bitmapRect, outRect, paint);
        return output;
    }

}
