/*
 * Feeds a FragmentStatePagerAdapter from a caller-supplied list held by reference: getCount
 * reports the list size and getItem casts the entry at a position to Fragment. Failures such as a
 * null list or a bad index are logged and give zero pages or a null page.
 */
package views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.List;

public final class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Raw list; every entry must be a Fragment, otherwise getItem logs the cast failure and
	 * returns null.
	 */
	private List fragments; //FRAGMENTS SHOWN BY THE PAGER
	//------------------------------------------------[    COUNT FRAGMENTS     ]------------
	@Override
	public final int getCount() {
		//RETURN FRAGMENT COUNT
		int counted = 0;
		try {counted = fragments.size();} //TRY TO FIND SIZE...
		catch (Exception ex) {Log.e("REMOTECONTROL","CVP002" + ex);}
		return counted;
	} //COUNT
	//-----------------------------------------------[   CONSTRUCTOR 				]---------------------------------------------------------
	public FragmentListPagerAdapter(FragmentManager fm, List fragmentList) {
		super(fm);
		fragments = fragmentList;
	} //CONSTRUCTOR
	//-----------------------------------------------[  GET ITEM  			]--------------------------------------------------------
	@Override
	public final Fragment getItem(int position) {
		Fragment fragment = null;
		try {
			fragment = (Fragment) fragments.get(position);
		}
		catch (Exception ex) {Log.e("REMOTECONTROL","CVP001" + ex);}
		return fragment;
	} //GET ITEM
}
