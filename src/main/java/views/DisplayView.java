/*
 * Draws a framed status display with two layouts: an active list of up to four device rows built
 * from the shared app state, and an inactive layout with a large status line and three small
 * labels. loadDevices fills the rows and activates the view, while setDisplayText and
 * setStatusText set the inactive labels. Two handler tasks run alongside: while active, a query
 * task keeps rescheduling itself to send NSE queries, and after a volume, mute or sleep message a
 * restore task brings back the saved content. setCustomDrawingParameters computes the geometry
 * that drawing and text fitting reuse.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import app.button.ByteStreamParser;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.HeaderView;
import com.taldeno.remotecontrol.R;

import common.AppState;
import common.PocketApp;

/**
 * 
 * Defines the view for the display.
 * 
 */
public class DisplayView extends HeaderView {

	/**
	 * Row indices into lines; they also index labels and sectionRects, where 0 is the top band, 3
	 * the large middle band, and 1 and 2 the bottom-left and bottom-right corners.
	 */
	private static final int	ROW_INDEX_0	= 0;
	private static final int	ROW_INDEX_1	= 1;
	private static final int	ROW_INDEX_2	= 2;
	private static final int	ROW_INDEX_3	= 3;

	/**
	 * Delay before a transient volume, mute or sleep message is replaced by the saved content.
	 */
	private static final int	SWITCHBACK_TIMEOUT_MS	= 2500;
	/**
	 * Interval between NSE queries while the display is active; queryNse reschedules itself with
	 * it.
	 */
	private static final int	NSE_TIMEOUT_MS	= 15000;

	/**
	 * What restoreSavedText brings back: nothing, the active row list, or the inactive status text
	 * kept in savedText.
	 */
	private static final int	SAVED_NONE		= 0;
	private static final int	SAVED_ACTIVE	= 1;
	private static final int	SAVED_TEXT		= 2;

  // For Debug
  
	private static final int LOG_MODULE = 4;


	// Data

	private Paint backgroundPaint = null;
	private Paint highlightPaint = null;

	public int contentWidth = 0;
	public int contentHeight = 0;

	public boolean active = false;

