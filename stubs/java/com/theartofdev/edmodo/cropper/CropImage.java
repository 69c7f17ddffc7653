// Stand-in for Android Image Cropper's result reading (not served here): a crop result carries the
// cropped image's URI, or the error that stopped it.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    public static final String CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() { return uri; }
        public Exception getError() { return error; }
    }

    public static ActivityResult getActivityResult(Intent data) {
        // A null intent gives an empty result here; the library returns null instead.
        if (data == null) return new ActivityResult(null, null);
        return new ActivityResult(data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT), (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }
}
