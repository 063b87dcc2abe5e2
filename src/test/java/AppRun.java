import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ac.activity.SplashActivity;

import com.sytezo.AppHarness;

/**
 * Starts the app as its user would: the launcher activity in Robolectric (the host), permissions
 * asked and granted, the splash, then the next screen; the cloud stand-in runs on 127.0.0.1.
 * With -Drun.login=true a new user (password secret1) logs in on the login screen. What the
 * screen shows is left in target/run/: screen.txt (its visible texts) and screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppHarness {

	@Test
	public void start() throws Exception {
		cloud();
		// Boolean.getBoolean reads the system property; any value but "true" takes the splash
		// path.
		if (Boolean.getBoolean("run.login")) {
			save(logIn(cloud().addUser("secret1", true), "secret1"), new File("target/run"));
			return;
		}
		open(SplashActivity.class, null);
		save(openNext(), new File("target/run"));
	}

	static void save(Activity screen, File dir) throws Exception {
		// The result of mkdirs is not checked. An existing directory is fine, and a failure shows
		// when the files are opened.
		dir.mkdirs();
		View root = screen.getWindow().getDecorView();
		try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
			// The first line names the activity class, so the file tells which screen was reached.
			out.println(screen.getClass().getName());
			out.print(texts(root));
		}
		// The decor view must have been laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
			// The quality of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
