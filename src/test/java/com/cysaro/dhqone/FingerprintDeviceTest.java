package com.cysaro.dhqone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cysaro.cordova.fingerprint.FingerPrintAuthPlugin;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import usbstandin.FaFmScanner;
import usbstandin.Scanner;

/**
 * init, connect, capture and release of FingerPrintAuthPlugin through the host, on the tablet with
 * a stand-in reader 41058 attached.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintDeviceTest {
    private final FaFmScanner scanner = new FaFmScanner(true);
    private CordovaHost host;

    @Before
    public void setUp() {
        ShadowBuild.setModel("UBio Tablet 5");
        host = new CordovaHost();
    }

    @After
    public void tearDown() throws Exception {
        host.execute(FingerPrintAuthPlugin.TAG, "release").await();
        Scanner.detachAll(RuntimeEnvironment.getApplication());
    }

    private PluginResult call(String action, Object... args) throws Exception {
        return host.execute(FingerPrintAuthPlugin.TAG, action, args).await();
    }

    private boolean lastPowerBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : sent) {
            if ("mtk.intent.ACTION_FINGER_CONFIG".equals(intent.getAction())) {
                last = intent;
            }
        }
        return last.getBooleanExtra("enable", false);
    }

    /** Captures once the reader has seen its empty sensor, with the seed's finger placed then. */
    private JSONObject capture(long seed) throws Exception {
        scanner.liftFinger();
        int before = scanner.frames;
        CordovaHost.Reply reply = host.execute(FingerPrintAuthPlugin.TAG, "capture");
        assertTrue(CordovaHost.idleUntil(() -> scanner.frames >= before + 2, 20));
        scanner.placeFinger(Fingers.capture(seed, 0, 0), Fingers.WIDTH, Fingers.HEIGHT);
        PluginResult result = reply.await();
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    @Test
    public void initConnectCaptureVerifyAndRelease() throws Exception {
        scanner.attach(host.activity, true);
        assertEquals(PluginResult.Status.OK.ordinal(), call("init").getStatus());
        assertTrue(lastPowerBroadcast());
        assertEquals(PluginResult.Status.OK.ordinal(), call("connect").getStatus());

        JSONObject first = capture(1);
        assertTrue(first.getInt("capture_quality") >= 50);
        assertEquals(392, first.getInt("width"));
        assertEquals(496, first.getInt("height"));
        byte[] png = Base64.decode(first.getString("raw_image"), Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(392, image.getWidth());
        assertEquals(496, image.getHeight());

        JSONObject second = capture(1);
        assertEquals(PluginResult.Status.OK.ordinal(), call("verify", first.getString("raw"), second.getString("raw")).getStatus());

        assertEquals(PluginResult.Status.OK.ordinal(), call("release").getStatus());
        assertTrue(!lastPowerBroadcast());
    }

    @Test
    public void captureAndConnectWithoutAReaderAreRefused() throws Exception {
        PluginResult capture = call("capture");
        assertEquals("Device Not Connected!, Please Connect first!", capture.getStrMessage());

        assertEquals(PluginResult.Status.OK.ordinal(), call("init").getStatus());
        PluginResult connect = call("connect");
        assertEquals(PluginResult.Status.ERROR.ordinal(), connect.getStatus());
        assertEquals("Unknow Error", connect.getStrMessage());
    }
}
