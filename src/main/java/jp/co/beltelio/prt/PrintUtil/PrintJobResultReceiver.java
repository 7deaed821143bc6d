/*
 * One-shot receiver for a print permission result. It unregisters itself from the service first,
 * then starts the first pending job on success. Otherwise it fails every pending job with
 * err_cannot_print and empties the list.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.printservice.PrintJob;

import java.util.HashMap;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class PrintJobResultReceiver extends BroadcastReceiver {
   final MyPrintService service;

   PrintJobResultReceiver(MyPrintService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      this.service.unregisterReceiver(this.service.permissionReceiver);
      this.service.permissionReceiver = null;
      // When the extra is missing, the default false treats the result as a refusal.
      if(intent.getBooleanExtra("result_extra", false)) {
         // Only index 0 is started, so a true result expects at least one pending job; any others
         // stay in the list here.
         HashMap serviceJob = (HashMap)this.service.pendingJobs.get(0);
         PrintJob printJob = (PrintJob)serviceJob.get("printJob");
         PrintServicePrintJob printServiceJob = (PrintServicePrintJob)serviceJob.get("serviceJob");
         this.service.startJob(printJob, printServiceJob);
      } else {
         for(int i = 0; i < this.service.pendingJobs.size(); ++i) {
            HashMap serviceJob1 = (HashMap)this.service.pendingJobs.get(i);
            PrintJob printJob1 = (PrintJob)serviceJob1.get("printJob");
            printJob1.fail(this.service.getString(R.string.err_cannot_print));
         }

         this.service.pendingJobs.clear();
      }

   }

}
