/*
 * Runs an SNMP walk through MibTreePicker as a background AsyncTask and hands the resulting
 * variable bindings to the listener when it finishes.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.snmp4j.smi.VariableBinding;

public class AsyncGetSnmpRequest extends AsyncTask<String, Void, ArrayList<VariableBinding>> {
    public SnmpCompleteListener listener;

    /**
     * コンストラクタ.
     * @param listener completion listener
     */
    public AsyncGetSnmpRequest(SnmpCompleteListener listener) {
        this.listener = listener;
    }

    protected ArrayList<VariableBinding> doInBackground(String... params) {
        // SNMP通信の実行
        ArrayList<VariableBinding> newOids;
        MibTreePicker mtp = new MibTreePicker();
        // Needs at least three params, and they reach snmpWalk reordered as params[1], params[0],
        // params[2].
        newOids = mtp.snmpWalk(params[1], params[0], params[2]);

        return newOids;
    }

    protected void onPostExecute(ArrayList<VariableBinding> result) {
        // AsyncTask runs this on the main thread, so the listener gets whatever snmpWalk returned
        // there.
        listener.onGetStrArrayCompleted(result);
    }

    /**
     * Listener notified when the SNMP walk completes.
     */
    public interface SnmpCompleteListener {
        /**
         * onGetStrArrayCompleted.
         * @param strArray : SNMP walk result
         */
        void onGetStrArrayCompleted(ArrayList<VariableBinding> strArray);
    }
}
