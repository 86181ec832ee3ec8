package setting;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.button.StringTriple;
import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.basefunctions.ButtonView;
import com.taldeno.remotecontrol.R;
import common.AppState;
import common.PocketApp;
import dialogs.QuestionDialog;

/**
 * Activity to select a sound from the device to be played on the receiver<br>
 */
public class SoundActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	// Instance of the appstate
	public AppState appState;

	// The list views
	public ListView musicList = null;
	public ListView playList = null;

	// The cursor for the mp3 select
	public Cursor cursor = null;
	// The length of the list
	public int trackCount = -1;

	/**
	 * All tabs for the activity. The tab index constants follow the order in which setupViews adds
	 * the tabs.
	 */
	public static final int TAB_LIBRARY = 0;
	public static final int TAB_PLAYLIST = 1;

	// Playlist buttons
	public ButtonView playlistButtons = null;

	// The input handler
	public Handler handler = new SoundHandler(this);

	/**
	 * Setup all views<br>
	 */
	private void setupViews() {
		// One catch covers the whole setup. A failure at any step leaves the later views and
		// adapters null, and later handlers then throw and only log.
		try {
			// Which data do we need from the track?
			final String projection[] = { android.provider.MediaStore.Audio.Media._ID, android.provider.MediaStore.Audio.Media.DATA,
					android.provider.MediaStore.Audio.Media.DISPLAY_NAME };

			// Use internal ContentProvider to get the mp3 tracks from the phone
			// We only want the mp3's, not ringtones or other
			final String selection = android.provider.MediaStore.Audio.Media.DATA + " like ? ";
			// LIKE matches on the file path, not the media type, so any path ending in "mp3"
			// qualifies. SQLite LIKE ignores ASCII case, so ".MP3" matches too.
			final String selectionArgs[] = { "%mp3" };

			// Sort by ascending name
			final String sortOrder = android.provider.MediaStore.Audio.Media.DISPLAY_NAME + " ASC";

			// Get the cursor
			cursor = managedQuery(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
					selectionArgs, sortOrder);

			// Save the track count
			trackCount = cursor.getCount();

			// LookUp the TabHost
			final TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
			// setup() must come before addTab when the TabHost is found by id instead of being
			// supplied by a TabActivity.
			tabHost.setup();

			// Define tab 1
			TabHost.TabSpec spec = tabHost.newTabSpec("tag1");
			spec.setContent(R.id.PhoneMusicList);
			spec.setIndicator("MP3's");
			tabHost.addTab(spec);
			// Define tab 2
			spec = tabHost.newTabSpec("tag2");
			spec.setContent(R.id.tab2);
			spec.setIndicator("Playlist");
			tabHost.addTab(spec);

			// Default button text size
			final float buttonTextSize = ButtonView.computeHeightRatio(BaseFunctionsData.display_width, 0.18f);

			// Add the default buttons
			playlistButtons = new ButtonView(SoundActivity.this, 0.98f, buttonTextSize, "", handler, 2);
			// Set color
			playlistButtons.backgroundColor = 0xFF808080;
			// Set layout
			playlistButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Add the two buttons (first the default)
			playlistButtons.setButtonText(R.string.playlist_send, 0);
			playlistButtons.setButtonText(R.string.playlist_clear, 1);
			// Update playlist buttons state
			updatePlaylistButtons();
			// Add the buttons to the layout
			((LinearLayout) findViewById(R.id.buttons)).addView(playlistButtons);

			// Find the ListView resource. It has id "PhoneMusicList"
			musicList = (ListView) findViewById(R.id.PhoneMusicList);

			// Create an adapter for the songs and set its adapter view to be this Activity
			musicList.setAdapter(new MusicListAdapter(this, getApplicationContext()));
			// Define a listener that responds to clicks on a file in the ListView
			musicList.setOnItemClickListener(SoundActivity.this);
			// Set long click listener
			musicList.setOnItemLongClickListener(SoundActivity.this);
			// Keep screen on
			musicList.setKeepScreenOn(true);

			// Restore last viewed position
			try {
				// Negative positions are skipped. The position lives in AppState, so it outlasts
				// this activity.
				if (appState.listPosition >= 0)
					musicList.setSelectionFromTop(appState.listPosition, appState.listTop);
			} catch (Exception e) {
				Log.e("REMOTECONTROL", "SA005" + e);
			}

			// Find the playlist view
			playList = (ListView) findViewById(R.id.PlayList);

			// Create an adapter for the playlist and set its adapter view to be this Activity
			playList.setAdapter(new PlaylistAdapter(SoundActivity.this, getApplicationContext()));
			// Define a listener that responds to clicks on a file in the ListView
			playList.setOnItemClickListener(SoundActivity.this);
			// Set long click listener
			playList.setOnItemLongClickListener(SoundActivity.this);

			// Only for large screens
			if (BaseFunctions.isLargeScreen()) {
				// Help view
				final TextView help = (TextView) findViewById(R.id.help);
				// getTextSize returns pixels, so setting the size back in pixels keeps the 1.25x
				// scale exact. For example, 20px becomes 25px.
				help.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.25f * help.getTextSize());
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA003" + e);
		}
	}

	/**
	 * Remove an item from the playlist<br>
	 */
	private void removeFromPlaylist(final int position) {
		try {
			// Remove item from list
			synchronized (appState.playlist) {
				// The index comes from the playlist view and must be within the list's size. An
				// out-of-range index throws, and no toast or indicator change follows. The adapter
				// is notified inside the lock so it sees the list after removal.
				appState.playlist.remove(position);
				// Update
				((BaseAdapter) playList.getAdapter()).notifyDataSetChanged();
				// Update playlist buttons state
				updatePlaylistButtons();
			}
			// Show message
			Toast.makeText(SoundActivity.this, R.string.MSG_REMOVED_FROM_PLAYLIST, 1000).show();
			// Set indicator state
			appState.playFeedback(4);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA008" + e);
		}
	}

	/**
	 * Save list position<br>
	 */
	private void saveListPosition() {
		try {
			// Stores the first visible row index and that row's pixel offset so that
			// setSelectionFromTop can restore the same scroll. For example, row 12 scrolled up by
			// 30px gives listPosition 12 and listTop -30.
			appState.listPosition = musicList.getFirstVisiblePosition();
			final View v = musicList.getChildAt(0);
			// With an empty list there is no child view, so the offset falls back to 0.
			appState.listTop = (v == null) ? 0 : v.getTop();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA004" + e);
		}
	}

	/**
	 * Restore list position<br>
	 */
	private void restoreListPosition() {
		try {
			if (appState.listPosition >= 0)
				musicList.setSelectionFromTop(appState.listPosition, appState.listTop);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA005" + e);
		}
	}

	/**
	 * Update the playlist buttons state<br>
	 */
	private void updatePlaylistButtons() {
		try {
			// This only disables the buttons. Enabling happens in the paths that add items.
			if (appState.playlist.size() <= 0) {
				playlistButtons.setButtonEnabled(0, false);
				playlistButtons.setButtonEnabled(1, false);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA009" + e);
		}
	}

	/**
	 * Enable the playlist buttons<br>
	 */
	private void enablePlaylistButtons() {
		try {
			playlistButtons.setButtonEnabled(0, true);
			playlistButtons.setButtonEnabled(1, true);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA010" + e);
		}
	}

	/**
	 * Add an item to the playlist<br>
	 */
	private void addToPlaylist() {
		try {
			// Reads whichever row the cursor currently points at, so the cursor must be positioned
			// first.
			final int dataColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA);
			final int idColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID);
			final int nameColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DISPLAY_NAME);

			// Create the item to add
			final StringTriple item = new StringTriple();
			item.first = cursor.getString(idColumn);
			item.second = cursor.getString(dataColumn);
			item.third = cursor.getString(nameColumn);

			// Write to logfile
			try {
				if (AppState.debugEnabled) {
					AppState.log("PlayListItem id : " + item.first);
					AppState.log("PlayListItem filename : " + item.second);
					AppState.log("PlayListItem title : " + item.third);
				}
			} catch (Exception e) {
				Log.e("REMOTECONTROL", "LogFunctions logPlayListItem()" + e);
			}

			// Add item to list
			// Do not clear the list!
			appState.playlist.add(item);
			// Update
			((BaseAdapter) playList.getAdapter()).notifyDataSetChanged();
			// Show message
			Toast.makeText(SoundActivity.this, R.string.MSG_ADDED_TO_PLAYLIST, 1000).show();
			// Set indicator state
			appState.playFeedback(3);
			// Enable playlist buttons
			try {
				playlistButtons.setButtonEnabled(0, true);
				playlistButtons.setButtonEnabled(1, true);
			} catch (Exception e) {
				Log.e("REMOTECONTROL", "SA010" + e);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA012" + e);
		}
	}

	/**
	 * Do nothing<br>
	 */
	private static void doNothing() {
		// Do nothing
	}

	/**
	 * Confirm the selection<br>
	 */
	public final void confirmSelection() {
		try {
			// With an empty playlist, no flag is set and the activity stays open. Both flags set
			// means the whole list is sent, not playItem.
			if (appState.playlist.size() > 0) {
				// Send the entire playlist to the receiver
				appState.playOnReturn = true;
				appState.sendPlaylist = true;
				// Close activity
				finish();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA013" + e);
		}
	}

	/**
	 * Clear the playlist, for identifier 0 only after asking<br>
	 */
	public final void clearPlaylist(final int identifier) {
		try {
			// Identifier 0 only asks; the answer returns through handler tagged "CLEAR".
			// Identifier 1 clears at once without asking.
			if (identifier == 0)
				// Are you sure to clear the playlist?
				(new QuestionDialog(SoundActivity.this, getString(R.string.question_clear_playlist_title),
						getString(R.string.question_clear_playlist_text), handler, "CLEAR")).show();
			else if (identifier == 1)
				// Clear the playlist
				synchronized (appState.playlist) {
					appState.playlist.clear();
					// Update
					((BaseAdapter) playList.getAdapter()).notifyDataSetChanged();
					// Update playlist buttons state
					updatePlaylistButtons();
				}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA011" + e);
		}
	}

	@Override
	public void finish() {
		try {
			// overridePendingTransition must follow finish to suppress the exit animation. Zero
			// for both means no animation.
			super.finish();
			// Hide transition
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA015" + e);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// super.onCreate stays outside the try, so a failure there is not swallowed.
		super.onCreate(savedInstanceState);

		try {
			// Get appstate
			appState = ((PocketApp) getApplication()).getRemoteController();

			// Set the orientation
			setRequestedOrientation(BaseFunctionsData.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// Fullscreen
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// No window animations
			getWindow().setWindowAnimations(0);

			// Set the XML
			setContentView(R.layout.sound_activity);

			// Initialize ...
			appState.playOnReturn = false;
			// Both flags are reset on every open, so leaving without a choice does not report an
			// earlier selection again.
			appState.sendPlaylist = false;

			// Setup the views
			setupViews();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA002" + e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA014" + e);
		}
	}

	@Override
	public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
		String filename = null; // filename full path
		String fileId = null; // content id of the file

		try {
			// Views are compared by identity. Taps on the playlist do nothing.
			if (parent == musicList) {
				// Set cursor at selected position
				cursor.moveToPosition(position);

				// Save last view position
				saveListPosition();

				// File fullpath
				final int dataColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA);
				// The id identifies the file in the content database
				final int idColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID);

				// Write to local variables
				fileId = cursor.getString(idColumn);
				filename = cursor.getString(dataColumn);

				// Write to appstate
				appState.playItem.id = fileId;
				appState.playItem.filename = filename;

				// Indicate that the play item is set
				appState.playOnReturn = true;
				// A tap selects a single track. Clearing sendPlaylist makes playItem, not the
				// list, the thing to send.
				appState.sendPlaylist = false;

				// We are done
				finish();
			} else if (parent == playList)
				doNothing();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA006" + e);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView parent, final View v, final int position, final long id) {
		try {
			// Returning true consumes the long click, so no plain click fires and the activity
			// stays open.
			if (parent == musicList) {
				// Set cursor at selected position
				cursor.moveToPosition(position);

				// Save last view position
				saveListPosition();

				StringTriple newItem = null;

				try {
					// Get from params from cursor and add it to the list
					final int dataColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA);
					final int idColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID);
					final int nameColumn = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DISPLAY_NAME);

					// Create the item to add
					newItem = new StringTriple();
					newItem.first = cursor.getString(idColumn);
					newItem.second = cursor.getString(dataColumn);
					newItem.third = cursor.getString(nameColumn);
				} catch (Exception e) {
					Log.e("REMOTECONTROL", "SA012" + e);
					// If the columns cannot be read, the event is still consumed and nothing is
					// added.
					return true;
				}

				// Write to logfile
				try {
					if (AppState.debugEnabled) {
						AppState.log("PlayListItem id : " + newItem.first);
						AppState.log("PlayListItem filename : " + newItem.second);
						AppState.log("PlayListItem title : " + newItem.third);
					}
				} catch (Exception e) {
					Log.e("REMOTECONTROL", "LogFunctions logPlayListItem()" + e);
				}

				try {
					// Add item to list
					// Do not clear the list!
					appState.playlist.add(newItem);
					// Update
					((BaseAdapter) playList.getAdapter()).notifyDataSetChanged();
					// Show message
					Toast.makeText(SoundActivity.this, R.string.MSG_ADDED_TO_PLAYLIST, 1000).show();
					// Set indicator state
					appState.playFeedback(3);
					// Enable playlist buttons
					try {
						playlistButtons.setButtonEnabled(0, true);
						playlistButtons.setButtonEnabled(1, true);
					} catch (Exception e) {
						Log.e("REMOTECONTROL", "SA010" + e);
					}
				} catch (Exception e) {
					Log.e("REMOTECONTROL", "SA012" + e);
				}
				return true;
			} else if (parent == playList) {
				// Remove file from playlist
				try {
					synchronized (appState.playlist) {
						// Same rule as in removeFromPlaylist: an out-of-range position throws and
						// only logs.
						appState.playlist.remove(position);
						// Update
						((BaseAdapter) playList.getAdapter()).notifyDataSetChanged();
						// Update playlist buttons state
						updatePlaylistButtons();
					}
					// Message
					Toast.makeText(SoundActivity.this, R.string.MSG_REMOVED_FROM_PLAYLIST, 1000).show();
					// Set indicator state
					appState.playFeedback(4);
				} catch (Exception e) {
					Log.e("REMOTECONTROL", "SA008" + e);
				}
				return true;
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA007" + e);
			return false;
		}
		// Long clicks from any other view are left unhandled.
		return false;
	}

}
