package jp.co.beltelio.prt.PrintUtil;

import java.util.ArrayList;

public interface ListSelectionCallback {
	void onSelected(ArrayList selectedFiles, int mode);
}
