package com.weldevel.app.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The last error the app has to show, app-wide. */
class ErrorViewModel : ViewModel() {
    val error = MutableLiveData<String>()
}
