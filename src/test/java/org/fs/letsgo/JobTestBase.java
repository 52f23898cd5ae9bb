package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.location.LocationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import localserver.LocalServer;

import org.fs.letsgo.model.MenuItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
	/** The activities the test started; they are stopped after it, so none hears the next test's events on the app's bus. */
	private final List<ActivityController<?>> activities = new ArrayList<>();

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

	/**
	 * The network utilities are singletons whose busy state (a request of the last test still out
	 * to its stopped server) would outlive that test: each test starts with none.
	 */
	@Before
	public void freshUtilities() throws Exception {
		File dir = new File(LetsGoApplication.class.getResource("utility").toURI());
		for (String name : dir.list()) {
			if (!name.contains("$")) {
				for (Field field : Class.forName("org.fs.letsgo.utility." + name.replace(".class", "")).getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == field.getDeclaringClass()) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}

	@After
	public void stopServer() {
		for (ActivityController<?> controller : activities) {
			try {
				controller.pause().stop();
			} catch (RuntimeException alreadyStopped) {
			}
		}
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
		String launcher = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		return startFromIntent(launcher, main.setClassName(context, launcher));
	}

	@SuppressWarnings("unchecked")
	protected Activity startFromIntent(String className, Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
			return remember(Robolectric.buildActivity(type, intent).setup()).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The intent of the next activity the given one starts. */
	protected Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		waitFor("an activity started from " + from.getClass().getSimpleName(),
				() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** Waits until the activity starts another one, and starts it. */
	protected Activity next(Activity from) {
		Intent started = started(from);
		return startFromIntent(started.getComponent().getClassName(), started);
	}

	/** Signs in with Facebook from the app's start as the given account, and lands on MainActivity. */
	protected MainActivity signIn(String accountId) {
		MainActivity main = signInController(accountId).get();
		assertNotNull(LetsGoApplication.getToken());
		return main;
	}

	/** Signs in as signIn does, keeping MainActivity's controller so it can be stopped and started again. */
	protected ActivityController<MainActivity> signInController(String accountId) {
		System.setProperty("facebook.account", accountId);
		Activity start = launch();
		start.findViewById(R.id.facebookView).performClick();
		Intent started = started(start);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return remember(Robolectric.buildActivity(MainActivity.class, started).setup());
	}

	/** MainActivity as the system rebuilds it from the state it saved, before the menu's first selection replaces its screen. */
	protected static ActivityController<MainActivity> restored(ActivityController<MainActivity> controller, Bundle saved) {
		return Robolectric.buildActivity(MainActivity.class, controller.getIntent())
				.create(saved).start().restoreInstanceState(saved).postCreate(saved).resume();
	}

	private <T extends Activity> ActivityController<T> remember(ActivityController<T> controller) {
		activities.add(controller);
		return controller;
	}

	/** The screen MainActivity shows. */
	protected static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Selects the menu entry at the index; returns its screen once it shows. */
	protected Fragment open(MainActivity main, int menuIndex, Class<? extends Fragment> type) {
		main.getMenuFragment().performSelect(menuIndex);
		waitFor(type.getSimpleName(), () -> type.isInstance(content(main)) && content(main).getView() != null);
		return content(main);
	}

	/** Opens the menu entry with this title by tapping its row; returns its screen once it shows. */
	protected Fragment menu(MainActivity main, String title, Class<? extends Fragment> type) {
		ListView menu = (ListView) main.getMenuFragment().getView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (title.equalsIgnoreCase(((MenuItem) menu.getAdapter().getItem(i)).getName())) {
				menu.performItemClick(null, i, i);
			}
		}
		waitFor(title, () -> type.isInstance(content(main)));
		return content(main);
	}

	/** The dialog with the tag once it shows. */
	protected DialogFragment shown(FragmentManager fm, String tag) {
		waitFor("the dialog " + tag, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
		return (DialogFragment) fm.findFragmentByTag(tag);
	}

	/** The dialog with the tag a fragment shows, once it shows. */
	protected DialogFragment waitForChild(Fragment parent, String tag) {
		return shown(parent.getChildFragmentManager(), tag);
	}

	/** Taps OK on the dialog with the tag once it shows, and lets the tap take effect. */
	protected void ok(FragmentManager fm, String tag) {
		shown(fm, tag).getView().findViewById(R.id.okView).performClick();
		idle(300);
	}

	/** Runs the main looper for the given time. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A touch event of the given action at a point of the view. */
	protected static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The text of the TextView with the id. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The places of the markers the stand-in map holds (it has no public accessor, as the library's map has none). */
	@SuppressWarnings("unchecked")
	protected static List<LatLng> markers(GoogleMap map) {
		try {
			Field f = GoogleMap.class.getDeclaredField("markers");
			f.setAccessible(true);
			List<LatLng> out = new ArrayList<LatLng>();
			for (Object marker : (List<Object>) f.get(map)) {
				Field o = marker.getClass().getDeclaredField("options");
				o.setAccessible(true);
				out.add(((MarkerOptions) o.get(marker)).getPosition());
			}
			return out;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's own preferences. */
	protected SharedPreferences prefs() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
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

	/** Another device posts a plan (category 1) at the given place; returns the post's id. */
	protected String postAs(String sessionToken, String title, double lat, double lng) throws Exception {
		return postAs(sessionToken, title, "1", lat, lng);
	}

	/** Another device posts a plan in the given category at the given place; returns the post's id. */
	protected String postAs(String sessionToken, String title, String categoryId, double lat, double lng) throws Exception {
		JSONObject answer = call(sessionToken, new JSONObject().put("t", 11).put("title", title)
				.put("desc", title + " with friends").put("gender", "BOTH").put("cId", categoryId)
				.put("event_date", "2030-05-01T19:30:00+0000").put("lat", String.valueOf(lat))
				.put("long", String.valueOf(lng)).put("dvt", 2));
		return answer.getString("Id");
	}

	/** The titles another account's device gets in its nearby posts around the given place. */
	protected List<String> nearbyTitles(String accountId, double lat, double lng) throws Exception {
		JSONArray data = call(otherDevice(accountId), new JSONObject().put("t", 9).put("distance", "10")
				.put("is_miles", "1").put("cId", "-1").put("page", 1).put("lat", String.valueOf(lat))
				.put("long", String.valueOf(lng)).put("dvt", 2)).getJSONArray("data");
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			titles.add(data.getJSONObject(i).getString("title"));
		}
		return titles;
	}

	/** Bob's and Ann's sessions and user ids on other devices (signUpBoth). */
	protected String bob, bobId, annId, annToken;

	/** Bob and Ann sign in on other devices (t2); keeps their sessions and ids. */
	protected void signUpBoth() throws Exception {
		bob = otherDevice("1002");
		bobId = call(bob, new JSONObject().put("t", 14).put("dvt", 2)).getJSONObject("data").getString("Id");
		JSONObject ann = call(null, new JSONObject().put("t", 2).put("token", "fb:1001").put("dvt", 2));
		annId = ann.getJSONObject("user").getString("Id");
		annToken = ann.getJSONObject("token").getString("token");
	}

	/**
	 * Bob posts far off (the nearby posts stay empty); Ann responds from another device (t17); Bob
	 * invites her to chat (t22): a conversation about the post exists. Returns the post's id.
	 */
	protected String conversation(String title) throws Exception {
		if (bob == null) {
			signUpBoth();
		}
		String post = postAs(bob, title, LAT + 3, LNG);
		call(annToken, new JSONObject().put("t", 17).put("eId", post).put("dvt", 2));
		call(bob, new JSONObject().put("t", 22).put("eId", post).put("Ids", new JSONArray().put(annId)).put("dvt", 2));
		return post;
	}

	/** The first view of a row's inner layout (a conversation's row in the messages list). */
	protected static View subRow(ListView list, int row) {
		return ((ViewGroup) list.getChildAt(row).findViewById(R.id.layout)).getChildAt(0);
	}

	/** The first view, depth first from the given one itself, that matches. */
	protected static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first TextView (a button too) under the view that shows the text. */
	protected static View findText(View view, String text) {
		return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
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
