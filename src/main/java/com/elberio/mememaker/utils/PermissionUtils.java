/*
 * Wraps the runtime storage permission flow. hasRequiredStoragePermissions checks whether write
 * access to external storage is already granted, and requestStoragePermissions asks for it,
 * through a rationale dialog when the platform says one is due. isPermissionGranted then reads the
 * answer the activity receives in its permission callback, which is matched by one of the request
 * codes.
 */
package com.elberio.mememaker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.elberio.mememaker.R;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * These request codes come back to the activity's result callback, so it can tell which
     * storage action asked for the permission.
     */
    public static final int REQ_STORAGE_PERMISSION_CODE = 1001;
    public static final int REQ_STORAGE_WRITE_PERMISSION_CODE = 1002;
    public static final int REQ_STORAGE_WRITE_AND_SHARE_PERMISSION_CODE = 1003;

    private static boolean checkPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRequiredStoragePermissions(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Only the first result is read, because each request here asks for a single permission. An
     * empty array, as delivered when the request is interrupted, counts as denied.
     */
    public static boolean isPermissionGranted(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    private static void requestPermission(final Activity activity, final String permission, final int requestCode, String message) {
        // This is true when the user has denied before without choosing not to be asked again. In
        // that case the request is sent only after OK is tapped, and dismissing the dialog sends
        // none.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.permission_required)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestStoragePermissions(Activity activity, int requestCode, String message) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode, message);
    }
}
