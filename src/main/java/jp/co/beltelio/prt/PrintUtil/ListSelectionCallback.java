/*
 * Callback that receives the selected file URIs together with a mode value.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.Uri;

import java.util.ArrayList;

public interface ListSelectionCallback {
	void onSelected(ArrayList<Uri> selectedFiles, int mode);
}
