/*
 * Groups the observable values a map pin picker binds to, such as on/off flags, the address text
 * and the chosen place; it holds no logic, so its owner sets every value.
 */
package com.weldevel.app.selectLocation

import androidx.lifecycle.MutableLiveData
import com.weldevel.app.model.SelectLocationPlace

/** What the map pin picker shows. */
class SelectLocationInternalViewModel {
    val mapModeEnabled = MutableLiveData<Boolean>()
    val mapLoaded = MutableLiveData<Boolean>()
    val showPin = MutableLiveData<Boolean>()
    val showProgress = MutableLiveData<Boolean>()
    val showSetLocationButton = MutableLiveData<Boolean>()
    val canSetLocation = MutableLiveData<Boolean>()
    val addressText = MutableLiveData<String>()
    val selectedPlace = MutableLiveData<SelectLocationPlace>()
}
