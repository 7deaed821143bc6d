/*
 * Creator that Android's Parcel machinery uses to rebuild PrinterConnectInfo objects:
 * createFromParcel calls its Parcel constructor, and newArray allocates typed arrays of the
 * requested size.
 */
package com.obvovan.mfc.brprint.generic;

import android.os.Parcel;
import android.os.Parcelable;

final class PrinterConnectInfoCreator implements Parcelable.Creator {
    @Override// android.os.Parcelable.Creator
    public PrinterConnectInfo createFromParcel(Parcel source) {
        return new PrinterConnectInfo(source);
    }

    @Override// android.os.Parcelable.Creator
    public PrinterConnectInfo[] newArray(int size) {
        return new PrinterConnectInfo[size];
    }
}
