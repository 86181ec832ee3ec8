/*
 * Backs a list with one row per entry of SoundActivity.appState.playlist, showing each entry's
 * third field. Count, item and row all read that same list by position, and any exception is
 * logged and yields a count of 0, a null item or the row as built so far.
 */
package setting;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The playlist, a row each: the title of the song.
 */
final class PlaylistAdapter extends BaseAdapter {
	final SoundActivity sa;
	final Context context;
	PlaylistAdapter(SoundActivity soundActivity, Context c) {
		sa = soundActivity;
		context = c;
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			count = sa.appState.playlist.size();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "PLA001" + e);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try {
			// Unlike getItemId, which is just the position, this returns the playlist entry
			// itself.
			item = sa.appState.playlist.get(position);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "PLA002" + e);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = null;
		try {
			// Recycled rows are kept only when they are TextViews; otherwise a fresh
			// simple_list_item_1 row is inflated.
			if (convertView instanceof TextView) {
				row = (TextView) convertView;
			} else {
				row = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
			}
			row.setText(sa.appState.playlist.get(position).third);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "PLA003" + e);
		}
		return row;
	}
}
