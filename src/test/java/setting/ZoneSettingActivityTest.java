/*
 * Drives ZoneSettingActivity under Robolectric against the StandInReceiver, starting with the main
 * zone and zone 2 on and zone 3 off. open() swaps state.mainHandler for a handler that records
 * each message object in toMainPage. It presses Z2ON before building the screen, then waits until
 * the remote state and zone 2's switch reflect the opening answers. The helpers either pick an
 * active zone through a hand-built ValueSelectActivity, or tap a zone switch and answer the
 * confirmation dialog. After either, they idle the main looper so that dialog clicks and messages
 * posted to the handler are handled before the asserts.
 */
package setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.button.RemoteState;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.remotecontrol.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import select.ValueSelectActivity;

/** The zone settings screen against the stand-in receiver (main zone and zone 2 on, zone 3 off). */
@RunWith(RobolectricTestRunner.class)
public class ZoneSettingActivityTest extends ReceiverScreenTest {
	private ActivityController<ZoneSettingActivity> controller;
	private ZoneSettingActivity screen;
	/**
	 * Every message the screen sends to the main page's handler, in arrival order.
	 */
	private final List<String> toMainPage = new ArrayList<>();

	@Before
	public void open() {
		state.mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				toMainPage.add((String) message.obj);
			}
		};
		// Pressed before the screen is built, so its opening queries already find zone 2 on.
		receiver.press("Z2ON");
		controller = Robolectric.buildActivity(ZoneSettingActivity.class).setup();
		screen = controller.get();
		waitFor(() -> "Z3OFF".equals(state.remoteState.getName(202)) && screen.statusButtons[1].status == 0);
	}

	@After
	public void close() {
		controller.destroy();
	}

	private int status(int zone) {
		// 0 is a zone that is on and 1 a zone that is off, as the asserts below use them.
		return screen.statusButtons[zone].status;
	}

	/** Taps the active-zone button and picks zone index in the value selector. */
	private void chooseActiveZone(int index) {
		tap(screen.selectButtons[ZoneSettingActivity.ZONE_ACT_INDEX], 0.5f);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The active-zone button must open the selector in MODE_ZONE; index 0 is the main zone and
		// 1 is zone 2.
		assertEquals(ValueSelectActivity.MODE_ZONE, intent.getIntExtra("MODE", -1));
		ValueSelectActivity selector = Robolectric.buildActivity(ValueSelectActivity.class, intent).setup().get();
		BaseFunctions.sendMessage("BUTTON_1", selector.messageHandler, index);
		waitFor(selector::isFinishing);
		shadowOf(screen).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Runs what the closed selector and the result posted to the main looper, so RemoteState
		// and toMainPage are updated before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a zone switch and answers the switch-off question with the given button, if one comes. */
	private void switchOff(int zone, int answer) {
		tap(screen.statusButtons[zone], 0.5f);
		// Switching a zone off must raise a question dialog; answer is the id of its cancel or OK
		// button.
		Dialog question = ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		question.findViewById(answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsEachZonesPowerAsReported() {
		assertTrue(receiver.getReceived().containsAll(Arrays.asList("ZM?", "Z2?", "Z3?")));
		assertEquals(0, status(0));
		assertEquals(0, status(1));
		assertEquals(1, status(2));
		assertEquals("Main Zone", screen.selectButtons[ZoneSettingActivity.ZONE_ACT_INDEX].labels[0]);
	}

	@Test
	public void switchingAZoneOnSendsItsCommand() {
		tap(screen.statusButtons[2], 0.5f);
		// Switching a zone on needs no question: the tap alone sends Z3ON.
		waitFor(() -> received("Z3ON") && status(2) == 0);
		assertTrue(receiver.isZoneOn(2));
	}

	@Test
	public void switchingAZoneOffAsksFirst() {
		// Cancelling the question for zone 2 must leave it on and send nothing, while OK for the
		// main zone sends ZMOFF.
		switchOff(1, R.id.question_btn_cancel_id);
		switchOff(0, R.id.question_btn_ok_id);
		waitFor(() -> received("ZMOFF") && status(0) == 1);
		assertFalse(received("Z2OFF"));
		assertEquals(0, status(1));
	}

	@Test
	public void choosingTheActiveZoneSetsTheZoneTheMainPageControls() {
		chooseActiveZone(1);
		assertEquals(1, RemoteState.currentZone);
		assertEquals("ZONE 2", state.remoteState.getName(5));
		assertEquals("Zone 2", screen.selectButtons[ZoneSettingActivity.ZONE_ACT_INDEX].labels[0]);
		// Exactly one STATUS_CHANGED must reach the main page for one change of the active zone.
		assertEquals(Arrays.asList("STATUS_CHANGED"), toMainPage);
	}

	@Test
	public void anActiveZoneSwitchedOffGivesWayToTheMainZone() {
		chooseActiveZone(1);
		// With zone 2 active, switching it off moves the active zone back to the main zone, the
		// main page name back to ZONE 1 and the label back to Main Zone.
		switchOff(1, R.id.question_btn_ok_id);
		waitFor(() -> received("Z2OFF") && status(1) == 1);
		assertEquals(0, RemoteState.currentZone);
		assertEquals("ZONE 1", state.remoteState.getName(5));
		assertEquals("Main Zone", screen.selectButtons[ZoneSettingActivity.ZONE_ACT_INDEX].labels[0]);
	}
}
