/*
 * Drives the fingerprint plugin through a CordovaHost, with the Robolectric device model set to
 * the one model the plugin supports. setUp runs init. Each test builds Base64 templates from
 * synthetic fingers with the SDK's getTemplate and passes them as arguments to verify or detect.
 * tearDown runs release. A seed shifted by 4 pixels acts as a second touch of the same finger, and
 * a different seed acts as a different finger. The call helper blocks until the plugin's
 * asynchronous result arrives.
 */
package com.cysaro.dhqone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.cysaro.cordova.fingerprint.FingerPrintAuthPlugin;

import kr.co.obriria.nscanfingersdk.NScanFingerSDK;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * verify and detect of FingerPrintAuthPlugin through the host, with templates the SDK makes.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintMatchTest {
    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        // The model must be set before init, because on any other model the plugin refuses every
        // action, as anotherModelIsRefused shows.
        ShadowBuild.setModel("UBio Tablet 5");
        host = new CordovaHost();
        assertTrue(host.execute(FingerPrintAuthPlugin.TAG, "init").ok());
    }

    @After
    public void tearDown() throws Exception {
        host.execute(FingerPrintAuthPlugin.TAG, "release").await();
    }

    /**
     * Renders the finger for seed, shifted by shift on both axes, and turns it into a template
     * with the same argument 7 used throughout. NO_WRAP keeps the Base64 text on one line, so it
     * travels as a single JSON string argument.
     */
    private String print(long seed, int shift) {
        byte[] template = NScanFingerSDK.getInstance(host.activity)
                .getTemplate(Fingers.capture(seed, shift, shift), 7, Fingers.WIDTH, Fingers.HEIGHT);
        return Base64.encodeToString(template, Base64.NO_WRAP);
    }

    private PluginResult call(String action, Object... args) throws Exception {
        return host.execute(FingerPrintAuthPlugin.TAG, action, args).await();
    }

    @Test
    public void verifyMatchesOneFingerAndNotAnother() throws Exception {
        String stored = print(1, 0);
        // Seed 1 shifted by 4 against the stored seed 1 at shift 0 gives OK. Seed 2 gives ERROR
        // with the plugin's message exactly as it sends it.
        assertEquals(PluginResult.Status.OK.ordinal(), call("verify", stored, print(1, 4)).getStatus());
        PluginResult other = call("verify", stored, print(2, 4));
        assertEquals(PluginResult.Status.ERROR.ordinal(), other.getStatus());
        assertEquals("Didn't MAtch!", other.getStrMessage());
    }

    @Test
    public void detectAnswersTheIndexOfTheMatchingPrint() throws Exception {
        String current = print(3, 4);
        // Seed 3 sits at index 1 of the flat list, so the answer is 1. In the nested list it is
        // inside the second inner array, and the answer is again 1, the outer position rather than
        // a flattened index of 3.
        JSONArray flat = new JSONArray().put(print(1, 0)).put(print(3, 0)).put(print(2, 0));
        assertEquals("1", call("detect", flat, current).getMessage());

        JSONArray nested = new JSONArray()
                .put(new JSONArray().put(print(1, 0)).put(print(2, 0)))
                .put(new JSONArray().put(print(4, 0)).put(print(3, 0)));
        assertEquals("1", call("detect", nested, current).getMessage());

        // Seed 5 is in neither list, so detect answers -1.
        assertEquals("-1", call("detect", flat, print(5, 4)).getMessage());
    }

    @Test
    public void anotherModelIsRefused() throws Exception {
        // The model changes after setUp's init, so all four actions answer the same refusal, init
        // included. The arguments are identical each time and do not affect the result.
        ShadowBuild.setModel("Pixel 8");
        for (String action : new String[]{"init", "connect", "capture", "detect"}) {
            PluginResult result = call(action, new JSONArray(), print(1, 0));
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals("Supported only on - UBio Tablet 5", result.getStrMessage());
        }
    }
}
