/*
 * Checks the SDK's image helpers on synthetic fingers and on tiny hand-made arrays whose results
 * can be traced by hand. Images are 8-bit gray and row-major, one byte per pixel, so index i sits
 * at column i % W and row i / W. Each test takes the SDK from the Robolectric application and
 * releases it afterwards, so no state from one test reaches the next.
 */
package kr.co.obriria.nscanfingersdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cysaro.dhqone.Fingers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The image conversions of the SDK and the native image work the capture pipelines rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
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

    @Test
    public void bitmapShowsTheGrayLevels() {
        byte[] finger = Fingers.capture(1, 0, 0);
        Bitmap bitmap = sdk.getBitmap(finger, W, H);
        for (int i : new int[]{0, 1234, W * H - 1}) {
            // Java bytes are signed, so & 0xFF restores the 0–255 gray level before it is compared
            // with the bitmap's gray pixel.
            int v = finger[i] & 0xFF;
            assertEquals(Color.rgb(v, v, v), bitmap.getPixel(i % W, i / W));
        }
    }

    @Test
    public void nfiqScoresAClearFingerBetterThanNoiseAndMapsItsBlocks() {
        NFIQ clear = sdk.getNFIQlevel(Fingers.capture(1, 0, 0), W, H);
        // The NFIQ image comes back at 296x355, smaller than the 300x360 input, so later calls
        // must use its own width and height.
        assertEquals(296, clear.getWidth());
        assertEquals(355, clear.getHeight());
        byte[] noise = new byte[W * H];
        new Random(7).nextBytes(noise);
        // A lower NFIQ level means better quality. The clear finger must be at level 2 or better,
        // and random noise must score strictly worse.
        assertTrue(clear.getNfiqLevel() <= 2);
        assertTrue(sdk.getNFIQlevel(noise, W, H).getNfiqLevel() > clear.getNfiqLevel());

        // The green channel carries the block quality (red and blue trade places on hosts whose
        // native pixel order is BGRA).
        Bitmap map = sdk.makeQualityMap(clear.getImage(), clear.getWidth(), clear.getHeight());
        Set<Integer> greens = new HashSet<>();
        // Sampling every 8th pixel in both directions, the green values must use only the five
        // steps 0, 64, 128, 192 and 255, and must include 255.
        for (int y = 0; y < clear.getHeight(); y += 8) {
            for (int x = 0; x < clear.getWidth(); x += 8) {
                greens.add(Color.green(map.getPixel(x, y)));
            }
        }
        assertTrue(greens.contains(255));
        greens.removeAll(Arrays.asList(255, 192, 128, 64, 0));
        assertTrue(greens.isEmpty());
    }

    @Test
    public void wsqRoundTripGivesBackTheImageAndItsSize() {
        byte[] finger = Fingers.capture(2, 0, 0);
        ImageData image = sdk.wsqToraw(sdk.rawTowsq(finger, W, H));
        assertEquals(W, image.getWidth());
        assertEquals(H, image.getHeight());
        // The WSQ round trip must be byte-exact for this image, not merely close.
        assertArrayEquals(finger, image.getRaw());
    }

    @Test
    public void rotationTurnsClockwiseAndSwapsTheSidesAtQuarterTurns() {
        byte[] image = {1, 2, 3, 4, 5, 6};
        byte[] turned = new byte[6];
        // The 3x2 image with rows {1,2,3} and {4,5,6}, turned 90 degrees clockwise, becomes 2 wide
        // and 3 high with rows {4,1}, {5,2} and {6,3}. 180 degrees reverses all bytes, and 270
        // degrees gives rows {3,6}, {2,5} and {1,4}.
        sdk.common_rotate(image, turned, 3, 2, 90);
        assertArrayEquals(new byte[]{4, 1, 5, 2, 6, 3}, turned);
        sdk.common_rotate(image, turned, 3, 2, 180);
        assertArrayEquals(new byte[]{6, 5, 4, 3, 2, 1}, turned);
        sdk.common_rotate(image, turned, 3, 2, 270);
        assertArrayEquals(new byte[]{3, 6, 2, 5, 1, 4}, turned);
    }

    @Test
    public void touchChecksTellAnEmptySensorFromAFinger() {
        byte[] empty = new byte[W * H];
        Arrays.fill(empty, (byte) 0xFF);
        byte[] finger = Fingers.capture(1, 0, 0);
        // At threshold 250, an all-white sensor (0xFF) counts as untouched in both checks, while
        // the finger image counts as touched.
        assertFalse(sdk.common_checkImage(empty, W, H, 250));
        assertTrue(sdk.common_checkImage(finger, W, H, 250));
        assertFalse(sdk.fa_checkImage(empty, W, H, 250));
        assertTrue(sdk.fa_checkImage(finger, W, H, 250));
    }

    @Test
    public void gapWhitensWhatTheBackgroundAlreadyHeldAndCropCutsAWindow() {
        byte[] background = {(byte) 200, (byte) 200, (byte) 200, (byte) 200};
        byte[] image = {(byte) 190, 20, (byte) 230, 100};
        // With background 200 and value 50, pixels 190 and 230 are set to 255 and counted, giving
        // the return value 2. Pixels 20 and 100 are left unchanged.
        assertEquals(2, sdk.fa_gapImage(background, image, 2, 2, 50));
        assertArrayEquals(new byte[]{(byte) 255, 20, (byte) 255, 100}, image);

        byte[] source = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        byte[] window = new byte[4];
        // A 2x2 window at (1,1) of the 3x3 source gives 5, 6, 8, 9. At (2,2) only 9 lies inside
        // the source, and the cells past the edge are filled with 255.
        sdk.common_cropImage(source, window, 3, 3, 1, 1, 2, 2);
        assertArrayEquals(new byte[]{5, 6, 8, 9}, window);
        sdk.common_cropImage(source, window, 3, 3, 2, 2, 2, 2);
        assertArrayEquals(new byte[]{9, (byte) 255, (byte) 255, (byte) 255}, window);
    }
}
