// Stand-in for the phone's MediaStore audio table, for runs and tests here (Robolectric serves no
// MediaStore). It lists the files of one folder, the system property "media.dir" or else
// <external storage>/Music, as rows of _id (the file's place among the folder's entries in name
// order, from 1), _data (its path) and _display_name (its name). A selection "<column> like ?"
// keeps the rows whose column matches the pattern (% any text, _ one character, ASCII case
// ignored, as SQLite's LIKE); a sort order "<column> ASC|DESC" sorts by that column. Register it
// for the authority "media", e.g. Robolectric.setupContentProvider(StandInMediaProvider.class,
// "media").
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StandInMediaProvider extends ContentProvider {

	static final String[] COLUMNS = { "_id", "_data", "_display_name" };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String dir = System.getProperty("media.dir");
		File[] files = new File(dir != null ? dir : Environment.getExternalStorageDirectory() + "/Music").listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		List<String[]> rows = new ArrayList<>();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				rows.add(new String[] { String.valueOf(i + 1), files[i].getAbsolutePath(), files[i].getName() });
			}
		}

		if (selection != null && selection.toLowerCase(Locale.US).contains(" like ")) {
			int column = column(selection);
			Pattern like = Pattern.compile(Pattern.quote(selectionArgs[0]).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			rows.removeIf(row -> !like.matcher(row[column]).matches());
		}
		if (sortOrder != null) {
			int column = column(sortOrder);
			Comparator<String[]> order = Comparator.comparing(row -> row[column]);
			rows.sort(sortOrder.toUpperCase(Locale.US).contains("DESC") ? order.reversed() : order);
		}

		String[] names = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(names);
		for (String[] row : rows) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				values[i] = row[Arrays.asList(COLUMNS).indexOf(names[i])];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	/** The column whose name starts the text. */
	private static int column(String text) {
		String name = text.trim().split("\\s+")[0];
		return Arrays.asList(COLUMNS).indexOf(name);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
