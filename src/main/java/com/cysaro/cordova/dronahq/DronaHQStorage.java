/*
 * Exposes key-value storage and local database reads to Cordova JavaScript calls, dispatching on
 * the action name in execute. The get, set, clearAll and getAll actions run on the Cordova thread
 * pool. The remove, getChannelDB, getAppDB, getDBDetails and getDocument actions run on the thread
 * that called execute. Each call first copies catId and envType from Utils, and these scope most
 * storage lookups. Replies are built by sendSuccess as {"value": ...} or by sendError as
 * {"error_message": ...}. For set and remove the callback is handed to KeyValueStore, which
 * answers it.
 */
package com.cysaro.cordova.dronahq;

import android.content.Context;
import android.util.Log;

import com.cysaro.dhqone.R;
import com.cysaro.dronalite.Utils.Utils;

import dhq__.storage.CouchDbHelper;
import dhq__.storage.KeyValueStore;
import dhq__.database.LocalDbHelper;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DronaHQStorage extends CordovaPlugin{
    public static final String TAG = "DronaHQStorage";

    /**
     * The current activity, reassigned at the start of every execute call; used for resource
     * strings and passed into the store and database helpers.
     */
    Context context;
    /**
     * Last catId read from Utils. Runnables use the final local copy, not this field.
     */
    String catId;
    String envType;

    /**
     * Last-resort reply used by the catch blocks: sends the numeric error 0, then logs the
     * exception with the failing function's name.
     */
    private static void handleException(Exception e, String funcName,
                                        CallbackContext callbackContext) {
        callbackContext.error(0);
        Utils.logException(e, funcName, "DronaHQStorage-Cordova");
    }

    /**
     * The error reply is the serialized JSON string, not the JSONObject, so JavaScript receives
     * text such as {"error_message":"..."}.
     */
    public static void sendError(String message, CallbackContext callbackContext) {
        try {
            JSONObject errorObject = new JSONObject();
            errorObject.put("error_message", message);
            callbackContext.error(errorObject.toString());
        } catch (Exception e) {
            handleException(e, "sendError", callbackContext);
        }
    }

    /**
     * Unlike sendError, the success reply is sent as a JSONObject, so JavaScript receives an
     * object with a single "value" field.
     */
    public static void sendSuccess(String value, CallbackContext callbackContext) {
        try {
            JSONObject returnObj = new JSONObject();
            returnObj.put("value", value);
            callbackContext.success(returnObj);
        } catch (Exception e) {
            handleException(e, "sendSuccess", callbackContext);
        }
    }

    /**
     * Returns true for each recognised action, whether or not the operation later succeeds. For
     * queued actions the reply arrives after execute has returned.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Refreshed on every call. Runnables queued below keep the values of their own call, even
        // when a later call changes them before they run.
        final String catId = this.catId = Utils.catId;
        final String envType = this.envType = Utils.envType;
        // Must be set before any branch runs, because the runnables and helpers read this field
        // rather than a local copy.
        context = this.cordova.getActivity();
        if (action.equals("get")) {
            /**
             * First parameter must be key
             * Optional second parameter is the storage type
             */
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        Log.e("kv", "inside get kv");
                        // A missing first argument throws JSONException here, so JavaScript gets
                        // the numeric error 0 from handleException.
                        String key = args.getString(0);
                        int storageType = 0;
                        if (args.length() > 1) {
                            // optInt falls back to 0 when the argument is not numeric, so a bad
                            // type behaves like the default storage type 0.
                            storageType = args.optInt(1);
                        }

                        /** If key is not present send unsuccessfully with no_key_present as message
                         *  If key present get value from storage type and If value is empty send unsuccessfully with no_value_present as message
                         *  else success with value
                         *  */

                        Boolean keyExists = false;

                        // Storage type 1 looks the key up in the dumped data
                        if (storageType == 1) {
                            keyExists = KeyValueStore.getInstance().isDumpKeyPresent(key);
                        } else {
                            keyExists = KeyValueStore.getInstance().isKeyPresent(catId, key, envType);
                        }

                        // An empty key and a key the store does not report both produce the same
                        // no_key_present error.
                        if (key.isEmpty() || !keyExists) {
                            Log.e("kv", "inside get kv");
                            sendError(context.getResources().getString(R.string.no_key_present), callbackContext);
                        } else {
                            // An empty returned string is treated as no value. For example, a key
                            // stored with "" is answered with no_value_present, not success.
                            String valueOnKey = KeyValueStore.getInstance().getValue(catId, key, context, callbackContext, envType, storageType);
                            if(valueOnKey.equals(""))
                            {
                                Log.e("kv", "no value for that");
                                sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                            }else {
                                Log.e("kv succeses: ", valueOnKey);
                                sendSuccess(valueOnKey, callbackContext);
                            }
                        }

                    } catch (Exception e) {
                        Log.e("kv exception", e.getMessage());
                        handleException(e, "get", callbackContext);
                    }
                }
            });
            return true;
        } else if (action.equals("set")) {
            /**
             * First parameter must be key - String
             * Second parameter must be value - String
             * Optional third parameter is the storage type
             * Optional fourth parameter - 1 to overwrite the key
             */

            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        String key = args.getString(0);

                        /** If key empty send unsuccessfully
                         *  If value is empty send unsuccessfully*/

                        if (key.isEmpty()) {
                            sendError(context.getResources().getString(R.string.no_key_present), callbackContext);
                        } else {
                            // A missing second argument throws JSONException and is answered by
                            // handleException with error 0.
                            String value = args.getString(1);
                            if (value.isEmpty()) {
                                sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                            } else {
                                int storageType = 0;
                                if (args.length() > 2) {
                                    storageType = args.optInt(2);
                                }
                                boolean overwriteKey = false;

                                if (args.length() > 3) {
                                    // Only the exact number 1 turns overwriting on. For example,
                                    // 0, 2 or a non-numeric argument all leave it false.
                                    overwriteKey = args.optInt(3) == 1;
                                }


                                // No reply is sent here; setValue receives callbackContext and is
                                // responsible for answering it.
                                KeyValueStore.getInstance().setValue(catId, key, value, storageType, context, callbackContext, overwriteKey, envType);
                            }
                        }
                    } catch (Exception e) {
                        handleException(e, "set", callbackContext);
                    }
                }
            });
            return true;
        } else if (action.equals("remove")) {
            /**
             * First parameter must be key - String
             * Optional second parameter is the storage type
             * */

            try {
                // Not queued on the thread pool: this work runs on the thread that called execute.
                // The reply is left to removeValue.
                String key = args.getString(0);
                int storageType = 0;
                if(args.length() > 1)
                {
                    storageType = args.optInt(1);
                }
                KeyValueStore.getInstance().removeValue(catId, key, context, callbackContext, envType, storageType);

            } catch (Exception e) {
                handleException(e, "remove", callbackContext);
            }
            return true;
        } else if (action.equals("clearAll")) {
            /**************************
             * Optional first parameter - int - storage type
             * **************************/
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        int storageType = 0;
                        // Unlike the other actions, a null args array is tolerated here and means
                        // storage type 0.
                        if(args != null && args.length() > 0)
                        {
                            storageType = args.optInt(0);
                        }

                        KeyValueStore.getInstance().clearAll(storageType, catId, context, callbackContext, envType);
                        // Sent only after clearAll returns normally. If clearAll throws,
                        // handleException sends error 0 instead.
                        sendSuccess(context.getResources().getString(R.string.value_removed_successfully), callbackContext);
                    } catch (Exception e) {
                        handleException(e, "clearAll", callbackContext);
                    }
                }
            });

            return true;
        } else if (action.equals("getAll")) {
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        // The list is copied into a JSONArray. An empty list gives
                        // no_value_present; otherwise the reply is {"values": [...]}.
                        ArrayList<String> values = KeyValueStore.getInstance().getAllValues(catId, envType);

                        JSONObject valuesObj = new JSONObject();
                        JSONArray valuesArray = new JSONArray();
                        for (int i=0; i < values.size(); i++) {
                            valuesArray.put(values.get(i));
                        }
                        if(valuesArray.length() == 0)
                        {
                            sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                        }else {
                            /** send success if successfully found */
                            valuesObj.put("values", valuesArray);
                            callbackContext.success(valuesObj);
                        }

                    } catch (Exception e) {
                        handleException(e, "getAll", callbackContext);
                    }
                }
            });
            return true;
        } else if (action.equals("getChannelDB")) {
            try {
                // Synchronous.
                JSONObject channelDb = LocalDbHelper.getInstance(context.getApplicationContext()).getChannelDb();
                if(channelDb == null)
                {
                    sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                }else {
                    callbackContext.success(channelDb);
                }
            }catch (Exception e)
            {
                // Sends the exception text as the error message, then handleException logs the
                // exception with the action name.
                sendError(e.toString(), callbackContext);
                handleException(e, "getChannelDB", callbackContext);
            }
            return true;
        } else if (action.equals("getAppDB"))
        {
            try {
                // The app id is catId without its first three characters. For example, "abc123"
                // gives "123". A catId shorter than three characters throws here, and the
                // exception is handled by the catch below.
                String appId = catId.substring(3);
                JSONObject appDb = LocalDbHelper.getInstance(context.getApplicationContext()).getAppDb(appId);
                if(appDb == null)
                {
                    sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                }else {
                    callbackContext.success(appDb);
                }
            }catch (Exception e)
            {
                sendError(e.toString(), callbackContext);
                handleException(e, "getAppDB", callbackContext);
            }
            return true;
        } else if(action.equals("getDBDetails"))
        {
            try {
                // Unlike the other lookups, only envType scopes this call; catId is not passed.
                JSONObject dbDetails = CouchDbHelper.getInstance(context.getApplicationContext()).getDbDetails(envType);
                if(dbDetails == null)
                {
                    sendError(context.getResources().getString(R.string.couch_db_details_not_found), callbackContext);
                }else {
                    callbackContext.success(dbDetails);
                }
            }catch (Exception e)
            {
                sendError(e.toString(), callbackContext);
                handleException(e, "getDBDetails", callbackContext);
            }
            return true;
        } else if(action.equals("getDocument"))
        {
            // The arguments are passed through to the document lookup as they are
            try{
                JSONObject document = CouchDbHelper.getInstance(context.getApplicationContext()).getDocument(catId, envType, context, args);
                if(document == null)
                {
                    // A null result is the only not-found case; any exception takes the catch path
                    // instead.
                    sendError(context.getResources().getString(R.string.requested_document_not_found), callbackContext);
                }else {
                    callbackContext.success(document);
                }
            }catch (Exception e)
            {
                sendError(e.toString(), callbackContext);
                handleException(e, "getDocument", callbackContext);
            }
            return true;
        }
        // Returning false for an unrecognised action leaves Cordova to report it as invalid.
        return false;
    }
}
