package setting;

import android.content.Context;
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
		return sa.appState.playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return sa.appState.playlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView
				: (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
		row.setText(sa.appState.playlist.get(position).third);
		return row;
	}
}
