package org.fs.letsgo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: Robolectric is its host. Starts the local server and the launcher activity
 * from the manifest, runs the main looper, prints the screen's activity and visible texts and
 * writes a screenshot to target/screen.png. Run it with `mvn -B test -Dtest=Launch`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends JobTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		waitFor("the screen to settle", () -> false == activity.isFinishing());
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Texts: " + texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
