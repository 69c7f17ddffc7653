// Stand-in for react-native-image-crop-picker: its module keeps the pending camera capture the host
// activity saves and clears; picking itself needs the JavaScript engine.
package com.reactnative.ivpusic.imagepicker

import android.net.Uri
import com.facebook.react.ReactPackage

class PickerModule {
    var mCurrentMediaPath: String? = null
    var mCameraCaptureURI: Uri? = null
}

class PickerPackage : ReactPackage {
    val pickerModule = PickerModule()
}
