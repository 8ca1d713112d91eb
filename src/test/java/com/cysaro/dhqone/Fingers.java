/*
 * Builds an 8-bit gray, row-major fingerprint-like image of WIDTH by HEIGHT pixels. It takes the
 * ridge geometry from one Random seeded with the seed, and the pixel noise from a second Random
 * seeded with both the seed and the shift.
 */
package com.cysaro.dhqone;

import java.util.Random;

/**
 * Test fingerprints: gray ridge patterns made from a seed. The seed fixes the ridge direction
 * and the points where ridges end or split, so two captures of one seed (shifted, with other
 * noise) match and two seeds do not.
 */
public final class Fingers {
    public static final int WIDTH = 300;
    public static final int HEIGHT = 360;

    private Fingers() {
    }

    /**
     * Each pixel is sampled at (x + shiftX, y + shiftY), so a shift of 4 moves the pattern 4
     * pixels up and to the left. The first Random must draw in this exact order for one seed to
     * always give the same geometry.
     */
    public static byte[] capture(long seed, int shiftX, int shiftY) {
        Random random = new Random(seed);
        int points = 20;
        double[] px = new double[points], py = new double[points], turn = new double[points];
        for (int i = 0; i < points; i++) {
            px[i] = random.nextDouble() * WIDTH;
            py[i] = random.nextDouble() * HEIGHT;
            turn[i] = random.nextBoolean() ? 1 : -1;
        }
        double angle = random.nextDouble() * Math.PI, bend = (random.nextDouble() - 0.5) * 0.01;
        Random noise = new Random(seed * 31 + shiftX * 7 + shiftY);
        byte[] image = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double X = x + shiftX, Y = y + shiftY;
                double a = angle + bend * (X + Y);
                // Ridges repeat every 9 pixels along direction a. Each of the 20 points then adds
                // plus or minus its atan2 angle to the phase, which bends the ridges around that
                // point.
                double phase = 2 * Math.PI / 9 * (X * Math.cos(a) + Y * Math.sin(a));
                for (int i = 0; i < points; i++) {
                    phase += turn[i] * Math.atan2(Y - py[i], X - px[i]);
                }
                // The gray level is 128 + 110·cos(phase) plus Gaussian noise with deviation 10,
                // clamped to 0..255; for example, cos = 1 gives 238 before noise. Values above 127
                // become negative bytes, so readers must mask with & 0xFF.
                double v = 128 + 110 * Math.cos(phase) + 10 * noise.nextGaussian();
                image[y * WIDTH + x] = (byte) Math.max(0, Math.min(255, (int) v));
            }
        }
        return image;
    }
}
