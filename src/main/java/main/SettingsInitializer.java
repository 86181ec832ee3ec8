/*
 * Runnable that fills the fragment's shared command in place with name "MU?", active false and
 * index 15, then passes it with the fragment's remoteState to RadioReplyParser.dispatchRequest;
 * earlier command contents are overwritten.
 */
package main;

import app.button.RadioReplyParser;
import common.AppState;

final class SettingsInitializer implements Runnable {

  // member & variables:
  final MainFragment fragment;

  SettingsInitializer(final MainFragment mainFragment_i) {
    this.fragment = mainFragment_i;
  }

  @Override
  public final void run() {
    AppState.log(2, 41, null, 0);
    this.fragment.command.name = "MU?";
    this.fragment.command.active = false;
    this.fragment.command.index = 15;
    RadioReplyParser.dispatchRequest(this.fragment.command, this.fragment.remoteState);
  }
}
