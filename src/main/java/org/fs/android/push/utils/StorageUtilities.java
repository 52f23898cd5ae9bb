package org.fs.android.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.fs.android.push.backbone.BaseObject;
import org.fs.android.push.listeners.OnJobDoneListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class is responsible for storing pending push notifications.
 * <p/>
 * Pending push bundles are kept in SharedPreferences as a JSON array,
 * each one tagged with a unique identifier.
 * <p/>
 * Async variants run their work on an AsyncTask.
 * AsyncTask is a progress-less (silent) task which means it does not notify
 * any progress data to any caller. While receiver of notification gives us a Bundle,
 * and we store them, we do not need any progress data.
 */
public class StorageUtilities extends BaseObject {


    /* *****
     * Keys
     * ***** */

    private static final String PREFERENCES_PENDING_PUSH_KEY = "pendingpush";
    private static final String PREFERENCES_STORAGEUTILITIES = "com.example.push.storagemanager";

    public static final String BUNDLE_PENDING_PUSH_UUID_KEY = "pendingpush.uuid";

    /**
     * Sharable Instance
     */
    private static StorageUtilities sharedInstance = null;


    /**
     * Constructor is hidden since one needs to call.
     * {@link StorageUtilities#sharedInstance} method to access it.
     */
    private StorageUtilities() {

    }

