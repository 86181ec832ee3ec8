/*
 * Runnable that, when run, calls restoreSavedText on the DisplayView given at construction, so
 * that call can be scheduled as a task.
 */
package views;

final class RestoreSavedTextTask implements Runnable {

	final DisplayView view;

	//----------------------------------------------------[    RUN    ]-------------
	@Override
	public final void run() {
		view.restoreSavedText();
	}

	//----------------------------------------------------[   CONSTRUCTOR    ]----------------
	RestoreSavedTextTask(DisplayView displayview) {
		view = displayview;
	}
}
