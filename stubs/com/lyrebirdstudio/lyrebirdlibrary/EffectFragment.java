/*
 * Stand-in (stubs/) for the photo-effect library, which can't be had here. Effect n is a colour
 * matrix, made by initEffects(): a hue turn and a saturation and brightness of its own, applied to every
 * pixel of the bitmap in place.
 */
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class EffectFragment {
    public static final int EFFECT_COUNT = 34;

    /** The colour matrix of each effect, once initEffects() has set them up. */
    public static float[][] effectMatrices;

    public static void initEffects() {
        effectMatrices = new float[EFFECT_COUNT][];
        for (int n = 0; n < EFFECT_COUNT; n++) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(new float[]{0f, 0.4f, 1.6f}[n % 3]);
            ColorMatrix hue = new ColorMatrix();
            hue.setRotate(n % 2, n * 360f / EFFECT_COUNT);
            matrix.postConcat(hue);
            float brightness = 0.85f + 0.05f * (n % 7);
            matrix.postConcat(new ColorMatrix(new float[]{
                    brightness, 0, 0, 0, 0,
                    0, brightness, 0, 0, 0,
                    0, 0, brightness, 0, 0,
                    0, 0, 0, 1, 0}));
            effectMatrices[n] = matrix.getArray();
        }
    }

    /** Applies effect n to the bitmap, which must be mutable. */
    public static void applyEffect(int n, Bitmap bitmap) {
        if (effectMatrices == null) {
            initEffects();
        }
        float[] m = effectMatrices[n];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24, r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            int[] out = new int[4];
            for (int row = 0; row < 4; row++) {
                float v = m[row * 5] * r + m[row * 5 + 1] * g + m[row * 5 + 2] * b + m[row * 5 + 3] * a + m[row * 5 + 4];
                out[row] = Math.max(0, Math.min(255, Math.round(v)));
            }
            pixels[i] = out[3] << 24 | out[0] << 16 | out[1] << 8 | out[2];
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
