/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch hooks skip
 * the base class and return false, so the pager neither intercepts nor handles touches. Exceptions
 * from the base class are logged and treated as not consumed.
 */
package views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	/**
	 * Starts true and is read on every touch event, so setPagingEnabled takes effect from the next
	 * event.
	 */
	private boolean pagingEnabled;

	public CustomViewPager(Context i_context, AttributeSet i_attrs) {
		super(i_context, i_attrs);

		pagingEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent i_ev) {
		boolean l_result = false;
		try {
			if (pagingEnabled)
				l_result = super.onInterceptTouchEvent(i_ev);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "CustomViewPager onInterceptTouchEvent()" + ex);
		}
		return l_result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent i_ev) {
		boolean l_result = false;
		try {
			if (pagingEnabled)
				l_result = super.onTouchEvent(i_ev);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "CustomViewPager onTouchEvent()" + ex);
		}
		return l_result;
	}

	public void setPagingEnabled(boolean i_enabled) {
		pagingEnabled = i_enabled;
	}
}
