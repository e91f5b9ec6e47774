/*
 * Stores settings as key/value text rows in one SQLite table behind a single shared helper. save
 * overwrites any earlier value for the key. read returns the current value, or null.
 */
package stat.heaterlibrary.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's settings: one SQLite table of keys and their text values.
 */
public class SetupData extends SQLiteOpenHelper {
    private static final String DB_NAME = "setup.db";
    private static final String TABLE = "setup";
    /**
     * One instance for the whole process, created by the first getSetupData and built on the
     * application context, so it keeps no activity alive.
     */
    private static SetupData setupData;

    private SetupData(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized SetupData getSetupData(Context context) {
        if (setupData == null) {
            setupData = new SetupData(context);
        }
        return setupData;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, which is what lets CONFLICT_REPLACE in save replace the old row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when the key was never saved.
     */
    public String read(String key) {
        // The cursor is closed in finally, even when the read throws.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "key=?",
                new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
