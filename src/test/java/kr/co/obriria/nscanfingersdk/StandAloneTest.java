/*
 * Tests the stand-alone command set on both variants of one reader, selected by open(fa), and on a
 * reader that lacks the mode. Every command is asynchronous and is given request id 1 and the
 * shared Answer. Answer's overloads push the code and values into a queue, which next and values
 * drain in arrival order. Each command must therefore be followed by exactly one read before the
 * next command, or answers would be paired with the wrong call. open releases the previous SDK and
 * readers first, so each variant in the loop tests starts with an empty reader.
 */
package kr.co.obriria.nscanfingersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.cysaro.dhqone.CordovaHost;
import com.cysaro.dhqone.Fingers;

import kr.co.obriria.nscanfingersdk.callback.StandAloneCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneCaptureCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneCaptureTemplateCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAlonePasswordCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneRecordCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneUserListCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneVersionCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import usbstandin.BioSealScanner;
import usbstandin.FaFmScanner;
import usbstandin.Scanner;

/**
 * Stand-alone device commands through getStandAlone() on 41058 and 41072, against a reader that
 * keeps what they write.
 */
@RunWith(RobolectricTestRunner.class)
public class StandAloneTest {
    private Application app;
    private NScanFingerSDK sdk;
    private NScanFingerSDK.StandAlone standAlone;
    private FaFmScanner scanner;
    private final Probe probe = new Probe();
    /**
     * Answers arrive on SDK threads, and this blocking queue hands them to the test thread in
     * order.
     */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    /**
     * A single Answer serves every command, because each command calls the overload that matches
     * its callback type.
     */
    private final Answer answer = new Answer();

    /** Every stand-alone callback, keeping its values after the request code. */
    private class Answer implements StandAloneCallback, StandAloneCaptureCallback, StandAloneCaptureTemplateCallback,
            StandAlonePasswordCallback, StandAloneRecordCallback, StandAloneUserListCallback, StandAloneVersionCallback {
        /**
         * The request id is dropped because every call uses 1. The array order is what values
         * prints; for example, code 0 with 0, 100, 0 reads "0 0 100 0".
         */
        public void onResult(int rid, int code, int v0, int v1, int v2) {
            answers.add(new Object[]{code, v0, v1, v2});
        }

        public void onResult(int rid, int code, int count, Bitmap bitmap) {
            answers.add(new Object[]{code, count, bitmap});
        }

        public void onResult(int rid, int code, int count, byte[] data) {
            answers.add(new Object[]{code, count, data});
        }

        public void onResult(int rid, int code, int command, int value, String ids) {
            answers.add(new Object[]{code, command, value, ids});
        }

        public void onResult(int rid, int code, ArrayList<String> ids) {
            answers.add(new Object[]{code, ids});
        }

        public void onResult(int rid, int code, String version) {
            answers.add(new Object[]{code, version});
        }
    }

    @Before
    public void setUp() {
        ShadowBuild.setModel("UBio Tablet 5");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        sdk.releaseNFingerSDK();
        Scanner.detachAll(app);
    }

    /**
     * The reader must be attached before openDevice. standAlone is fetched only after the probe
     * has seen connected.
     */
    private void open(Scanner reader) throws Exception {
        reader.attach(app, true);
        sdk = NScanFingerSDK.getInstance(app);
        sdk.openDevice(probe);
        probe.await("connected");
        standAlone = sdk.getStandAlone();
    }

    /**
     * Releasing and detaching first lets the loop tests reopen with the other variant. The new
     * scanner is kept so tests can change how it replies.
     */
    private void open(boolean fa) throws Exception {
        if (sdk != null) {
            sdk.releaseNFingerSDK();
            Scanner.detachAll(app);
        }
        scanner = new FaFmScanner(fa);
        open(scanner);
    }

    private Object[] next() throws InterruptedException {
        Object[][] got = new Object[1][];
        // The one-element array lets the lambda hand back what it polled. If no answer arrives
        // within 20 seconds, the assertion fails.
        assertTrue(CordovaHost.idleUntil(() -> (got[0] = answers.poll()) != null, 20));
        return got[0];
    }

