package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * Plain RGB to CMYK separation for the Java path of Util.rgbToCmyk.
 */
class ColorConverter {
    /**
     * Writes C, M, Y and K (0..255) into cmyk; the colour bytes are read unsigned. Black takes
     * what the three colours share, so grey gives pure K.
     */
    static void convertToCmyk(int[] cmyk, byte red, byte green, byte blue) {
        // & 0xff reads the byte unsigned; without it 200 would be -56 and c would become 311.
        int c = 255 - (red & 0xff);
        int m = 255 - (green & 0xff);
        int y = 255 - (blue & 0xff);
        // Example: RGB (255, 128, 0) gives C 0, M 127, Y 255, K 0; grey (100, 100, 100) gives 0,
        // 0, 0, 155.
        int k = Math.min(c, Math.min(m, y));
        cmyk[0] = c - k;
        cmyk[1] = m - k;
        cmyk[2] = y - k;
        cmyk[3] = k;
    }
}