	/**
	 * The four device rows of the active layout; lineOrigins supplies only their x positions,
	 * since drawContent steps y by lineHeight.
	 */
	private String lines[] = { "", "", "", "" };
	private PointF lineOrigins[] = { new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f) };
	private float lineTextSizes[] = { 13.0f, 13.0f, 13.0f, 13.0f };
	private int lineHeight = 12;
	private RectF fullArea = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
	private RectF highlightRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
	private RectF lineBounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
	/**
	 * Row drawn with highlightPaint and covered by highlightRect; -1 means none, which collapses
	 * the highlight rectangle to zero height.
	 */
	private int highlightedIndex = -1;

	/**
	 * Inactive-layout texts: 0 is the top band, 1 and 2 the bottom corners, and 3 the main status
	 * line that setDisplayText replaces.
	 */
	private String labels[] = { "NOT CONNECTED", "MUSIC", "ZONE 1", "" };
	private RectF sectionRects[] = { new RectF(0.0f, 0.0f, 0.0f, 0.0f), new RectF(0.0f, 0.0f, 0.0f, 0.0f),
			new RectF(0.0f, 0.0f, 0.0f, 0.0f), new RectF(0.0f, 0.0f, 0.0f, 0.0f) };
	private PointF labelOrigins[] = { new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f) };
	private float labelTextSizes[] = { 13.0f, 13.0f, 13.0f, 13.0f };

	private RectF topRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

	private float defaultTextSize = 13.0f;
	private float fallbackTextSize = 13.0f;

	public Handler uiHandler = null;

	/**
	 * True while a transient message waits to be replaced; it is set in checkTransientMessage and
	 * cleared by cancelSwitchback and restoreSavedText.
	 */
	public boolean switchbackPending = false;
	private Handler switchbackHandler = null;
	private Runnable switchbackRunnable = null;

	private Handler	nseHandler = null;
	private Runnable nseRunnable = null;

	/**
	 * Status text captured at the first transient message and restored when savedMode is
	 * SAVED_TEXT.
	 */
	private String savedText = "";
	private int savedMode = SAVED_NONE;

	/**
	 * Tracks a press so that only an up that follows a down refreshes the NSE timeout.
	 */
	private boolean touchDown = false;
	/**
	 * Assigned only in setupPaints, so the methods that read slots, dimming or network mode need
	 * it to have run first.
	 */
	private AppState state;

	public String networkLabel = "NET";

	// Constructor

	public DisplayView(Context i_context,
						Handler i_uiHandler,
						float i_scaleFactor,
						float i_scaleOffset) {
		// setColor(false) only stores the background colour, without requesting a redraw; the
		// scale and border values are set before initView runs.
		super(i_context);
		context = i_context;
		uiHandler = i_uiHandler;
		scaleFactor = i_scaleFactor;
		scaleOffset = i_scaleOffset;
		setColor(false);
		borderEnabled = true;
		borderWidth = 4.0f;
		initView();
	}

	// Own Functions

	/**
	 * 
	 * Calculates the display text highlight rectangle origin.
	 * 
	 */
	private void layoutHighlight(int i_index) {
		// The highlight spans the full width, and index -1 gives it zero height. Otherwise its
		// bottom is that row's baseline scaled by 1.05 and its top one lineHeight above. For
		// example, with contentRect.top 10 and lineHeight 40, getTextTop gives 46, row 2 gives
		// 126, the bottom is 132.3 and the top 92.3.
		try {
			highlightRect.left = fullArea.left;
			highlightRect.right = fullArea.right;
			if (i_index == -1) {
				highlightRect.top = 0.0f;
				highlightRect.bottom = 0.0f;
			} else {
				int l_y = getTextTop();
				l_y += i_index * lineHeight;
				highlightRect.bottom = l_y * 1.05f;
				highlightRect.top = highlightRect.bottom - lineHeight;
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV016" + ex);
		}
	}

	/**
	 * 
	 * Sets the display rows in all non-standard cases.
	 * 
	 */
	private void setLabelsFromIndices(int i_slotA, int i_slotB, int i_slotC) {
		// Uses the same placement as the ready-slot branch of loadDevices, with slot C as the
		// centre. A goes in the row above C and B in the row below it, and the highlight follows
		// C. When A is missing, the row under B is filled with B's own neighbour from the same
		// lookup. Rows that are not assigned keep their previous text.
		try {

			if (i_slotA == -1 && i_slotB == -1) {
				lines[ROW_INDEX_1] = state.slots[i_slotC].getDecodedText();
				highlightedIndex = ROW_INDEX_1;
			} else if (i_slotA != -1 && i_slotB != -1) {
				lines[ROW_INDEX_1] = state.slots[i_slotA].getDecodedText();
				lines[ROW_INDEX_2] = state.slots[i_slotC].getDecodedText();
				lines[ROW_INDEX_3] = state.slots[i_slotB].getDecodedText();
				highlightedIndex = ROW_INDEX_2;
			} else if (i_slotA != -1 && i_slotB == -1) {
				lines[ROW_INDEX_1] = state.slots[i_slotA].getDecodedText();
				lines[ROW_INDEX_2] = state.slots[i_slotC].getDecodedText();
				highlightedIndex = ROW_INDEX_2;
			} else if (i_slotA == -1) {
				lines[ROW_INDEX_1] = state.slots[i_slotC].getDecodedText();
				lines[ROW_INDEX_2] = state.slots[i_slotB].getDecodedText();
				int l_slotD = ByteStreamParser.findNeighbourSlot(state.slots, ROW_INDEX_1, i_slotB);
				if (l_slotD != -1)
					lines[ROW_INDEX_3] = state.slots[l_slotD].getDecodedText();
				highlightedIndex = ROW_INDEX_1;
			}

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV019" + ex);
		}
	}

	/**
	 * 
	 * Checks transient messages.
	 * 
	 */
	private void checkTransientMessage(String i_text) {
		// Volume, mute and sleep messages count as transient. They set switchbackPending and post
		// a RestoreSavedTextTask after SWITCHBACK_TIMEOUT_MS. Any other text cancels a pending
		// switchback, so the saved text does not replace it later.
		try {

			switchbackPending = false;
			if (BaseFunctions.contains(i_text, context.getString(R.string.MSG_VOLUME)))
				switchbackPending = true;
			if (i_text.equals(context.getString(R.string.BTN_MUTE_ON)))
				switchbackPending = true;
			if (i_text.equals(context.getString(R.string.BTN_MUTE_OFF)))
				switchbackPending = true;
			if (i_text.equals(context.getString(R.string.BTN_SLEEP_ON)))
				switchbackPending = true;
			if (i_text.equals(context.getString(R.string.BTN_SLEEP_OFF)))
				switchbackPending = true;
			// A non-transient message ends any switchback, so older saved content is dropped
			// rather than restored over the new text.
			if (!switchbackPending && savedMode != SAVED_NONE) {
				cancelSwitchback();
				savedMode = SAVED_NONE;
			}
			if (switchbackPending) {
				String l_label3 = labels[ROW_INDEX_3];

				// On the inactive layout, nothing is saved when the current status line is under
				// three characters or is itself a connection or volume/mute message, so a restore
				// cannot bring one of these back.
				if (!active) {
					if (l_label3.length() < 3) {
						switchbackPending = false;
						return;
					}
					if (l_label3.equals(context.getString(R.string.MSG_NO_LAN))) {
						switchbackPending = false;
						return;
					}
					if (l_label3.equals(context.getString(R.string.MSG_SEARCHING))) {
						switchbackPending = false;
						return;
					}
					if (l_label3.equals(context.getString(R.string.MSG_NOT_FOUND))) {
						switchbackPending = false;
						return;
					}
					if (BaseFunctions.contains(l_label3, context.getString(R.string.MSG_VOLUME))) {
						switchbackPending = false;
						return;
					}
					if (l_label3.equals(context.getString(R.string.BTN_MUTE_ON))) {
						switchbackPending = false;
						return;
					}
					if (l_label3.equals(context.getString(R.string.BTN_MUTE_OFF))) {
						switchbackPending = false;
						return;
					}
				}

				// Only the first transient message saves content. Repeated volume steps keep the
				// original content, and each one restarts the timer.
				if (savedMode == SAVED_NONE) {
					savedMode = active ? SAVED_ACTIVE : SAVED_TEXT;
					savedText = l_label3;
          AppState.log(LOG_MODULE, 14, savedText, 0);
				}
				setSwitchbackTimeout(SWITCHBACK_TIMEOUT_MS);
			}

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV012" + ex);
		}
	}

	/**
	 * 
	 * Gets the baseline of the first display text line.
	 * 
	 */
	private int getTextTop() {

		// The baseline of row 0 sits 92% of a row height below contentRect.top; for example, top
		// 10 and lineHeight 40 give (int) 46.8 = 46.
		int l_y = 0;

		try {
		
	    l_y = (int)(contentRect.top + lineHeight * 0.92f);

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV017" + ex);
		}

    return l_y;
	}

	/**
	 * 
	 * Restarts the NSE query timeout shortly after a touch.
	 * 
	 */
	private void refreshNseTimeout() {
		// Rescheduling to 250 ms makes the next query follow a touch almost at once; setNseTimeout
		// itself does nothing while inactive.
		try {
			if (active)
				setNseTimeout(250);
		} catch (Exception ex) {
			Log.e("BFLIB", "DSPV023" + ex);
		}
	}

	// Framework Function Overrides

	@Override
	public final void initView() {
		try {
			super.initView();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV001" + ex);
		}
	}

	@Override
	public final void drawContent(Canvas i_canvas) {
		try {
			// The dim tint is painted first, so either layout is drawn over it.
			if (state.dimmed)
				i_canvas.drawColor(0x20ff0000);
			
			// Active layout: the highlight band is drawn first, then the four rows from getTextTop
			// downward in steps of lineHeight, each at its own fitted size.
			if (active && lines != null) {
				i_canvas.drawRect(highlightRect, backgroundPaint);
				highlightPaint.setColor(0xaa303030);
				textPaint.setColor(0xddffffff);

				int l_y = getTextTop();
				float l_x = 0;
	
				for (int l_line = 0; l_line < 4; l_line++) {
					textPaint.setTextSize(lineTextSizes[l_line]);
					highlightPaint.setTextSize(lineTextSizes[l_line]);
					l_x = lineOrigins[l_line].x;
          i_canvas.drawText(lines[l_line], l_x, l_y, (l_line == highlightedIndex ? highlightPaint : textPaint));
					l_y += lineHeight;
				}

       	// A zero-bottom highlight means no row is highlighted. Only then, and only in network mode
       	// 1, networkLabel is drawn at three quarters of the label 1 size, at 90% of that label's x
       	// position.
       	if (highlightRect.bottom == 0.0f) {
       		if (state.networkMode == 1) {
       			highlightPaint.setColor(0x90ffffff);
       			highlightPaint.setTextSize(labelTextSizes[1] * 0.75f);
            i_canvas.drawText(networkLabel, labelOrigins[1].x * 0.9f, labelOrigins[1].y, highlightPaint);
       		}
       	}

		 	} else {
				// Inactive layout: the status line is drawn first, then translucent backgrounds
				// for bands 0 to 2 with their labels on top.
				textPaint.setColor(0xffffffff);
				textPaint.setTextSize(labelTextSizes[3]);

				i_canvas.drawText(labels[3], labelOrigins[3].x, labelOrigins[3].y, textPaint);
				i_canvas.drawRect(sectionRects[0], backgroundPaint);
				i_canvas.drawRect(sectionRects[1], backgroundPaint);
				i_canvas.drawRect(sectionRects[2], backgroundPaint);

				highlightPaint.setColor(0xaa303030);
				highlightPaint.setTextSize(labelTextSizes[0]);
				i_canvas.drawText(labels[0], labelOrigins[0].x, labelOrigins[0].y, highlightPaint);

				highlightPaint.setColor(0xaaffffff);
				highlightPaint.setTextSize(labelTextSizes[1]);
				i_canvas.drawText(labels[1], labelOrigins[1].x, labelOrigins[1].y, highlightPaint);
				highlightPaint.setTextSize(labelTextSizes[2]);
				i_canvas.drawText(labels[2], labelOrigins[2].x, labelOrigins[2].y, highlightPaint);
			}

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV021" + ex);
		}
	}

	// Public Functions

	/**
	 * 
	 * Activates or deactivates the display.
	 * 
	 */
	public final void setDisplayActive(boolean i_active, String i_networkLabel) {
		// Activating starts the periodic NSE query timer and replaces networkLabel only when a
		// non-null label is given. Deactivating stops the timer. Either way the view is redrawn.
		try {
			AppState.log(LOG_MODULE, 16, null, 0);
			active = i_active;
			if (active) {
				setNseTimeout(NSE_TIMEOUT_MS);
				if (i_networkLabel != null)
					networkLabel = i_networkLabel;
			} else
				cancelNseTimeout();
			invalidate();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV020" + ex);
		}
	}

	@Override
	public final void setupPaints() {
		try {

			// textPaint comes from the base class. backgroundPaint fills the section and highlight
			// rectangles, and highlightPaint draws highlighted text, so drawContent resets its
			// colour and size before each use.
			super.setupPaints();
			setDrawingCacheEnabled(false);
			
			state = ((PocketApp) context.getApplicationContext()).getRemoteController();

			textPaint.setDither(false);
			textPaint.setFilterBitmap(false);
			textPaint.setAntiAlias(true);
			textPaint.setColor(0xffffffff);
			textPaint.setShadowLayer(BaseFunctions.scaleForDensity(2.0f), 0.0f, 0.0f, 0xff303030);

			backgroundPaint = new Paint();
			backgroundPaint.setDither(false);
			backgroundPaint.setFilterBitmap(false);
			backgroundPaint.setAntiAlias(false);
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setColor(0x20ffffff);
			
			highlightPaint = new Paint();
			highlightPaint.setDither(false);
			highlightPaint.setFilterBitmap(false);
			highlightPaint.setAntiAlias(true);
			highlightPaint.setColor(0xaa404040);

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV001" + ex);
		}
	}

	@Override
	public final void layoutText() {
		try {
			// Skipped until the view has a width. Only labels 0 and 3 are refitted here; each fit
			// leaves its size on the paint, so that size is read straight back and stored for
			// drawContent.
			if (viewWidth != 0) {
				labelOrigins[3] = BaseFunctions.fitTextPosition(BaseFunctions.scaleForDensity(45.0f), 12.0f, sectionRects[3], labels[3], textPaint, 0.8f,
						0.55f);
				labelTextSizes[3] = textPaint.getTextSize();

				labelOrigins[0] = BaseFunctions.fitTextPosition(BaseFunctions.scaleForDensity(36.0f), 8.0f, topRect, labels[0], highlightPaint, 0.9f,
						0.75f);
				labelTextSizes[0] = highlightPaint.getTextSize();
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV004" + ex);
		}
	}

	/**
	 * 
	 * Cancels the switchback timeout.
	 * 
	 */
	public final void cancelSwitchback() {
		try {
			// Does nothing until setSwitchbackTimeout has created the handler and task;
			// switchbackPending is cleared only in that case.
			if (switchbackHandler != null && switchbackRunnable != null) {
				AppState.log(LOG_MODULE, 11, null, 0);
				switchbackHandler.removeCallbacks(switchbackRunnable);
				switchbackPending = false;
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV006" + ex);
		}
	}

	/**
	 * 
	 * Restores the saved text.
	 * 
	 */
	public final void restoreSavedText() {
		// Run when the switchback delay ends: SAVED_ACTIVE re-shows the row list and SAVED_TEXT
		// re-shows the saved status line. savedMode is cleared last in every case.
		try {
			AppState.log(LOG_MODULE, 12, null, 0);
			switchbackPending = false;
			if (savedMode == SAVED_ACTIVE)
				setDisplayActive(true, null);
			if (savedMode == SAVED_TEXT)
				setDisplayText(savedText, true);
			savedMode = SAVED_NONE;
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV007" + ex);
		}
	}

	/**
	 * 
	 * Cancels the NSE timeout.
	 * 
	 */
	public final void cancelNseTimeout() {
		try {
			// Removes only the most recently posted query task, and does nothing before one has
			// been posted.
			if (nseHandler != null && nseRunnable != null) {
				AppState.log(LOG_MODULE, 19, null, 0);
				nseHandler.removeCallbacks(nseRunnable);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV006A" + ex);
		}
	}

	/**
	 * 
	 * Sends a NSE query.
	 * 
	 */
	public final void queryNse() {
		// Run by the query task. While active, it asks the main handler to send a query and
		// schedules the next one, so queries repeat every NSE_TIMEOUT_MS until deactivation
		// cancels the timer.
		try {
			if (active) {
				AppState.log(LOG_MODULE, 27, null, 0);
				BaseFunctions.sendMessage("SEND_NSE_QUERY", state.mainHandler, 0);
				setNseTimeout(NSE_TIMEOUT_MS);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV007A" + ex);
		}
	}

	/**
	 * 
	 * Invalidates display view area.
	 * 
	 */
	public final void redraw() {
		try {
			invalidate();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV015" + ex);
		}
	}

	/**
	 * 
	 * Loads the device labels into the display.
	 * 
	 */
	public final int loadDevices() {

		// Returns the ready slot index found in state.slots, or -1 when no slot is ready or
		// loading fails.
		int l_readySlotIndex = -1;

		try {

			AppState.log(LOG_MODULE, 15, null, 0);
			
			int l_count = 1;
			int l_slotCount = state.slots.length;
			int l_line = 0;

			for (l_line = 0; l_line < 4; l_line++)
				lines[l_line] = "";
			highlightedIndex = -1;

			l_readySlotIndex = ByteStreamParser.findReadySlot(state.slots);

			// Row 0 starts as slot 0's text field, not its decoded text.
			lines[ROW_INDEX_0] = new String(state.slots[0].text);

			if (l_readySlotIndex == -1) {

				// With no ready slot, rows 1 to 3 take the decoded texts of flagged slots in
				// order. Texts under three characters are skipped, as is a text equal to the row
				// just filled; for example, slot texts A, A, B give rows A and B.
				for (int l_index = 1; l_index < l_slotCount; l_index++)
					if (state.slots[l_index].flags != 0) {
						String l_text = state.slots[l_index].getDecodedText();

						if (l_text.length() >= 3 && !l_text.equals(lines[l_count - 1])) {
							lines[l_count] = l_text;
							if (++l_count >= 4)
								break;
						}
					}

				// If exactly one text was added, the rows move down by one, so slot 0's text and
				// that text end up in rows 1 and 2.
				if (l_count == 2) {
					lines[ROW_INDEX_2] = new String(lines[ROW_INDEX_1]);
					lines[ROW_INDEX_1] = new String(lines[ROW_INDEX_0]);
					lines[ROW_INDEX_0] = "";
					lines[ROW_INDEX_3] = "";
				}

			} else {

				// l_slotA is placed in the row above the ready slot and l_slotB in the row below
				// it, and the highlight marks the row holding the ready slot.
				int l_slotA = ByteStreamParser.findNeighbourSlot(state.slots, ROW_INDEX_0, l_readySlotIndex);
				int l_slotB = ByteStreamParser.findNeighbourSlot(state.slots, ROW_INDEX_1, l_readySlotIndex);

				// A failure here is logged without skipping the fitting and activation that
				// follow.
				try {

					// Special cases where a device is missing
					if (l_slotA == -1 && l_slotB == -1) {
						lines[ROW_INDEX_1] = state.slots[l_readySlotIndex].getDecodedText();
						highlightedIndex = ROW_INDEX_1;
					} else if (l_slotA != -1 && l_slotB != -1) {
						lines[ROW_INDEX_1] = state.slots[l_slotA].getDecodedText();
						lines[ROW_INDEX_2] = state.slots[l_readySlotIndex].getDecodedText();
						lines[ROW_INDEX_3] = state.slots[l_slotB].getDecodedText();
						highlightedIndex = ROW_INDEX_2;
					} else if (l_slotA != -1 && l_slotB == -1) {
						lines[ROW_INDEX_1] = state.slots[l_slotA].getDecodedText();
						lines[ROW_INDEX_2] = state.slots[l_readySlotIndex].getDecodedText();
						highlightedIndex = ROW_INDEX_2;
					} else if (l_slotA == -1) {
						lines[ROW_INDEX_1] = state.slots[l_readySlotIndex].getDecodedText();
						lines[ROW_INDEX_2] = state.slots[l_slotB].getDecodedText();
						int l_slotD = ByteStreamParser.findNeighbourSlot(state.slots, ROW_INDEX_1, l_slotB);
						if (l_slotD != -1)
							lines[ROW_INDEX_3] = state.slots[l_slotD].getDecodedText();
						highlightedIndex = ROW_INDEX_1;
					}

				} catch (Exception ex) {
					Log.e("REMOTECONTROL", "DSPV019" + ex);
				}
			}

			// Reset Tuning
			state.slots[0].pending = false;
			
			// Fit that buddy
			for (l_line = 0; l_line < 4; l_line++)
				if (lines[l_line].length() >= 2) {
					// Rows shorter than two characters keep their previous origin and size. Every
					// row is fitted into lineBounds, a box one row high at y 0, so only the x
					// origin and text size are used.
					lineOrigins[l_line] = BaseFunctions.fitTextPosition(BaseFunctions.scaleForDensity(36.0f), BaseFunctions.scaleForDensity(8.0f),
							lineBounds, lines[l_line], textPaint, 0.98f, 0.65f);
					lineTextSizes[l_line] = textPaint.getTextSize();
				}

			// Colour highlighted index
			layoutHighlight(highlightedIndex);
			// Activation also starts the NSE query timer and redraws the view.
			setDisplayActive(true, null);

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV018" + ex);
			l_readySlotIndex = -1;
		}

		return l_readySlotIndex;
	}

	/**
	 * 
	 * Deactivates the display.
	 * 
	 */
	public final void deactivate() {
		setDisplayActive(false, null);
	}

	/**
	 * 
	 * Handles touch events.
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent i_event) {

		// Touches are consumed only while active; otherwise false lets them pass on. A down is
		// consumed only when no press is already tracked, and moves are never consumed.
		boolean l_eventConsumed = false;

		try {

			if (i_event != null && active) {

				int l_action = i_event.getAction();

				// Reset NSE once on release
				if (l_action == MotionEvent.ACTION_CANCEL || l_action == MotionEvent.ACTION_OUTSIDE) {
					touchDown = false;
					l_eventConsumed = true;
				} else if (l_action == MotionEvent.ACTION_UP) {
					if (touchDown)
						refreshNseTimeout();
					touchDown = false;
					l_eventConsumed = true;
				} else if (l_action == MotionEvent.ACTION_DOWN) {
					if (!touchDown) {
						touchDown = true;
						l_eventConsumed = true;
					}
				}
			}

		} catch (Exception ex) {
			Log.e("BFLIB", "DSPV022" + ex);
		}

		return l_eventConsumed;
	}

	/**
	 * 
	 * Sets up the drawing colours.
	 * 
	 */
	public void setColor(boolean i_invalidate) {
		try {
			// Grey by default. With coloured headers enabled and the theme colour exactly one of
			// the three listed values, the matching tint is used instead; any other theme colour
			// stays grey.
			int l_color = 0xff606060;
			l_color = (AppState.colorHeaders && AppState.themeColor == 0xff0000ff) ? 0xff5959ff : l_color;
			l_color = (AppState.colorHeaders && AppState.themeColor == 0xff00ff00) ? 0xff32bf32 : l_color;
			l_color = (AppState.colorHeaders && AppState.themeColor == 0xffff0000) ? 0xffcf2c2c : l_color;
			backgroundColor = l_color;
			
			if(i_invalidate)
				invalidate();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV000" + ex);
		}
	}

	/**
	 * 
	 * Can be used to set custom drawing parameters.
	 * 
	 */
	@Override
	public void setCustomDrawingParameters(int i_index) {
		try {

			// Content is 92% by 86% of the view. Bands stack from contentRect.top: 25% of
			// contentHeight for band 0, 60% for band 3, and the rest down to contentRect.bottom
			// for the two corners, each 35% of contentWidth wide. With viewHeight 200,
			// contentHeight is 172, band 0 is 43, band 3 is 103.2 and lineHeight is 43.
			contentWidth = (int) (viewWidth * 0.92f);
			contentHeight = (int) (viewHeight * 0.86f);

			fullArea.left = bounds.left;
			fullArea.top = bounds.top;
			fullArea.right = bounds.right;
			fullArea.bottom = bounds.bottom;

			sectionRects[ROW_INDEX_0].left = contentRect.left;
			sectionRects[ROW_INDEX_0].top = contentRect.top;
			sectionRects[ROW_INDEX_0].right = contentRect.right;
			sectionRects[ROW_INDEX_0].bottom = contentRect.top + contentHeight * 0.25f;

			sectionRects[ROW_INDEX_3].left = contentRect.left;
			sectionRects[ROW_INDEX_3].top = sectionRects[ROW_INDEX_0].bottom;
			sectionRects[ROW_INDEX_3].right = contentRect.right;
			sectionRects[ROW_INDEX_3].bottom = sectionRects[ROW_INDEX_3].top + contentHeight * 0.60f;

			sectionRects[ROW_INDEX_1].left = contentRect.left;
			sectionRects[ROW_INDEX_1].top = sectionRects[ROW_INDEX_3].bottom;
			sectionRects[ROW_INDEX_1].right = contentRect.left + contentWidth * 0.35f;
			sectionRects[ROW_INDEX_1].bottom = contentRect.bottom;

			sectionRects[ROW_INDEX_2].left = contentRect.right - contentWidth * 0.35f;
			sectionRects[ROW_INDEX_2].top = sectionRects[ROW_INDEX_3].bottom;
			sectionRects[ROW_INDEX_2].right = contentRect.right;
			sectionRects[ROW_INDEX_2].bottom = contentRect.bottom;

			topRect = BaseFunctions.shrinkRect(sectionRects[ROW_INDEX_0], 0.8f);

			// The corner labels are sized against fixed sample strings rather than the current
			// labels, and layoutText does not refit them.
			labelOrigins[1] = BaseFunctions.fitTextPosition(BaseFunctions.scaleForDensity(30.0f), BaseFunctions.shrinkRect(sectionRects[1], 0.65f),
					"MUSICS", highlightPaint);
			labelTextSizes[1] = highlightPaint.getTextSize();

			labelOrigins[2] = BaseFunctions.fitTextPosition(BaseFunctions.scaleForDensity(30.0f), BaseFunctions.shrinkRect(sectionRects[2], 0.65f),
					"ZONE 1", highlightPaint);
			labelTextSizes[2] = highlightPaint.getTextSize();

			// A quarter of contentHeight, so four rows fill the content; the same value drives
			// getTextTop, layoutHighlight and the row fitting box.
			lineHeight = (int)(contentHeight / 4.0f);
			lineBounds.left = fullArea.left;
			lineBounds.top = 0.0f;
			lineBounds.right = fullArea.right;
			lineBounds.bottom = lineHeight;

			// Refits labels 0 and 3 against the new rectangles.
			layoutText();

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV003" + ex);
		}
	}

	/**
	 * 
	 * Can be used to set custom parameters.
	 * 
	 */
	@Override
	public void setCustomParameters() {
	}

	/**
	 * 
	 * Sets a static status label.
	 * 
	 */
	public void setDisplayText(int i_resId) {
		try {
			setDisplayText(context.getString(i_resId), true);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV008" + ex);
		}
	}
	
	/**
	 * 
	 * Sets a static status label.
	 * 
	 */
	public void setDisplayText(int i_resId, boolean i_redraw) {
		try {
			setDisplayText(context.getString(i_resId), i_redraw);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV009" + ex);
		}
	}

	/**
	 * 
	 * Sets a static status label.
	 * 
	 */
	public void setDisplayText(String i_label) {
		try {
			setDisplayText(i_label, true);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV010" + ex);
		}
	}

	/**
	 * 
	 * Sets a static status label.
	 * 
	 */
	public void setDisplayText(String i_label, boolean i_redraw) {
		try {
			AppState.log(LOG_MODULE, 13, i_label, 0);

			// "NONE" leaves the display unchanged. The transient check runs before labels[3] is
			// replaced, so it can save the text being replaced. The view then switches to the
			// inactive layout, which also redraws it.
			if (!i_label.equals("NONE")) {

				checkTransientMessage(i_label);
				labels[ROW_INDEX_3] = i_label;
				layoutText();
				setDisplayActive(false, null);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV011" + ex);
		}
	}

	/**
	 * 
	 * Sets the NSE query timeout.
	 * 
	 */
	public void setNseTimeout(int i_milliseconds) {
		try {
			// Ignored while inactive. Any earlier task is cancelled first, so at most one query
			// task is pending. The handler is created on the first call and bound to the calling
			// thread's looper.
			if (active) {
				AppState.log(LOG_MODULE, 18, null, 0);
				cancelNseTimeout();

				if (nseHandler == null)
					nseHandler = new Handler();

				if (nseHandler != null) {
					nseRunnable = new QueryNseTask(this);
					nseHandler.postDelayed(nseRunnable, i_milliseconds);
				}
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV005A" + ex);
		}
	}

	/**
	 * 
	 * Sets the status labels.
	 * 
	 */
	public void setStatusText(String i_label0, String i_label1, String i_label2) {
		try {
			setStatusText(i_label0, i_label1, i_label2, true);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV013" + ex);
		}
	}

	/**
	 * 
	 * Sets the status labels.
	 * 
	 */
	public void setStatusText(String i_label0, String i_label1, String i_label2, boolean i_redraw) {
		try {
			// Sets the top and corner labels; layoutText refits only label 0, so labels 1 and 2
			// keep their fixed sizes.
			labels[ROW_INDEX_0] = i_label0;
			labels[ROW_INDEX_1] = i_label1;
			labels[ROW_INDEX_2] = i_label2;
			layoutText();
			invalidate();

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV014" + ex);
		}
	}

	/**
	 * 
	 * Sets the switch back timeout and posts a task to handler.
	 * 
	 */
	public void setSwitchbackTimeout(int i_milliseconds) {
		try {
			AppState.log(LOG_MODULE, 10, null, 0);
			// Cancelling first keeps a single restore task pending, so each call restarts the
			// delay; the task is given this view to call back into.
			cancelSwitchback();

			if (switchbackHandler == null)
				switchbackHandler = new Handler();
			if (switchbackHandler != null) {
				switchbackRunnable = new RestoreSavedTextTask(this);
				switchbackHandler.postDelayed(switchbackRunnable, i_milliseconds);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "DSPV005" + ex);
		}
	}

}
