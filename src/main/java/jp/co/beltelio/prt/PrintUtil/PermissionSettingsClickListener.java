package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the system settings, where a permission denied for good can be granted.
 */
class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    final Context context;

    /**
     * The connector argument is not kept; only the context is used.
     */
    PermissionSettingsClickListener(NfcPrinterConnector nfcPrinterConnector, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The package URI selects this app's own details page instead of the general settings
        // list.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", this.context.getPackageName(), null));
        this.context.startActivity(intent);
    }
}
