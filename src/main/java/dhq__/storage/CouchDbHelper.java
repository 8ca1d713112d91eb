package dhq__.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local copy of the couch databases: their connection details per envType, and the documents of
 * each catId and envType, as JSON text. A sync with the server fills the tables; this class only
 * reads them.
 */
public class CouchDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "couch_db.db";
    public static final String TABLE_DB_DETAILS = "db_details";
    public static final String TABLE_DOCUMENTS = "documents";
    private static CouchDbHelper instance;

    private CouchDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    public static synchronized CouchDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CouchDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DB_DETAILS + " (env_type TEXT PRIMARY KEY, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_DOCUMENTS + " (cat_id TEXT NOT NULL, env_type TEXT NOT NULL,"
                + " doc_id TEXT NOT NULL, data TEXT NOT NULL, PRIMARY KEY (cat_id, env_type, doc_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the couch database details of the environment, or null when there are none.
     */
    public JSONObject getDbDetails(String envType) throws JSONException {
        return readJson("SELECT data FROM " + TABLE_DB_DETAILS + " WHERE env_type = ?", new String[]{envType});
    }

    /**
     * Returns the document whose id is the first argument, or null when there is none.
     */
    public JSONObject getDocument(String catId, String envType, Context context, JSONArray args) throws JSONException {
        return readJson("SELECT data FROM " + TABLE_DOCUMENTS + " WHERE cat_id = ? AND env_type = ? AND doc_id = ?",
                new String[]{catId, envType, args.getString(0)});
    }

    private JSONObject readJson(String sql, String[] args) throws JSONException {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        }
    }
}