    /** Code and values of the next answer, as "0 2 5 0". */
    private String values() throws InterruptedException {
        StringBuilder text = new StringBuilder();
        for (Object value : next()) {
            // Fields are joined with single spaces after the code, and a null value prints as
            // null.
            text.append(text.length() == 0 ? "" : " ").append(value);
        }
        return text.toString();
    }

    /**
     * Builds a 20-byte record: fixed bytes at indexes 0 to 3, the value 20 at index 4, the user id
     * at index 8 and the fill byte in indexes 12 to 19. All other bytes stay zero.
     */
    private static byte[] record(int userId, int fill) {
        byte[] record = new byte[20];
        record[0] = (byte) 0xEE;
        record[1] = (byte) 0xEE;
        record[2] = 0x55;
        record[3] = 0x53;
        record[4] = 20;
        record[8] = (byte) userId;
        Arrays.fill(record, 12, 20, (byte) fill);
        return record;
    }

    @Test
    public void recordsAreAddedListedReadAndDeleted() throws Exception {
        for (boolean fa : new boolean[]{true, false}) {
            open(fa);
            standAlone.addRecord(1, 100, new byte[]{1, 2, 3}, answer);
            // Adding user 100 answers code 0 with 100 as its second value. addRecordAll answers -1
            // in every field, and the count is then 3: one added record plus two bulk records.
            assertEquals("0 0 100 0", values());
            standAlone.addRecordAll(1, concat(record(101, 7), record(102, 8)), answer);
            assertEquals("0 -1 -1 -1", values());
            standAlone.getRecordCount(1, false, answer);
            assertEquals("0 0 3 0", values());
            standAlone.getIDList(1, false, answer);
            // Ids come back as nine-digit, zero-padded strings.
            assertEquals("0 [000000100, 000000101, 000000102]", values());

            standAlone.getRecord(1, 101, answer);
            Object[] one = next();
            // getRecord returns the record's bytes exactly as addRecordAll wrote them.
            assertArrayEquals(record(101, 7), (byte[]) one[2]);
            standAlone.getRecordAll(1, answer);
            Object[] all = next();
            assertEquals(0, all[0]);
            // The bulk data is 55 bytes long: 15 bytes plus the 40 bytes of the two 20-byte
            // records.
            assertEquals(15 + 40, ((byte[]) all[2]).length);

            standAlone.deleteRecord(1, 100, answer);
            assertEquals("0 0 100 0", values());
            standAlone.deleteRecord(1, 100, answer);
            // Deleting a user who is no longer present answers 11. After deleteAll, the id list
            // and the bulk read also answer 11, with null data.
            assertEquals("11 0 100 0", values());
            standAlone.deleteAll(1, answer);
            assertEquals("0 0 0 0", values());
            standAlone.getIDList(1, false, answer);
            assertEquals("11 null", values());
            standAlone.getRecordAll(1, answer);
            assertEquals("11 -1 null", values());
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void unansweredCommandsAndLostDataAnswer1006Once() throws Exception {
        for (boolean fa : new boolean[]{true, false}) {
            open(fa);
            standAlone.addRecord(1, 100, new byte[]{1, 2, 3}, answer);
            // The first add's answer is drained here so it cannot be taken for the answer to a
            // later command.
            next();
            // When the reader leaves a command unanswered, or replies without its data, the
            // request answers 1006. Exactly one answer is sent, because any duplicate would be
            // picked up by the next values call and fail its comparison. Setting unanswered to -1
            // turns that behaviour off before the data case.
            scanner.unanswered = 0xAF;
            standAlone.addRecordAll(1, concat(record(101, 7), record(102, 8)), answer);
            assertEquals("1006 -1 -1 -1", values());
            scanner.unanswered = 0x7D;
            standAlone.getIDList(1, false, answer);
            assertEquals("1006 null", values());
            scanner.unanswered = -1;
            scanner.withoutData = 0x73;
            standAlone.getRecord(1, 100, answer);
            assertEquals("1006 -1 null", values());
        }
    }

    @Test
    public void passwordsAreSetReadVerifiedAndDeleted() throws Exception {
        for (boolean fa : new boolean[]{true, false}) {
            open(fa);
            // Password 7 is set with the flags false and true. getPassword answers its id and
            // text, and a wrong password answers 10.
            standAlone.setPassword(1, 7, false, true, "ab12", answer);
            assertEquals(0, next()[0]);
            standAlone.getPassword(1, 7, answer);
            assertEquals("0 7 0 ab12", values());
            standAlone.verifyPassword(1, 7, "ab12", answer);
            assertEquals("0 0 7 0", values());
            standAlone.verifyPassword(1, 7, "ab13", answer);
            assertEquals("10 0 7 0", values());
            // A ten-character password can be set and verifies just like the four-character one.
            standAlone.setPassword(1, 8, false, true, "0123456789", answer);
            assertEquals(0, next()[0]);
            standAlone.verifyPassword(1, 8, "0123456789", answer);
            assertEquals("0 0 8 0", values());
            standAlone.deletePassword(1, 7, answer);
            assertEquals("0 0 7 0", values());
            standAlone.getPassword(1, 7, answer);
            // After deletePassword, getPassword answers 11 with -1 in both numeric fields and null
            // text.
            assertEquals("11 -1 -1 null", values());
        }
    }

    @Test
    public void settingsAreReadBackAsSet() throws Exception {
        open(true);
        // The answer to each set is drained unread. Each get returns the value that was set in its
        // last field, after a field that differs from one setting to another, such as 11 for
        // register quality.
        standAlone.setCaptureTimeout(1, 5, answer);
        next();
        standAlone.getCaptureTimeout(1, answer);
        assertEquals("0 0 5 0", values());
        standAlone.setCheckSimilarFinger(1, 1, 3, answer);
        next();
        standAlone.getCheckSimilarFinger(1, answer);
        assertEquals("0 0 1 3", values());
        standAlone.setMasterAuth(1, 1, answer);
        next();
        standAlone.getMasterAuth(1, answer);
        assertEquals("0 0 0 1", values());
        standAlone.setRegisterQuality(1, 40, answer);
        next();
        standAlone.getRegisterQuality(1, answer);
        assertEquals("0 0 11 40", values());
        standAlone.setVerifyIdentifyQuality(1, 50, answer);
        next();
        standAlone.getVerifyIdentifyQuality(1, answer);
        assertEquals("0 0 12 50", values());
        standAlone.setVerifyLevel(1, 4, answer);
        next();
        standAlone.getVerifyLevel(1, answer);
        assertEquals("0 0 2 4", values());
        standAlone.setIdentifyLevel(1, 6, answer);
        next();
        standAlone.getIdentifyLevel(1, answer);
        assertEquals("0 0 8 6", values());
        standAlone.setTemplateType(1, 3, answer);
        next();
        standAlone.getTemplateType(1, answer);
        assertEquals("0 0 38 3", values());
        standAlone.setLFDLevel(1, 2, answer);
        next();
        standAlone.getLFDLevel(1, answer);
        assertEquals("0 0 26 2", values());

        // The other variant refuses both identify level and template type with 254 and -1 in every
        // field.
        open(false);
        standAlone.setIdentifyLevel(1, 2, answer);
        assertEquals("254 -1 -1 -1", values());
        standAlone.setTemplateType(1, 3, answer);
        assertEquals("254 -1 -1 -1", values());
    }

    @Test
    public void enrolledFingersAreVerifiedAndIdentified() throws Exception {
        open(false);
        // With seed 1 on the sensor, enrollFinger and addFinger for user 5 answer 1 and then 2 in
        // the last field, and the finger count is then 2.
        scanner.placeFinger(Fingers.capture(1, 0, 0), Fingers.WIDTH, Fingers.HEIGHT);
        standAlone.enrollFinger(1, 5, false, false, answer);
        assertEquals("0 0 5 1", values());
        standAlone.addFinger(1, 5, true, answer);
        assertEquals("0 0 5 2", values());
        standAlone.getUserFingerCount(1, 5, answer);
        assertEquals("0 0 2 0", values());
        standAlone.isRegisteredUser(1, 5, answer);
        assertEquals("0 0 5 0", values());

        // A touch of the same finger shifted by 3 verifies against user 5 and identifies as 5. A
        // template the SDK builds from a capture shifted by 2 verifies and identifies the same
        // way.
        scanner.placeFinger(Fingers.capture(1, 3, 3), Fingers.WIDTH, Fingers.HEIGHT);
        standAlone.verifyFinger(1, 5, answer);
        assertEquals("0 0 5 0", values());
        standAlone.identifyFinger(1, answer);
        assertEquals("0 0 5 0", values());
        byte[] template = sdk.getTemplate(Fingers.capture(1, 2, 2), 2, Fingers.WIDTH, Fingers.HEIGHT);
        standAlone.verifyTemplate(1, 5, template, answer);
        assertEquals("0 0 5 0", values());
        standAlone.identifyTemplate(1, template, answer);
        assertEquals("0 0 5 0", values());
        standAlone.verifyFingerAndTemplate(1, template, answer);
        assertEquals("0 0 0 0", values());

        // Another finger answers 10 on verify, and 10 with -1 on identify. An unenrolled user 6
        // answers 11.
        scanner.placeFinger(Fingers.capture(2, 0, 0), Fingers.WIDTH, Fingers.HEIGHT);
        standAlone.verifyFinger(1, 5, answer);
        assertEquals("10 0 5 0", values());
        standAlone.identifyFinger(1, answer);
        assertEquals("10 0 -1 0", values());
        standAlone.verifyFinger(1, 6, answer);
        assertEquals("11 0 6 0", values());
    }

    @Test
    public void fingerImageTemplateVersionsResetAndInitialize() throws Exception {
        open(true);
        scanner.placeFinger(Fingers.capture(1, 0, 0), Fingers.WIDTH, Fingers.HEIGHT);
        standAlone.getFingerImage(1, 0, answer);
        Object[] image = next();
        assertEquals(0, image[0]);
        // The reader answers with a 316x412 bitmap. The template it returns must pass the SDK's
        // verify against one built from a capture of the same finger shifted by 3.
        assertEquals(316, ((Bitmap) image[2]).getWidth());
        assertEquals(412, ((Bitmap) image[2]).getHeight());
        standAlone.getFingerTemplate(1, 4, 1, answer);
        Object[] template = next();
        assertEquals(4, template[1]);
        assertTrue(sdk.verify((byte[]) template[2], sdk.getTemplate(Fingers.capture(1, 3, 3), 2, Fingers.WIDTH, Fingers.HEIGHT), 5, 2));

        standAlone.getVersion(1, answer);
        // The version and protocol version strings come back exactly as the reader holds them.
        assertEquals("0 3.14", values());
        standAlone.getPVersion(1, answer);
        assertEquals("0 V2.01.03", values());
        standAlone.addRecord(1, 100, new byte[]{1}, answer);
        next();
        // After resetDevice and initializeDevice both answer 0, the count is 0, so the record
        // added just before is gone.
        standAlone.resetDevice(1, answer);
        assertEquals("0 0 0 0", values());
        standAlone.initializeDevice(1, answer);
        assertEquals("0 0 0 0", values());
        standAlone.getRecordCount(1, false, answer);
        assertEquals("0 0 0 0", values());

        open(false);
        standAlone.getFingerTemplate(1, 3, 1, answer);
        // The other variant refuses getFingerTemplate with 254, -1 and null data.
        assertEquals("254 -1 null", values());
    }

    @Test
    public void readersWithoutStandAloneModeAnswer254() throws Exception {
        // A reader without the mode still yields a StandAlone object, and its commands answer 254
        // instead of failing.
        open(new BioSealScanner());
        assertFalse(sdk.isSupportStandAloneMode());
        standAlone.getVersion(1, answer);
        assertEquals("254 ", values());
        standAlone.deleteAll(1, answer);
        assertEquals("254 -1 -1 -1", values());
    }
}
