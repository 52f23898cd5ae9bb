/*
 * Collects the fields of a new activity post, checks them, and sends them to the server. The form
 * gathers a category, one or both genders, a headline, a description, a date, a time, an optional
 * pinned location and a Facebook-share flag. Publishing runs isValidPost, asks for confirmation,
 * then sends getMakePostJson through MakePostUtility; an "OK" answer leads to a fetch by id
 * through NearbyEventById and opens the detail screen. Preview builds a local event from
 * getNearbyEvent instead. The location field is shared by the map setup, the pin and unpin paths
 * and both JSON builders, and onStart rebuilds the category list the category dialog shows.
 */
package org.fs.letsgo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.MakePostActivity;
import org.fs.letsgo.PinActivity;
import org.fs.letsgo.PostDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.TermsActivity;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.core.MapFragment;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.listener.OnMapInitializedListener;
import org.fs.letsgo.model.Category;
import org.fs.letsgo.model.MakePost;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.MakePostUtility;
import org.fs.letsgo.utility.NearbyEventById;
import org.json.JSONException;
import org.json.JSONObject;

public class MakePostFragment extends BaseFragment {

	/**
	 * Bound in onCreateView; every listener and validity check reads these fields, so none of them
	 * works before the view exists.
	 */
	TextView selectCategoryTextView;
	TextView maleTextView;
	TextView femaleTextView;
	EditText headlineEditTextView;
	EditText descrptionEditTextView;
	TextView selectDateTextView;
	TextView selectTimeTextView;
	TextView importantInfromationTextView;
	TextView reviewPostTextView;
	TextView postInviatationTextView;
	FrameLayout mapPlaceHolder;
	TextView pinLocationTextView;
	TextView pinOverMapView;
	TextView textViewPostGender;
	CheckBox chkFacebook;
	TextView chkFacebookText;

	CheckBox chkTwitter;
	TextView chkTwitterText;

	/**
	 * Created on each map expand and replaced in mapPlaceHolder; the pin result in
	 * onActivityResult draws on the instance held here.
	 */
	MapFragment frag;

	/**
	 * Stays null until a choice comes back from CategoryDialog; isCategoryValid tests only for
	 * null, and getMakePostJson sends "-1" while it is null.
	 */
	private Category category;
	/**
	 * These two request codes are how onActivityResult tells a pin result from a preview result.
	 */
	private final int REQUEST_PIN_ACTIVITY = 51;
	private final int REQUEST_PREVIEW_ACTIVITY = 52;

	/**
	 * Rebuilt in onStart and handed to CategoryDialog each time the category label is tapped.
	 */
	List<Category> categories;
	
