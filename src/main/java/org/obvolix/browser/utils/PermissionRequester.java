package org.obvolix.browser.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.widget.Toast;

import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEListeners;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.notifications.OperStatus;

/**
 * Runtime permissions. A permission not yet granted is requested; the activity's
 * onRequestPermissionsResult hands the answer to onRequestPermissionsResult here, which completes
 * the waiting listener with the grant result (PackageManager.PERMISSION_GRANTED or
 * PERMISSION_DENIED) as an Integer in the notification's data.
 */
public class PermissionRequester {
    private static final int FIRST_REQUEST_CODE = 100;

    private static int mLastRequestCode = FIRST_REQUEST_CODE;
    private static final SparseArray<Pending> mPending = new SparseArray<>();

    private static class Pending {
        final LBEListener mListener;
        final Activity mActivity;

        Pending(LBEListener listener, Activity activity) {
            this.mListener = listener;
            this.mActivity = activity;
        }
    }

    /**
     * True when the permission is already granted: the caller goes on at once and the listener is
     * dropped unanswered. Otherwise the permission is requested (after showing the rationale
     * when the system asks for it), false is returned and the listener gets the answer later.
     */
    public static boolean isPermissionGranted(Activity activity, String permission, String rationale,
                                              LBEListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            LBEListeners.remove(listener);
            return true;
        }

        if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }

        // Request codes stay within the lower 16 bits, as FragmentActivity requires.
        mLastRequestCode = mLastRequestCode >= 0xFFFF ? FIRST_REQUEST_CODE : mLastRequestCode + 1;
        mPending.put(mLastRequestCode, new Pending(listener, activity));
        ActivityCompat.requestPermissions(activity, new String[]{permission}, mLastRequestCode);
        return false;
    }

    /**
     * To be called from the activity's onRequestPermissionsResult. Returns false when the request
     * code is not one of ours. An empty result (request cancelled) counts as denied.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending pending = mPending.get(requestCode);
        if (pending == null)
            return false;
        mPending.remove(requestCode);

        int grantResult = (grantResults != null && grantResults.length > 0) ?
                grantResults[0] : PackageManager.PERMISSION_DENIED;

        LBNotification notif = new LBNotification();
        notif.setVisible(false);
        notif.setData(Integer.valueOf(grantResult));
        notif.setStatus(grantResult == PackageManager.PERMISSION_GRANTED ?
                OperStatus.makeSuccess(OperStatus.Operation.OTHER) : OperStatus.makeError(OperStatus.Operation.OTHER));

        LBEListeners.completeListener(pending.mListener, notif, pending.mActivity);
        return true;
    }
}
