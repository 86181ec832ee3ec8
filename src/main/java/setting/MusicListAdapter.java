/*
 * Feeds a list with one text row per track, taking the row count from SoundActivity.trackCount and
 * each row's text from the DISPLAY_NAME column of SoundActivity.cursor. Each row is read after
 * moving that shared cursor to the row's position.
 */
package setting;

import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The phone's MP3s, a row each: the display name from the screen's cursor.
 */
final class MusicListAdapter extends BaseAdapter {
	final SoundActivity sa;
	final Context context;
	MusicListAdapter(SoundActivity soundActivity, Context c) {
		sa = soundActivity;
		context = c;
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			// A zero or negative trackCount leaves the count at 0, so the list shows no rows.
			if (sa.trackCount > 0) {
				count = sa.trackCount;
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MLA002" + e);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not the track's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = null;
		try {
			// A recycled row is reused only if it is a TextView; anything else, null included,
			// gets a new simple_list_item_1 row.
			if (convertView instanceof TextView) {
				row = (TextView) convertView;
			} else {
				row = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
			}
			// Every call moves the shared cursor, so afterwards it sits on the last row drawn; on
			// an exception the row is returned with whatever text it already had.
			sa.cursor.moveToPosition(position);
			row.setText(sa.cursor.getString(sa.cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MLA001" + e);
		}
		return row;
	}
}
