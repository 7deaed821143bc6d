/*
 * Stand-in for the native clipper library "dice-jni" (built on OpenCV) that Dice calls: the same two
 * entry points, done in Java. getApexes finds the corners of the page in a picture (the pixels that
 * differ from the picture's border, split by Otsu's threshold, and their four extreme points);
 * clipImage maps the quadrilateral given by four corners onto an upright rectangle (perspective
 * correction) and writes it as JPEG. The ".prm" parameter file holds "key=value" lines read here.
 */
package jp.co.beltelio.prt.PrintUtil.dicelib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

final class DiceJni {

    private DiceJni() {
    }

    private static Properties readParams(String dicePath) throws IOException {
        Properties params = new Properties();
        InputStream in = new FileInputStream(dicePath);
        try {
            params.load(in);
        } finally {
            in.close();
        }
        return params;
    }

    /**
     * Returns {0, ltx, lty, rtx, rty, rbx, rby, lbx, lby} in picture pixels, or {-1} when the picture
     * can't be read or no page stands out from the border.
     */
    static int[] getApexes(String imagePath, String dicePath) {
        try {
            Properties params = readParams(dicePath);
            float minAreaRatio = Float.parseFloat(params.getProperty("min_area_ratio", "0.05"));
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                return new int[]{-1};
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            int[] gray = new int[w * h];
            long borderSum = 0;
            int borderCount = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int p = pixels[y * w + x];
                    int g = (((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100;
                    gray[y * w + x] = g;
                    if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                        borderSum += g;
                        borderCount++;
                    }
                }
            }
            int background = (int) (borderSum / borderCount);
            // distance from the border's shade, split into page and background by Otsu's method
            int[] histogram = new int[256];
            for (int i = 0; i < gray.length; i++) {
                gray[i] = Math.abs(gray[i] - background);
                histogram[gray[i]]++;
            }
            int threshold = otsu(histogram, gray.length);
            if (threshold <= 0) {
                return new int[]{-1};
            }
            int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE;
            int minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
            int[] lt = null, rb = null, rt = null, lb = null;
            int count = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (gray[y * w + x] <= threshold) {
                        continue;
                    }
                    count++;
                    int sum = x + y;
                    int diff = x - y;
                    if (sum < minSum) { minSum = sum; lt = new int[]{x, y}; }
                    if (sum > maxSum) { maxSum = sum; rb = new int[]{x, y}; }
                    if (diff > maxDiff) { maxDiff = diff; rt = new int[]{x, y}; }
                    if (diff < minDiff) { minDiff = diff; lb = new int[]{x, y}; }
                }
            }
            if (count < minAreaRatio * w * h) {
                return new int[]{-1};
            }
            return new int[]{0, lt[0], lt[1], rt[0], rt[1], rb[0], rb[1], lb[0], lb[1]};
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return new int[]{-1};
        }
    }

    private static int otsu(int[] histogram, int total) {
        long sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (long) i * histogram[i];
        }
        long sumBack = 0;
        int weightBack = 0;
        double best = -1;
        int threshold = 0;
        for (int t = 0; t < 256; t++) {
            weightBack += histogram[t];
            if (weightBack == 0) {
                continue;
            }
            int weightFore = total - weightBack;
            if (weightFore == 0) {
                break;
            }
            sumBack += (long) t * histogram[t];
            double meanBack = (double) sumBack / weightBack;
            double meanFore = (double) (sumAll - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * (meanBack - meanFore) * (meanBack - meanFore);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /**
     * Clips the quadrilateral apex[0..7] (left-top, right-top, right-bottom, left-bottom) out of the
     * source picture into an upright rectangle; a null apex finds the corners first. 0 on success.
     */
    static int clipImage(String srcPath, String distPath, String dicePath, int[] apex) {
        try {
            Properties params = readParams(dicePath);
            int quality = Integer.parseInt(params.getProperty("jpeg_quality", "90"));
            if (apex == null) {
                int[] found = getApexes(srcPath, dicePath);
                if (found[0] != 0) {
                    return -2;
                }
                apex = new int[8];
                System.arraycopy(found, 1, apex, 0, 8);
            }
            Bitmap source = BitmapFactory.decodeFile(srcPath);
            if (source == null) {
                return -3;
            }
            int sw = source.getWidth();
            int sh = source.getHeight();
            int outW = Math.round(Math.max(dist(apex, 0, 2), dist(apex, 6, 4)));
            int outH = Math.round(Math.max(dist(apex, 0, 6), dist(apex, 2, 4)));
            if (outW < 1 || outH < 1) {
                return -4;
            }
            // maps each output pixel back into the source quadrilateral
            Matrix toSource = new Matrix();
            float[] dst = {0, 0, outW, 0, outW, outH, 0, outH};
            float[] src = new float[8];
            for (int i = 0; i < 8; i++) {
                src[i] = apex[i];
            }
            if (!toSource.setPolyToPoly(dst, 0, src, 0, 4)) {
                return -5;
            }
            int[] in = new int[sw * sh];
            source.getPixels(in, 0, sw, 0, 0, sw, sh);
            int[] out = new int[outW * outH];
            float[] point = new float[2];
            for (int y = 0; y < outH; y++) {
                for (int x = 0; x < outW; x++) {
                    point[0] = x + 0.5f;
                    point[1] = y + 0.5f;
                    toSource.mapPoints(point);
                    int sx = Math.min(sw - 1, Math.max(0, (int) point[0]));
                    int sy = Math.min(sh - 1, Math.max(0, (int) point[1]));
                    out[y * outW + x] = in[sy * sw + sx];
                }
            }
            Bitmap clipped = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            clipped.setPixels(out, 0, outW, 0, 0, outW, outH);
            OutputStream os = new FileOutputStream(distPath);
            try {
                if (!clipped.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
                    return -6;
                }
            } finally {
                os.close();
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static float dist(int[] apex, int a, int b) {
        float dx = apex[a] - apex[b];
        float dy = apex[a + 1] - apex[b + 1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
