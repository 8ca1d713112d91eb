package kr.co.obriria.nscanfingersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cysaro.dhqone.CordovaHost;
import com.cysaro.dhqone.Fingers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import usbstandin.FaFmScanner;
import usbstandin.Scanner;

/**
 * The SDK's device operations on the USB readers 41058 (NScanFA) and 41072 (NScanFM).
 */
@RunWith(RobolectricTestRunner.class)
public class UsbScannerTest {
    private Application app;
    private NScanFingerSDK sdk;
    /**
     * The probe serves as status, open and capture callback alike, and its image field is read
     * after a capture event.
     */
    private final Probe probe = new Probe();

    @Before
    public void setUp() {
        // This is a model the SDK accepts; with Pixel 8, openDevice reports 1008 instead.
        ShadowBuild.setModel("UBio Tablet 5");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (sdk != null) {
            sdk.releaseNFingerSDK();
        }
        Scanner.detachAll(app);
    }

    /**
     * Attaches with permission already granted. The status callback is set before waiting for the
     * attach event, and the device is opened only once that event has arrived.
     */
    private NScanFingerSDK open(Scanner scanner, int product) throws Exception {
        scanner.attach(app, true);
        sdk = NScanFingerSDK.getInstance(app);
        sdk.setUsbStatusCallback(probe);
        probe.await("attached " + product);
        sdk.openDevice(probe);
        probe.await("connected");
        return sdk;
    }

    /** Captures with the sensor empty first, then with the finger of the seed on it. */
    private void captureFinger(Scanner scanner, long seed, String expected) throws Exception {
        // Lifting first and waiting for message 1 0 makes the capture see an empty sensor before
        // the finger is placed. A finger that is already down gives message 1 instead, and the
        // capture then waits for it to lift.
        scanner.liftFinger();
        sdk.capture(1, 20000, probe);
        probe.await("message 1 0");
        scanner.placeFinger(Fingers.capture(seed, 0, 0), Fingers.WIDTH, Fingers.HEIGHT);
        probe.await(expected);
    }

    @Test
    public void readerFaOpensCapturesAndRotates() throws Exception {
        FaFmScanner scanner = new FaFmScanner(true);
        open(scanner, 41058);
        assertEquals(41058, sdk.getDevice());
        assertEquals("1.7", sdk.getVersion());
        assertTrue(sdk.isSupportStandAloneMode());

        captureFinger(scanner, 1, "captured 1 0 392x496");
        assertTrue(sdk.getTemplateQuality(7, sdk.getTemplate(probe.image.getRaw(), 7, 392, 496)) >= 50);
        CordovaHost.idleUntil(() -> !scanner.ledOn, 5);
        assertFalse(scanner.ledOn);

        // At 90 degrees the image comes back with width and height swapped.
        sdk.setRotationDegree(90);
        captureFinger(scanner, 1, "captured 1 0 496x392");

        assertEquals(0, sdk.setLfdMode(1));
        captureFinger(scanner, 1, "captured 1 0 496x392");
        // With LFD mode on, a fake finger on the FA reader ends the capture with code 1, the same
        // code a timeout gives below, whereas the FM reader reports 3.
        scanner.live = false;
        scanner.liftFinger();
        sdk.capture(2, 3000, probe);
        probe.await("message 2 0");
        scanner.placeFinger(Fingers.capture(1, 0, 0), Fingers.WIDTH, Fingers.HEIGHT);
        probe.await("captured 2 1");
    }

    @Test
    public void readerFmCapturesRefusesAFakeFingerInLfdModeAndStreamsAPreview() throws Exception {
        FaFmScanner scanner = new FaFmScanner(false);
        open(scanner, 41072);
        captureFinger(scanner, 2, "captured 1 0 316x412");
        assertTrue(sdk.getTemplateQuality(7, sdk.getTemplate(probe.image.getRaw(), 7, 316, 412)) >= 50);

        assertEquals(0, sdk.setLfdMode(1));
        // The mode reaches the reader asynchronously, so the test idles until setting 0x1A holds
        // it.
        assertTrue(CordovaHost.idleUntil(() -> scanner.setting(0x1A) == 1, 5));
        scanner.live = false;
        captureFinger(scanner, 2, "captured 1 3");

        // With stopOnImage off, the preview keeps delivering frames; two are awaited, and after
        // stopPreview the LED goes off.
        probe.stopOnImage = false;
        assertTrue(sdk.startPreview(4));
        probe.await("captured 4 0 316x412");
        probe.await("captured 4 0 316x412");
        sdk.stopPreview();
        CordovaHost.idleUntil(() -> !scanner.ledOn, 5);
        assertFalse(scanner.ledOn);
    }

    @Test
    public void readerFmRestoresSmoothGrayLevelsAcrossMidGray() throws Exception {
        FaFmScanner scanner = new FaFmScanner(false);
        open(scanner, 41072);
        byte[] gradient = new byte[Fingers.WIDTH * Fingers.HEIGHT];
        for (int i = 0; i < gradient.length; i++) {
            // Each row is a ramp of 3 levels per column. x = 0 gives |0 - 255| = 255, x = 42 gives
            // |126 - 255| = 129, x = 85 gives 0, and x = 170 gives 255 again, so the ramp crosses
            // mid gray twice every 170 columns.
            gradient[i] = (byte) Math.abs(i % Fingers.WIDTH * 3 % 510 - 255);
        }
        scanner.liftFinger();
        sdk.capture(1, 20000, probe);
        probe.await("message 1 0");
        scanner.placeFinger(gradient, Fingers.WIDTH, Fingers.HEIGHT);
        probe.await("captured 1 0 316x412");
        byte[] raw = probe.image.getRaw();
        // The 60-pixel margins keep y + 1 and x + 1 inside the 316 x 412 image. A diagonal
        // neighbour that differs by 40 or more marks a jump in the restored ramp.
        for (int y = 60; y < 350; y++) {
            for (int x = 60; x < 255; x++) {
                int step = Math.abs((raw[y * 316 + x] & 0xFF) - (raw[(y + 1) * 316 + x + 1] & 0xFF));
                assertTrue("step " + step + " at " + x + "," + y, step < 40);
            }
        }
    }

