/*
 * Builds a screen with the image on top and Cancel and Save buttons below, then loads the picture
 * at the "image-path" extra through the app's shared Volley ImageLoader. When the bitmap arrives,
 * crop() cuts it once and the result is kept in the cropped field. The same bitmap is both shown
 * and later read by save(). Save stays disabled until that bitmap exists, so save() always has one
 * to encode. The upload result decides whether the activity finishes or lets the user try again.
 */
package org.fs.letsgo.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.utility.UploadImageUtility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the centred part of the image at "image-path" cut to aspectX:aspectY (and, with "scale",
 * made at most OUTPUT_SIZE pixels on a side). Save uploads it as a profile photo and returns
 * RESULT_OK once the server took it; cancel returns RESULT_CANCELED.
 */
public class CropImage extends BaseActivity {

	/**
	 * Upper bound in pixels for the longer side of the crop when the "scale" extra is true;
	 * smaller crops are never enlarged.
	 */
	private static final int OUTPUT_SIZE = 480;

	private ImageView imageView;
	private Button saveView;
	/**
	 * Set only from the image listener and read by save(); it stays null until the first bitmap
	 * arrives.
	 */
	private Bitmap cropped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout rootView = new LinearLayout(this);
		rootView.setOrientation(LinearLayout.VERTICAL);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A height of 0 with weight 1 gives the image all the vertical space the button row leaves
		// free.
		rootView.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelView = new Button(this);
		cancelView.setText("Cancel");
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
			}
		});
		saveView = new Button(this);
		saveView.setText("Save");
		// Enabled once the image is loaded.
		saveView.setEnabled(false);
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// Width 0 and weight 1 on both buttons split the row into two equal halves.
		buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(saveView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		rootView.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootView);

		Bundle extras = getIntent().getExtras();
		String path = extras.getString("image-path");
		// Without extras the crop is a 1:1 square at full size.
		final boolean scale = extras.getBoolean("scale", false);
		final int aspectX = extras.getInt("aspectX", 1);
		final int aspectY = extras.getInt("aspectY", 1);

		// Volley may call onResponse twice, first immediately and then after the download, so the
		// crop can run again once the real bitmap is ready.
		LetsGoApplication.imageLoader.get(path, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// An immediate answer without a bitmap only means the download has started.
				if (bitmap != null) {
					// Both views and the button are touched here, so this listener must be called
					// on the main thread.
					cropped = crop(bitmap, aspectX, aspectY, scale);
					imageView.setImageBitmap(cropped);
					saveView.setEnabled(true);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				log("image could not be loaded: " + error);
			}
		});
	}

	/**
	 * The largest centred part of the bitmap with the given aspect ratio.
	 */
	Bitmap crop(Bitmap bitmap, int aspectX, int aspectY, boolean scale) {
		// Tries the full width first and derives the height from the ratio; the multiplication
		// comes before the integer division so small ratios do not truncate to zero. For 800x800
		// at 4:3, the height is 800*3/4=600, which fits, so the crop is 800x600 at offset (0,100).
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width;
		int cropHeight = width * aspectY / aspectX;
		// Too tall means the width must shrink instead. For 1000x600 at 1:1, the height 1000
		// exceeds 600, so the crop becomes 600x600 at offset (200,0).
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = height * aspectX / aspectY;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth,
				cropHeight);
		// Continuing the 600x600 example, 600 is greater than 480, so the factor is 0.8 and the
		// output is 480x480. A 400x400 crop would be left as it is.
		if (scale && Math.max(cropWidth, cropHeight) > OUTPUT_SIZE) {
			float factor = (float) OUTPUT_SIZE / Math.max(cropWidth, cropHeight);
			result = Bitmap.createScaledBitmap(result, Math.round(cropWidth * factor),
					Math.round(cropHeight * factor), true);
		}
		return result;
	}

	/**
	 * Uploads the crop as {"image": Base64 JPEG}; UploadImageUtility answers the image id.
	 */
	void save() {
		// Disabled at once so a second tap cannot start a second upload while this one runs.
		saveView.setEnabled(false);
		final LoaderFragment loader = new LoaderFragment();
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// The tag lets other code find this loader; commitAllowingStateLoss keeps the commit from
		// throwing if the activity state has already been saved.
		trans.add(loader, "system_loading");
		trans.commitAllowingStateLoss();

		JSONObject body = new JSONObject();
		try {
			// parseBase64 recycles the bitmap it is given, and the shown one is still drawn.
			body.put("image", AppUtil.parseBase64(cropped.copy(Bitmap.Config.ARGB_8888, false)));
		} catch (JSONException e) {
			log(getStackTrace(e));
		}

		// The request carries the current session token and the body built above.
		UploadImageUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
			@Override
			public void onJobDone(final int state, final String object) {
				// The callback may come from any thread, so the dialog, result and button changes
				// are posted to the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Dismissing is skipped when the loader is no longer attached, such as
						// after the activity went away.
						if (loader.isAdded()) {
							loader.dismissAllowingStateLoss();
						}
						// Success needs both a success state and a non-null id; any other answer
						// keeps the screen open.
						if (state == OnJobDoneListener.JobState.SUCESS && object != null) {
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
						} else {
							// Re-enabling is the only way back to another attempt after a failed
							// upload.
							saveView.setEnabled(true);
						}
					}
				});
			}
		}, LetsGoApplication.getToken(), body);
	}

	/**
	 * The whole layout is built in onCreate, so there is nothing left to set up here.
	 */
	@Override
	protected void initialize() {

	}

	@Override
	protected String getLogTag() {
		return CropImage.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}
}
