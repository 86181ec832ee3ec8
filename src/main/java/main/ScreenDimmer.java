package main;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import common.AppState;

/*
 * {@code ScreenDimmer} class.
 */
public final class ScreenDimmer {

  /**
   * static members of the {@code ScreenDimmer} class:
   */
  private static ScreenDimmer instance = new ScreenDimmer(); // Singleton der Dimming-Klasse.

  /**
   * member & variables of the {@code ScreenDimmer} class:
   */
  private Context context = null; // RemoteController context.
  private Handler handler = null; // der Handler.
  private Runnable dimRunnable = null; // der zugehörige Runnable
  /**
   * Step 4 is reached as well; applyBrightness maps it, like any value above 3, to the 0.01
   * default.
   */
  private int step = 0; // 0 = kein dimmen, 1,2,3 = dimmen.
  private boolean enabled = true; // ein- / ausschalten.

  private ScreenDimmer() { // constructor is PRIVATE!
    super();
  }

  /**
   * static methods of the {@code ScreenDimmer} class:
   */
  /**
   * 
   * @return die Singleton-Instanz
   */
  public static ScreenDimmer getInstance() {
    return instance;
  }

  /**
   * member methods of the {@code ScreenDimmer} class:
   */
  // ++++++++++ DIMMING.
  private void scheduleDim(final int duration_i) { // plant einen DIM-Befehl ein.
    // Only one dim timer is pending at a time: the previous runnable is removed before a new one
    // is posted.
    try { // TOTALNOTBREMSE
      // dimTimeout serves both as the switch and as the initial delay in milliseconds; 0 turns
      // dimming off.
      if (AppState.dimTimeout != 0 && enabled) { // nur wenn DEBUG != 0, und wenn auf eingeschaltet.
        AppState.log(2, 30, null, 0);
        if (handler == null) {
          // new Handler() binds to the calling thread's Looper, so the first call must come from a
          // thread that has one.
          handler = new Handler();
        }
        if (handler != null) {
          if (dimRunnable != null) { // evtl. laufenden Timer löschen.
            handler.removeCallbacks(dimRunnable);
          }
          dimRunnable = new DimTimerTask(this);
          handler.postDelayed(dimRunnable, duration_i);
        }
      } else { // kein DEBUG = kein dimming.
        AppState.log(2, 34, null, 0);
      }
    } catch (final Exception e) {
      Log.e("REMOTECONTROL", "SCD002" + e);
    }
  }

  private void applyBrightness() { // dimmt entsprechend "step"
    try { // TOTALNOTBREMSE
      // context must be the MainActivity passed to start; anything else fails the cast and is only
      // logged.
      final Window w = ((MainActivity) context).getWindow();
      final WindowManager.LayoutParams l = w.getAttributes();
      float brightness = 0.01f; // default für alle anderen Stufen.
      switch (step) {
        case 0:
          // -1 returns control of the brightness to the system setting.
          brightness = -1f;
          break; // -1 = als würde man am Gerät die Helligkeit verändern.
        case 1:
          brightness = 0.15f;
          break;
        case 2:
          brightness = 0.07f;
          break;
        case 3:
          brightness = 0.01f;
          break; // dark.
      }
      l.screenBrightness = brightness;
      w.setAttributes(l);
      AppState.log(2, 32, "" + brightness, step);
    } catch (final Exception e) {
      Log.e("REMOTECONTROL", "SCD004" + e);
    }
  }

  /**
   * 
   * @param noSchedule
   *          kein Neuschedule
   */
  public final void resetDimming(final boolean noSchedule) { // STOPPEN: volle Helligkeit, Timer ggf. neu anmelden.
    try { // TOTALNOTBREMSE
      step = 0;
      applyBrightness();
      // A timer is rescheduled only if one had been posted before; a dimmer that never scheduled
      // stays idle.
      if (handler != null && dimRunnable != null) { // evtl. laufenden Timer löschen.
        AppState.log(2, 31, null, 0);
        handler.removeCallbacks(dimRunnable);
        if (!noSchedule) {
          scheduleDim(AppState.dimTimeout);// nun NEU anmelden.
        }
      }
    } catch (final Exception e) {
      Log.e("REMOTECONTROL", "SCD003" + e);
    }
  }

  public final boolean start(final Context context_i) {
    boolean ok = true;
    try { // TOTALNOTBREMSE
      this.context = context_i;
      scheduleDim(AppState.dimTimeout);
    } catch (final Exception e) {
      ok = false;
      Log.e("REMOTECONTROL", "SCD001" + e);
    }
    return ok;
  }

  /**
   * Example with dimTimeout 5000: steps 1 to 4 run after 5, 15, 25 and 35 seconds, then no timer
   * remains.
   */
  public final void advanceDim() { // FORTFÜHRUNG (wenn der Timer wieder ist)
    try { // TOTALNOTBREMSE
      if (AppState.dimTimeout != 0 && enabled) { // nur wenn defined DEBUG != 0 und auf eingeschaltet ist.
        AppState.log(2, 33, null, 0);
        this.step++;
        if (step < 4) {
          scheduleDim(10000);
        } // nochmal anplanen.
        applyBrightness();
      }
    } catch (final Exception e) {
      Log.e("REMOTECONTROL", "SCD005" + e);
    }
  }

  public final void setEnabled(final boolean onORoff) {
    try { // TOTALNOTBREMSE
      this.enabled = onORoff;
      if (this.enabled) {
        scheduleDim(AppState.dimTimeout);
      }
      if (!this.enabled) {
        // Passing true restores full brightness without posting a new timer.
        resetDimming(true);
      }
    } catch (final Exception e) {
      Log.e("REMOTECONTROL", "SCD006" + e);
    }
  }
}
