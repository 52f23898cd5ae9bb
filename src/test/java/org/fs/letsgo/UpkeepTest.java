/*
 * Two Robolectric tests check the upkeep the app does at start. The first signs in, clears the
 * statics that the start screen's sync filled (KEY_APIS and the categories), then starts
 * MainActivity from the intent the start screen fired. It waits until MainActivity's own sync has
 * refilled them. Acting as device 1002, it then asks the server who is near and checks that the
 * server holds the stored GCM registration id for account 1001. The second starts with no last
 * known fix and sends one GPS fix only after a pause and a resume. It then expects
 * LetsGoApplication.location to carry that fix.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.fs.android.push.utils.GooglePlayServiceUtilities;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J31: at MainActivity's start the sync, the categories, the location and the push registration. */
public class UpkeepTest extends JobTestBase {

	@Test
	public void mainActivitySyncsAndTellsTheServerWhereAndHowToReachMe() throws Exception {
		Activity start = launch();
		start.findViewById(R.id.facebookView).performClick();
		Intent started = started(start);
		// Whatever the start screen's own sync gave is gone: MainActivity syncs by itself.
		LetsGoApplication.KEY_APIS = null;
		LetsGoApplication.setCategories(null);
		startFromIntent(MainActivity.class.getName(), started);

		waitFor("the sync", () -> LetsGoApplication.KEY_APIS != null && LetsGoApplication.getCategories() != null);
		// The synced base URL must be the test server's URL plus /api/, so later calls reach that
		// server.
		assertEquals(server.getUrl() + "/api/", LetsGoApplication.GET_BASE_URL());
		// These values come from the test server's category list: 9 entries, with Sports at index
		// 1.
		assertEquals(9, LetsGoApplication.getCategories().size());
		assertEquals("Sports", LetsGoApplication.getCategories().get(1).getName());

		// Another device nearby sees me where my device is (t5).
		JSONArray nearby = call(otherDevice("1002"), new JSONObject().put("t", 23).put("lat", String.valueOf(LAT))
				.put("long", String.valueOf(LNG)).put("distance", "1").put("is_miles", "1").put("dvt", 2))
				.getJSONArray("data");
		// Exactly one user within 1 mile of LAT, LNG, and that user is the signed-in one, which
		// shows that MainActivity sent its location.
		assertEquals(1, nearby.length());
		assertEquals(LetsGoApplication.getCurrentUser().getId(), nearby.getJSONObject(0).getString("Id"));

		// The GCM registration id is stored on the device and registered on the server (t20).
		String registrationId = context.getSharedPreferences(GooglePlayServiceUtilities.class.getSimpleName(), 0)
				.getString(GooglePlayServiceUtilities.PREFERENCES_KEY_GCM_REGISTRATIONID, null);
		assertTrue(registrationId != null);
		// GoogleCloudMessaging.register gives a fresh random id ("gcm-" plus a UUID), so the
		// server's value is compared with the stored one, not with a fixed string.
		waitFor("the push registration", () -> registrationId.equals(server.pushToken("1001")));
	}

	@Test
	public void withNoFixYetTheLocationStillArrivesAfterAPause() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With no last known fix, the app cannot take a cached location and has to wait for a live
		// update.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		LetsGoApplication.location = null;
		ActivityController<StartUpActivity> start = Robolectric.buildActivity(StartUpActivity.class).setup();
		// The fix is sent only after this pause and resume, so it has to reach a listener that is
		// still registered after that cycle.
		start.pause().resume();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		shadowOf(lm).simulateLocation(fix);
		waitFor("the fix", () -> LetsGoApplication.location != null);
		assertEquals(LAT, LetsGoApplication.location.getLatitude(), 1e-9);
		start.pause().stop();
	}
}
