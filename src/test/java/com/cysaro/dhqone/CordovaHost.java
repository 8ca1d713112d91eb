package com.cysaro.dhqone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Cordova host as an app runs it: CordovaActivity built by Robolectric, loadUrl, and the
 * plugins its PluginManager creates from res/xml/config.xml.
 */
public class CordovaHost {
    public final CordovaActivity activity;
    public final CordovaWebView webView;

    public CordovaHost() {
        activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        activity.loadUrl("file:///android_asset/www/index.html");
        webView = ReflectionHelpers.getField(activity, "appView");
    }

    public CordovaPlugin plugin(String service) {
        return webView.getPluginManager().getPlugin(service);
    }

    /** Calls execute as the bridge does. */
    public Reply execute(String service, String action, Object... args) throws JSONException {
        Reply reply = new Reply(webView);
        reply.accepted = plugin(service).execute(action, new JSONArray(Arrays.asList(args)), reply);
        return reply;
    }

    /** Runs the main looper until the condition holds or the seconds pass. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The callback of one call, keeping what the plugin sends. */
    public static class Reply extends CallbackContext {
        public boolean accepted;
        private final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

        Reply(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        /** The next result, waiting up to 30 s while the main looper runs. */
        public PluginResult await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                PluginResult result = results.poll(10, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            throw new AssertionError("no answer");
        }

        public boolean ok() throws InterruptedException {
            return await().getStatus() == PluginResult.Status.OK.ordinal();
        }
    }
}
