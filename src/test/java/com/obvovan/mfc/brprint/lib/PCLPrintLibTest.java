package com.obvovan.mfc.brprint.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.generic.ProgressCallback;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The PCL job BPDLContext writes: page JPEGs through PCLPrintLib into the printer stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PCLPrintLibTest {
    private Context context;
    private final List<String> pages = new ArrayList<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BrFolder.update(context.getExternalCacheDir() + "/BPDL");
        BrFolder.mkdirs();
        // A 16 x 4 page: left half black, right half white.
        Bitmap page = Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 8; x++)
                page.setPixel(x, y, Color.BLACK);
        File f = new File(context.getExternalCacheDir(), "page.jpg");
        try (FileOutputStream fos = new FileOutputStream(f)) {
            page.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        pages.add(f.getPath());
    }

    private PrintSettingInfo setting(PCLPrintLib lib) {
        PrintSettingInfo info = lib.getPrintSettingInfo(context);
        info.setDeviceOutput(out);
        info.setPaperSize(3);
        info.setDuplex(0);
        info.setCopies(2);
        info.setDpi(0);
        return info;
    }

    @Test
    public void printWritesPclRasterJob() throws Exception {
        final List<Integer> progress = new ArrayList<>();
        final boolean[] completed = {false};
        PCLPrintLib lib = new PCLPrintLib();
        lib.initialize(new ProgressCallback() {
            public void onBrProgressChanged(int p) { progress.add(p); }
            public void onBrCompleted() { completed[0] = true; }
        });
        assertEquals(IPrintLib.RESULT_OK, lib.print(setting(lib), pages));

        String job = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(job.startsWith("\033%-12345X@PJL JOB"));
        assertTrue(job.contains("\033&l2X\033&l26A\033&l0S"));
        assertTrue(job.contains("\033*t300R\033*r16S\033*r4T\033*r1A"));
        // Each of the 4 rows is two bytes: 8 black dots, then 8 white ones.
        assertEquals(4, job.split("\033\\*b2W\u00ff\u0000", -1).length - 1);
        assertTrue(job.endsWith("\033*rC\f\033E\033%-12345X"));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(completed[0]);
    }

    @Test
    public void cancelDuringPrintStopsTheJob() throws Exception {
        final PCLPrintLib lib = new PCLPrintLib();
        lib.initialize(new ProgressCallback() {
            public void onBrProgressChanged(int p) { lib.cancel(); }
            public void onBrCompleted() { }
        });
        assertEquals(IPrintLib.RESULT_CANCEL, lib.print(setting(lib), pages));
        assertFalse(new String(out.toByteArray(), StandardCharsets.ISO_8859_1).contains("\033*rC"));
    }
}
