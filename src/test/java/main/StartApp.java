package main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import common.PocketApp;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import receiver.StandInReceiver;

/**
 * Starts the app in its host here: the stand-in receiver on a free port, the receiver address
 * (127.0.0.1 and that port) in the settings the app reads, Wi-Fi on loopback (so the receiver
 * search stays there), MainActivity from the manifest, and
 * once it has read the receiver's state a picture of each page in target/. Not part of the test
 * run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInReceiver receiver = StandInReceiver.start(0, 0, -1);
		PocketApp app = (PocketApp) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FOUND_BY_RANGE_CHECK_AVR_IP", "127.0.0.1").commit();
		app.getRemoteController().telnetPort = receiver.getPort();
		MainScreenTest.onLoopbackWifi(app);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		for (int i = 0; i < 300 && activity.settings.remoteState.getName(4).equals("MUSIC"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		save(activity, "target/main-page.png");
		activity.getViewPager().setCurrentItem(MainActivity.PAGE_DETAIL, false);
		save(activity, "target/detail-page.png");
		controller.pause().stop().destroy();
		receiver.stop();
	}

	private static void save(MainActivity activity, String file) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
