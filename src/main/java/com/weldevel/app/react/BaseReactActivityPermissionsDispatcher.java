/*
 * Lets BaseReactActivity's location calls run only once fine location is granted. Each
 * WithPermissionCheck method calls straight through when the permission is held; otherwise it
 * requests the permission under a code that names the pending call. onRequestPermissionsResult
 * must be forwarded from the activity's own callback, and maps that code back to its call.
 */
package com.weldevel.app.react;

import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Runs BaseReactActivity's location calls once fine location is granted (PermissionsDispatcher's generated form). */
final class BaseReactActivityPermissionsDispatcher {
    /**
     * These codes tell the two pending calls apart when the permission result comes back.
     */
    private static final int REQUEST_FETCHLOCATION = 0;
    private static final int REQUEST_ASKFORLOCATION = 1;
    private static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private BaseReactActivityPermissionsDispatcher() {
    }

    private static boolean hasSelfPermissions(BaseReactActivity target) {
        return ContextCompat.checkSelfPermission(target, PERMISSION_LOCATION[0]) == PackageManager.PERMISSION_GRANTED;
    }

    static void fetchLocationWithPermissionCheck(BaseReactActivity target) {
        if (hasSelfPermissions(target)) {
            target.fetchLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOCATION, REQUEST_FETCHLOCATION);
        }
    }

    static void askForLocationWithPermissionCheck(BaseReactActivity target) {
        if (hasSelfPermissions(target)) {
            target.askForLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOCATION, REQUEST_ASKFORLOCATION);
        }
    }

    static void onRequestPermissionsResult(BaseReactActivity target, int requestCode, int[] grantResults) {
        // An empty grantResults, which Android reports when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // When the permission is denied, neither call runs.
        if (!granted) return;
        if (requestCode == REQUEST_FETCHLOCATION) target.fetchLocation();
        else if (requestCode == REQUEST_ASKFORLOCATION) target.askForLocation();
    }
}
