package com.daltano.pe.support.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions: asks Android for those not yet granted and calls back. The activity hands
 * the answer on through onRequestPermissionsResult (Base2Activity does).
 */
public class PermissionUtil {

    public interface PermissionListener {
        /**
         * true when every permission is granted, false when one was refused.
         */
        void onPermissionOk(boolean isAllChoice);

        /**
         * A permission was refused for good: true when the user went to the app's settings page,
         * false when the user declined.
         */
        void onOpenPermissionPage(boolean isOpen);
    }

    private static final int REQUEST_CODE_BASE = 0x3F00;
    private static final Map<Integer, Request> requests = new HashMap<>();
    private static int nextRequest = 0;

    private static class Request {
        final String desc;
        final PermissionListener listener;

        Request(String desc, PermissionListener listener) {
            this.desc = desc;
            this.listener = listener;
        }
    }

    /**
     * @param desc what the permissions are for, shown when the user must enable them in the
     *             settings (e.g. "拍照")
     */
    public static void handleMultiPermission(Activity activity, String desc, PermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionOk(true);
            return;
        }
        int requestCode = REQUEST_CODE_BASE + (nextRequest++ & 0xFF);
        requests.put(requestCode, new Request(desc, listener));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * The activity's answer to a request made by handleMultiPermission; other request codes are
     * ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Request request = requests.remove(requestCode);
        if (request == null) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        boolean refusedForGood = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    refusedForGood = true;
                }
            }
        }
        if (allGranted) {
            request.listener.onPermissionOk(true);
        } else if (refusedForGood && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage("需要" + request.desc + "权限，请在设置中开启")
                    .setPositiveButton("去设置", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        request.listener.onOpenPermissionPage(true);
                    })
                    .setNegativeButton("取消", (dialog, which) -> request.listener.onOpenPermissionPage(false))
                    .setCancelable(false)
                    .show();
        } else {
            request.listener.onPermissionOk(false);
        }
    }
}
