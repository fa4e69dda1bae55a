package idn.dewa.wlb2c.unogg.mime;

import android.database.Cursor;

import java.util.Iterator;

public class CursorUtils {

    // Walks a cursor row by row in a for-each loop; each step hands back the same cursor moved to the next row.
    public static Iterable<Cursor> iterate(final Cursor cursor) {
        return () -> new Iterator<Cursor>() {
            @Override
            public boolean hasNext() {
                return cursor.getPosition() < cursor.getCount() - 1;
            }

            @Override
            public Cursor next() {
                cursor.moveToNext();
                return cursor;
            }
        };
    }
}