    /**
     * Lazily creates the single instance. The async tasks lock on this same object, so every
     * pending-push read and write goes through one lock.
     */
    public synchronized static StorageUtilities sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new StorageUtilities();
        }

        return sharedInstance;
    }

    /* ****
     * Saving Pending Notifications
     * **** */


    public void storePendingPushBundleAsync(final Context context, final Bundle bundle, final OnJobDoneListener<String> onJobDoneListener) {

        // With no context or bundle nothing is stored. The listener gets 0 straight away on the
        // calling thread, and no task is started.
        if (context == null || bundle == null) {
            //early return
            if (onJobDoneListener != null) {
                onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
            }
            return;
        }

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Holding the shared instance makes the load, append and save a single step, so a
                // concurrent store or remove cannot overwrite this entry. saveFile and loadFile
                // lock the same object again, which is allowed because Java locks are reentrant.
                synchronized (StorageUtilities.sharedInstance()) {
                    String result = storePendingPushBundle(context, bundle);
                    return result;
                }
            }

            @Override
            protected void onPostExecute(String bundleIdentifier) {
                super.onPostExecute(bundleIdentifier);
                if (onJobDoneListener != null) {
                    // storePendingPushBundle returns null on failure, so an empty identifier
                    // reports 0. Success reports 1 together with the new identifier.
                    if (TextUtils.isEmpty(bundleIdentifier)) {
                        onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
                    } else {
                        onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.SUCESS, bundleIdentifier);
                    }
                }
            }
        };


        asyncTask.execute();
    }

    /**
     * We are storing pending push bundle on SharedPreferences with unique identifier.
     *
     * @param context Application context
     * @param bundle  Bundle to save
     * @return Unique identifier of the stored bundle, or null if it could not be saved.
     */
    public String storePendingPushBundle(final Context context, final Bundle bundle) {

        // This is a read-modify-write of the whole stored array. Callers outside the instance lock
        // can lose entries written in between.
        String uniqueIdentifier = getUniqueIdentifier(); //every bundle we saving will have a unique idenitifer
        String readValue = loadFile(context, PREFERENCES_PENDING_PUSH_KEY);

        JSONArray jsonArray = JSONUtilities.parseArray(readValue, new JSONArray());

        boolean saved = false;
        if (jsonArray != null) {
            // The identifier is also written into the caller's bundle. That bundle can then be
            // passed to removePendingPushBundle.
            bundle.putString(BUNDLE_PENDING_PUSH_UUID_KEY, uniqueIdentifier);
            JSONObject currentPushObject = JSONUtilities.parseObject(bundle);

            jsonArray.put(currentPushObject);
            saved = saveFile(context, PREFERENCES_PENDING_PUSH_KEY, jsonArray.toString());
        }

        // Null means the commit failed or no array could be read.
        return saved ? uniqueIdentifier : null;
    }

    private String getUniqueIdentifier() {
        return UUID.randomUUID().toString();
    }


    /* ****
     * Removing Pending Notifications
     * **** */


    public void removePendingPushBundleAsync(final Context context, final Bundle targetBundle, final OnJobDoneListener<Void> onJobDoneListener) {
        // A null target reports 0 straight away, and nothing is read or removed.
        if (targetBundle == null) {
            if (onJobDoneListener != null) {
                onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
            }
            return;
        }


        // Removal runs only after the pending list has been read. A null list reports 0 without
        // attempting removal.
        OnJobDoneListener<List<Bundle>> getPendingRemovePending = new OnJobDoneListener<List<Bundle>>() {
            @Override
            public void onJobDone(int result, List<Bundle> bundles) {

                if (bundles != null) {

                    AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            boolean removed;
                            // Same lock as store and read, so the list this removes from cannot
                            // change underneath it.
                            synchronized (StorageUtilities.sharedInstance()) {
                                removed = removePendingPushBundle(context, targetBundle);
                            }
                            return removed;
                        }

                        @Override
                        protected void onPostExecute(Boolean removed) {
                            super.onPostExecute(removed);
                            if (onJobDoneListener != null) {
                                if (removed) {
                                    onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.SUCESS);
                                } else {
                                    onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
                                }
                            }
                        }
                    };

                    asyncTask.execute();

                } else {
                    if (onJobDoneListener != null) {
                        onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
                    }
                }
            }
        };

        //Firstly get bundles that are pending ...
        getpendingPushBundlesAsync(context, getPendingRemovePending);

    }

    /**
     * Removes given bundle from the pending list of push bundles.
     *
     * @param context      Application context
     * @param targetBundle Bundle to remove
     * @return True if bundle could be found and removed from storage.
     */
    public boolean removePendingPushBundle(Context context, Bundle targetBundle) {

        boolean removed = false;
        // Only bundles carrying the identifier added by storePendingPushBundle can be matched.
        // Others return false.
        String targetBundleIdentifier = targetBundle.getString(BUNDLE_PENDING_PUSH_UUID_KEY);

        if (!TextUtils.isEmpty(targetBundleIdentifier)) {

            List<Bundle> pendingPushBundles = getpendingPushBundles(context);
            // Iterating backwards keeps remove(i) from shifting entries that have not been visited
            // yet. Every entry with a matching identifier is removed, not just the first. No stored
            // list matches nothing.
            for (int i = pendingPushBundles == null ? -1 : pendingPushBundles.size() - 1; i >= 0; i--) {
                Bundle iteratedBundle = pendingPushBundles.get(i);
                String iteratedBundleIdentifier = iteratedBundle.getString(BUNDLE_PENDING_PUSH_UUID_KEY);
                if (targetBundleIdentifier.equals(iteratedBundleIdentifier)) {
                    pendingPushBundles.remove(i);
                    removed = true;
                }
            }

            // Storage is rewritten only when something matched. The result then becomes the
            // outcome of the commit.
            if (removed) {
                removed = saveFile(context, PREFERENCES_PENDING_PUSH_KEY, JSONUtilities.parseBundleList(pendingPushBundles).toString());
            }

        }

        return removed;
    }


    /* ****
     * Getting Pending Notifications
     * **** */


    /**
     * Reads JSON Array from local storage.
     * If there are items, it returns as List<Bundle>
     *
     * @param context
     * @param onJobDoneListener
     */
    public void getpendingPushBundlesAsync(final Context context, final OnJobDoneListener<List<Bundle>> onJobDoneListener) {
        // Without a listener there is nowhere to deliver the list, so no task is started.
        if (onJobDoneListener == null) {
            //no need to work
            return;
        }

        AsyncTask<Void, Void, List<Bundle>> asyncTask = new AsyncTask<Void, Void, List<Bundle>>() {
            @Override
            protected List<Bundle> doInBackground(Void... params) {
                synchronized (StorageUtilities.sharedInstance()) {
                    List<Bundle> pendingPushBundles = getpendingPushBundles(context);
                    return pendingPushBundles;
                }
            }

            @Override
            protected void onPostExecute(List<Bundle> bundles) {
                super.onPostExecute(bundles);
                if (bundles == null) {
                    onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.FAIL);
                } else {
                    onJobDoneListener.completeJobAsynch(OnJobDoneListener.JobState.SUCESS, bundles);
                }
            }

        };

        // The read may run in parallel with other tasks, but it still waits on the instance lock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //run on the thread pool so it is not queued behind other tasks
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }
    }

    /**
     * Read all pending push bundles from application preferences.
     *
     * @param context Application context
     * @return Pending push bundles, or null if none could be read
     */
    public List<Bundle> getpendingPushBundles(final Context context) {

        // Returns null when context is null or no array could be read. An empty list means an
        // empty array. Entries that do not convert to a Bundle are skipped, so the size can be
        // less than the array length.
        List<Bundle> pendingPushBundles = null;

        if (context != null) {
            String readValue = loadFile(context, PREFERENCES_PENDING_PUSH_KEY);

            JSONArray jsonArray = JSONUtilities.parseArray(readValue, null);

            if (jsonArray != null) {
                int quantity = jsonArray.length();
                pendingPushBundles = new ArrayList<Bundle>(quantity);

                for (int i = 0; i < quantity; i++) {
                    Bundle bundle = JSONUtilities.getArrayBundle(jsonArray, i, null);
                    if (bundle != null) {
                        pendingPushBundles.add(bundle);
                    }
                }
            }
        }

        return pendingPushBundles;
    }


    /* ****
     * Basic File-operation implementation and source code
     * **** */

    /* ****
 * Shared Preferences
 * **** */

    private boolean saveFile(final Context context, final String key, final String content) {
        // commit() writes synchronously and returns whether the write succeeded. That value
        // becomes the result.
        synchronized (this) {
            boolean saved = false;
            if (context != null && !TextUtils.isEmpty(key)) {
                //SharedPreferences simple file storage
                SharedPreferences storageManagerPreferences = getStorageManagerPreferences(context);
                if (storageManagerPreferences != null) {
                    saved = storageManagerPreferences
                            .edit()
                            .putString(key, content)
                            .commit();
                }
            }
            return saved;
        }
    }

    private String loadFile(final Context context, final String key) {
        synchronized (this) {
            String value = null;

            if (context != null && !TextUtils.isEmpty(key)) {
                //SharedPreferences simple file storage
                SharedPreferences storageManagerPreferences = getStorageManagerPreferences(context);
                if (storageManagerPreferences != null) {
                    // Null when nothing has been stored under the key yet.
                    value = storageManagerPreferences.getString(key, null);
                }
            }
            return value;
        }
    }

    /**
     * Reads application shared preferences to reach file storage.
     *
     * @param context Application Context
     * @return Shared Preferences to read and write files ...
     */
    private SharedPreferences getStorageManagerPreferences(final Context context) {
        SharedPreferences sharedPreferences = null;
        if (context != null) {
            // Uses its own private preferences file, apart from the app's default preferences.
            sharedPreferences = context.getSharedPreferences(PREFERENCES_STORAGEUTILITIES, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /* ****
     * Logging
     * **** */

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected String getLogTag() {
        return StorageUtilities.class.getSimpleName();
    }
}
