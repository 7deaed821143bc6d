package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrintFileLoader implements Runnable {
   final PrintMenuActivity activity;
   final Intent intent;
   final Handler handler;

   PrintFileLoader(PrintMenuActivity activity, Intent intent, Handler handler) {
      this.activity = activity;
      this.intent = intent;
      this.handler = handler;
   }

   @Override
   public void run() {
      // arg1: 0 = ok, 1 = unsupported type, 2 = copy failed, 3 = Office document
      Message m = new Message();
      // Code 0 also stays when the intent is null or the query finds no row; the message then
      // carries no obj, so the receiver has to check obj.
      m.arg1 = 0;
      Cursor c = null;
      if(this.intent != null) {
         c = this.activity.getContentResolver().query(this.intent.getData(), null, null, null, null);
      }

      File f = null;
      String mimeType = null;
      if(this.intent != null && c != null && c.moveToFirst()) {
         String uri = c.getString(c.getColumnIndex("_display_name"));
         // Takes the text after the last dot: "report.PDF" gives "PDF", which matches pdf without
         // regard to case. A name with no dot gives lastIndexOf -1, so the whole name becomes the
         // extension and ends up as code 1.
         String extension = uri == null ? "" : uri.substring(uri.lastIndexOf(".") + 1);
         Uri data = this.intent.getData();
         if(data != null && uri != null) {
            try {
               if(extension.equalsIgnoreCase("pdf")) {
                  mimeType = "application/pdf";
               } else if(extension.equalsIgnoreCase("xdw")) {
                  mimeType = "application/vnd.beltelio.docuworks";
               } else if(extension.equalsIgnoreCase("xbd")) {
                  mimeType = "application/vnd.beltelio.docuworks.binder";
               } else if(!extension.equalsIgnoreCase("doc") && !extension.equalsIgnoreCase("docx")) {
                  if(!extension.equalsIgnoreCase("xls") && !extension.equalsIgnoreCase("xlsx")) {
                     if(extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                        m.arg1 = 3;
                        mimeType = "application/vnd.ms-powerpoint";
                     } else {
                        m.arg1 = 1;
                     }
                  } else {
                     m.arg1 = 3;
                     mimeType = "application/vnd.ms-excel";
                  }
               } else {
                  m.arg1 = 3;
                  mimeType = "application/msword";
               }

               // Only code 1 skips the copy, so pdf, xdw and xbd (code 0) and Office files (code
               // 3) are copied.
               if(m.arg1 != 1) {
                  // getName keeps only the last path segment, so separators in the display name do
                  // not create subdirectories in the cache.
                  f = PrintingHelper.copyUriToCacheDir(this.activity, data, new File(uri).getName());
               }
            } catch (IOException e) {
               // On a failed copy f stays null, so code 2 arrives without obj.
               m.arg1 = 2;
               e.printStackTrace();
            }
         }
      }

      if(f != null) {
         m.obj = new String[]{"file://" + f.getPath(), mimeType};
      }
      this.handler.sendMessage(m);
   }
}
