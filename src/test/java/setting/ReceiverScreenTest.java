package setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.button.RemoteState;
import app.telnet.RemoteControl;

import com.taldeno.basefunctions.BaseFunctions;

import common.AppState;
import common.PocketApp;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import receiver.StandInReceiver;

/** Shared setup: the app connected over telnet to the stand-in receiver on a free loopback port. */
public abstract class ReceiverScreenTest {
	protected StandInReceiver receiver;
	protected AppState state;

	@Before
	public void connect() throws Exception {
		BaseFunctions.setDisplayMode(RuntimeEnvironment.getApplication(), 1);
		RemoteState.currentZone = 0;
		receiver = StandInReceiver.start(0, 0, -1);
		state = ((PocketApp) RuntimeEnvironment.getApplication()).getRemoteController();
		state.amplifierIp = "127.0.0.1";
		state.telnetPort = receiver.getPort();
		RemoteControl.startMainListener(state, null);
		waitFor(() -> state.responseReader != null);
	}

	@After
	public void disconnect() throws Exception {
		RemoteControl.stopMainListener(state);
		waitFor(() -> receiver.getClientCount() == 0);
		receiver.stop();
		// the reader notices its stop at its next read timeout
		Thread.sleep(1000);
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Whether the receiver got this command. */
	protected boolean received(String command) {
		return receiver.getReceived().contains(command);
	}

	/** A touch at xPart of the view's width, as the user gives it. */
	protected static void tap(View view, float xPart) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() * xPart, view.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
