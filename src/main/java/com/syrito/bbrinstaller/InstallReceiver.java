package com.syrito.bbrinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

/**
 * Receives the outcome of a PackageInstaller session and forwards it to
 * ModManager.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A pending user action carries the system confirmation screen, which
        // is launched before the status is reported.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        // The system confirmation screen starts from this receiver. A non-activity context needs
        // NEW_TASK to start an activity.
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
        }
        // The result is forwarded for every status, the pending one included. A missing status
        // reads as STATUS_FAILURE, and a missing mod_id arrives as null.
        ModManager.get(context).onInstallResult(
                intent.getStringExtra("mod_id"), status,
                intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
    }
}
