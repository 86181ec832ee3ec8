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
		return sa.trackCount < 0 ? 0 : sa.trackCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
		try {
			sa.cursor.moveToPosition(position);
			row.setText(sa.cursor.getString(sa.cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MLA001" + e);
		}
		return row;
	}
}
