/*
 * Handler callback from ScreenDimmer; each run calls advanceDim on the owning dimmer.
 */
package main;

final class DimTimerTask implements Runnable {

  //member & variables:
  final ScreenDimmer owner;

  DimTimerTask(final ScreenDimmer screenDimmer_i) {
    owner = screenDimmer_i;
  }

  @Override
  public final void run() {
    owner.advanceDim();
  }
  
}
