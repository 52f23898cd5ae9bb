/*
 * Checks the map search screen against posts on the test server. openMapWithTwoPosts has a second
 * device post one plan just north of the device and one in Ankara, signs Ann in and opens the
 * search fragment, and each test then drives that fragment through its views. searchAt acts as a
 * user would: it toggles the sliding list twice so the area search view shows, moves the camera
 * and clicks that view. The tests then wait on the list, the map markers, the empty view or the
 * panel state. The locale test changes the default locale and puts it back in a finally block.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Locale;

import org.fs.letsgo.fragment.SearchOverMapFragment;
import org.junit.Test;

/** J17: search posts over the area the map shows. */
public class MapSearchTest extends JobTestBase {

	/** Ankara: well outside the map's first view around Istanbul. */
	static final double FAR_LAT = 39.9334, FAR_LNG = 32.8597;

	/** Bob posts one plan near the device and one in Ankara, then Ann signs in and opens the map. */
	Fragment openMapWithTwoPosts() throws Exception {
		String bob = otherDevice("1002");
		// 0.02 degrees of latitude north of the device keeps this post inside the first map view,
		// while the Ankara post lies outside it.
		postAs(bob, "Tea in the old town", LAT + 0.02, LNG);
		postAs(bob, "Hike in the hills", FAR_LAT, FAR_LNG);
		MainActivity main = signIn("1001");
		Fragment search = open(main, 4, SearchOverMapFragment.class);
		// Nothing is clicked here, so the list fills from the search the fragment makes as it
		// opens; waiting for the near post's title means those results are in before any test
		// acts.
		waitFor("the posts in view", () -> texts(search.getView().findViewById(R.id.list)).toString().contains("Tea in the old town"));
		return search;
	}

	/**
	 * Reads the GoogleMap from the child SupportMapFragment tagged "map"; aRebuiltViewKeepsOneMap
	 * counts such children to check that a rebuild leaves just one.
	 */
	static GoogleMap map(Fragment search) {
		return ((SupportMapFragment) search.getChildFragmentManager().findFragmentByTag("map")).getMap();
	}

	/** As a user: opens and closes the list (which shows "Search this area"), moves the map there and searches. */
	static void searchAt(Fragment search, double lat, double lng) {
		View toggle = search.getView().findViewById(R.id.dragOrClickTextView);
		// The second click undoes the first, and the assert below fails if the area search view
		// has not appeared after the pair.
		toggle.performClick();
		toggle.performClick();
		// moveCamera changes the view at once, with no animation, so the click below comes after
		// the move.
		map(search).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
		View searchArea = search.getView().findViewById(R.id.areaSearchTextView);
		assertEquals(View.VISIBLE, searchArea.getVisibility());
		searchArea.performClick();
	}

	@Test
	public void searchingTheMapListsAndMarksThePostsInView() throws Exception {
		Fragment search = openMapWithTwoPosts();
		MainActivity main = (MainActivity) search.getActivity();
		ListView list = (ListView) search.getView().findViewById(R.id.list);
		// The Ankara post is outside the first view, so it must not be listed.
		assertFalse(texts(list).toString().contains("Hike in the hills"));
		waitFor("the post's marker", () -> markers(map(search)).size() == 1);
		// The window must show the country code the geocoder returns for the device location, and
		// TR is expected there.
		waitFor("the geocoder's country", () -> texts(main.getWindow().getDecorView()).contains("TR"));
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) search.getView().findViewById(R.id.slidingLayout);
		// Each click on the toggle flips the panel: the first expands it and the second collapses
		// it.
		search.getView().findViewById(R.id.dragOrClickTextView).performClick();
		assertTrue(panel.isExpanded());
		search.getView().findViewById(R.id.dragOrClickTextView).performClick();
		assertFalse(panel.isExpanded());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(next(main) instanceof PostDetailActivity);
	}

	@Test
	public void searchingAnotherAreaFindsOnlyItsPosts() throws Exception {
		Fragment search = openMapWithTwoPosts();
		ListView list = (ListView) search.getView().findViewById(R.id.list);
		// Searching at the Ankara coordinates should replace the list with that area's single post
		// and leave the panel expanded.
		searchAt(search, FAR_LAT, FAR_LNG);
		waitFor("the other area's post", () -> texts(list).toString().contains("Hike in the hills"));
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(texts(list).toString().contains("Tea in the old town"));
		assertTrue(((SlidingUpPanelLayout) search.getView().findViewById(R.id.slidingLayout)).isExpanded());
	}

	@Test
	public void anAreaWithoutPostsShowsTheEmptyView() throws Exception {
		Fragment search = openMapWithTwoPosts();
		// Two degrees east of the device, where nothing was posted.
		searchAt(search, LAT, LNG + 2);
		View empty = search.getView().findViewById(R.id.emptyMapView);
		waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
		// With no results the list has no adapter at all, not an empty one.
		assertNull(((ListView) search.getView().findViewById(R.id.list)).getAdapter());
	}

	@Test
	public void searchingAnAreaAgainMarksEachPostOnce() throws Exception {
		Fragment search = openMapWithTwoPosts();
		// The first search's marker must be in place before the repeat, so the count below
		// measures only what the second search adds.
		waitFor("the post's marker", () -> markers(map(search)).size() == 1);
		ListView list = (ListView) search.getView().findViewById(R.id.list);
		Object before = list.getAdapter();
		// The same spot the near post sits at, so the same post comes back a second time.
		searchAt(search, LAT + 0.02, LNG);
		// A new adapter object shows that the second search's results have arrived.
		waitFor("the second search", () -> list.getAdapter() != before && list.getAdapter() != null);
		// The idle gives late marker work time to finish; one marker then means the repeat did not
		// mark the same post twice.
		idle(500);
		assertEquals(1, markers(map(search)).size());
	}

	@Test
	public void aRebuiltViewKeepsOneMap() throws Exception {
		Fragment search = openMapWithTwoPosts();
		// Detaching and attaching destroys and rebuilds the fragment's view while keeping the
		// fragment, and commitNow runs each transaction at once.
		search.getFragmentManager().beginTransaction().detach(search).commitNow();
		search.getFragmentManager().beginTransaction().attach(search).commitNow();
		int maps = 0;
		// More than one SupportMapFragment child would mean the rebuild added a map beside the old
		// one.
		for (Fragment child : search.getChildFragmentManager().getFragments()) {
			maps += child instanceof SupportMapFragment ? 1 : 0;
		}
		assertEquals(1, maps);
	}

	@Test
	public void theGeocoderGetsTheCoordinatesWhereCommasMarkDecimals() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, so this checks that the coordinates
		// still reach the geocoder intact.
		Locale.setDefault(Locale.GERMANY);
		try {
			setDeviceLocation(41.00001, LNG); // read with a comma, the longitude would come out as 10
			Fragment search = openMapWithTwoPosts();
			waitFor("the geocoder's country", () -> texts(search.getActivity().getWindow().getDecorView()).contains("TR"));
		} finally {
			// Restores the default locale even if the wait fails, so later tests run in their own
			// locale.
			Locale.setDefault(locale);
		}
	}
}
