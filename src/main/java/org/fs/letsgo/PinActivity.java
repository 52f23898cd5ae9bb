/*
 * Lets the user pick a point on a map and hands it back to the activity that started this one.
 * onCreate places a new SupportMapFragment in the layout and wires the dismiss view. onStart takes
 * the map from that fragment and installs a long-press listener that stores the pressed point in
 * selectedLocation and redraws a single draggable pin. When the inherited location field is set,
 * onStart also marks that spot and centers the camera on it. The pin icon comes from
 * getMarkerBitmap, which clips the cached user photo round with circleImageBitmap and lays the
 * marker frame over it.
 */
package org.fs.letsgo;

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
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;

public class PinActivity extends BaseActivity {
	/**
	 * Extra key under which the chosen Location goes back to the caller.
	 */
	public static final String KEY_LOCATION = "bundle.current.location";

	SupportMapFragment mapFragment;
	GoogleMap map;
	TextView dismissView;
	Location selectedLocation;
	ImageView myLocationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		mapFragment = new SupportMapFragment();
		// commitAllowingStateLoss does not throw if the state has already been saved when this
		// runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment)
				.commitAllowingStateLoss();
		dismissView = (TextView) findViewById(R.id.dismissView);
		dismissView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// selectedLocation is still null if the user never long-pressed, so the caller
				// then gets a null extra; reusing getIntent also sends the original extras back.
				intent.putExtra(KEY_LOCATION, selectedLocation);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, R.anim.scale_y_out);
			}
		});

		myLocationView = (ImageView) findViewById(R.id.myLocationView);
		myLocationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void initialize() {
		setTheme(R.style.ActionBarWithLightBlue);
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtil.trackView("Pin");
	}

	@Override
	public void onStart() {
		super.onStart();
		// getMap returns null while the map is not available; in that case this start sets no
		// listener and no marker.
		if (!isFinishing()) {
			map = mapFragment.getMap();
			if (map != null) {
				map.getUiSettings().setZoomControlsEnabled(false);
				mapFragment.setMenuVisibility(false);
				map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
					@Override
					public void onMapLongClick(LatLng latLng) {
						// The provider string only labels the Location; its coordinates are copied
						// from the pressed point.
						selectedLocation = new Location(LocationManager.NETWORK_PROVIDER);
						selectedLocation.setLongitude(latLng.longitude);
						selectedLocation
								.setLatitude(latLng.latitude);
						// clear removes every marker, including the GPS marker added below, so
						// only the newest pin stays on the map. Without the user's cached photo
						// the pin keeps the map's default icon.
						map.clear();
						Bitmap pin = getMarkerBitmap();
						MarkerOptions marker = new MarkerOptions()
								.position(
										new LatLng(selectedLocation
												.getLatitude(),
												selectedLocation
														.getLongitude()))
								.draggable(true);
						map.addMarker(pin == null ? marker : marker
								.icon(BitmapDescriptorFactory
										.fromBitmap(pin)));
					}
				});
				if (location != null) {
					map.addMarker(new MarkerOptions()
							.position(
									new LatLng(location.getLatitude(),
											location.getLongitude()))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.gps_location)));
					CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(
							location.getLatitude(), location.getLongitude()));
					// The camera jumps to the center first, then animates to zoom level 13.
					CameraUpdate zoom = CameraUpdateFactory.zoomTo(13);
					map.moveCamera(center);
					map.animateCamera(zoom);
				}
			}
		}
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected boolean isLogEnalbled() {
		return false;
	}

	/**
	 * Scans every cache key and returns the bitmap of the first key that contains the user's
	 * mid-size picture URL, or null when none matches.
	 */
	Bitmap getUserBitmap(User user) {
		String pictureUrl = user.getPictureMid();
		Bitmap bitmap = null;
		for (String key : LetsGoApplication.imageCache.getKeySet()) {
			if (key.contains(pictureUrl)) {
				bitmap = LetsGoApplication.imageCache.get(key);
				break;
			}
		}
		return bitmap;
	}

	/**
	 * Returns null when the user photo is not cached. Worked sizes, if Dips.asIntPixels returns
	 * 96, 140 and 10: the canvas is 106 by 150. The photo is scaled to 101 by 101, made round and
	 * drawn at (5, 5). The marker frame is scaled to 106 wide and 144 tall (96*10/9 and 130*10/9)
	 * and drawn at (0, 0) on top.
	 */
	Bitmap getMarkerBitmap() {
		Bitmap bitmap = null;
		Bitmap userImage = getUserBitmap(LetsGoApplication.getCurrentUser());
		if (userImage == null) {
			return null;
		}

		int viewBound = Dips.asIntPixels(48, this);
		int boderSize = Dips.asIntPixels(70, this);
		int radius = Dips.asIntPixels(5, this);

		bitmap = Bitmap.createBitmap(viewBound + radius, boderSize + radius, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		RectF imageCircle;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.light_blue));
		paint.setStrokeWidth(radius);
		imageCircle = new RectF();
		imageCircle.set(radius / 2, radius / 2, viewBound, viewBound);

		userImage = circleImageBitmap(Bitmap.createScaledBitmap(userImage,
				viewBound + radius / 2, viewBound + radius / 2, false));

		c.drawBitmap(userImage, radius / 2, radius / 2, null);

		// marker frame is drawn over the round user photo
		Bitmap logoMarker = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker);
		logoMarker = Bitmap.createScaledBitmap(logoMarker, viewBound * 10 / 9, (boderSize - radius)
				* 10 / 9, false);
		c.drawBitmap(logoMarker, 0, 0, null);
		return bitmap;
	}

	/**
	 * Crops the centered square whose side is the shorter edge, so a 120 by 80 bitmap uses source
	 * (20, 0, 100, 80). It then draws a filled circle, and SRC_IN keeps the bitmap's pixels only
	 * inside that circle; the circle's color only supplies its alpha.
	 */
	Bitmap circleImageBitmap(Bitmap bitmap) {
		Bitmap output = null;
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, size, size);

		Rect src = new Rect((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				(bitmap.getWidth() - size) / 2 + size, (bitmap.getHeight() - size) / 2 + size);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawCircle(size / 2, size / 2, size / 2, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, rect, paint);
		return output;
	}
}
