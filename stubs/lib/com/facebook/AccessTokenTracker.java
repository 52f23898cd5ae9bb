/* Stand-in for the Facebook SDK's AccessTokenTracker (sign-in service): every live tracker that is
 * not stopped is told when AccessToken's current token changes. */
package com.facebook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

	/**
	 * Trackers are held weakly here, so an unreferenced one silently stops hearing changes; the
	 * Facebook SDK keeps it registered until stopTracking.
	 */
	private static final List<WeakReference<AccessTokenTracker>> trackers = new ArrayList<WeakReference<AccessTokenTracker>>();

	public AccessTokenTracker() {
		synchronized (trackers) {
			trackers.add(new WeakReference<AccessTokenTracker>(this));
		}
	}

	public void stopTracking() {
		synchronized (trackers) {
			for (int i = trackers.size() - 1; i >= 0; i--) {
				if (trackers.get(i).get() == this) {
					trackers.remove(i);
				}
			}
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		List<AccessTokenTracker> live = new ArrayList<AccessTokenTracker>();
		synchronized (trackers) {
			for (int i = trackers.size() - 1; i >= 0; i--) {
				AccessTokenTracker tracker = trackers.get(i).get();
				if (tracker == null) {
					trackers.remove(i);
				} else {
					live.add(0, tracker);
				}
			}
		}
		// Called at once on the setter's thread; the SDK instead delivers through a local
		// broadcast.
		for (AccessTokenTracker tracker : live) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}

	static void reset() {
		synchronized (trackers) {
			trackers.clear();
		}
	}
}