	/**
	 * Null until the map is shown, a pin returns, setLocation is called or the location is
	 * unpinned; both JSON builders add lat and long only when it is non-null.
	 */
	private Location location;
	/**
	 * Holds the last response from MakePostUtility; the follow-up fetch reads its id.
	 */
	private MakePost post;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells the host that this fragment takes part in the options menu.
		setHasOptionsMenu(true); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_make_post, null);
		
		selectCategoryTextView = (TextView) rootView
				.findViewById(R.id.selectCategoryTextView);
		maleTextView = (TextView) rootView.findViewById(R.id.maleTextView);
		femaleTextView = (TextView) rootView.findViewById(R.id.femaleTextView);
		headlineEditTextView = (EditText) rootView
				.findViewById(R.id.headlineEditTextView);
		descrptionEditTextView = (EditText) rootView
				.findViewById(R.id.descriptionEditTextView);
		selectDateTextView = (TextView) rootView
				.findViewById(R.id.selectDateTextView);
		selectTimeTextView = (TextView) rootView
				.findViewById(R.id.selectTimeTextView);
		importantInfromationTextView = (TextView) rootView
				.findViewById(R.id.importantInformationTextView);
		reviewPostTextView = (TextView) rootView
				.findViewById(R.id.reviewPostTextView);
		postInviatationTextView = (TextView) rootView
				.findViewById(R.id.postInvitationTextView);
		pinOverMapView = (TextView)rootView.findViewById(R.id.pinOverMapView);
		textViewPostGender = (TextView)rootView.findViewById(R.id.textViewPostGender);
		chkFacebook = (CheckBox)rootView.findViewById(R.id.chkFacebook);
		chkFacebookText = (TextView)rootView.findViewById(R.id.chkFacebookText);
		
		chkTwitter = (CheckBox)rootView.findViewById(R.id.chkTwitter);
		chkTwitterText = (TextView)rootView.findViewById(R.id.chkTwitterText);
		
		// isValidPost shows its own message when a field is missing, so this handler only has to
		// stop on false. Otherwise a confirm dialog opens, and the post is sent only on OK.
		postInviatationTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isValidPost())
				{
					final SystemDialog dialog = new SystemDialog();
					dialog.setTitleText("Publish Activity");
					dialog.setContentText("Do you want to publish this activity?");
					dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
						
						@Override
						public void onSelect(int key) {
							if(key == SystemDialog.Selection.OK)
							{
								// The loader is added with commitAllowingStateLoss, so the commit
								// does not throw if the host has already saved its state; the
								// result callback later removes it the same way.
								final LoaderFragment loader = new LoaderFragment();
								FragmentTransaction trans = getChildFragmentManager().beginTransaction();
								trans.add(loader, "loader_fragment");
								trans.commitAllowingStateLoss();
								
								// Sends the post request. The loader is dismissed whatever the
								// outcome. On an answer with status "OK", the new event is fetched
								// by its id and its detail screen is opened; a failed request or
								// any other status shows a generic error dialog. Nothing is shown
								// once the screen is left.
								MakePostUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<MakePost>() {
									
									@Override
									public void onJobDone(int state, MakePost makePost) {
										// Stored before the readiness check, so the field keeps
										// the response even if the screen was left.
										post = makePost;
										if(!isFragmentReady())
										{
											return;
										}
										// runOnUiThread keeps this view work on the main thread,
										// whichever thread calls onJobDone.
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if(loader != null && loader.isAdded())
												{
													loader.dismissAllowingStateLoss();		
												}
											}
										});
										// The status is compared ignoring case, so "ok" and "OK"
										// both count as success.
										if(state == OnJobDoneListener.JobState.SUCESS && "OK".equalsIgnoreCase(post.getStatus()))
										{
											getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													NearbyEventById.sharedInstance().fetchDataSet(new OnJobDoneListener<NearbyEvent>() {
														
														@Override
														public void onJobDone(int state, NearbyEvent object) {
															// A null event or a screen that has been left ends
															// the flow silently; no error dialog is shown on
															// this second step.
															if(object != null && isFragmentReady())
															{
																Intent intent = new Intent(getActivity(), PostDetailActivity.class);
																intent.putExtra("key.bundle.event", object);
																getActivity().startActivity(intent);
																getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
															}
														}
													}, getEventData(post.getId()));
												}
											});
										}
										else
										{
											getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													SystemDialog errorDialog = new SystemDialog();
													errorDialog.setTitleText("Oops! Sorry :(");
													errorDialog.setContentText("Something went wrong. But we want you to try again later.");
													FragmentTransaction trans = getChildFragmentManager().beginTransaction();
													trans.add(errorDialog, "system_generic_error");
													trans.commitAllowingStateLoss();
												}
											});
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
			}
		});

		// The chosen text is written straight into the label. isDateValid later compares it with
		// "Enter Date", and getEventDate splits it on "/".
		selectDateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateDialog dialog = new DateDialog();
				dialog.setDateListener(new DateDialog.OnDateSelectedListener() {

					@Override
					public void onDateSelect(String date) {
						selectDateTextView.setText(date);
					}
				});

				FragmentTransaction trans = getChildFragmentManager()
						.beginTransaction();
				trans.add(dialog, "date_fragment");
				trans.commitAllowingStateLoss();
			}
		});

		// The time label must end up as "h:mm" with an optional " AM" or " PM" suffix for
		// getEventDate to parse it.
		selectTimeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TimeDialog dialog = new TimeDialog();
				dialog.setTimeListener(new TimeDialog.OnTimeSelectedListener() {

					@Override
					public void onTimeSelect(String time) {
						selectTimeTextView.setText(time);
					}
				});

				FragmentTransaction trans = getChildFragmentManager()
						.beginTransaction();
				trans.add(dialog, "time_fragment");
				trans.commitAllowingStateLoss();
			}
		});

		// Picking a category sets both the label and the category field, and the field is what
		// validation and the JSON builders read.
		selectCategoryTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CategoryDialog dialog = new CategoryDialog();
				dialog.setCategory(categories);
				dialog.setCategoryListener(new CategoryDialog.OnCategorySelectListener() {

					@Override
					public void onSelectCategory(Category category) {
						selectCategoryTextView.setText(category.getName());
						MakePostFragment.this.category = category;
					}
				});

				FragmentTransaction trans = getChildFragmentManager()
						.beginTransaction();
				trans.add(dialog, "category_fragment");
				trans.commitAllowingStateLoss();
			}
		});

		// An UnderlineSpan from 0 to the text length underlines the whole label text of both
		// links.
		String t = importantInfromationTextView.getText().toString();
		SpannableString content = new SpannableString(t);
		content.setSpan(new UnderlineSpan(), 0, t.length(), 0);
		importantInfromationTextView.setText(content);

		String tx = reviewPostTextView.getText().toString();
		SpannableString contentx = new SpannableString(tx);
		contentx.setSpan(new UnderlineSpan(), 0, tx.length(), 0);
		reviewPostTextView.setText(contentx);

		final View maleTextViewHolder = rootView
				.findViewById(R.id.maleTextViewHolder);
		// The tag holds the toggle: 0 means unselected and 1 means selected, and each tap flips
		// the tag and the selected state together. isGenderValid reads maleTextView.isSelected(),
		// and a ViewGroup passes setSelected on to its child views.
		maleTextViewHolder.setTag(0);
		maleTextViewHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer isSelected = (Integer) maleTextViewHolder.getTag();
				maleTextViewHolder.setSelected(isSelected == 0);
				maleTextViewHolder
						.setTag(isSelected == 0 ? 1 : 0);
			}
		});

		final View femaleTextViewHolder = rootView
				.findViewById(R.id.femaleTextViewHolder);
		femaleTextViewHolder.setTag(0);
		femaleTextViewHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer isSelected = (Integer) femaleTextViewHolder.getTag();
				femaleTextViewHolder.setSelected(isSelected == 0);
				femaleTextViewHolder
						.setTag(isSelected == 0 ? 1 : 0);
			}
		});
		
		// The extra tells the terms screen to hide its action bar.
		importantInfromationTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isFragmentReady())
				{
					Intent intent = new Intent(getActivity(), TermsActivity.class);
					intent.putExtra("bundle.key.boolean.hide.action.bar", true);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
				}
			}
		});
		
		// The preview event is built locally from the form; nothing is sent to the server. The
		// preview screen's result comes back under REQUEST_PREVIEW_ACTIVITY.
		reviewPostTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isFragmentReady() && isValidPost())
				{
					NearbyEvent event = NearbyEvent.fromJson(getNearbyEvent());
					Intent intent = new Intent(getActivity(), PostDetailActivity.class);
					intent.putExtra("key.bundle.event", event);
					intent.putExtra("key.bundle.preview.event", PostDetailActivity.PREVIEW);
					startActivityForResult(intent, REQUEST_PREVIEW_ACTIVITY);
					getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
				}
			}
		});

		mapPlaceHolder = (FrameLayout) rootView
				.findViewById(R.id.mapPlaceHolder);
		pinLocationTextView = (TextView) rootView
				.findViewById(R.id.pinLocationTextView);

		// Tag 0 means the map is collapsed, so a tap expands it. Tag 1 means it is expanded or
		// pinned, so a tap collapses and unpins.
		pinLocationTextView.setTag(0);
		pinLocationTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer tag = (Integer) v.getTag();
				if (tag == 0) {
					frag = new MapFragment();
					frag.setListener(new OnMapInitializedListener()
					{
						@Override
						public void onMapReady(GoogleMap map) {
							super.onMapReady(map);
							map.setMyLocationEnabled(false);
							map.getUiSettings().setZoomControlsEnabled(false);
							frag.setMenuVisibility(false);
							// The application's location is used only when none is set yet, so a
							// value from setLocation or an earlier pin is kept.
							if(location == null && LetsGoApplication.location != null)
							{
								location = LetsGoApplication.location;
							}
							if(location != null)
							{
								map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_location)));
								CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
								// The camera jumps to the point first, then animates to zoom 13.
								CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
								map.moveCamera(update);
								map.animateCamera(zoom);
							}
						}
					});
					getChildFragmentManager().beginTransaction().replace(R.id.mapPlaceHolder, frag).commitAllowingStateLoss();
					// The map becomes visible by giving the placeholder the height from the
					// dimension resource; collapsing sets the height back to 0.
					float mapHeight = getResources().getDimension(
							R.dimen.view_map_cell_height);
					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mapPlaceHolder.getLayoutParams();
					p.height = (int) (mapHeight);
					mapPlaceHolder.requestLayout();
					pinOverMapView.setVisibility(View.VISIBLE);
					pinOverMapView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes the current location, which may still be null, to the pin
							// screen; the chosen point comes back in onActivityResult.
							Intent intent = new Intent(getActivity(), PinActivity.class);
							intent.putExtra("bundle.current.location", location);
							startActivityForResult(intent, REQUEST_PIN_ACTIVITY);
							getActivity().overridePendingTransition(R.anim.scale_y_in, 0);
						}
					});
					pinLocationTextView.setTag(1);
					pinLocationTextView.setText("Cancel");
				} else if (tag == 1) {
					pinLocationTextView.setTag(0);
					pinOverMapView.setVisibility(View.GONE);
					pinLocationTextView.setText("Pin Activity Location");
					// An unpinned post is placed where the device is.
					location = LetsGoApplication.location;
					FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mapPlaceHolder.getLayoutParams();
					p.height = 0;
					mapPlaceHolder.requestLayout();
				}
			}
		});
		
		// On the first visit no value is stored, so "1" is written and the box starts checked;
		// after that it is checked only when the stored value is "1". With no current user, the
		// preference file name holds a fresh random UUID, so the value is never found and the box
		// starts checked.
		String post = getSharedKeyWithUser(KEY_WALL_POST);
		if(TextUtils.isEmpty(post))
		{
			putSharedeKeyWithUser(KEY_WALL_POST, "1");
			chkFacebook.setChecked(true);
		}
		else
		{
			chkFacebook.setChecked(post.equals("1") ? true : false);
		}
		// The Twitter box is checked on every view creation; getMakePostJson sends only the
		// Facebook flag.
		chkTwitter.setChecked(true);
		
		return rootView;
	}

	/**
	 * Checks the fields in a fixed order: category, gender, headline, description, date, time.
	 * Only the first missing one gets a message, in a dialog whose cancel button is hidden, and
	 * the method then returns false. It returns true only when every check passes.
	 */
	boolean isValidPost()
	{
		if(!isCategoryValid())
		{
			SystemDialog dialog = new SystemDialog();
			dialog.setCancelInvisible(true);
			dialog.setTitleText("Missing Information");
			dialog.setContentText("You must select a category for your activity");
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.add(dialog, "system_error_");
			trans.commitAllowingStateLoss();
		}
		else if(!isGenderValid())
		{
			SystemDialog dialog = new SystemDialog();
			dialog.setCancelInvisible(true);
			dialog.setTitleText("Missing Information");
			dialog.setContentText("You must select at least one gender for your activity");
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.add(dialog, "system_error_");
			trans.commitAllowingStateLoss();
		}
		else if(!isTitleValid())
		{
			SystemDialog dialog = new SystemDialog();
			dialog.setCancelInvisible(true);
			dialog.setTitleText("Missing Information");
			dialog.setContentText("You must type a headline for your activity");
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.add(dialog, "system_error_");
			trans.commitAllowingStateLoss();
		}
		else if(!isDetailValid())
		{
			SystemDialog dialog = new SystemDialog();
			dialog.setCancelInvisible(true);
			dialog.setTitleText("Missing Information");
			dialog.setContentText("You must enter a brief description for your activity");
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.add(dialog, "system_error_");
			trans.commitAllowingStateLoss();
		}
		else if(!isDateValid())
		{
			SystemDialog dialog = new SystemDialog();
			dialog.setCancelInvisible(true);
			dialog.setTitleText("Missing Information");
			dialog.setContentText("You must pick a date for your activity");
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.add(dialog, "system_error_");
			trans.commitAllowingStateLoss();
		}
		else if(!isTimeValid())
		{
			SystemDialog dialog = new SystemDialog();
			dialog.setCancelInvisible(true);
			dialog.setTitleText("Missing Information");
			dialog.setContentText("You must pick a time for your activity");
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.add(dialog, "system_error_");
			trans.commitAllowingStateLoss();
		}
		else {
			return true;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pin result replaces the location and redraws the marker, using the user's photo
		// marker (the plain marker while the photo is not cached), at zoom 15. frag is set because
		// the pin screen opens only from the overlay that is configured when the map is shown.
		if (requestCode == REQUEST_PIN_ACTIVITY
				&& resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				location = extras
						.getParcelable("bundle.current.location");
				if (location != null) {
					// The map is cleared at once and again when the posted Runnable runs 200 ms
					// later. The Runnable reads location and frag at run time, not when it is
					// posted.
					frag.getMap().clear();
					pinLocationTextView.postDelayed(new Runnable() {

						@Override
						public void run() {
							CameraUpdate update = CameraUpdateFactory
									.newLatLng(new LatLng(
											location.getLatitude(),
											location.getLongitude()));
							Bitmap marker = getMarkerBitmap();
							frag.getMap().clear();
							frag.getMap().addMarker(
									new MarkerOptions()
											.position(
													new LatLng(location
															.getLatitude(),
															location.getLongitude()))
											.icon(marker != null ? BitmapDescriptorFactory.fromBitmap(marker)
													: BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
							frag.getMap().moveCamera(update);
							frag.getMap().animateCamera(
									CameraUpdateFactory.zoomTo(15));
						}
					}, 200);
					// Tag 1 sends the next tap to the collapse branch, which unpins.
					pinLocationTextView.setTag(1);
					pinLocationTextView.setText("Unpin Event Location");
					pinOverMapView.setText("Click To Change");
				}
			}
		}
		// A preview result opens the detail fragment in the host's content_frame. When the result
		// has extras, the returned event's getNearbyEvent() is shown; otherwise the event is
		// rebuilt from the form.
		if(requestCode == REQUEST_PREVIEW_ACTIVITY && resultCode == Activity.RESULT_OK && isFragmentReady())
		{
			NearbyEvent event;
			Bundle extra = data.getExtras();
			if(extra != null)
			{
				event = extra.getParcelable("key.bundle.event");
				event = event.getNearbyEvent();
			}
			else
			{
				event = NearbyEvent.fromJson(getNearbyEvent());
			}
			PostDetailFragment fragment = new PostDetailFragment();
			Bundle args = new Bundle();
			args.putParcelable("key.bundle.event", event);
			fragment.setArguments(args);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.setCustomAnimations(R.anim.translate_x_in, R.anim.translate_x_negative);
			trans.replace(R.id.content_frame, fragment);
			trans.commitAllowingStateLoss();
		}
	}

	/**
	 * Scans every cache key and takes the first one that contains the user's mid-size picture URL,
	 * so the key set's order decides between several matches. Returns null when no key matches.
	 */
	Bitmap getUserBitmap(User user)
	{
		Bitmap bitmap = null;
		String url = user.getPictureMid();
		for(String key : LetsGoApplication.imageCache.getKeySet())
		{
			if(key.contains(url))
			{
				bitmap = LetsGoApplication.imageCache.get(key);
				break;
			}
		}
		return bitmap;
	}
	
	/**
	 * Builds the pin-marker image from the user's cached photo, or returns null if it is not
	 * cached. As a worked example, suppose Dips.asIntPixels returns 48, 70 and 5. The canvas is 53
	 * x 75. The photo is scaled to 50 x 50 (5 / 2 is 2 in integer math), cropped to a circle and
	 * drawn at (2, 2). The marker drawable is scaled to 53 x 72, that is 480 / 9 and 650 / 9, and
	 * drawn last at (0, 0), so it lies over the photo.
	 */
	Bitmap getMarkerBitmap() {
		Bitmap photo = getUserBitmap(LetsGoApplication.getCurrentUser());
		Bitmap output = null;
		if (photo == null) {
			output = null;
		} else {
			int width = Dips.asIntPixels(48, getActivity());
			int height = Dips.asIntPixels(70, getActivity());
			int padding = Dips.asIntPixels(5, getActivity());
			output = Bitmap.createBitmap(width + padding, height + padding,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(getResources().getColor(R.color.light_blue));
			paint.setStrokeWidth(padding);
			RectF oval = new RectF();
			oval.set((padding / 2), (padding / 2), width, width);
			photo = circleImageBitmap(Bitmap
					.createScaledBitmap(photo, width
							+ (padding / 2), width + (padding / 2), false));

			canvas.drawBitmap(photo, padding / 2, padding / 2, null);

			Bitmap marker = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_marker);
			marker = Bitmap.createScaledBitmap(marker,
					(width * 10) / 9, ((height - padding) * 10) / 9, false);

			canvas.drawBitmap(marker, 0, 0, null);
		}
		return output;
	}

	/**
	 * Crops the input to its centred largest square and masks that square to a circle. For a 100 x
	 * 60 input, width is 60 and src is (20, 0, 80, 60). The circle has radius 30 and is centred at
	 * (30, 30). SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the circle's
	 * colour matters only for its alpha.
	 */
	Bitmap circleImageBitmap(Bitmap bitmap) {
		int width = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int height = width;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect dest = new Rect(0, 0, width, height);
		// The centred square of the input (src) fills the whole output (dest).
		Rect src = new Rect((bitmap.getWidth() - width) / 2,
				(bitmap.getHeight() - height) / 2, (bitmap.getWidth() - width)
						/ 2 + width, (bitmap.getHeight() - height) / 2 + height);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(width / 2, height / 2, width / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dest, paint);
		return output;
	}
	
	/**
	 * Passes when either gender label is selected; getGenderText reads the same two states.
	 */
	boolean isGenderValid()
	{
		return maleTextView.isSelected() || femaleTextView.isSelected();
	}
	
	boolean isCategoryValid()
	{
		return category != null ? true : false;
	}
	
	boolean isTitleValid()
	{
		return headlineEditTextView.getText().length() > 0;
	}
	
	boolean isDetailValid()
	{
		return descrptionEditTextView.getText().length() > 0;
	}
	
	/**
	 * Any label text other than the "Enter Date" placeholder passes, compared ignoring case,
	 * including text that getEventDate cannot split into three parts.
	 */
	boolean isDateValid()
	{
		return !selectDateTextView.getText().toString().equalsIgnoreCase("Enter Date");
	}
	
	/**
	 * Uses the same placeholder rule as isDateValid, with "Enter Time".
	 */
	boolean isTimeValid()
	{
		return !selectTimeTextView.getText().toString().equalsIgnoreCase("Enter Time") ? true : false;
	}

	@Override
	protected void initialize() 
	{
		
	}

	@Override
	protected String getLogTag() 
	{
		return MakePostFragment.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() 
	{
		return true;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Records the "CreateEvent" view on every resume, not just the first.
		GoogleAnalyticsUtil.trackView("CreateEvent");
	}
	
	/**
	 * Sets up the action bar of the host, which is either MainActivity or MakePostActivity. Its
	 * right-hand text runs performClick on the publish label, so both entry points go through the
	 * same validation and confirmation.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
		if(isFragmentReady())
		{
			if(getActivity() instanceof MainActivity)
			{
				MainActivity m = (MainActivity)getActivity();
				if(m != null)
				{
					m.switchActionBarColor(getResources().getColor(R.color.actionbar));
					m.setRightText("Create a post", false, 0);
					m.setListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							postInviatationTextView.performClick();
						}
					});
				}
			}
			else if(getActivity() instanceof MakePostActivity)
			{
				MakePostActivity m = (MakePostActivity)getActivity();
				if(m != null)
				{
					m.switchActionBarColor(getResources().getColor(R.color.actionbar));
					m.setRightText("Create a post", false, 0);
					m.setListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							postInviatationTextView.performClick();
						}
					});
				}
			}
				
		}
		// The list is rebuilt on every start. Each category is cloned so that replacing entry 0
		// below does not change the application-wide list. A category that fails to clone is
		// skipped, which shifts the ones after it. Before the categories have loaded, it stays empty.
		categories = new ArrayList<Category>();
		if(LetsGoApplication.getCategories() != null)
		for(Category category : LetsGoApplication.getCategories())
		{
			try
			{
				categories.add(category.clone());
			} catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
		if(!categories.isEmpty())
		{
			Category c = new Category();
			c.setName("Select a Category");
			c.setId(-1);
			// Entry 0 is overwritten with a "Select a Category" placeholder whose id is -1.
			categories.set(0, c);
		}
	}
	
	/**
	 * A location set here before the map opens is kept, because the map setup falls back to the
	 * application's location only when this field is null.
	 */
	public void setLocation(Location location)
	{
		this.location = location;
	}
	
	private void testTransfer()
	{
		NearbyEventById.sharedInstance().fetchDataSet(new OnJobDoneListener<NearbyEvent>() {
			
			@Override
			public void onJobDone(int state, NearbyEvent object) {
				if(object != null)
				{
					Intent intent = new Intent(getActivity(), PostDetailActivity.class);
					intent.putExtra("key.bundle.event", object);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
				}
			}
		}, getEventData(post.getId()));
	}
	
	/**
	 * Builds the create-post request body. The category id is sent as a string, "-1" when none is
	 * chosen, and lat/long are left out when there is no location. Android's JSONObject.put drops
	 * a key whose value is null, so gender is missing when no gender is selected. Returns null if
	 * a put throws JSONException.
	 */
	JSONObject getMakePostJson() 
	{
		try
		{
			JSONObject object = new JSONObject();
			object.put("t", 11);
			object.put(KEY_GENDER, getGenderText());
			object.put("cId", category != null ? String.valueOf(category.getId()) : "-1");
			object.put("desc", descrptionEditTextView.getText().toString());
			object.put("device_token", LetsGoApplication.getToken());
			object.put(KEY_EVENT_DATE, getEventDate());
			object.put("dvt", 2);
			if(location != null)
			{
				object.put(KEY_LATTITUDE, String.valueOf(location.getLatitude()));
				object.put(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
			}
			object.put("title", headlineEditTextView.getText().toString());
			object.put("share_fb", chkFacebook.isChecked());
			return object;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds an event-shaped JSON for the local preview only. Its create_date is the current time
	 * and its user comes from the current user. Returns null on JSONException.
	 */
	JSONObject getNearbyEvent()
	{
		JSONObject object = null;
		try
		{
			object = new JSONObject();
			object.put(KEY_EVENT_DATE, getEventDate());
			if(location != null)
			{
				object.put(KEY_LATTITUDE, String.valueOf(location.getLatitude()));
				object.put(KEY_LONGITUDE, String.valueOf(location.getLongitude()));
			}
			object.put(KEY_GENDER, getGenderText());
			object.put(KEY_CREATE_DATE, AppUtil.formatDateObject(new Date()));
			object.put(KEY_USER, getUserJson());
			// Without a category, the fallback is stored as a plain string value, not as a nested
			// JSON object.
			object.put(KEY_CATEGORY, getCategoryJson() == null ? "{\"Id\":\"-1\", \"name\":\"none\"}" : getCategoryJson());
			object.put("desc", descrptionEditTextView.getText().toString());
			object.put("title", headlineEditTextView.getText().toString());
			object.put("dvt", 2);
			
		}catch (JSONException e) {
			object = null;
		}
		return object;
	}
	
	/**
	 * Builds the fetch-by-id request body for the event id given; NearbyEventById uses it after a
	 * successful post.
	 */
	JSONObject getEventData(String id)
	{
		JSONObject object = null;
		try
		{
			object = new JSONObject();
			object.put("t", 13);
			object.put("device_token", LetsGoApplication.getToken());
			object.put("eId", id);
			object.put("dvt", 2);
			
		}catch (JSONException e) {
			object = null;
		}
		return object;
	}
	
	/**
	 * Returns "BOTH" when both genders are selected, then "FEMALE" or "MALE" for one, and null for
	 * none.
	 */
	String getGenderText()
	{
		return femaleTextView.isSelected() && maleTextView.isSelected() ? "BOTH" : femaleTextView.isSelected() ? 
				"FEMALE" : maleTextView.isSelected() ? "MALE" : null;
	}
	
	/**
	 * Joins the date and time labels into one string. Date parts m/d/y become "y-m-d" followed by
	 * "T", copied as they are without zero padding; fewer than three parts leave the date empty.
	 * The time must split on ":" into at least two parts, or it is left empty. Without a suffix
	 * the hour is still taken modulo 12, so "14:30" gives "02:30:00". A non-numeric part makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	String getEventDate()
	{
		String dateF = "";
		String[] dateArray = selectDateTextView.getText().toString().split("/");
		if(dateArray != null && dateArray.length >= 3)
		{
			String m = dateArray[0];
			String d = dateArray[1];
			String y = dateArray[2]; 
			dateF = y + "-" + m + "-" + d + "T";
		}
		String ts = selectTimeTextView.getText().toString();
		int hour = 0;
		
		// A PM suffix adds 12 to the parsed hour taken modulo 12. For example, "3:05 PM" gives hour
		// 15 and minute 5, which formats as "15:05:00" followed by AppUtil.getUTCValue(); "12:40 AM"
		// gives hour 0.
		if(ts.contains("PM"))
		{
			ts = ts.replace(" PM", "");
			hour = 12;
		}
		else if(ts.contains("AM"))
		{
			ts = ts.replace(" AM", "");
		}
		String timeF = "";
		String[] timeArray = ts.split(":");
		if(timeArray != null && timeArray.length >= 2)
		{
			int m = Integer.parseInt(timeArray[1].trim());
			hour = hour + Integer.parseInt(timeArray[0].trim()) % 12;
			int sec = 0;
			timeF = String.format("%02d:%02d:%02d%s", hour, m, sec, AppUtil.getUTCValue());
		}
		return dateF + timeF;
	}
	
	JSONObject getUserJson()
	{
		User user = LetsGoApplication.getCurrentUser();
		return user != null ? user.toJson() : null;
	}
	
	JSONObject getCategoryJson()
	{
		return category != null ? category.toJson() : null;
	}

	/***********************************************	SHAREDPREFERENCES	******************************************************************/

	private static final String KEY_WALL_POST 					= "prefs.key.post.wall";

	/**
	 * These keys are shared by the create-post request and the local preview JSON.
	 */
	private static final String KEY_CATEGORY 					= "category";
	private static final String KEY_GENDER 						= "gender";
	private static final String KEY_EVENT_DATE 					= "event_date";
	private static final String KEY_LATTITUDE 					= "lat";
	private static final String KEY_LONGITUDE 					= "long";
	private static final String KEY_USER 						= "user";
	private static final String KEY_CREATE_DATE 				= "create_date";
	
	/**
	 * Does nothing when no preference file is returned. commit writes synchronously, and its
	 * boolean result is ignored.
	 */
	void putSharedeKeyWithUser(String key, String value)
	{
		SharedPreferences prefs = getSharedPrefereceWithUser();
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Returns null both when no preference file is returned and when the key is absent.
	 */
	String getSharedKeyWithUser(String key)
	{
		SharedPreferences prefs = getSharedPrefereceWithUser();
		if(prefs != null)
		{
			return prefs.contains(key) ? prefs.getString(key, null) : null;
		}
		return null;
	}

	SharedPreferences getSharedPreferece()
	{
		return getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * The file name is the package name followed by the current user's id, so each user keeps
	 * separate values. With no current user, each call makes a new random UUID and so opens a
	 * different file.
	 */
	SharedPreferences getSharedPrefereceWithUser()
	{
		String userId = LetsGoApplication.getCurrentUser() != null ? LetsGoApplication.getCurrentUser().getId() : UUID.randomUUID().toString();
		return getActivity().getSharedPreferences(getActivity().getPackageName() + userId, Context.MODE_PRIVATE);
	}
}
