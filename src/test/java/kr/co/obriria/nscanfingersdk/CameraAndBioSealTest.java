/*
 * Runs the SDK against two scanner objects that attach as USB readers under Robolectric. One Probe
 * is registered as the USB status callback and also passed as the device and capture callback, and
 * tests wait on the event strings it records. Each test attaches a reader, waits for attached,
 * opens the device and waits for connected before capturing. The camera reader also needs a USB
 * permission answer before it connects. tearDown releases the SDK and detaches every reader.
 */
package kr.co.obriria.nscanfingersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import usbstandin.BioSealScanner;
import usbstandin.CameraScanner;
import usbstandin.Scanner;

/**
 * The SDK's device operations on the readers 41041 (BioSealV) and 41064 (NScanSM, behind a camera).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAndBioSealTest {
    private Application app;
    private NScanFingerSDK sdk;
    private final Probe probe = new Probe();

    @Before
    public void setUp() {
        ShadowBuild.setModel("UBio Tablet 5");
        app = RuntimeEnvironment.getApplication();
        sdk = NScanFingerSDK.getInstance(app);
        sdk.setUsbStatusCallback(probe);
    }

    @After
    public void tearDown() {
        sdk.releaseNFingerSDK();
        Scanner.detachAll(app);
    }

    /**
     * Lifts the finger first so the capture starts on an empty sensor and reports message 0 for
     * request 1. The finger is then placed, and the awaited event carries the result code and
     * image size. Probe skips frames without dark pixels, so only a frame showing the finger ends
     * the capture.
     */
    private void captureFinger(Scanner scanner, String expected) throws Exception {
        scanner.liftFinger();
        sdk.capture(1, 20000, probe);
        probe.await("message 1 0");
        scanner.placeFinger(Fingers.capture(3, 0, 0), Fingers.WIDTH, Fingers.HEIGHT);
        probe.await(expected);
    }

    @Test
    public void bioSealOpensCapturesRotatesAndHasNoPreview() throws Exception {
        BioSealScanner scanner = new BioSealScanner();
        scanner.attach(app, true);
        probe.await("attached 41041");
        sdk.openDevice(probe);
        probe.await("connected");
        assertEquals("2.3", sdk.getVersion());
        assertFalse(sdk.isSupportStandAloneMode());

        // This reader gives 304x344 images, and their template quality must reach 50. After
        // setRotationDegree(270) the width and height swap to 344x304.
        captureFinger(scanner, "captured 1 0 304x344");
        assertTrue(sdk.getTemplateQuality(7, sdk.getTemplate(probe.image.getRaw(), 7, 304, 344)) >= 50);
        sdk.setRotationDegree(270);
        captureFinger(scanner, "captured 1 0 344x304");
        // This reader has no preview, so startPreview returns false.
        assertFalse(sdk.startPreview(1));

        scanner.liftFinger();
        // With no finger, a timeout of 300 ends request 2 with code 1. A timeout of -1 keeps
        // request 3 waiting until cancelCapture, which ends it with code 2.
        sdk.capture(2, 300, probe);
        probe.await("captured 2 1");
        sdk.capture(3, -1, probe);
        probe.await("message 3 0");
        sdk.cancelCapture();
        probe.await("captured 3 2");
    }

    @Test
    public void bioSealStreamWithoutMarkersGivesAnEmptyImage() {
        // A stream of zeros has none of the markers the parser looks for, yet the result still has
        // the full 304*344 bytes.
        byte[] image = Utils.getRawDataBiosealV(new byte[BioSealV.STREAM_LEN], 8, 8, 304, 344, new byte[]{0, 0, 40, 45});
        assertEquals(304 * 344, image.length);
    }

    @Test
    public void cameraOpensThroughItsPermissionBroadcastCapturesAndPreviews() throws Exception {
        CameraScanner scanner = new CameraScanner();
        scanner.attach(app, false);
        probe.await("attached 41064");
        sdk.openDevice(probe);
        // Opening this reader sends a USB permission request. idleUntil keeps retrying
        // answerPermission until it reports that a request was answered, for up to 10 seconds.
        assertTrue(CordovaHost.idleUntil(() -> Scanner.answerPermission(app, true), 10));
        probe.await("connected");
        assertEquals("3.1", sdk.getVersion());

        captureFinger(scanner, "captured 1 0 256x292");
        assertTrue(sdk.getTemplateQuality(7, sdk.getTemplate(probe.image.getRaw(), 7, 256, 292)) >= 50);
        sdk.setRotationDegree(90);
        captureFinger(scanner, "captured 1 0 292x256");

        // setLfdMode(1) returns 0, and a live finger still gives an image. Once the reader marks
        // the finger as not live, the capture ends with code 3 and no image. Mode 2 is refused
        // with 2.
        assertEquals(0, sdk.setLfdMode(1));
        captureFinger(scanner, "captured 1 0 292x256");
        assertTrue(scanner.lfdMode);
        scanner.live = false;
        captureFinger(scanner, "captured 1 3");
        assertEquals(2, sdk.setLfdMode(2));

        // Exposure 2 reaches the reader asynchronously, hence the wait. Exposure 3 is refused with
        // 2.
        assertEquals(0, sdk.setExposure(2));
        assertTrue(CordovaHost.idleUntil(() -> scanner.exposure == 2, 5));
        assertEquals(2, sdk.setExposure(3));

        // With stopOnImage off, Probe returns false, so the preview keeps streaming after its
        // first frame. That frame is still 292x256 from the earlier 90-degree rotation, and
        // starting the preview has turned the reader's LFD mode off.
        probe.stopOnImage = false;
        assertTrue(sdk.startPreview(5));
        probe.await("captured 5 0 292x256");
        assertFalse(scanner.lfdMode);
        sdk.stopPreview();
        // The LED goes off some time after stopPreview, so the test idles until it does.
        assertTrue(CordovaHost.idleUntil(() -> !scanner.ledOn, 5));

        sdk.capture(6, 300, probe);
        probe.await("captured 6 1");
        sdk.capture(7, -1, probe);
        sdk.cancelCapture();
        probe.await("captured 7 2");
    }

    @Test
    public void cameraReportsADeniedPermissionAndUnreadableSettings() throws Exception {
        CameraScanner scanner = new CameraScanner();
        scanner.attach(app, false);
        sdk.openDevice(probe);
        assertTrue(CordovaHost.idleUntil(() -> Scanner.answerPermission(app, false), 10));
        // A denied permission ends the open with disconnected 1003.
        probe.await("disconnected 1003");

        scanner.attach(app, true);
        // Here the permission is granted when the reader attaches, but its settings cannot be
        // read, so the open ends with 1005. getDevice still reports the attached reader's id.
        scanner.answersSettings = false;
        sdk.openDevice(probe);
        probe.await("disconnected 1005");
        assertEquals(41064, sdk.getDevice());

        scanner.detach(app);
        probe.await("detached");
    }
}
