/*
 * Shows and edits the signed-in user's profile: photos, about text, interests, age range, email,
 * birthday, invite switch, referral code and promo share. onStart reads the stored user, asks the
 * server for the profile with a loader shown, then fills every view on the UI thread and builds
 * the birthday picker from the reply. The Save button and the update view send one update request
 * built from the current view state. Preferences are split between a package-wide file holding the
 * user JSON and token, and a per-user file whose name adds the user id. Server calls go through
 * shared utility instances that report back via OnJobDoneListener, possibly off the UI thread, so
 * UI work is posted back with runOnUiThread.
 */
package org.fs.letsgo.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.fs.android.push.utils.GooglePlayServiceUtilities;
import org.fs.letsgo.FacebookAlbumsActivity;
import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.ProfileDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.adapter.InterestAdapter;
import org.fs.letsgo.adapter.ProfileAdapter;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.core.ExpandableHeightGridView;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Category;
import org.fs.letsgo.model.Photo;
import org.fs.letsgo.model.Profile;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.DeletePhotoUtility;
import org.fs.letsgo.utility.UpdateProfileUtiliy;
import org.fs.letsgo.utility.UserProfileUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the profile screen state: view references, the loaded user, the photo list and the
 * birthday picker, all filled in onCreateView and onStart.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Per-user preference key; "1" makes the show-deleted switch checked when the screen loads,
     * and it is written whenever the switch is tapped.
     */
    public static final String KEY_SHOW_DELETED = "prefs.key.show.deleted";

    /**
     * Keys stored in the per-user preference file. A missing launch key marks the first visit,
     * when default values are written for the wall, push, vibrate and show-deleted keys.
     */
    public static final String KEY_FIRST_LAUNCH = "prefs.key.launch";
    public static final String KEY_PUSH = "prefs.key.push";
    public static final String KEY_VIBRATE = "prefs.key.vibrate";
    public static final String KEY_DISTANCE = "prefs.key.distance";
    public static final String KEY_POST_WALL = "prefs.key.post.wall";
    public static final String KEY_REFERRAL = "prefs.key.referral";
    public static final String KEY_PUBLISH_PERMISSIONS_CHECKED = "prefs.key.publish.permissions.checked";
    
    private EditText emailAddressView;
    private EditText aboutTextView;
    private TextView updateView;
    private Button interestView;
    private HListView listView;
    private TextView ageTextView;
    private TextView ageMaxTextView;
    private SeekBar ageSeekView;
    private SeekBar ageMaxSeekView;
    private ProfileAdapter adapter;
    private User user;
    private TextView birthdayView;
    private EditText referralView;
    private View referralContainerView;
    private View referralSeparatorView;
    /**
     * Set while building the update request when a referral code is included, so that a later OK
     * reply can record the code as used.
     */
    private boolean referral_sent = false;
    private Switch notificationView;
    /**
     * Only read in onDestroy to decide whether to write the current user JSON; nothing shown here
     * sets it.
     */
    private boolean flag;
    /**
     * dateFormatter is the MM/dd/yyyy form shown to the user and sent on update;
     * dateFormatterStored parses the yyyy-MM-dd date part of the birthday that the server returns.
     */
    private SimpleDateFormat dateFormatter, dateFormatterStored;
    /**
     * Built only after the profile reply arrives, opening at the stored birthday or today; null
     * until then.
     */
    private DatePickerDialog datePickerDialog;
    private TextView previewProfileView;
    private ExpandableHeightGridView interestListView;
    private InterestAdapter interestAdapter;
    private Button shareView;
    ScrollView scrollView;
    private Switch showDeleteView;

    /**
     * Keeps the minimum-age label in step with its bar, clamped through getMinAge, so bar
     * positions 0 to 18 all read 18.
     */
    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Drags by the user and setProgress calls from loading both update the label, so it
            // always shows the bar's age.
            ageTextView.setText(Integer.toString(getMinAge(progress)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Keeps the maximum-age label in step with its bar, clamped through getMaxAge.
     */
    private SeekBar.OnSeekBarChangeListener changeMaxListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same rule as the minimum bar: the label follows the bar.
            ageMaxTextView.setText(Integer.toString(getMaxAge(progress)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Adapter data for the photo strip: the profile picture first, the "profile_add_image" tile
     * last, and the user's photos between.
     */
    private List<Photo> photoCollection;
    /**
     * Photos from the last profile reply, stored as returned.
     */
    private List<Photo> userPhotos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is the ScrollView, which onStart later scrolls back to the top.
        final View rootView = inflater.inflate(R.layout.fragment_profile, null);
        scrollView = (ScrollView)rootView;
        previewProfileView = (TextView)rootView.findViewById(R.id.previewProfileView);
        notificationView = (Switch)rootView.findViewById(R.id.notificationView);
        showDeleteView=(Switch) rootView.findViewById(R.id.showDeletedView);

        ageTextView = (TextView) rootView.findViewById(R.id.ageTextView);
        ageSeekView = (SeekBar) rootView.findViewById(R.id.ageSeekView);
        ageMaxTextView = (TextView) rootView.findViewById(R.id.ageMaxTextView);
        ageMaxSeekView = (SeekBar) rootView.findViewById(R.id.ageMaxSeekView);

        listView = (HListView) rootView.findViewById(R.id.listView);
        aboutTextView = (EditText) rootView.findViewById(R.id.aboutTextView);
        updateView = (TextView) rootView.findViewById(R.id.updateView);

        interestView = (Button) rootView.findViewById(R.id.interestView);
        interestListView = (ExpandableHeightGridView)rootView.findViewById(R.id.interestListView);
        // Expanded mode lets the interest grid take its full height inside the scroll view rather
        // than scrolling on its own.
        interestListView.setExpanded(true);

        emailAddressView = (EditText) rootView.findViewById(R.id.emailAddressView);
        birthdayView = (TextView) rootView.findViewById(R.id.birthdayView);

        ageSeekView.setOnSeekBarChangeListener(changeListener);
        // Both bars span progress 0 to 55; labels and requests pass the progress through getMinAge
        // or getMaxAge, so the usable range is 18 to 55.
        ageSeekView.setMax(55);
        ageSeekView.setProgress(18);

        ageMaxSeekView.setOnSeekBarChangeListener(changeMaxListener);
        ageMaxSeekView.setMax(55);
        // The maximum bar starts at 55, which getUpdateProfile sends as -1, meaning no upper
        // limit.
        ageMaxSeekView.setProgress(55);

        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        dateFormatterStored = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built when the profile arrives; until then a tap does nothing.
                if (datePickerDialog != null) {
                    datePickerDialog.show();
                }
            }
        });


        referralContainerView = rootView.findViewById(R.id.referralContainerView);
        referralView = (EditText) rootView.findViewById(R.id.referralView);
        referralSeparatorView = rootView.findViewById(R.id.referralSeparatorView);
        shareView = (Button)rootView.findViewById(R.id.shareView);


        // Saves the profile after two local checks: the email format when one is entered, and the
        // age range. Failing either shows a toast and sends nothing.
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String  email = emailAddressView.getText().toString().trim();
                final String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

               // An empty email skips the check and is sent as an empty string.
               if (!TextUtils.isEmpty(email)){
                 if (!email.matches(emailPattern)){
                     Toast.makeText(getActivity(), "You have entered an invalid email address. Please try again", Toast.LENGTH_LONG).show();
                 return;
               }
               }



                // Reads the ages as the labels show them, so bar positions 10 and 18 both become
                // 18.
                int ageMin = getMinAge(ageSeekView.getProgress());
                int ageMax = getMaxAge(ageMaxSeekView.getProgress());
                // Equal ends are rejected too: with both bars at 30 the range 30 to 30 fails, as
                // does 18 to 18 when both bars sit at or below 18.
                if (ageMin >= ageMax) {
                    Toast.makeText(getActivity(), "Show people ages from can't be equal or greater than show people ages to. " +
                            "Please try again",Toast.LENGTH_LONG).show();
                    return;
                }

                // A loader dialog covers the screen until the reply arrives; it is removed on any
                // reply while the fragment is still ready.
                final LoaderFragment loader = new LoaderFragment();
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.add(loader, "loader_fragment");
                trans.commitAllowingStateLoss();
                // getUpdateProfile() runs as an argument before the request starts, so
                // referral_sent is already set when the reply is handled.
                UpdateProfileUtiliy.sharedInstane().fetchDataSet(new OnJobDoneListener<String>() {
                    @Override
                    public void onJobDone(int jobState, String result) {
                        // The reply can arrive after the fragment is detached; in that case
                        // nothing is touched, the loader included.
                        if (isFragmentReady()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loader != null && loader.isAdded()) {
                                        loader.dismissAllowingStateLoss();
                                    }
                                }
                            });
                                // Only a reply of "OK" (case ignored) counts as success; other
                                // replies just close the loader with no message.
                                if ("OK".equalsIgnoreCase(result)) {
                                if (referral_sent) {
                                    // here handle referral code success case
                                    putSharedeKeyWithUser(KEY_REFERRAL, "1");//only show referral field if not used
                                }
                                // After any successful save the referral field is hidden for this
                                // session, whether or not a code was sent.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        referralContainerView.setVisibility(View.GONE);
                                        referralSeparatorView.setVisibility(View.GONE);

                                        SystemDialog dialog = new SystemDialog();
                                        dialog.setTitleText("Profile Updated");
                                        dialog.setCancelInvisible(true);
                                        dialog.setContentText("Your profile is updated successfully. ");
                                        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                        trans.add(dialog, "system_dialog_info");
                                        trans.commitAllowingStateLoss();
                                    }
                                });
                            }
                        }
                    }
                }, getUpdateProfile());
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtil.trackView("ViewProfile");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup of the action bar and stored user happens only while the fragment is ready;
        // everything after this block runs regardless.
        if (isFragmentReady()) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.switchActionBarColor(getResources().getColor(R.color.actionbar));
                mainActivity.setRightText("Save", false, 0, true);
                // The action bar Save text forwards to the update view, so both share one
                // validation and request path.
                mainActivity.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateView.performClick();
                    }
                });
            }

            try {
                // Loads the user saved as JSON under "user" in the package-wide preferences; a
                // parse failure is printed and leaves user as it was.
                user = User.fromJsonObject(new JSONObject(getSharedKey("user")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The switch only changes the in-memory user; the value reaches the server as hasInviteOn
        // on the next save.
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               user.setHasInviteOn(notificationView.isChecked() ? "true" : "false");
            }
        });
        // Stores "1" or "0" in the per-user file each time the switch is tapped.
        showDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putSharedeKeyWithUser(KEY_SHOW_DELETED,  showDeleteView.isChecked()? "1":"0");
            }
        });

        // The profile request is sent on every start, each time behind its own loader.
        final LoaderFragment loader = new LoaderFragment();
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(loader, "loader_fragment");
        trans.commitAllowingStateLoss();
        // The request carries user.getId(), so it depends on the user loaded just above.
        UserProfileUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<Profile>() {
            @Override
            public void onJobDone(int jobState, final Profile profile) {
                if (isFragmentReady()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loader != null && loader.isAdded()) {
                                loader.dismissAllowingStateLoss();
                            }
                        }
                    });
                    // A failed request delivers no profile; only the loader goes then.
                    if (profile == null) {
                        return;
                    }
                    // Posting to the list view runs all view filling on the UI thread after the
                    // current layout pass.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilt on each reply, so photos from an earlier start are dropped
                            // rather than added to.
                            photoCollection = new ArrayList<Photo>();
                            photoCollection.add(new Photo(user.getPictureMid()));
                            photoCollection.add(new Photo("profile_add_image"));
                            adapter = new ProfileAdapter(getActivity(), photoCollection);
                            userPhotos = profile.getPhotos();
                            for (Photo photo : profile.getPhotos()) {
                                if (photo != null) {
                                    // Each photo is inserted at index 1, which reverses the reply
                                    // order: photos A, B give [profile picture, B, A, add tile].
                                    // Null entries are skipped.
                                    photoCollection.add(1, photo);
                                }
                            }
                            listView.setAdapter(adapter);
                            aboutTextView.setText(profile.getUser().getAbout());
                            // From here on the server's user replaces the one read from
                            // preferences, and later views and the share button use it.
                            user = profile.getUser();


                            // Opens the interest picker with a list from getCategoriesClone; the
                            // listener writes the chosen list back to the profile user and
                            // refreshes the grid from its selected categories.
                            interestView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    InterestDialog interestDialog = new InterestDialog();
                                    interestDialog.setCategory(profile.getUser().getCategoriesClone(profile.getUser().getCategories()));
                                    interestDialog.setCategoryListener(new InterestDialog.OnCategorySelectListener() {
                                        @Override
                                        public void onSelectCategory(List<Category> categoryList) {
                                            profile.getUser().setCategories(categoryList);
                                            interestAdapter.setValues(profile.getUser().getCategoriesSelected());
                                            interestAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                    trans.add(interestDialog, "interests_fragment");
                                    trans.commitAllowingStateLoss();
                                }
                            });

                            // Edit mode lets the grid delete a category, which removes it from the
                            // profile user and redraws the grid.
                            interestAdapter = new InterestAdapter(getActivity(), profile.getUser().getCategoriesSelected(), InterestAdapter.ViewMode.Edit);
                            interestAdapter.setCategoryDeleteListener(new InterestAdapter.OnCategoryDeleteListener() {
                                @Override
                                public void onDeleteCategory(Category category) {
                                    profile.getUser().removeCategories(category);
                                    interestAdapter.setValues(profile.getUser().getCategoriesSelected());
                                    interestAdapter.notifyDataSetChanged();
                                }
                            });

                            interestListView.setAdapter(interestAdapter);

                            // An empty hasInviteOn counts as on; otherwise only the text "true"
                            // (case ignored) checks the switch.
                            notificationView.setChecked(TextUtils.isEmpty(user.getHasInviteOn()) ? true : Boolean.valueOf(user.getHasInviteOn()));

                            emailAddressView.setText(user.getEmail());

                        // The server age goes through the clamp before setting the bar; an empty
                        // value leaves the bar at its default.
                        if(!TextUtils.isEmpty(user.getMinAge())) {
                        int age = Integer.valueOf(user.getMinAge());
                        ageSeekView.setProgress(getMinAge(age));
                        }
                        // A stored "-1" maps to 100 through getMaxAge, and SeekBar clamps 100 to
                        // its max of 55, so the no-limit value returns as a full bar.
                        if(!TextUtils.isEmpty(user.getMaxAge()) ) {
                        int age = Integer.valueOf(user.getMaxAge());
                        ageMaxSeekView.setProgress(getMaxAge(age));
                        }






                        // The birthday is shown only when set and when AppUtil.isSameDay returns
                        // false for it; otherwise the view stays as it was and the picker opens at
                        // today.
                        Date initialBirthDay = null;
                        if (!TextUtils.isEmpty(user.getBirthday()) && !AppUtil.isSameDay(user.getBirthday(), getActivity())) {
                            // Only the part before "T" is parsed: "1990-04-07T00:00:00" becomes
                            // 04/07/1990 on screen. A parse error is printed and the date is
                            // skipped.
                            String[] data = user.getBirthday().split("T");
                            if (data != null && data.length > 0) {
                                try {
                                    Date date = dateFormatterStored.parse(data[0]);
                                    initialBirthDay = date;
                                    birthdayView.setText(dateFormatter.format(date));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Picker start date: the parsed birthday if there is one, otherwise today.
                        Calendar newCalendar = Calendar.getInstance();
                        if (initialBirthDay != null) {
                            newCalendar.setTime(initialBirthDay);
                        }
                        // Calendar and DatePicker both count months from 0, so the month is passed
                        // through unchanged in both directions.
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(year, monthOfYear, dayOfMonth);
                                birthdayView.setText(dateFormatter.format(newDate.getTime()));
                            }

                        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                        // Publishes the server user app-wide, which the preview button then reads
                        // through getCurrentUser.
                        if (profile.getUser() != null) {
                            LetsGoApplication.setUser(profile.getUser());
                        }
                        // The share button text and the ShareDialog both take the promo code of
                        // the user loaded here.
                        shareView.setText(String.format(getResources().getString(R.string.share_promo_code_text),user.getPromo()));
                        shareView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShareDialog share = new ShareDialog();
                                share.setPromoCode(user.getPromo());
                                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                trans.add(share, "share_system_dialog");
                                trans.commitAllowingStateLoss();

                            }
                        });

                           }
                    });
                }
            }
        }, getUserProfileRequest());

        // Tap rules by position: the last item (the add tile) opens the Facebook album picker, the
        // first (profile picture) shows a notice, and any other photo asks for delete
        // confirmation.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int index, long id) {
                int size = photoCollection.size();
                log(Log.ERROR, photoCollection.size() + " / " + index);
                // With [picture, B, A, add] the size is 4, so index 3 opens the album picker.
                if (index == size - 1) {
                    //open FB picture app
                    Intent intent = new Intent(getActivity(), FacebookAlbumsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
                } else if (index == 0) {
                    SystemDialog dialog = new SystemDialog();
                    dialog.setTitleText("Oops, sorry!");
                    dialog.setContentText("Profile photo can't be changed or deleted at the moment.");
                    dialog.setCancelInvisible(true);
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.add(dialog, "system_dialog_profile_photo_alert");
                    trans.commitAllowingStateLoss();
                } else {
                    SystemDialog dialog = new SystemDialog();
                    dialog.setTitleText("Delete Photo");
                    dialog.setContentText("Are you sure you want to delete this photo?");
                    dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                        @Override
                        public void onSelect(int option) {
                            if (option == SystemDialog.Selection.OK) {
                                // The photo is read when the user confirms, and its id goes into
                                // the delete request.
                                final Photo photo = photoCollection.get(index);
                                final LoaderFragment loader = new LoaderFragment();
                                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                trans.add(loader, "system_loader_fragment");
                                trans.commitAllowingStateLoss();
                                DeletePhotoUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
                                    @Override
                                    public void onJobDone(int jobState, final String result) {
                                        if (isFragmentReady()) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Only OK removes the photo; any other result leaves it and says so.
                                                    if ("OK".equalsIgnoreCase(result)) {
                                                        // On an OK reply the item at the tapped index is
                                                        // removed through the adapter, then the strip
                                                        // redraws.
                                                        adapter.remove(photoCollection.get(index));
                                                        adapter.notifyDataSetChanged();
                                                    } else {
                                                        Toast.makeText(getActivity(), "The photo could not be deleted. Please try again later", Toast.LENGTH_LONG).show();
                                                    }
                                                    if (loader != null && loader.isAdded()) {
                                                        loader.dismissAllowingStateLoss();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }, getDeletePhotoRequest(photo));
                            }
                        }
                    });
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.add(dialog, "system_dialog_profile_photo_alert");
                    trans.commitAllowingStateLoss();
                }
            }
        });
        // Opens the detail view with the app-wide current user, which is the server user once a
        // profile reply has arrived.
        previewProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), ProfileDetailActivity.class);
                intent.putExtra("bundle.key.user",  LetsGoApplication.getCurrentUser());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
            }
        });


        // A missing launch key means this user has never opened the screen here, so defaults of
        // "1" are written and the key is set to "false".
        String firstLaunch=getSharedKeyWithUser(KEY_FIRST_LAUNCH);
        if (firstLaunch ==null){
            putSharedeKeyWithUser(KEY_FIRST_LAUNCH,"false");
            putSharedeKeyWithUser(KEY_POST_WALL,"1");
            putSharedeKeyWithUser(KEY_PUSH,"1");
            putSharedeKeyWithUser(KEY_VIBRATE,"1");
            putSharedeKeyWithUser(KEY_SHOW_DELETED, "1");
        }else {
            getSharedKeyWithUser(KEY_POST_WALL);
            getSharedKeyWithUser(KEY_PUSH);

            getSharedKeyWithUser(KEY_VIBRATE);
            String show_deleted=getSharedKeyWithUser(KEY_SHOW_DELETED);
            // On first launch this is skipped and the switch keeps its layout state.
            showDeleteView.setChecked(show_deleted.equalsIgnoreCase("1"));

        }

        // Referral field rules: no stored value writes "0" and shows it, "0" shows it, and any
        // other value (the "1" written after a successful referral save) hides it.
        String referral_code = getSharedKeyWithUser(KEY_REFERRAL);
        if (TextUtils.isEmpty(referral_code)) {
            putSharedeKeyWithUser(KEY_REFERRAL, "0");
            referralContainerView.setVisibility(View.VISIBLE);
            referralSeparatorView.setVisibility(View.VISIBLE);
        } else if (referral_code.equals("0")) {
            referralContainerView.setVisibility(View.VISIBLE);
            referralSeparatorView.setVisibility(View.VISIBLE);
        } else {
            referralContainerView.setVisibility(View.GONE);
            referralSeparatorView.setVisibility(View.GONE);
        }

        // Brings the screen back to the top each time it starts.
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * Each request builder makes a JSONObject with a request code "t", the app token, and "dvt" 2,
     * and returns null if a put throws JSONException. This one adds the user id and needs user
     * set.
     */
    JSONObject getUserProfileRequest() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 14);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("uId", user.getId());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Delete request for one photo, keyed by the photo's id.
     */
    JSONObject getDeletePhotoRequest(Photo photo) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 30);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("Id", photo.getId());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Account delete request with the user id and the stored push token, which may be null.
     */
    JSONObject getDeleteProfileRequest() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 33);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("uId", user.getId());
            object.put("push_token", getPushDeviceToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Logout request; unlike the others it sends no user id.
     */
    JSONObject getLogoutRequest() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 99);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("push_token", getPushDeviceToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Preference file named after GooglePlayServiceUtilities' simple class name, read here for the
     * push registration id.
     */
    SharedPreferences getSharedPreferences() {
        return getActivity().getSharedPreferences(GooglePlayServiceUtilities.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no registration id has been stored.
     */
    String getPushDeviceToken() {
        return getSharedPreferences().getString("org.fs.android.push.googleplayserviceutilities.g2cm.registrationid", null);
    }

    /**
     * Builds the update request from what the views show, not from saved values.
     */
    JSONObject getUpdateProfile() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 32);
            object.put("device_token",LetsGoApplication.getToken());
            String about = aboutTextView.getText().toString();
            if (!StringUtility.isNullOrEmpty(about)) {
                // Removes the "About me;" text from the about field before it is sent; empty text
                // leaves "text" out.
                object.put("text", about.replace( "About me;", ""));
            }

            // Interests come from user.getInterests(), not from the grid adapter.
            object.put("interests", new JSONArray(user.getInterests()));
            int ageMin=getMinAge(ageSeekView.getProgress());
            int ageMax=getMaxAge(ageMaxSeekView.getProgress());
            // the top of the range means no upper limit
            if (ageMax>=55){
                ageMax=-1;
            }
            object.put("min_age", String.valueOf(ageMin));
            object.put("max_age", String.valueOf(ageMax));
            object.put("email", emailAddressView.getText().toString());
            // The birthday is sent in the display form MM/dd/yyyy and only when one is set.
            if (!TextUtils.isEmpty(birthdayView.getText())) {
                object.put("birthday", birthdayView.getText());
            }
            object.put("hasInviteOn", TextUtils.isEmpty(user.getHasInviteOn()) ? true : Boolean.valueOf(user.getHasInviteOn()));

            // The referral code is sent only while its field is visible and not empty.
            if (referralContainerView.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(referralView.getText())) {
                    object.put("referer", referralView.getText());
                    referral_sent = true;
                }
            }
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Writes a string to the package-wide preference file; commit writes synchronously before
     * returning.
     */
    void putSharedeKey(String key, String value) {
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Returns null when the key is absent, so callers can tell a missing key apart from a stored
     * value.
     */
    String getSharedKey(String key) {
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            if (prefs.contains(key)) {
                return prefs.getString(key, null);
            }
        }
        return null;
    }

    /**
     * Same as putSharedeKey but in the per-user file from getSharedPrefereceWithUser.
     */
    void putSharedeKeyWithUser(String key, String value) {
        SharedPreferences prefs = getSharedPrefereceWithUser();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Per-user read with the same null-on-missing rule; the launch and referral logic in onStart
     * depends on it.
     */
    String getSharedKeyWithUser(String key) {
        SharedPreferences prefs = getSharedPrefereceWithUser();
        if (prefs != null) {
            if (prefs.contains(key)) {
                return prefs.getString(key, null);
            }
        }
        return null;
    }

    /**
     * Package-wide file, named after the package, that holds "user" and "token".
     */
    SharedPreferences getSharedPreferece() {
        return getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The file name is the package name followed by the user id; with no user, a random UUID is
     * used in place of the id.
     */
    SharedPreferences getSharedPrefereceWithUser() {
        String userId = user != null ? user.getId() : UUID.randomUUID().toString();
        return getActivity().getSharedPreferences(getActivity().getPackageName() + userId, Context.MODE_PRIVATE);
    }

    /**
     * Clamps to 18..55: 10 gives 18, 30 gives 30, 60 gives 55.
     */
    public int getMinAge(int actualAge) {
        int age = actualAge;
        if (actualAge <= 18)
            age = 18;
        else if (actualAge >= 55)
            age = 55;
        return age;
    }

    /**
     * Like getMinAge but maps -1, the no-limit value, to 100 first; 100 itself is above 55 and
     * would clamp to 55.
     */
    public int getMaxAge(int actualAge) {
        int age = actualAge;
        if (actualAge == -1)
            age = 100;
        else if (actualAge <= 18)
            age = 18;
        else if (actualAge >= 55)
            age = 55;
        return age;
    }

    /**
     * Log tag is the class's simple name.
     */
    @Override
    protected String getLogTag() {
        return ProfileFragment.class.getSimpleName();
    }

    /**
     * Logging is always on for this fragment.
     */
    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    /**
     * Applies the light-blue action-bar theme when an activity is attached.
     */
    @Override
    protected void initialize() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTheme(R.style.AppThemeWithActionBarLightBlue);
        }
    }

    /**
     * Writes null for "user" and "token" in the package-wide file.
     */
    void nullifyUserAndToken() {
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("user", null);
                editor.putString("token", null);
                editor.commit();
            }
        }
    }

    /**
     * Clears "user" and "token" like nullifyUserAndToken, then clears the launch key in this
     * user's file, so the next start writes the first-launch defaults again.
     */
    void nullifyUserAndTokenWithDelete() {
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("user", null);
                editor.putString("token", null);
                editor.commit();

            }
        }
        prefs = getSharedPrefereceWithUser();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("prefs.key.launch",null);
                editor.commit();

            }
        }
    }

    /**
     * When flag is set, puts the current user's JSON under "user" in the package-wide preferences
     * editor; a NullPointerException, such as from a missing activity or user, is logged instead
     * of thrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (flag) {
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("user", LetsGoApplication.getCurrentUser().toJson().toString());
                }
            } catch (NullPointerException npe) {
                log(Log.ERROR, getStackTrace(npe));
            }
        }
    }
}
