/*
 * Worker body for one conversion: it lowers its thread to background priority, runs
 * officeConvertProc and reports the outcome. A normal finish sends event 4 with the result, and an
 * IndexOutOfBoundsException or SecurityException sends event 4 with -3. An interrupt from abort
 * sends event -2. In every case the session's process is cancelled in the finally block.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import android.os.Process;

import com.obvovan.mfc.brprint.Logger;

class OfficeConvertRunnable implements Runnable {
    final CloudOfficeConvert owner;
    final SessionControl sessionControl;

    OfficeConvertRunnable(final CloudOfficeConvert arg_owner, final SessionControl session) {
        owner = arg_owner;
        sessionControl = session;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_BACKGROUND);
        try {
            final int result = owner.officeConvertProc(sessionControl);
            owner.dispatchEvent(4, result, null);
        } catch (final IndexOutOfBoundsException e) {
            Logger.w("CloudOfficeConvert", "setOfficeFile.Runnable exception done@1", e);
            owner.dispatchEvent(4, -3, null);
        } catch (final SecurityException e) {
            Logger.w("CloudOfficeConvert", "setOfficeFile.Runnable exception done@2", e);
            owner.dispatchEvent(4, -3, null);
        } catch (final InterruptedException e) {
            owner.dispatchEvent(-2, 0, null);
        } finally {
            sessionControl.cancelProcess();
        }
    }
}
