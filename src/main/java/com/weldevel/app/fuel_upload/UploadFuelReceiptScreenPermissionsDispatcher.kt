// PermissionsDispatcher's generated form for UploadFuelReceiptScreen (@RuntimePermissions).
package com.weldevel.app.fuel_upload

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * The code that onRequestPermissionsResult matches to know an answer belongs to the photo request.
 */
private const val REQUEST_DISPATCHTAKEPICTUREINTENT: Int = 0

private val PERMISSION_DISPATCHTAKEPICTUREINTENT: Array<String> = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Starts the photo at once when camera and storage access are both held; otherwise it asks for
 * both and leaves the start to onRequestPermissionsResult.
 */
fun UploadFuelReceiptScreen.dispatchTakePictureIntentWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DISPATCHTAKEPICTUREINTENT)) {
        dispatchTakePictureIntent()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DISPATCHTAKEPICTUREINTENT, REQUEST_DISPATCHTAKEPICTUREINTENT)
    }
}

fun UploadFuelReceiptScreen.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // The photo starts only when every permission asked for was granted; a denial or another
        // request code does nothing.
        REQUEST_DISPATCHTAKEPICTUREINTENT -> if (PermissionUtils.verifyPermissions(*grantResults)) dispatchTakePictureIntent()
    }
}