    @Test
    public void captureWaitsForTheFingerToLiftAndEndsOnTimeoutAndOnCancel() throws Exception {
        FaFmScanner scanner = new FaFmScanner(true);
        open(scanner, 41058);
        // With nothing on the sensor, the 300 ms timeout ends capture 1 with code 1.
        sdk.capture(1, 300, probe);
        probe.await("captured 1 1");
        // A finger placed before the capture gives message 2 1, and message 2 0 follows only once
        // it lifts. cancelCapture then ends the capture with code 2.
        scanner.placeFinger(Fingers.capture(1, 0, 0), Fingers.WIDTH, Fingers.HEIGHT);
        sdk.capture(2, -1, probe);
        probe.await("message 2 1");
        scanner.liftFinger();
        probe.await("message 2 0");
        sdk.cancelCapture();
        probe.await("captured 2 2");
    }

    @Test
    public void settingsAnswerTheirCodesPerReader() throws Exception {
        FaFmScanner fm = new FaFmScanner(false);
        open(fm, 41072);
        // On the FM reader, exposure 2 is accepted and lands as 0x37 in the reader. Exposure 3 and
        // LFD mode 4 are refused with 2, while LFD mode 3 is accepted.
        assertEquals(0, sdk.setExposure(2));
        assertTrue(CordovaHost.idleUntil(() -> fm.exposure() == 0x37, 5));
        assertEquals(2, sdk.setExposure(3));
        assertEquals(0, sdk.setLfdMode(3));
        assertTrue(CordovaHost.idleUntil(() -> fm.setting(0x1A) == 3, 5));
        assertEquals(2, sdk.setLfdMode(4));
        // Closing reports disconnected 0 and leaves the version empty.
        sdk.closeDevice();
        probe.await("disconnected 0");
        assertEquals("", sdk.getVersion());

        Scanner.detachAll(app);
        // Releasing before the second open makes getInstance hand out a new SDK for the FA reader.
        sdk.releaseNFingerSDK();
        open(new FaFmScanner(true), 41058);
        // Of the values tried, the FA reader answers exposure with 1 and accepts only LFD mode 1.
        assertEquals(1, sdk.setExposure(1));
        assertEquals(0, sdk.setLfdMode(1));
        assertEquals(2, sdk.setLfdMode(2));
    }

    @Test
    public void aMessageTakesNewCommandDataOnEachCall() {
        UsbScannerMessage message = new UsbScannerMessage();
        message.setCommand((byte) 0xC0, (byte) 0xD7, (short) 0, (short) 0, new byte[]{1, 2, 3, 4}, (byte) 4);
        message.setCommand((byte) 0xC0, (byte) 0xD7, (short) 0, (short) 0, new byte[]{5, 6, 7, 8}, (byte) 4);
        assertArrayEquals(new byte[]{5, 6, 7, 8}, message.getCommandData().array());
        // This overload's one-byte payload overwrites only the first byte, and the rest of the
        // previous command data stays.
        message.setCommand((byte) 0xC0, (byte) 0xD7, (byte) 0, (byte) 0, (byte) 4, (byte) 0, new byte[]{9}, (byte) 1);
        assertArrayEquals(new byte[]{9, 6, 7, 8}, message.getCommandData().array());
    }

    @Test
    public void openReportsWhyItCannot() throws Exception {
        sdk = NScanFingerSDK.getInstance(app);
        // The failure codes are 1001 with no reader attached, 1002 when permission is refused,
        // 1004 when the reader does not answer init, and 1008 for a model that is not accepted.
        sdk.openDevice(probe);
        probe.await("disconnected 1001");

        FaFmScanner scanner = new FaFmScanner(true);
        // The reader is attached without permission, so openDevice has to wait for the request to
        // be answered.
        scanner.attach(app, false);
        sdk.openDevice(probe);
        assertTrue(CordovaHost.idleUntil(() -> Scanner.answerPermission(app, false), 10));
        probe.await("disconnected 1002");
        sdk.openDevice(probe);
        assertTrue(CordovaHost.idleUntil(() -> Scanner.answerPermission(app, true), 10));
        probe.await("connected");

        scanner.answersInit = false;
        sdk.openDevice(probe);
        probe.await("disconnected 1004");

        ShadowBuild.setModel("Pixel 8");
        sdk.openDevice(probe);
        probe.await("disconnected 1008");
    }

    @Test
    public void detachAndReleaseEndTheSession() throws Exception {
        FaFmScanner scanner = new FaFmScanner(false);
        open(scanner, 41072);
        // After the detach event, release drops the instance, and getInstance then returns a
        // different object.
        scanner.detach(app);
        probe.await("detached");
        NScanFingerSDK first = sdk;
        sdk.releaseNFingerSDK();
        sdk = NScanFingerSDK.getInstance(app);
        assertNotSame(first, sdk);
    }
}
