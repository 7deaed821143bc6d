/*
 * Accepts files dropped on a view. On the drop it takes drag-and-drop URI permissions, collects
 * each clip item's URI and gets a job id from PrintingHelper.checkPrintableFiles for the given
 * printer. Apart from the one id handled inline, it hands the URIs to a CopyToCacheTask with
 * itself as the ResultCallback. onResult later releases the permissions and passes the list and id
 * to the selection callback.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class DragDropListener implements View.OnDragListener, ResultCallback {
    private DragAndDropPermissions permissions;
    private ListSelectionCallback callback;
    private AcceptExtensionType printer;
    private int jobId;

    DragDropListener(ListSelectionCallback callback, AcceptExtensionType printer)
    {
        this.callback = callback;
        this.printer = printer;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onResult(Integer printerId, ArrayList list) {
        // Needs a prior drop in onDrag, which set permissions; they are released before the
        // callback receives the list and job id.
        permissions.release();

        callback.onSelected(list, printerId);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean onDrag(View view, DragEvent dragEvent) {
        Context context = view.getContext();
        Activity activity = (Activity)context;
        if (dragEvent != null) {
            int action = dragEvent.getAction();
            if (action == DragEvent.ACTION_DROP) {
                // Drag&Drop終了
                view.setOnDragListener(null);

                // The permissions are needed before the copy reads URIs owned by another app, and
                // are kept in a field until released.
                permissions = activity.requestDragAndDropPermissions(dragEvent);

                ArrayList<Uri> fileUris = new ArrayList<Uri>();
                ClipData clipData = dragEvent.getClipData();
                if (clipData != null) {
                    int count = clipData.getItemCount();
                    for (int i = 0; i < count; i++) {
                        ClipData.Item itemAt = clipData.getItemAt(i);
                        // An item without a URI yields null, which is added to the list as is.
                        Uri uri = itemAt.getUri();
                        fileUris.add(uri);
                    }
                }

                ArrayList fileNames = new ArrayList();
                jobId = PrintingHelper.checkPrintableFiles(fileUris, printer, context);
                if (jobId == -10) {
                    // -10 の場合はコピーせず空のリストで結果を返す
                    permissions.release();
                    callback.onSelected(fileNames, jobId);
                } else {
                    CopyToCacheTask task = new CopyToCacheTask(context, this, jobId);
                    task.execute(fileUris);
                }
            }
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // receiving the drag through to the drop.
        return true;
    }
}
