// Stands in for pub.devrel.easypermissions (EasyPermissions): runtime permissions over
// ContextCompat/ActivityCompat. Asks the system directly, with no rationale dialog of its own,
// and sorts the system's answer into the granted and denied callbacks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    /** Told the outcome of a request made through {@link #requestPermissions(Activity, String, int, String...)}. */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        /** Some or all of the permissions asked for were granted. */
        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        /** Some or all of the permissions asked for were denied. */
        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    /** Whether all the permissions are granted. */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether any of the permissions was denied in a way that lets the app ask again (the system
     * would show a rationale for it).
     */
    public static boolean somePermissionDenied(Activity activity, String... perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any of the denied permissions is denied for good ("don't ask again"): the system
     * would neither show a rationale nor ask, so only the settings screen can grant it.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the permissions. When all are held already, the activity is told at once that they
     * were granted; otherwise the system asks and the answer comes to onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        if (hasPermissions(activity, perms)) {
            int[] granted = new int[perms.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(requestCode, perms, granted, activity);
            return;
        }
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /**
     * Sorts the system's answer into granted and denied permissions and tells each receiver that
     * is a PermissionCallbacks: onPermissionsGranted with the granted ones, onPermissionsDenied with
     * the denied ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
