/*
 * Checks whether any of a set of runtime permissions is denied to the app.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        // Keeps the application context, so the checker does not hold on to a passed Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns true as soon as any listed permission is denied; with no arguments it returns false.
     */
    public boolean hasDenied(String... permissions) {
        for (String p : permissions) {
            if (isDenied(p)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;

    }
}
