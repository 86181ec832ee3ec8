/*
 * Pins down how RadioReplyParser and ByteStreamParser read receiver replies: the per-character
 * step results for volume replies, the slots and ready slot after an on-screen listing from
 * StandInReceiver, how zone replies fill RemoteState for the current zone, table lookups of input
 * replies, and the formatting of frequency, decimal and attenuation values.
 * RemoteState.currentZone is static, so tests set it as needed and tearDown puts it back to 0 for
 * the tests that follow.
 */
package app.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.AppState;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import receiver.StandInReceiver;

/** The rules the reply reader rests on. */
@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {
	private final AppState app = new AppState(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		RemoteState.currentZone = 0;
	}

	/**
	 * Feeds each character to matchSequenceStep with a single fresh RemoteState and collects one
	 * step result per character.
	 */
	private static List<Integer> steps(String bytes) {
		RemoteState state = new RemoteState();
		List<Integer> results = new ArrayList<>();
		for (char c : bytes.toCharArray())
			results.add(RadioReplyParser.matchSequenceStep(c, state));
		return results;
	}

	@Test
	public void volumeReplyEndsTheReadEarly() {
		// After MV and two digits, a fifth character, digit or CR, yields 2. "MVMAX 98\r" never
		// does. In zone 1 the same pattern follows a Z2 prefix, and an MV reply no longer reaches
		// 2.
		assertEquals(List.of(0, 0, 1, 1, 2), steps("MV505"));
		assertEquals(List.of(0, 0, 1, 1, 2), steps("MV50\r"));
		assertFalse(steps("MVMAX 98\r").contains(2));
		RemoteState.currentZone = 1;
		assertEquals(List.of(0, 0, 1, 1, 2), steps("Z255\r"));
		assertFalse(steps("MV505\r").contains(2));
	}

	/** Parses the receiver's on-screen lines as the reader does; returns where the parser reported 4. */
	private int parseScreen(StandInReceiver receiver) {
		// ISO-8859-1 turns each char of the reply into one byte. The slots are reset first, so
		// content from an earlier parse does not carry over.
		byte[] bytes = receiver.query("NSE").getBytes(StandardCharsets.ISO_8859_1);
		ByteStreamParser.resetSlots(app.slots);
		for (int i = 0; i < bytes.length; i++) {
			// Returns how many bytes remained, counting the current one, when 4 came back, or -1
			// if it never did. For example, 2 means the byte before the last, leaving one byte
			// unread.
			if (ByteStreamParser.parseStreamByte(bytes[i], app.slots) == 4)
				return bytes.length - i;
		}
		return -1;
	}

	@Test
	public void onScreenLinesAndCursor() throws Exception {
		StandInReceiver receiver = StandInReceiver.start(0);
		try {
			// nine lines end the read at the last byte of line 8, before its CR
			assertEquals(2, parseScreen(receiver));
			assertEquals("Network Audio", app.slots[0].text);
			assertEquals("Internet Radio", app.slots[1].text);
			assertEquals(8, app.slots[1].flags);
			assertEquals("Net Presets", app.slots[2].text);
			assertEquals(1, app.slots[2].flags);
			assertEquals("", app.slots[7].text);
			assertEquals(0, app.slots[7].flags);
			// Before the press, slot 1 has flags 8 and is the ready slot. After NS91 the ready
			// slot moves to 2 and slot 1 drops to flags 1.
			assertEquals(1, ByteStreamParser.findReadySlot(app.slots));

			receiver.press("NS91");
			assertEquals(2, parseScreen(receiver));
			assertEquals(2, ByteStreamParser.findReadySlot(app.slots));
			assertEquals(1, app.slots[1].flags);
		} finally {
			receiver.stop();
		}
	}

	@Test
	public void zoneRepliesFillTheActiveZone() {
		RemoteState.currentZone = 1;
		// In zone 1 the Z2-prefixed replies land at fixed indexes: Z255 as 55.0 at 2, input at 3,
		// mute at 1, sleep at 7. The call returns 7 here and -1 for Z2OFF, which clears
		// zoneOnFlags[1].
		assertEquals(7, RadioReplyParser.parseCommandReply("Z2ON Z2TUNER Z255 Z2MUON Z2SLP030 Z2CVFL 50 ", app));
		assertEquals("55.0", app.remoteState.getName(2));
		assertEquals("Z2TUNER", app.remoteState.getName(3));
		assertEquals("Z2MUON", app.remoteState.getName(1));
		assertEquals("Z2SLP030", app.remoteState.getName(7));
		assertTrue(app.remoteState.zoneOnFlags[1]);
		assertEquals(-1, RadioReplyParser.parseCommandReply("Z2OFF ", app));
		assertFalse(app.remoteState.zoneOnFlags[1]);

		RemoteState.currentZone = 2;
		// In zone 2 only Z3ON takes effect: zoneOnFlags[2] is set, while [1] stays false from the
		// earlier Z2OFF.
		RadioReplyParser.parseCommandReply("Z2ON Z3ON ", app);
		assertTrue(app.remoteState.zoneOnFlags[2]);
		assertFalse(app.remoteState.zoneOnFlags[1]);

		RemoteState.currentZone = 0;
		// In zone 0 a Z2 reply is not matched and the result is -1.
		assertEquals(-1, RadioReplyParser.parseCommandReply("Z2ON ", app));
	}

	@Test
	public void inputReplyFindsItsTableRow() {
		// Inputs map to table rows (TUNER 3, IRADIO 7), and a non-input reply gives -1 from both
		// lookups. In zone 1 the Z2 prefix finds the same row as SI does.
		assertEquals(3, RadioReplyParser.findCommandIndex("SITUNER"));
		assertEquals(7, RadioReplyParser.findCommandIndex("SIIRADIO"));
		assertEquals(-1, RadioReplyParser.findCommandIndex("MUOFF"));
		assertEquals(-1, RadioReplyParser.findCommandCode("MUOFF"));
		RemoteState.currentZone = 1;
		assertEquals(3, RadioReplyParser.findCommandIndex("Z2TUNER"));
	}

	@Test
	public void valuesShownFromReplies() {
		// The six TFAN digits become a frequency with two decimals, 008750 giving 87.50, and a
		// field with too few digits gives "". formatDecimalValue reads the MV field, not MVMAX: a
		// third digit becomes the decimal, and two digits get ".0".
		assertEquals("87.50", RadioReplyParser.formatTfanFrequency("TFAN008750 "));
		assertEquals("105.70", RadioReplyParser.formatTfanFrequency("PWON TFAN010570 SLPOFF "));
		assertEquals("", RadioReplyParser.formatTfanFrequency("TFAN123 "));
		assertEquals("50.5", RadioReplyParser.formatDecimalValue("MV505 MVMAX 98 "));
		assertEquals("50.0", RadioReplyParser.formatDecimalValue("MVMAX 98 MV50 "));
		app.showDecibels = true;
		// With showDecibels set, a raw 50 becomes -30.0 dB, with a leading space.
		assertEquals(" -30.0dB", RadioReplyParser.formatAttenuation("50", app));
	}
}
