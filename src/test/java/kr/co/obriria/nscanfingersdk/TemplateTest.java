/*
 * Checks the SDK's template calls on seeded images from Fingers: getTemplate for types 2, 3 and 7
 * and the quality byte inside each, verify with its ANSI mode switch, and identify over packed and
 * padded databases. Every test gets the SDK from getInstance and releases it in tearDown.
 */
package kr.co.obriria.nscanfingersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysaro.dhqone.Fingers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    private static final int W = Fingers.WIDTH, H = Fingers.HEIGHT;
    private NScanFingerSDK sdk;

    @Before
    public void setUp() {
        sdk = NScanFingerSDK.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        sdk.releaseNFingerSDK();
    }

    private byte[] template(long seed, int shift, int type) {
        return sdk.getTemplate(Fingers.capture(seed, shift, shift), type, W, H);
    }

    @Test
    public void templatesHaveTheTypesLengthAndAQualityFromTheImage() {
        // Each row is type, template length and the offset of the quality byte. 0x1A = 26 is the
        // 24-byte ISO header plus 2, and 0x1C = 28 is the 26-byte ANSI header plus 2, which is
        // where VirdiSdk.writeRecord stores the view quality. 0x0D = 13 is the quality byte of the
        // type 7 header.
        int[][] typeLengthQualityAt = {{2, 500, 0x1A}, {3, 500, 0x1C}, {7, 400, 0x0D}};
        for (int[] t : typeLengthQualityAt) {
            byte[] finger = template(1, 0, t[0]);
            assertEquals(t[1], finger.length);
            assertTrue(sdk.getTemplateQuality(t[0], finger) >= 50);
            assertEquals(finger[t[2]], sdk.getTemplateQuality(t[0], finger));
            assertArrayEquals(finger, template(1, 0, t[0]));

            // An all-zero image still gives a template of full length, but with quality 0.
            byte[] blank = sdk.getTemplate(new byte[W * H], t[0], W, H);
            assertEquals(t[1], blank.length);
            assertEquals(0, sdk.getTemplateQuality(t[0], blank));
        }
        assertEquals("FMR", new String(Arrays.copyOf(template(1, 0, 2), 3)));
    }

    @Test
    public void verifyPassesOneFingerAndRefusesAnother() {
        for (int type : new int[]{2, 3, 7}) {
            byte[] first = template(1, 0, type);
            // The same seed with shift 4 must pass at level 5, while another seed must fail even
            // at level 0.
            assertTrue(sdk.verify(first, template(1, 4, type), 5, type));
            assertFalse(sdk.verify(first, template(2, 4, type), 0, type));
        }
        // The ANSI switch: ANSI records are read in ANSI mode only, and the others outside it.
        assertFalse(sdk.verify(template(1, 0, 3), template(1, 4, 3), 5, 2));
        assertFalse(sdk.verify(template(1, 0, 2), template(1, 4, 2), 5, 3));
        // The last verify was made with type 3, and it left ANSI mode on.
        assertTrue(sdk.isMatchTypeAnsi());
        sdk.setMatchTypeAnsi(false);
        assertFalse(sdk.isMatchTypeAnsi());
    }

    @Test
    public void identifyFindsTheIndexOfTheMatchingEntry() {
        byte[] probe = template(1, 4, 7);
        // Three 400-byte type 7 entries are packed back to back, and the probe's seed 1 sits at
        // index 1.
        byte[] db = new byte[1200];
        System.arraycopy(template(2, 0, 7), 0, db, 0, 400);
        System.arraycopy(template(1, 0, 7), 0, db, 400, 400);
        System.arraycopy(template(3, 0, 7), 0, db, 800, 400);
        assertEquals(1, sdk.identify(probe, db, 5, 7));
        assertEquals(-1, sdk.identify(template(4, 0, 7), db, 5, 7));

        // The same entries are spread into 500-byte slots with a zero tail, and the five-argument
        // identify takes that slot size.
        byte[] wide = new byte[1500];
        for (int i = 0; i < 3; i++) {
            System.arraycopy(db, i * 400, wide, i * 500, 400);
        }
        assertEquals(1, sdk.identify(probe, wide, 5, 500, 7));
        // Type 3 switches on ANSI mode, in which type 7 records are not read, so nothing matches.
        assertEquals(-1, sdk.identify(probe, wide, 5, 500, 3));
    }
}
