/*
 * Holds the KYC status LiveData that ProfilePresenterImpl writes and the screen observes.
 */
package com.weldevel.app.profile.viewModel

import androidx.lifecycle.MutableLiveData
import com.weldevel.app.profile.model.UserDocumentStatus
import com.weldevel.app.profile.model.WeldeVelRepository

/** The user's KYC status as the profile screen shows it. */
class ProfileViewModel(val repository: WeldeVelRepository) {
    /**
     * Holds no value until the presenter's first refresh sets a requesting status.
     */
    val statusLiveData = MutableLiveData<UserDocumentStatus>()
}
