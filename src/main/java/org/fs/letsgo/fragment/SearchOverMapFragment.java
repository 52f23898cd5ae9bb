/*
 * Shows a map behind a sliding list panel and fills both with nearby events for the area the map
 * currently shows. A search reads the map's visible bounds, moves the shared location to their
 * centre, and sends both to SearchOverMapUtility. The result goes into the list and onto the map
 * as one round photo marker per event, built from the shared image cache or loaded first. Reverse
 * geocoding then sets the activity's right-hand text. Callbacks post their UI work through
 * listView.post, so it runs on the main thread in the order it was posted, and onStart starts the
 * first search while no adapter exists yet.
 */
package org.fs.letsgo.fragment;

import android.content.Intent;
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
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.PostDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.adapter.NearbyEventAdapter;
import org.fs.letsgo.core.BaseAnimationListener;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.listener.EndlessScrollListener;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.AddressObject;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.GeoCodeUtility;
import org.fs.letsgo.utility.SearchOverMapUtility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this user interface is to load the map and display events on the map in the background (User Touchable View).
 * As the there it returns data fraction the server, it updates the over lay with list and the map
 */

public class SearchOverMapFragment extends BaseFragment implements SlidingUpPanelLayout.PanelSlideListener {

    private SupportMapFragment mMapFragment;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private View mTransparentView;

    /**
     * Rebuilt for every non-empty search result, and onStart checks it for null to decide whether
     * the first load still has to run.
     */
    NearbyEventAdapter adapter;
    private ListView listView;
    private   View emptyMapView;

    /**
     * First visible list row, written in onSaveInstanceState; a non-zero value makes onStart
     * scroll to it instead of running a fresh search.
     */
    int listIndex;

    TextView searchTextView;
    FrameLayout layoutMap;
    RelativeLayout mapParent;

    TextView dragOrClickView;

    /**
     * Centre of the last searched area, sent as lat/long in the request and reverse geocoded for
     * the address text; loadMapSearch creates it if it is null and otherwise overwrites it in
     * place.
     */
    private Location location;

    /**
     * The events behind the list's rows, since the adapter is built from this same list; set to
     * null when a new search starts.
     */
    private List<NearbyEvent> nearbyEvents;

    private static final String KEY_LOCATION = "location.out.state";
    private static final String KEY_EVENTS = "events.out.state";
    private static final  String KEY_LIST_INDEX = "out.state.list.index";

    /**
     * Opens the detail screen for the tapped row, passing the event as a parcelable under
     * "key.bundle.event".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Row positions index nearbyEvents directly. If a new search has just set it to
                // null, this throws, and the catch below only prints the trace.
                final NearbyEvent event = nearbyEvents.get(position);
                Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                Bundle extra = new Bundle();
                extra.putParcelable("key.bundle.event", event);
                intent.putExtras(extra);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides the transparent map overlay and the drag label while the user scrolls down the list,
     * and shows them again on scrolling up.
     */
    EndlessScrollListener scrollListener = new EndlessScrollListener() {

        boolean isLoading = true;
        int lastFirstVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Only reacts to this fragment's own list, matched by view id.
            if (listView.getId() == view.getId()) {
                final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();

                // Does nothing while the last row is visible. lastFirstVisibleItem is not updated
                // then either, so the next comparison is made against the position saved before
                // the end was reached.
                if (lastVisiblePosition != (listView.getAdapter().getCount() - 1)) {
                    // Example: first visible row moves from 2 to 5, so both views are hidden;
                    // later it moves from 5 to 3, so they are shown again, and only if they were
                    // hidden.
                    if (currentFirstVisibleItem > lastFirstVisibleItem) {
                        if (isVisible()) {
                            mTransparentView.setVisibility(View.GONE);
                            dragOrClickView.setVisibility(View.GONE);
                            // Re-measures the list so it takes up the space the hidden views leave
                            // free.
                            listView.requestLayout();
                        }
                    } else if (currentFirstVisibleItem < lastFirstVisibleItem && isHidden()) {
                        mTransparentView.setVisibility(View.VISIBLE);
                        dragOrClickView.setVisibility(View.VISIBLE);
                        listView.requestLayout();
                    }
                    lastFirstVisibleItem = currentFirstVisibleItem;
                }

            }
        }

