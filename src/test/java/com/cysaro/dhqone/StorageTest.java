/*
 * Exercises the storage plugin's actions through a CordovaHost and compares each answer as flat
 * text. Stored values are scoped by the static Utils.catId and Utils.envType, and the tests change
 * these between calls to show which lookups depend on them. setUp clears the static instance
 * fields of the three store helpers so each test gets fresh singletons for the new Robolectric
 * application. The database tests insert rows straight into the helpers' tables and then read them
 * back through the plugin.
 */
package com.cysaro.dhqone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;

import dhq__.database.LocalDbHelper;
import dhq__.storage.CouchDbHelper;
import dhq__.storage.KeyValueStore;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private CordovaHost host;

    @Before
    public void setUp() {
        // Without these resets, a helper singleton and its data from an earlier test would carry
        // into this one.
        ReflectionHelpers.setStaticField(KeyValueStore.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(CouchDbHelper.class, "instance", null);
        Utils.catId = "cat42";
        Utils.envType = "dev";
        host = new CordovaHost();
    }

    /** "ok: message" or "error: message", the message as the plugin sent it. */
    private String call(String action, Object... args) throws Exception {
        PluginResult result = host.execute(DronaHQStorage.TAG, action, args).await();
        // String messages are taken raw so they carry no JSON quotes. Any other message type, such
        // as a JSON object, uses the encoded text from getMessage.
        String message = result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        return (result.getStatus() == PluginResult.Status.OK.ordinal() ? "ok: " : "error: ") + message;
    }

    /**
     * Error answers are a JSON object with one error_message field; for example, error("No key
     * present") yields error: {"error_message":"No key present"}.
     */
    private static String error(String message) {
        return "error: {\"error_message\":\"" + message + "\"}";
    }

    @Test
    public void setGetRemoveAndClearAllInBothStores() throws Exception {
        assertEquals("ok: {\"value\":\"v1\"}", call("set", "k1", "v1"));
        // Dropping the key-value singleton before the get shows that v1 was persisted, not just
        // held in the instance.
        ReflectionHelpers.setStaticField(KeyValueStore.class, "instance", null);
        assertEquals("ok: {\"value\":\"v1\"}", call("get", "k1"));
        // A plain set does not overwrite an existing key. With the extra arguments 0 and 1, the
        // second set replaces v1.
        assertEquals(error("Key already present"), call("set", "k1", "v2"));
        assertEquals("ok: {\"value\":\"v2\"}", call("set", "k1", "v2", 0, 1));
        assertEquals("ok: {\"value\":\"v2\"}", call("get", "k1"));

        // The same key under another envType is not found, so entries are keyed by envType as well
        // as by key.
        Utils.envType = "prod";
        assertEquals(error("No key present"), call("get", "k1"));
        Utils.envType = "dev";

        assertEquals("ok: {\"value\":\"Value removed successfully\"}", call("remove", "k1"));
        assertEquals(error("No key present"), call("get", "k1"));
        assertEquals(error("No key present"), call("remove", "k1"));

        // A trailing 1 selects a separate store. A value set there is invisible to a get without
        // the 1, and clearAll with 1 empties only that store.
        assertEquals("ok: {\"value\":\"d1\"}", call("set", "dump", "d1", 1));
        assertEquals("ok: {\"value\":\"d1\"}", call("get", "dump", 1));
        assertEquals(error("No key present"), call("get", "dump"));
        assertEquals("ok: {\"value\":\"Value removed successfully\"}", call("clearAll", 1));
        assertEquals(error("No key present"), call("get", "dump", 1));
    }

    @Test
    public void emptyKeysAndValuesAreRefused() throws Exception {
        assertEquals(error("No key present"), call("set", "", "v"));
        assertEquals(error("No value present"), call("set", "k", ""));
        assertEquals(error("No key present"), call("get", ""));
    }

    @Test
    public void getAllListsTheValuesOfTheCurrentCatIdAndEnvType() throws Exception {
        // Clearing first keeps values left from earlier calls under cat42 out of the list.
        call("clearAll");
        assertEquals(error("No value present"), call("getAll"));
        call("set", "a", "1");
        call("set", "b", "2");
        // Value 3 is listed only while catId is cat43, and values 1 and 2 only under cat42.
        // clearAll under cat42 then empties cat42's list.
        Utils.catId = "cat43";
        call("set", "c", "3");
        assertEquals("ok: {\"values\":[\"3\"]}", call("getAll"));
        Utils.catId = "cat42";
        assertEquals("ok: {\"values\":[\"1\",\"2\"]}", call("getAll"));
        assertEquals("ok: {\"value\":\"Value removed successfully\"}", call("clearAll"));
        assertEquals(error("No value present"), call("getAll"));
    }

    @Test
    public void localDatabasesAnswerFromTheirTables() throws Exception {
        // With empty tables, both database lookups answer No value present.
        assertEquals(error("No value present"), call("getChannelDB"));
        assertEquals(error("No value present"), call("getAppDB"));

        ContentValues channel = new ContentValues();
        channel.put("data", "{\"channel\":7}");
        // The rows are written directly, so the plugin answers with data it never stored itself.
        // The app_id 42 matches the end of catId cat42.
        LocalDbHelper.getInstance(host.activity).getWritableDatabase().insert(LocalDbHelper.TABLE_CHANNEL_DB, null, channel);
        ContentValues app = new ContentValues();
        app.put("app_id", "42");
        app.put("data", "{\"app\":42}");
        LocalDbHelper.getInstance(host.activity).getWritableDatabase().insert(LocalDbHelper.TABLE_APP_DB, null, app);

        assertEquals("ok: {\"channel\":7}", call("getChannelDB"));
        assertEquals("ok: {\"app\":42}", call("getAppDB"));
        Utils.catId = "ab";
        // A two-character catId makes getAppDB fail with StringIndexOutOfBoundsException, whose
        // text becomes the error message. Only the start is compared, because the rest of the text
        // belongs to the exception.
        assertTrue(call("getAppDB").startsWith(error("java.lang.StringIndexOutOfBoundsException").replace("\"}", "")));
    }

    @Test
    public void couchDetailsAndDocumentsAnswerFromTheirTables() throws Exception {
        // With empty tables, each Couch lookup answers its own not-found message.
        assertEquals(error("Couch DB details not found"), call("getDBDetails"));
        assertEquals(error("Requested document not found"), call("getDocument", "doc1"));

        ContentValues details = new ContentValues();
        details.put("env_type", "dev");
        details.put("data", "{\"db\":\"dev-db\"}");
        CouchDbHelper.getInstance(host.activity).getWritableDatabase().insert(CouchDbHelper.TABLE_DB_DETAILS, null, details);
        // Two documents under the same cat_id and env_type let getDocument show that it picks its
        // row by doc_id.
        for (String id : new String[]{"doc1", "doc2"}) {
            ContentValues document = new ContentValues();
            document.put("cat_id", "cat42");
            document.put("env_type", "dev");
            document.put("doc_id", id);
            document.put("data", "{\"id\":\"" + id + "\"}");
            CouchDbHelper.getInstance(host.activity).getWritableDatabase().insert(CouchDbHelper.TABLE_DOCUMENTS, null, document);
        }

        assertEquals("ok: {\"db\":\"dev-db\"}", call("getDBDetails"));
        assertEquals("ok: {\"id\":\"doc2\"}", call("getDocument", "doc2"));
        // Rows exist only for env_type dev, so under prod neither lookup finds anything.
        Utils.envType = "prod";
        assertEquals(error("Couch DB details not found"), call("getDBDetails"));
        assertEquals(error("Requested document not found"), call("getDocument", "doc1"));
    }
}
