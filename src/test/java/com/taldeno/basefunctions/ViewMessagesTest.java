/*
 * Checks the touch handling of the drawing layer's views: a view is measured and laid out, touched
 * by synthesized down and up events, and the messages it posts to a main-looper handler are
 * recorded as obj/what strings. A smaller test checks how TextWrapper counts and indexes lines.
 */
package com.taldeno.basefunctions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import views.ValButtonView;

/** Touches on the drawing layer's views and the messages they send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewMessagesTest {
	/**
	 * Each posted message as obj, a slash and what, in arrival order.
	 */
	private final List<String> sent = new ArrayList<>();
	private Context context;
	private Handler handler;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		BaseFunctions.setDisplayMode(context, 1);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				sent.add(message.obj + "/" + message.what);
			}
		};
	}

	private static <T extends View> T laidOut(T view) {
		// Measure specs of 0 are UNSPECIFIED with size 0, so each view picks its own size, which
		// layout then applies.
		view.measure(0, 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	private static void touch(View view, int action, float xPart) {
		// x is that fraction of the width, y the vertical centre.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() * xPart, view.getHeight() / 2f, 0));
	}

	private static void tap(View view, float xPart) {
		touch(view, MotionEvent.ACTION_DOWN, xPart);
		touch(view, MotionEvent.ACTION_UP, xPart);
		// Messages go to the main looper, so they only reach sent after it idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wrappedLinesOfOneCharacterCount() {
		String[] lines = { "7", "", "ab" };
		// The empty line is skipped in both the count and the indexing, so index 1 is ab, while a
		// one-character line still counts.
		assertEquals(2, TextWrapper.countLines(lines));
		assertEquals("7", TextWrapper.getLine(lines, 0));
		assertEquals("ab", TextWrapper.getLine(lines, 1));
	}

	@Test
	public void buttonViewSendsTagSlotAndValueOfTheTouchedSlot() {
		ButtonView view = new ButtonView(context, 0.98f, 0.18f, "BB2_", handler, 3);
		for (int i = 0; i < 3; i++) view.setButtonText("Slot" + i, i);
		view.buttonValues[1] = 27;
		laidOut(view);
		assertEquals((int) (0.98f * BaseFunctionsData.display_width), view.getWidth());

		// With three slots the middle of the view is slot index 1, reported as BUTTON_2 with that
		// slot's value 27 as what.
		tap(view, 0.5f);

		assertEquals(Arrays.asList("BB2_BUTTON_2/27"), sent);
	}

	@Test
	public void disabledOrEmptySlotSendsNothing() {
		ButtonView view = laidOut(new ButtonView(context, 0.98f, 0.18f, "", handler, 2));
		view.setButtonText("Send", 0);
		view.setButtonEnabled(0, false);

		// 0.25 hits the disabled slot 0 and 0.75 the textless slot 1; neither posts anything.
		tap(view, 0.25f);
		tap(view, 0.75f);
		assertEquals(Arrays.asList(), sent);

		view.setButtonEnabled(0, true);
		tap(view, 0.25f);
		// With an empty tag the message is just BUTTON_1.
		assertEquals(Arrays.asList("BUTTON_1/0"), sent);
	}

	@Test
	public void setButtonPressLeavesItsStatusToTheCaller() {
		SetButtonView view = laidOut(new SetButtonView(context, 200, 60, "DYNEQ_", handler));
		view.setStatus(0);
		assertEquals(200, view.getWidth());

		tap(view, 0.5f);

		assertEquals(Arrays.asList("DYNEQ_SET_BUTTON/0"), sent);
		// The press posts its message but leaves status at 0 for the caller to change.
		assertEquals(0, view.status);
	}

	@Test
	public void valButtonRegionsSendMinusPlusAndValue() {
		ValButtonView view = laidOut(new ValButtonView(context, 300, 60, "DELAY_", handler));

		// Left tenth, right tenth and middle map to the minus, plus and value regions, in that
		// order.
		tap(view, 0.1f);
		tap(view, 0.9f);
		tap(view, 0.5f);

		assertEquals(Arrays.asList("DELAY_MINUS_VAL_BUTTON/0", "DELAY_PLUS_VAL_BUTTON/0", "DELAY_VALUE_VAL_BUTTON/0"), sent);
	}
}
