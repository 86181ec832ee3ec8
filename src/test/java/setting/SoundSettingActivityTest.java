/*
 * Drives SoundSettingActivity under Robolectric against the StandInReceiver held by
 * ReceiverScreenTest. open() builds the screen and waits until its first queries have been
 * answered. Each test then taps switches or picks values, and waits until the receiver has logged
 * the expected command and the button label shows the value reported back. choose() does the
 * value-selector round trip by hand. It checks that the MODE extra equals the setting index,
 * builds the ValueSelectActivity from that intent and sends BUTTON_1 with the item index. It waits
 * for the selector to finish, then hands a cancelled result back to the screen.
 */
package setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static setting.SoundSettingActivity.DELAY;
import static setting.SoundSettingActivity.DYNEQ;
import static setting.SoundSettingActivity.DYN_VOLUME;
import static setting.SoundSettingActivity.RESTORER;
import static setting.SoundSettingActivity.SUBWOOFER;
import static setting.SoundSettingActivity.SURROUND;

import android.app.Activity;
import android.content.Intent;

import app.telnet.DeviceEntry;

import com.taldeno.basefunctions.BaseFunctions;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import select.ValueSelectActivity;

/** The sound settings screen against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingActivityTest extends ReceiverScreenTest {
	/**
	 * Kept as a field so close() and the reopen test can destroy the activity.
	 */
	private ActivityController<SoundSettingActivity> controller;
	private SoundSettingActivity screen;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(SoundSettingActivity.class).setup();
		screen = controller.get();
		// The receiver starts with delay 000 and sound mode STEREO, so both labels reaching these
		// values shows the opening queries were answered.
		waitFor(() -> "000".equals(screen.m_ValueButtons[DELAY].labels[2]) && "Stereo".equals(text(SURROUND)));
	}

	@After
	public void close() {
		controller.destroy();
	}

	private String text(int setting) {
		return screen.m_Buttons[setting].labels[0];
	}

	/** Taps the value button of a setting and picks item index in the value selector. */
	private void choose(int setting, int index) {
		// DELAY has no entry in m_Buttons, only a value button, so the value button is tapped
		// whenever m_Buttons holds null for the setting.
		tap(screen.m_Buttons[setting] != null ? screen.m_Buttons[setting] : screen.m_ValueButtons[setting], 0.5f);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(setting, intent.getIntExtra("MODE", -1));
		ValueSelectActivity selector = Robolectric.buildActivity(ValueSelectActivity.class, intent).setup().get();
		BaseFunctions.sendMessage("BUTTON_1", selector.messageHandler, index);
		waitFor(selector::isFinishing);
		// The selector was built here rather than launched, so the screen's pending request is
		// closed by hand, with RESULT_CANCELED and no data.
		shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null);
	}

	private void await(String command, int setting, String shown) {
		waitFor(() -> received(command) && shown.equals(text(setting)));
	}

	@Test
	public void openingQueriesTheReceiverAndShowsWhatItReports() {
		assertTrue(receiver.getReceived().containsAll(Arrays.asList(DeviceEntry.soundCommands)));
		// In these asserts status 0 is a switch that is on and 1 one that is off. The receiver
		// starts with DYNEQ ON, DYNVOL HEV, RSTR OFF and SWR ON, and with the subwoofer level at
		// 50, which the screen shows as 0.
		assertEquals(0, screen.m_SetButtons[DYNEQ].status);
		assertEquals("Audyssey", text(DYNEQ));
		assertEquals(0, screen.m_SetButtons[DYN_VOLUME].status);
		assertEquals("Heavy", text(DYN_VOLUME));
		assertEquals(1, screen.m_SetButtons[RESTORER].status);
		assertEquals("OFF", text(RESTORER));
		assertEquals(0, screen.m_SetButtons[SUBWOOFER].status);
		assertEquals("0", text(SUBWOOFER));
	}

	@Test
	public void switchesSendTheirCommandsAndFollowTheAnswer() {
		// switched off, the equalizer and subwoofer keep showing their mode and level
		tap(screen.m_SetButtons[DYNEQ], 0.5f);
		waitFor(() -> received("PSDYNEQ OFF") && screen.m_SetButtons[DYNEQ].status == 1);
		assertEquals("Audyssey", text(DYNEQ));
		tap(screen.m_SetButtons[SUBWOOFER], 0.5f);
		waitFor(() -> received("PSSWR OFF") && screen.m_SetButtons[SUBWOOFER].status == 1);
		assertEquals("0", text(SUBWOOFER));

		// Tapping the restorer while it is OFF sends MODE1, and the switch turns on with the new
		// mode shown.
		tap(screen.m_SetButtons[RESTORER], 0.5f);
		await("PSRSTR MODE1", RESTORER, "Mode 1");
		assertEquals(0, screen.m_SetButtons[RESTORER].status);

		// Dynamic volume cycles on each tap: from Heavy the first tap sends OFF, the next LIT.
		tap(screen.m_SetButtons[DYN_VOLUME], 0.5f);
		await("PSDYNVOL OFF", DYN_VOLUME, "OFF");
		tap(screen.m_SetButtons[DYN_VOLUME], 0.5f);
		await("PSDYNVOL LIT", DYN_VOLUME, "Light");

	}

	@Test
	public void valueChoicesSendTheirCommandsAndFollowTheAnswer() {
		// Item indexes map to values: surround 2 is Game, equalizer 2 is Flat and dynamic volume 1
		// is Medium.
		choose(SURROUND, 2);
		await("MSGAME", SURROUND, "Game");
		choose(DYNEQ, 2);
		await("PSMULTEQ:FLAT", DYNEQ, "Flat");
		assertEquals("Game", text(SURROUND));
		choose(DYN_VOLUME, 1);
		await("PSDYNVOL MED", DYN_VOLUME, "Medium");
		// Subwoofer items step down by 2 from 62, so index 0 sends CVSW 62, shown as +12 (62 -
		// 50).
		choose(SUBWOOFER, 0);
		await("CVSW 62", SUBWOOFER, "+12");
		choose(DELAY, 3);
		waitFor(() -> received("PSDELAY 030") && "030".equals(screen.m_ValueButtons[DELAY].labels[2]));

		// A tap at fraction 0.9 of the delay button sends UP and one at 0.1 sends DOWN; each moves
		// the delay by one step, 030 to 031 and back.
		tap(screen.m_ValueButtons[DELAY], 0.9f);
		waitFor(() -> received("PSDELAY UP") && "031".equals(screen.m_ValueButtons[DELAY].labels[2]));
		tap(screen.m_ValueButtons[DELAY], 0.1f);
		waitFor(() -> received("PSDELAY DOWN") && "030".equals(screen.m_ValueButtons[DELAY].labels[2]));
	}

	@Test
	public void aChoiceForASwitchedOffOrAlreadySetValueSendsNothing() {
		// The restorer is off, so picking Mode 2 sends nothing. Index 0 (Audyssey) and index 6 (62
		// - 2*6 = 50) are the values already set.
		choose(RESTORER, 1);
		choose(DYNEQ, 0);
		choose(SUBWOOFER, 6);
		choose(SURROUND, 3);
		// Waiting for the later MSDIRECT gives the earlier choices time to reach the receiver
		// before asserting that they never did.
		await("MSDIRECT", SURROUND, "Direct");
		assertFalse(received("PSRSTR MODE2"));
		assertFalse(received("PSMULTEQ:AUDYSSEY"));
		assertFalse(received("CVSW 50"));
	}

	@Test
	public void reopenedAfterAChangeTheScreenShowsEveryValue() {
		// The change is pressed while no screen is open, so the rebuilt screen can only show it
		// through its own queries. close() then destroys the second controller.
		controller.destroy();
		receiver.press("PSDYNEQ OFF");
		open();
		assertEquals(1, screen.m_SetButtons[DYNEQ].status);
		assertEquals("Heavy", text(DYN_VOLUME));
		assertEquals(1, screen.m_SetButtons[RESTORER].status);
	}
}
