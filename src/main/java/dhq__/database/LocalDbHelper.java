package dhq__.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local copy of the channel database and of each app's database, as JSON text. A sync with the
 * server fills the tables; this class only reads them.
 */
public class LocalDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "local_db.db";
    public static final String TABLE_CHANNEL_DB = "channel_db";
    public static final String TABLE_APP_DB = "app_db";
    private static LocalDbHelper instance;

    private LocalDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    public static synchronized LocalDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL_DB + " (data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_APP_DB + " (app_id TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the stored channel database, or null when there is none.
     */
    public JSONObject getChannelDb() throws JSONException {
        return readJson("SELECT data FROM " + TABLE_CHANNEL_DB + " LIMIT 1", new String[0]);
    }

    /**
     * Returns the stored database of the app, or null when there is none.
     */
    public JSONObject getAppDb(String appId) throws JSONException {
        return readJson("SELECT data FROM " + TABLE_APP_DB + " WHERE app_id = ?", new String[]{appId});
    }

    private JSONObject readJson(String sql, String[] args) throws JSONException {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        }
    }
}
