package org.fs.letsgo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Shared set-up of the job tests: a fresh local server with the accounts of accounts.json, the app
 * pointed at it, a device location, and helpers that run the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	/** Near the centre of Istanbul; posts made here are "nearby". */
	public static final double LAT = 41.0082, LNG = 28.9784;

	protected LocalServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = new LocalServer(accounts());
		server.start();
		System.setProperty("letsgo.server", server.getUrl());
		System.setProperty("facebook.graph", server.getUrl() + "/graph");
		System.setProperty("facebook.account", "1001");
		context = RuntimeEnvironment.getApplication();
		setDeviceLocation(LAT, LNG);
		// Frames (and so view animations, some of which repeat forever) run only as the clock moves.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static JSONObject accounts() throws Exception {
		InputStream in = JobTestBase.class.getResourceAsStream("/accounts.json");
		try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(scanner.next());
		}
	}

	protected void setDeviceLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		LetsGoApplication.location = location;
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Starts the launcher activity as the launcher does. */
	protected Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		return startFromIntent(context.getPackageManager().resolveActivity(main, 0).activityInfo.name,
				main.setClassName(context, context.getPackageManager().resolveActivity(main, 0).activityInfo.name));
	}

	@SuppressWarnings("unchecked")
	protected Activity startFromIntent(String className, Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity starts another one, and starts it. */
	protected Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started from " + from.getClass().getSimpleName(), () -> {
			started[0] = shadowOf(from).getNextStartedActivity();
			return started[0] != null;
		});
		return startFromIntent(started[0].getComponent().getClassName(), started[0]);
	}

	/** Signs in with Facebook from the app's start as the given account, and lands on MainActivity. */
	protected MainActivity signIn(String accountId) {
		System.setProperty("facebook.account", accountId);
		Activity start = launch();
		start.findViewById(R.id.facebookView).performClick();
		Activity main = next(start);
		assertNotNull(LetsGoApplication.getToken());
		return (MainActivity) main;
	}

	/** What another device gets from the server for a request of its own, as the app sends it. */
	protected JSONObject call(String sessionToken, JSONObject request) throws Exception {
		if (sessionToken != null) {
			request.put("device_token", sessionToken);
		}
		URL url = new URL(server.getUrl() + "/api/?data=" + URLEncoder.encode(request.toString(), "UTF-8"));
		try (Scanner scanner = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(scanner.next());
		}
	}

	/** Another device signs in as the given account; returns its session token. */
	protected String otherDevice(String accountId) throws Exception {
		JSONObject answer = call(null, new JSONObject().put("t", 2).put("token", "fb:" + accountId).put("dvt", 2));
		return answer.getJSONObject("token").getString("token");
	}

	/** Another device posts a plan at the given place; returns the post's id. */
	protected String postAs(String sessionToken, String title, double lat, double lng) throws Exception {
		JSONObject answer = call(sessionToken, new JSONObject().put("t", 11).put("title", title)
				.put("desc", title + " with friends").put("gender", "BOTH").put("cId", "1")
				.put("event_date", "2030-05-01T19:30:00+0000").put("lat", String.valueOf(lat))
				.put("long", String.valueOf(lng)).put("dvt", 2));
		return answer.getString("Id");
	}

	/** The texts of the visible TextViews under a view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
