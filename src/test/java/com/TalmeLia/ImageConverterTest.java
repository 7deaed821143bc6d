/*
 * Checks how ImageConverter behaves when its source document does not exist: it reports zero
 * pages, and the converted-page callback then delivers one file-missing status followed by
 * not-ready statuses.
 */
package com.TalmeLia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageConverterTest {

  @Test
  public void missingDocumentIsReportedAndLaterCallsSayNotReady() {
    final List<Integer> results = new ArrayList<Integer>();
    ConversionListener listener = new ConversionListener() {
      @Override
      public void onPageConverted(Context context, int result, int page, String filePath) {
        // The results are stored in the order the callbacks arrive, so the final assertion checks
        // both the status values and their order.
        results.add(result);
      }
    };
    ImageConverter converter = new ImageConverter(listener, RuntimeEnvironment.getApplication(),
        "/no/such/file.doc", "/tmp/out", 300, ImageConverter.FORMAT_JPEG);
    // A missing document gives a page count of 0.
    assertEquals(0, converter.getPageCount());
    converter.convertRange(1, 2);
    // Exactly three callbacks are expected: STATUS_FILE_MISSING first, then STATUS_NOT_READY
    // twice.
    assertEquals(java.util.Arrays.asList(ImageConverter.STATUS_FILE_MISSING,
        ImageConverter.STATUS_NOT_READY, ImageConverter.STATUS_NOT_READY), results);
  }
}
