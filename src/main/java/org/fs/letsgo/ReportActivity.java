/*
 * Shows a report or contact form whose wording depends on an integer type passed in the launching
 * intent, and sends the user's description as JSON through a shared report utility. onCreate binds
 * the views and reads the id, type and text extras, and onStart then fills the labels, the
 * action-bar custom view and the send handler from those fields. On send, a loader fragment is
 * shown and the JSON is built from the current fields. The result callback then posts a result
 * dialog and the loader's dismissal through the send button. setRightText builds the action-bar
 * right view on its first call and reuses it afterwards, and getAnimation makes that view visible
 * when the entrance animation ends.
 */
package org.fs.letsgo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.ReportAbuseUtility;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

	/**
	 * getShareIntent picks HTML for the "gm" keyword and plain text for any other keyword.
	 */
	private static final String CONTENT_TYPE_HTML = "text/html";
	private static final String CONTENT_TYPE_PLAIN = "text/plain";

	TextView reportTypeView;

	TextView reportTitleView;
	
	View reportTypeAndInfoView;
	
	TextView titleReportTextView;

	Intent emailIntent;

	/**
	 * Target of the report, read from KEY_ID; it is sent as "Id" for every type except CONTACT.
	 */
	String id;
	
	EditText descriptionView;
	
	Button sendView;
	
	/**
	 * One of the ReportType values, or 0 when no extras are present, because getInt falls back to
	 * 0 when the key is missing.
	 */
	int type;

	/**
	 * Callers must store the id under this exact constant value, because onCreate reads it by this
	 * key.
	 */
	public static final String KEY_ID = "budnle.id";
	
	String text;
	
	public static final String KEY_TEXT = "bundle.text";

	public static final String KEY_TYPE = "bundle.type";

	/**
	 * Created lazily by setRightText and null until its first call, so setListener must not run
	 * before setRightText.
	 */
	View rightView;

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnalbled() {
		return false;
	}
	
	
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report);

		reportTypeView = (TextView) findViewById(R.id.reportTypeView);

		reportTitleView = (TextView) findViewById(R.id.reportInfoView);
		
		reportTypeAndInfoView = findViewById(R.id.viewReportTypeAndInfoHolder);
		
		titleReportTextView = (TextView) findViewById(R.id.titleReportTextView);
		
		descriptionView = (EditText) findViewById(R.id.descriptionView);
		
		sendView = (Button) findViewById(R.id.sendView);
		
		// When the activity is launched without extras, id and text stay null and type stays 0.
		Bundle bundle = getIntent().getExtras();
		
		if(bundle !=null){
			id = bundle.getString(KEY_ID);
			type = bundle.getInt(KEY_TYPE);
			text = bundle.getString(KEY_TEXT);
		}

	}

	
	/**
	 * Every menu item, home included, closes the screen with the exit animation before deferring
	 * to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		
		// Holds the first activity whose class name contains "gm", or null if none matches.
		emailIntent = getShareIntent("gm");

		
		
		// Skips all setup when the activity is already closing.
		if(!isFinishing()){
			
			// A contact message has no reported item, so the type-and-info block is hidden.
			if(type == ReportType.CONTACT){
				reportTypeAndInfoView.setVisibility(View.GONE);
			}else{
				reportTypeAndInfoView.setVisibility(View.VISIBLE);
			}
			
			GoogleAnalyticsUtil.trackView(getReportTypeText(), id);

			
			// No icon is shown, so the resource id 0 is never used.
			setRightText(getReportTypeText(), false, 0);
			
			
			reportTitleView.setText(text);
			
			
			reportTypeView.setText(getReportTypeText());
			
			titleReportTextView.setText(getReportTitleText());
			
			
			sendView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final LoaderFragment loader= new LoaderFragment();
					
					FragmentTransaction trans =getSupportFragmentManager().beginTransaction();
					
					trans.add(loader,"loader_fragment");
					
					// Allowing state loss keeps the commit from throwing if the click lands after
					// the instance state was saved.
					trans.commitAllowingStateLoss();
					
					
					// All UI work in the callback is posted through sendView, so it runs on the UI
					// thread whichever thread calls onJobDone.
					ReportAbuseUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
						
						@Override
						public void onJobDone(int state, String object) {
							
							// Only a reply equal to "OK", ignoring case, counts as success; null
							// or any other reply shows the error dialog, and the state argument is
							// ignored.
							if("OK".equalsIgnoreCase(object)){
								
								sendView.post(new Runnable() {
									public void run() {
										SystemDialog dialog = new SystemDialog();
										
										dialog.setCancelInvisible(true);
										
										dialog.setTitleText("Report Status");
										
										// Only the success dialog has a listener; choosing its
										// option closes the report screen.
										dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
											
												public void onSelect(int key) {
													finish();
													overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
												}
										});
										
										dialog.setContentText("We have received your report, we will contact you soon.");
										
										FragmentTransaction trans =getSupportFragmentManager().beginTransaction();
										
										trans.add(dialog,"system_dialog_report_status");
										
										trans.commitAllowingStateLoss();
									}
								});
								
								
							}else{
								
								
								sendView.post(new Runnable() {
									public void run() {
										SystemDialog dialog = new SystemDialog();
										
										dialog.setCancelInvisible(true);
										
										dialog.setTitleText("Oops");
										
										dialog.setContentText("Something went wrong but we still want you to be here. Please try again later.");
										
										FragmentTransaction trans =getSupportFragmentManager().beginTransaction();
										
										trans.add(dialog,"system_dialog_report_status");
										
										trans.commitAllowingStateLoss();
									}
								});
								
							}
							
							// This is posted after the dialog runnable, so the loader is removed
							// once the dialog has been added; the isAdded check skips a loader
							// that is not attached.
							sendView.post(new Runnable() {
								public void run() {
									if(loader.isAdded()){
										loader.dismissAllowingStateLoss();
									}
								}
							});
							
						}
					},getJsonData());
				}
			});
		}
	}
	
	

	/**
	 * Sends an ACTION_SEND query and returns the first matching activity as an explicit component;
	 * the name match uses contains, which is case-sensitive, and the method returns null when
	 * nothing matches.
	 */
	Intent getShareIntent(String keyword) {

		Intent intent = new Intent(Intent.ACTION_SEND);

		if (keyword.equalsIgnoreCase("gm"))
			intent.setType(CONTENT_TYPE_HTML);
		else
			intent.setType(CONTENT_TYPE_PLAIN);
		

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				intent, 0);
		// Writes every candidate package name to the log at error level before the matching loop
		// runs.
		for (ResolveInfo info : resInfo) {

			log(Log.ERROR, info.activityInfo.packageName);
		
		}
		for (ResolveInfo info : resInfo) {

			if (info.activityInfo.name.contains(keyword)) {
				ActivityInfo activity = info.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				intent.setComponent(name);

				return intent;

			}
		}

		return null;
	}
	
	
	/**
	 * Maps type to the label used for analytics, the action bar and reportTypeView; any other
	 * value, including 0, yields null.
	 */
	String getReportTypeText(){
		String text=null;
		switch (type) {
		case ReportType.ACTIVITY:
			text = "Report Activity";
			break;
		case ReportType.USER:
			text = "Report User";
			break;
		case ReportType.MESSAGE:
			text = "Report Message";
			break;
		case ReportType.CONTACT:
			text = "Contact Us";
			break;

		default:
			break;
		}
		return text;
	}
	
	
	/**
	 * Gives the prompt shown above the description field for each type, and null for any unknown
	 * type.
	 */
	String getReportTitleText(){
		String text=null;
		switch (type) {
		case ReportType.ACTIVITY:
			text = "Please tell us briefly why you are concerned about this activity:";
			break;
		case ReportType.USER:
			text = "Please tell us briefly why you are concerned about this user:";
			break;
		case ReportType.MESSAGE:
			text = "Please tell us briefly why you are concerned about this message:";
			break;
		case ReportType.CONTACT:
			text = "Please tell us briefly what your inquiry is about:";
			break;

		default:
			break;
		}
		return text;
	}


	/**
	 * These values are passed under KEY_TYPE and decide the labels, the prompt and the rType sent.
	 */
	public static class ReportType{
		public static final int ACTIVITY=1;
		
		public static final int USER=2;
		
		public static final int CONTACT=3;
		
		public static final int MESSAGE=4;
		
		
	}
	
	/**
	 * Applies the theme, clears the action-bar title and enables the home button, then resizes the
	 * platform home icon to a 32 dp square when that view exists.
	 */
	@Override
	protected void initialize() {
		
		setTheme(R.style.AppThemeWithActionBarLightGreen);
		
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setHomeButtonEnabled(true);
		ImageView view =(ImageView) findViewById(android.R.id.home);
		if(view != null){
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height=Dips.asIntPixels(32, this);
			params.width =params.height;
			view.requestLayout();
		}
	}

	/**
	 * Builds the request body. For example, with type USER and id "42" it gives t=34,
	 * rType="USER", Id="42", the typed text, the device token and dvt=2. A JSONException makes it
	 * return null.
	 */
	JSONObject getJsonData(){
		JSONObject json =null;
		try{
			json = new JSONObject();
			
			json.put("t", 34);
			
			String rType="";
			
			// ACTIVITY is sent as "EVENT", and any type outside the three named ones, 0 included,
			// falls through to "MESSAGE".
			if(type == ReportType.ACTIVITY)
				rType="EVENT";
			else if(type == ReportType.CONTACT)
					rType="CONTACT";
			else if(type == ReportType.USER)
			rType="USER";
			else 
			rType="MESSAGE";
			
			json.put("rType",rType);
			
			// Contact messages carry no target, so "Id" is left out.
			if(type != ReportType.CONTACT)
			json.put("Id",id);
			
			
			json.put("text", descriptionView.getText().toString());
			
			json.put("device_token",LetsGoApplication.getToken());
			
			json.put("dvt", 2);
		}catch (JSONException e) {
			json = null;
		}
		return json;
	}
	
	
	/**
	 * The first call inflates the right view, installs it as the custom action-bar view and plays
	 * the entrance animation. Later calls update the text and icon only when text is non-null, and
	 * otherwise just replay the animation.
	 */
	public void setRightText(String text,boolean isImageEnabled,int id) {
		if (rightView == null) {

			rightView = LayoutInflater.from(this).inflate(
					R.layout.view_content_right, null);

			// The full-size wrapper lets the right view be aligned to the right edge and centred
			// vertically inside the action bar.
			RelativeLayout ly = new RelativeLayout(this);
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			ly.setLayoutParams(p);

			((TextView) rightView.findViewById(R.id.textView)).setText(text);
			
			// With isImageEnabled set, id is used as a drawable resource for the icon, and the
			// hinder view is shown with it.
			if(isImageEnabled){
				rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
				((ImageView)rightView.findViewById(R.id.iconView)).setImageResource(id);
				rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
			}else{
				rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
				rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
			}

			
			RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tParams.addRule(RelativeLayout.CENTER_VERTICAL);


			ly.addView(rightView, tParams);

			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setCustomView(ly);
			
			// Its end listener sets rightView to VISIBLE, so the view stays shown after the
			// animation.
			Animation animation = getAnimation(R.anim.right_anim_in);

			rightView.setAnimation(animation);

			rightView.startAnimation(animation);


		} else {

			if (text != null) {
				((TextView) rightView.findViewById(R.id.textView))
						.setText(text);

				if(isImageEnabled){
					rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
					rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
					((ImageView)rightView.findViewById(R.id.iconView)).setImageResource(id);
				}else{
					rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
					rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
				}
				
				rightView.findViewById(R.id.textView)
						.setVisibility(View.VISIBLE);
				
				Animation animation = getAnimation(R.anim.right_anim_in);

				rightView.setAnimation(animation);

				rightView.startAnimation(animation);
				

			} else {
				
				Animation animation = getAnimation(R.anim.right_anim_in);

				rightView.setAnimation(animation);

				rightView.startAnimation(animation);

				return;
			}

			

		}
	}
	
	/**
	 * Loads the animation and attaches an end listener. Only right_anim_in leaves rightView
	 * visible; any other id hides it when the animation ends.
	 */
	Animation getAnimation(final int id) {
		Animation animation = AnimationUtils.loadAnimation(this, id);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (id == R.anim.right_anim_in) {
					rightView.setVisibility(View.VISIBLE);
				} else {

					rightView.setVisibility(View.GONE);
				}
			}
		});

		return animation;
	}

	/**
	 * color is a packed ARGB int; the call does nothing when there is no support action bar.
	 */
	public void switchActionBarColor(int color) {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}
	

	/**
	 * Passing null removes the icon's click listener; either branch needs rightView to exist
	 * already.
	 */
	public void setListener(View.OnClickListener listener) {
		if (listener != null) {
			rightView.findViewById(R.id.iconView).setOnClickListener(listener);
		} else {
			rightView.findViewById(R.id.iconView).setOnClickListener(null);
		}
	}
	
}
