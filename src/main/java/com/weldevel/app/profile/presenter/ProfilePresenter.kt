/*
 * Drives the profile screen's KYC status. checkStatus and each successful upload both go through
 * refresh, which first shows a requesting status and then the server's answer. The work runs on
 * the io scheduler and results arrive on the main thread, where the view model's LiveData is set
 * directly. The error handlers are empty, so after a failed refresh the requesting status stays
 * shown.
 */
package com.weldevel.app.profile.presenter

import android.annotation.SuppressLint
import android.app.Activity
import com.weldevel.app.profile.api.DocumentType
import com.weldevel.app.profile.model.UserDocumentStatus
import com.weldevel.app.profile.model.WeldeVelRepository
import com.weldevel.app.profile.viewModel.ProfileViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/** What the profile screen asks of its documents. */
interface ProfilePresenter {
    fun checkStatus()
    fun uploadDocument(file: File, activity: Activity, type: DocumentType, fromCustomCamera: Boolean)
    fun uploadDocument(type: DocumentType, path: String)
}

class ProfilePresenterImpl(private val viewModel: ProfileViewModel, private val repository: WeldeVelRepository) : ProfilePresenter {
    @SuppressLint("CheckResult")
    override fun checkStatus() = refresh(UserDocumentStatus.requestingFirstTime)

    override fun uploadDocument(file: File, activity: Activity, type: DocumentType, fromCustomCamera: Boolean) =
        uploadDocument(type, file.absolutePath)

    @SuppressLint("CheckResult")
    override fun uploadDocument(type: DocumentType, path: String) {
        repository.upload(type, path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ refresh(UserDocumentStatus.requestingPostUpload) }, {})
    }

    @SuppressLint("CheckResult")
    private fun refresh(requesting: UserDocumentStatus) {
        // setValue requires the main thread, so refresh must be called there; the upload path
        // calls it from its main-thread subscriber.
        viewModel.statusLiveData.value = requesting
        repository.refreshStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ viewModel.statusLiveData.value = it }, {})
    }
}