        // Counts as visible only when both views are visible, so a mixed state counts as hidden.
        boolean isVisible() {
            return mTransparentView.getVisibility() == View.VISIBLE && dragOrClickView.getVisibility()==View.VISIBLE;
        }
        boolean isHidden() {
            return !isVisible();
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
        }
        @Override
        public void setLoading(boolean isLoading){
            this.isLoading = isLoading;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the caller attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_search_over_map, null);

        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        emptyMapView = rootView.findViewById(R.id.emptyMapView);

        mSlidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.slidingLayout);
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);

        int mapHeight = getResources().getDimensionPixelSize(R.dimen.map_height);
        // Collapsed panel height of 50 dp converted to pixels, for example 100 px at a density of
        // 2.0.
        mSlidingUpPanelLayout.setPanelHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));

        // The list is the panel's scrollable content, and the map height resource is passed along
        // with it.
        mSlidingUpPanelLayout.setScrollableView(listView, mapHeight);
        mSlidingUpPanelLayout.setPanelSlideListener(this);

        searchTextView = (TextView) rootView.findViewById(R.id.areaSearchTextView);
        mTransparentView = rootView.findViewById(R.id.transparentView);

        dragOrClickView = (TextView) rootView.findViewById(R.id.dragOrClickTextView);
        // Toggles the panel between expanded and collapsed.
        dragOrClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSlidingUpPanelLayout.isExpanded()) {
                    mSlidingUpPanelLayout.collapsePane();
                } else {
                    mSlidingUpPanelLayout.expandPane();
                }
            }
        });

        layoutMap = (FrameLayout) rootView.findViewById(R.id.mapContainer);
        mapParent = (RelativeLayout) rootView.findViewById(R.id.mapParent);

        // A map the child fragment manager kept or restored goes into the new container itself.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.mapContainer, mMapFragment, "map");
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Runs a search over the area now shown and then toggles the panel through the drag
        // label's click handler.
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMapSearch();
                dragOrClickView.performClick();
            }
        });

        // Hides the search button at start; from then on the panel callbacks at the end of the
        // class show it on collapse and hide it on expand.
        collapseMap();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Location and events are stored only when present; the list position is always stored.
        if (location != null) {
            outState.putParcelable(KEY_LOCATION, location);
        }
        if (nearbyEvents != null) {
            // Copied into an ArrayList because putParcelableArrayList accepts only that type.
            outState.putParcelableArrayList(KEY_EVENTS, new ArrayList<NearbyEvent>(nearbyEvents));
        }
        listIndex = listView.getFirstVisiblePosition();
        outState.putInt(KEY_LIST_INDEX,listIndex);
    }

    /**
     * Searches the area the map currently shows. It stops without a request if the map or its
     * visible bounds are not available.
     */
    void loadMapSearch() {

        final GoogleMap mMap = mMapFragment.getMap();
        if (mMap != null) {

            LatLngBounds bounds = getMapProjection();

            if (bounds != null) {
                if (location == null) {
                    location = new Location("network");
                }
                // The map's centre becomes the search location, so the request's lat/long and the
                // later address lookup both refer to this area.
                location.setLatitude(bounds.getCenter().latitude);
                location.setLongitude(bounds.getCenter().longitude);

                final LatLng southWest = bounds.southwest;
                final LatLng northEast = bounds.northeast;

                // The old result and its markers are cleared through the list's message queue, so
                // it runs in order with the other posted list updates. If the next response is
                // empty, nearbyEvents stays null, so no camera move happens and nothing is saved on
                // rotation.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        nearbyEvents = null;
                        mMap.clear();
                    }
                });

                // The callback handles both outcomes: a non-empty list fills the adapter and
                // markers, anything else shows the empty view. In either case it then refreshes
                // the address and moves the camera.
                SearchOverMapUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<NearbyEvent>>() {
                    @Override
                    public void onJobDone(int returnCode,final List<NearbyEvent> object) {

                        if (object != null && object.size() > 0) {
                            // A result that arrives after the fragment has stopped being ready is
                            // dropped, but the address and camera step below is still posted.
                            if (isFragmentReady()) {
                                nearbyEvents = object;
                                adapter = new NearbyEventAdapter(getActivity(), nearbyEvents);
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setAdapter(adapter);
                                        listView.setOnItemClickListener(itemClickListener);
                                        listView.setOnScrollListener(scrollListener);
                                        if (emptyMapView.getVisibility()== View.VISIBLE) {
                                            hideEmptyView();
                                        }
                                    }
                                });

                                // Posted after the adapter runnable, so markers are built once the
                                // list is in place; each event gets its own marker request.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < object.size(); i++) {
                                            loadImageIfNecessary(object.get(i));
                                        }
                                    }
                                });
                            }
                        } else {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    showEmptyView();
                                }
                            });
                        }

                        // Clears the scroll listener's loading flag whatever the outcome.
                        scrollListener.setLoading(false);
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                updateAddress();
                                // Uses nearbyEvents, not object, so an empty result or a dropped
                                // one leaves the camera where it is.
                                if (nearbyEvents != null && nearbyEvents.size() > 0) {
                                    NearbyEvent event = nearbyEvents.get(0);
                                    GoogleMap mMap = mMapFragment.getMap();
                                    if (mMap != null) {
                                        try {
                                            Location position = new Location("gps");
                                            position.setLatitude(Double.parseDouble(event.getLattitude()));
                                            position.setLongitude(Double.parseDouble(event.getLongitude()));
                                            // Centres on the first event at zoom level 10; the
                                            // NullPointerException catch covers an event whose
                                            // coordinates are null.
                                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(position.getLatitude(), position.getLongitude()), 10);
                                            mMap.moveCamera(cameraUpdate);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                    }
                }, getRequestJson(southWest, northEast));
            }
        }
    }

    /**
     * Adds one map marker for the event. If the user's photo is already cached, the marker is
     * added at once; otherwise the photo is fetched first and the marker is added when it arrives.
     */
    void loadImageIfNecessary(final NearbyEvent event) {

        final Bitmap pin = getMarkerBitmap(event);
        if (pin == null) {

            listView.post(new Runnable() {
                @Override
                public void run() {
                    LetsGoApplication.imageLoader.get(event.getUser().getPictureMid(), new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                                    // Volley's ImageLoader also calls back immediately when the
                                    // request starts, and that call is ignored here; only the
                                    // later network response is used.
                                    if (!isImmediate) {
                                        if (isFragmentReady()) {
                                            // The cache key holds the picture URL, so
                                            // getUserBitmap's substring search finds this entry
                                            // when the marker is rebuilt below.
                                            final String keypic = "#W240#H240" + event.getUser().getPictureMid();
                                            LetsGoApplication.imageCache.putBitmap(keypic, response.getBitmap());
                                            final Bitmap newPin = getMarkerBitmap(event);
                                            if (newPin != null) {
                                                listView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GoogleMap mMap = mMapFragment.getMap();
                                                        if (mMap != null) {
                                                            LatLng latLng = new LatLng(Double.parseDouble(event.getLattitude()), Double.parseDouble(event.getLongitude()));
                                                            mMap.addMarker(new MarkerOptions()
                                                                    .position(latLng)
                                                                    .icon(BitmapDescriptorFactory.fromBitmap(newPin)));
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }


                                }

                                // A failed photo load adds no marker for this event.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }
                    );
                }
            });

        } else {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    GoogleMap mMap = mMapFragment.getMap();
                    if (mMap != null) {
                        LatLng latLng = new LatLng(Double.parseDouble(event.getLattitude()), Double.parseDouble(event.getLongitude()));
                        mMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(pin)));
                    }
                }
            });
        }
    }

    /**
     * Returns the first cache entry whose key contains the picture URL, so a key with a size
     * prefix such as "#W240#H240" also matches. Returns null if no key contains it.
     */
    Bitmap getUserBitmap(User user) {
        final String keypic = user.getPictureMid();
        Bitmap bitmap = null;
        List<String> list = LetsGoApplication.imageCache.getKeySet();
        for (String key : list) {
            if (key.contains(keypic)) {
                bitmap = LetsGoApplication.imageCache.get(key);
                break;
            }
        }
        return bitmap;
    }

    /**
     * Builds a marker bitmap with the user's photo cut to a circle and the pin image drawn over
     * it. Returns null when the photo is not cached, which tells loadImageIfNecessary to load it
     * first.
     */
    Bitmap getMarkerBitmap(NearbyEvent event) {
        Bitmap photo = getUserBitmap(event.getUser());
        Bitmap newRoundIconBmp = null;

        if (photo != null) {
            int width = Dips.asIntPixels(48f, getActivity());
            int height = Dips.asIntPixels(70f, getActivity());
            int thickInPx = Dips.asIntPixels(5f, getActivity());

            // Example: if the three sizes come out as 96, 140 and 10 pixels, the canvas is 106 by
            // 150.
            newRoundIconBmp = Bitmap.createBitmap(width + thickInPx, height + thickInPx, Bitmap.Config.ARGB_8888);
            Canvas maskRoundBmpCanvas = new Canvas(newRoundIconBmp);

            Paint cropPaint =new Paint();
            cropPaint.setStyle(Paint.Style.STROKE);

            cropPaint.setColor(getResources().getColor(R.color.light_blue));
            cropPaint.setStrokeWidth(thickInPx);

            RectF rect = new RectF();
            rect.set(thickInPx / 2, thickInPx / 2, width, width);

            // With the sizes above, the photo is scaled to 101 by 101 pixels (96 + 10/2), cut to a
            // circle, and drawn at (5, 5).
            photo = circleImageBitmap(Bitmap.createScaledBitmap(photo, width + thickInPx / 2, width + thickInPx / 2, false));

            maskRoundBmpCanvas.drawBitmap(photo, thickInPx / 2 , thickInPx / 2, null);
            Bitmap mapMarker = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker);
            // The pin is scaled to 96*10/9 = 106 by (140-10)*10/9 = 144 pixels and drawn at the
            // origin on top of the photo. Integer division drops the fractions.
            mapMarker = Bitmap.createScaledBitmap(mapMarker, width * 10 / 9, (height - thickInPx) * 10 / 9, false);
            maskRoundBmpCanvas.drawBitmap(mapMarker, 0, 0 , null);

        }

        return newRoundIconBmp;
    }

    /**
     * Crops the centre square of the bitmap into a circle on a transparent background. Example:
     * for 120x80, the side is 80 and the source square is (20, 0, 100, 80).
     */
    Bitmap circleImageBitmap(Bitmap bitmap) {

        int miniSource = Math.min(bitmap.getWidth(), bitmap.getHeight());
        final Bitmap output = Bitmap.createBitmap(miniSource, miniSource, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();


        Rect rectSource = new Rect(0, 0, miniSource, miniSource);
        Rect rect = new Rect((bitmap.getWidth() - miniSource) / 2, (bitmap.getHeight()- miniSource) / 2,(bitmap.getWidth() - miniSource) / 2 + miniSource, (bitmap.getHeight() - miniSource) / 2 + miniSource);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        // The opaque circle acts as a mask. With SRC_IN, the bitmap drawn next keeps its pixels
        // only where the circle was painted and stays transparent everywhere else.
        canvas.drawCircle(miniSource / 2, miniSource / 2,miniSource / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectSource, paint);

        return output;
    }


    /**
     * Reverse geocodes the search location, or the first event if there is no location, and shows
     * the short name of the fourth address component as the activity's right text. Nothing happens
     * without an activity or when fewer than four components come back.
     */
    void updateAddress() {

        // Casts to MainActivity, so this fragment can only be hosted by that activity.
        final MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {

            if (location != null) {

                GeoCodeUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<AddressObject>>() {
                    @Override
                    public void onJobDone(int returnCode, final List<AddressObject> object) {

                        if (isFragmentReady() && object != null && object.size() >= 4) {

                            // The geocoder callback may not arrive on the main thread, so the text
                            // update is posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String CountryName = object.get(3).getShortName();
                                    if(!StringUtility.isNullOrEmpty(CountryName)) {
                                        activity.setRightText(CountryName, false, 0);
                                    }
                                }
                            });

                        }

                    }
                }, parseLocation(location));

            } else if (nearbyEvents != null && nearbyEvents.size() > 0) {

                // Fallback: builds a temporary location from the first event's string coordinates;
                // it shadows the field and leaves it unchanged.
                NearbyEvent nearbyEvent = nearbyEvents.get(0);
                if (nearbyEvent != null) {
                    Location location = new Location("gps");
                    location.setLatitude(Double.parseDouble(nearbyEvent.getLattitude()));
                    location.setLongitude(Double.parseDouble(nearbyEvent.getLongitude()));

                    GeoCodeUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<AddressObject>>() {
                        @Override
                        public void onJobDone(int returnCode, final List<AddressObject> object) {

                            if (isFragmentReady() && object != null && object.size() >= 4) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        String CountryName = object.get(3).getShortName();
                                        if(!StringUtility.isNullOrEmpty(CountryName)) {
                                            activity.setRightText(CountryName, false, 0);
                                        }
                                    }
                                });

                            }
                        }
                    }, parseLocation(location));
                }
            }

        }

    }

    /**
     * Formats the location as "latitude,longitude" with six decimals. Example: 41.0082376 and
     * 28.9783589 become "41.008238,28.978359".
     */
    String parseLocation(Location loc) {
        if (loc != null) {
            // Locale.ENGLISH keeps '.' as the decimal separator, so the only comma is the one
            // between the two numbers.
            return String.format(Locale.ENGLISH, "%.6f,%.6f", loc.getLatitude(), loc.getLongitude());
        } else {
            return "0.000000, 0.000000";
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsUtil.trackView("NearByMapEvents");
    }

    /**
     * Runs the first-load work only while no adapter exists, that is, before any search has
     * produced results.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isFragmentReady() && adapter == null) {

            GoogleMap gm = getSupportMapFragment().getMap();
            if (gm != null) {
                // Hides the built-in zoom buttons and the map fragment's menu items.
                gm.getUiSettings().setZoomControlsEnabled(false);
                mMapFragment.setMenuVisibility(false);
            }

            if(listIndex!=0) {
               listView.smoothScrollToPosition(listIndex);
            }else {

                // Falls back to the application-wide location, sharing that object, so a later
                // loadMapSearch updates it in place.
                if (location == null && LetsGoApplication.location != null) {
                    location = LetsGoApplication.location;
                }

                final MainActivity activity = (MainActivity) getActivity();

                if (activity != null) {
                    try {
                        // If location or the map is still null, the NullPointerException is caught
                        // and the camera stays where it is.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10);
                        gm.moveCamera(cameraUpdate);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    GeoCodeUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<AddressObject>>() {
                        @Override
                        public void onJobDone(int returnCode, final List<AddressObject> object) {

                            if (isFragmentReady() && object != null && object.size() >= 4) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        String CountryName = object.get(3).getShortName();
                                        if (!StringUtility.isNullOrEmpty(CountryName)) {
                                            // The first successful geocode also sets the action
                                            // bar colour and makes the activity's listener run a
                                            // search over the area in view.
                                            activity.switchActionBarColor(getResources().getColor(R.color.actionbar));
                                            if (!StringUtility.isNullOrEmpty(CountryName)) {

                                                activity.setRightText(CountryName, false, 0);
                                                activity.setListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        loadMapSearch();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });

                            }
                        }
                    }, parseLocation(location));

                    // Runs the first search 200 ms later on the main thread; it reads the map's
                    // visible region at that moment, after the camera move above.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            loadMapSearch();

                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Builds the search request: fixed paging and type fields, the device token, the search centre
     * at full precision, and the four bound corners.
     */
    JSONObject getRequestJson(LatLng sWest, LatLng nEast) {
        JSONObject jsonObject = null;
        try {
            // With Locale.ENGLISH the decimal separator is always '.', and the default instance
            // keeps at most three fraction digits, so 28.97835 is sent as "28.978".
            NumberFormat f = DecimalFormat.getInstance(Locale.ENGLISH);
            jsonObject = new JSONObject();
            jsonObject.put("t", 10);
            jsonObject.put("device_token", LetsGoApplication.getToken());
            jsonObject.put("size", "10");
            jsonObject.put("page", 1);
            jsonObject.put("is_miles", "1");

            if (location != null) {
                jsonObject.put("lat", String.valueOf(location.getLatitude()));
                jsonObject.put("long", String.valueOf(location.getLongitude()));
            }

            jsonObject.put("south_west_long", f.format(sWest.longitude).toString());
            jsonObject.put("south_west_lat", f.format(sWest.latitude).toString());
            jsonObject.put("north_east_long", f.format(nEast.longitude).toString());
            jsonObject.put("north_east_lat", f.format(nEast.latitude).toString());
            jsonObject.put("dvt", 2);

        } catch (JSONException e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Returns the bounds of the area now on screen, or null if the map fragment or its map is not
     * available yet.
     */
    LatLngBounds getMapProjection() {
        SupportMapFragment frag = getSupportMapFragment();
        if (frag != null) {
            GoogleMap gMap = frag.getMap();
            if (gMap != null) {
                return gMap.getProjection().getVisibleRegion().latLngBounds;
            }
        }

        return null;
    }

    /**
     * Removes the list adapter, so the old rows disappear, then slides the empty view in from the
     * side.
     */
    void showEmptyView() {
        listView.setAdapter(null);
        Animation rightInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_x_in);
        emptyMapView.setAnimation(rightInAnimation);
        emptyMapView.startAnimation(rightInAnimation);
        emptyMapView.setVisibility(View.VISIBLE);
    }

    /**
     * The empty view stays visible while it slides out and is set to GONE only when the animation
     * ends.
     */
    void hideEmptyView () {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_x_out);
        anim.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                emptyMapView.setVisibility(View.GONE);
            }
        });

        emptyMapView.setAnimation(anim);
        emptyMapView.startAnimation(anim);
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected String getLogTag() {
        return SearchOverMapFragment.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    /**
     * A collapsed panel leaves the map mostly in view, so the search button is shown.
     */
    @Override
    public void onPanelCollapsed(View panel) {

        expandMap();

    }

    /**
     * An expanded panel covers the map, so the search button is hidden.
     */
    @Override
    public void onPanelExpanded(View panel) {

        collapseMap();

    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    private void collapseMap() {
        searchTextView.setVisibility(View.GONE);
    }

    private void expandMap() {
        searchTextView.setVisibility(View.VISIBLE);

    }

    /**
     * Stores the object itself; the next loadMapSearch overwrites its coordinates with the centre
     * of the map.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Falls back to a lookup by the R.id.map id when no map fragment has been kept yet; may still
     * return null.
     */
    SupportMapFragment getSupportMapFragment() {
        if (mMapFragment == null) {
            mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }

        return mMapFragment;
    }


}
