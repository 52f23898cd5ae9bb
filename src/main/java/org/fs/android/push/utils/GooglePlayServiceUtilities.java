package org.fs.android.push.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.fs.android.push.PushManager;
import org.fs.android.push.backbone.BaseObject;
import org.fs.android.push.listeners.OnJobDoneListener;

/**
 * This utility class is used to get registered to Google Cloud Messaging and
 * in case of success get Registration ID
 */

public class GooglePlayServiceUtilities extends BaseObject {


	//region Constants
	public static final String PREFERENCES_KEY_GCM_REGISTRATIONID				= "org.fs.android.push.googleplayserviceutilities.g2cm.registrationid";
	public static final String PREFERENCES_KEY_APPLICATION_VERSION				= "org.fs.android.push.googleplayserviceutilities.application.version";
	//endregion
	

	//region Defintions
	private static int status														= 0;
	private String registrationId													= null;
	private GoogleCloudMessaging gcm												= null;
	//endregion
	

	//region Instance management
    private GooglePlayServiceUtilities() { }
    
    private static GooglePlayServiceUtilities newInstance() {
    	GooglePlayServiceUtilities utils = new GooglePlayServiceUtilities();
    	return utils;
    }
    
    private static GooglePlayServiceUtilities sharedInstance = null;
    /**
     * Created on first call. Every later call returns the same instance.
     */
    public static GooglePlayServiceUtilities sharedInstance () {
	    if (sharedInstance == null) {
	    	sharedInstance = newInstance();
	    }
        return sharedInstance;
    }
    //endregion
    
    
    //region Implementation of BaseObject
	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return GooglePlayServiceUtilities.class.getSimpleName();
	}
	//endregion
    
    
	//region Workers
    /**
     * Saves RegId to app's SharedPreferences.
     */
	private void saveRegistrationId(Context context, String registrationId) {
		SharedPreferences preferences = getGcmPreferences(context);
		if (preferences != null) {
			int appVersion = PushManager.sharedInstance().getApplicationVersionNumber(context);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PREFERENCES_KEY_GCM_REGISTRATIONID, registrationId);
			editor.putInt(PREFERENCES_KEY_APPLICATION_VERSION, appVersion);
			editor.commit();
		}
	}

	
	/**
	 * Initiates the registration procedure for GCM Service.
	 * @param activity - activity which will provide context for Service's operations
	 * @param onJobDoneListener - a listener to be called on done
	 */
	public void registerGCMServiceAsynch(Activity activity, OnJobDoneListener<Void> onJobDoneListener) {
		//region Validate if Play Services APK found
		if (isGooglePlayServicesAvailable(activity)) {
			gcm = GoogleCloudMessaging.getInstance(activity);
			registrationId = getRegistrationId(activity);

			if (TextUtils.isEmpty(registrationId)) {
				log("No previous registration found for GCM. Starting new registration attempt...");
				registerAsynch(activity, onJobDoneListener);
			} else {
				if (onJobDoneListener != null) {
					onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.SUCESS);
				}
			}
		} else {
			log("No valid Google Play Services APK found.");
			if (onJobDoneListener != null) {
				onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
			}
		}
		//endregion
	}

	
	/**
	 * True only for ConnectionResult.SUCCESS. Recoverable errors are only logged, and no dialog is
	 * shown.
	 */
	boolean isGooglePlayServicesAvailable(Activity activity) {
		boolean validSpecified = false;
		//region Check device for Play Services APK.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	log("Error happened in GCM utils");
	        } else {
	        	log("This device is not supported.");
	        }
	    } else {
	    	validSpecified = true;
	    }
	    //endregion
	    return validSpecified;
	}
	//endregion
	
	
	//region Getters/Setters and Globals Management
    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId(Context context) {
    	String validRegistrationId = "";

    	//region Sanity
		if (context != null) {
			SharedPreferences preferences = getGcmPreferences(context);
			if (preferences != null) {

		        String registrationId = preferences.getString(PREFERENCES_KEY_GCM_REGISTRATIONID, "");
		        if (TextUtils.isEmpty(registrationId)) {
		            log("GCM Registration not found.");
		        } else {
			        // Check if app was updated; if so, it must clear the registration ID
			        // since the existing regID is not guaranteed to work with the new
			        // app version.
			        int registeredVersion = preferences.getInt(PREFERENCES_KEY_APPLICATION_VERSION, Integer.MIN_VALUE);
			        int currentVersion = PushManager.sharedInstance().getApplicationVersionNumber(context);
			        if (registeredVersion != currentVersion) {
			        	log("App version changed.");
			        } else {
			        	// if everything is ok - then return the found ID
			        	validRegistrationId = registrationId;
			        }
		        }
			}
		}
		//endregion
		
		return validRegistrationId;
    }
    

	/**
	 * The AsyncTask is started through runOnUiThread, so it is always executed from the main
	 * thread. A null activity reports 0 at once.
	 */
	private void registerAsynch(final Activity activity, final OnJobDoneListener<Void> onJobDoneListener) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					new GCMRegistrationWorker()
							.setActivity(activity)
							.setOnJobDoneListener(onJobDoneListener)
						.execute();
				}
			});
		} else {
			if (onJobDoneListener != null) {
				onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
			}
		}
	}
    
    /**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		SharedPreferences preferences = null;
		if (context != null) {
			preferences = context.getSharedPreferences(GooglePlayServiceUtilities.class.getSimpleName(), Context.MODE_PRIVATE);
		}
		return preferences;
	}
	//endregion
	
	//region Internal
	class GCMRegistrationWorker extends AsyncTask<Void, Void, Integer> {

		/**
		 * Weak references let a pending task avoid keeping the activity or listener alive. If
		 * either has been collected, the job reports 0 or the callback is skipped.
		 */
		WeakReference<Activity> activityWeak = null;
		WeakReference<OnJobDoneListener<Void>> onJobDoneListenerWeak = null;


		private class Status {
			private static final int IDLE		= 0;
			private static final int REGISTERING= 1;
		}

		@Override
		protected Integer doInBackground(Void... values) {
			int jobStatus = OnJobDoneListener.JobState.FAIL;
			// IDLE starts a registration. REGISTERING returns CANCEL at once, without touching the
			// running one.
			switch (status) {
				case Status.IDLE: {
					status = Status.REGISTERING;		// come into REGISTERING mode
					//region perform registration
					GooglePlayServiceUtilities gpsu = GooglePlayServiceUtilities.this;
					Activity activity = getActivity();
					if (gpsu != null && activity != null) {
						try {
							if (gpsu.gcm == null) {
								gpsu.gcm = GoogleCloudMessaging.getInstance(activity);
							}
							String senderId = PushManager.sharedInstance().getSenderId();
							if (TextUtils.isEmpty(senderId) == false) {
								// register blocks on the network, which is why this runs in
								// doInBackground. An IOException leaves jobStatus at FAIL.
								gpsu.registrationId = gpsu.gcm.register(senderId);
								//region store reg id for later usage
								saveRegistrationId(activity, registrationId);
								//endregion
								jobStatus = OnJobDoneListener.JobState.SUCESS;
							}
						} catch (IOException e) {  }
					} else {
						jobStatus = OnJobDoneListener.JobState.FAIL;
					}
					// Also reached after a caught IOException, so a failed attempt does not block
					// later ones.
					status = Status.IDLE;		// return to IDLE state
					//endregion
					break;
				}
				case Status.REGISTERING: {
					jobStatus = OnJobDoneListener.JobState.CANCEL;
					break;
				}
			}
			return jobStatus;
		}

		@Override
		protected void onPostExecute(Integer result) {
			OnJobDoneListener<Void> onJobDoneListener = getOnJobDoneListener();
			if (onJobDoneListener != null) {
				onJobDoneListener.completeJobAsynch(result);
			}
		}

		//region Getters/Setters
		GCMRegistrationWorker setActivity(Activity activity) {
			if (activity != null) {
				this.activityWeak = new WeakReference<>(activity);
			} else {
				this.activityWeak = null;
			}
			return this;
		}

		Activity getActivity() {
			return (activityWeak == null) ? null : activityWeak.get();
		}

		GCMRegistrationWorker setOnJobDoneListener(OnJobDoneListener<Void> onJobDoneListener) {
			if (onJobDoneListener != null) {
				this.onJobDoneListenerWeak = new WeakReference<>(onJobDoneListener);
			} else {
				this.onJobDoneListenerWeak = null;
			}
			return this;
		}

		OnJobDoneListener<Void> getOnJobDoneListener() {
			return (onJobDoneListenerWeak == null) ? null : onJobDoneListenerWeak.get();
		}
		//endregion

	}
	//endregion
	
}
