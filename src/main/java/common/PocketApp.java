/*
 * Creates one AppState bound to this Application and returns it through getRemoteController.
 */
package common;

import android.app.Application;

public class PocketApp extends Application {

	private final AppState remoteController = new AppState(this);

	public final AppState getRemoteController() {
		return remoteController;
	}

}
