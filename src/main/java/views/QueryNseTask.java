/*
 * Runnable that, when run, calls queryNse on the DisplayView given at construction, so that call
 * can be scheduled as a task.
 */
package views;

final class QueryNseTask implements Runnable {

	final DisplayView view;

	//----------------------------------------------------[     R U N      ]--------------
	@Override
	public final void run() {
		view.queryNse();
	}

	//----------------------------------------------------[    CONSTRUCTOR   ]-------------
	QueryNseTask(DisplayView displayview) {
		view = displayview;
	}
}
