// Stand-in for the device's media store (MediaStore's provider, authority "media"), which a
// Robolectric device lacks: keeps image and video rows in memory with the columns the app reads
// (_data, mime_type, date_added, _size). A test or the start inserts rows as the camera would,
// and each insert notifies the change.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
	private static final String[] COLUMNS = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
			MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE };
	private final Map<String, List<ContentValues>> tables = new HashMap<>();

	/** images or video, from content://media/external/{images|video}/media */
	private synchronized List<ContentValues> table(Uri uri) {
		return tables.computeIfAbsent(uri.getPathSegments().get(1), type -> new ArrayList<>());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : COLUMNS;
		List<ContentValues> rows = new ArrayList<>(table(uri));
		if (sortOrder != null) {
			String[] order = sortOrder.trim().split("\\s+");
			Comparator<ContentValues> byColumn = Comparator.comparing(row -> row.getAsLong(order[0]));
			Collections.sort(rows, order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : rows) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> table = table(uri);
		table.add(new ContentValues(values));
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, table.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Deletes nothing and reports 0, unlike the real media store, which removes the matching rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
