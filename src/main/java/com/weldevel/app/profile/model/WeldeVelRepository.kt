/*
 * Links the profile screen to its data: api is a lazily built Retrofit client for MetroApi, and
 * the profileDocument DAO holds each document's state. refreshStatus copies the server's documents
 * into the DAO and maps the overall status. upload writes UPLOADING, then UPLOADED or
 * UPLOAD_ERROR, around the multipart request. Every state lands in the DAO, so an observer of
 * checkStatus sees each step without being called directly.
 */
package com.weldevel.app.profile.model

import android.app.Application
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.ApiConfig
import com.weldevel.app.controller.ApiService
import com.weldevel.app.model.WeldeVelDatabase
import com.weldevel.app.profile.api.DocumentType
import com.weldevel.app.profile.api.MetroApi
import com.weldevel.app.profile.dao.ProfileDao
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/** The user's KYC documents: kept in [WeldeVelDatabase], uploaded to and checked with the profile server. */
class WeldeVelRepository(private val application: Application) {
    /**
     * Built on first use and shared by every later call. The RxJava2 adapter lets endpoints return
     * Observables, and Gson parses the replies.
     */
    private val api: MetroApi by lazy {
        Retrofit.Builder().baseUrl(ApiConfig.url("https://user.scooters.example/"))
            .client(ApiService.HttpClientFactory.create().build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(MetroApi::class.java)
    }

    /**
     * The token is read on every request, so a token stored after this repository was created is
     * still used.
     */
    private fun authKey() = "Bearer " + Prefs.getString("PERMANT_TOKEN", "")

    /** The documents kept on the phone. */
    fun fetchDocumentStatus(): ProfileDao = WeldeVelDatabase.getInstance(application).profileDao()

    /** Asks the server for the user's status and documents, and keeps the documents. */
    fun refreshStatus(): Observable<UserDocumentStatus> = api.viewprofile(authKey()).map { profile ->
        profile.documents.orEmpty().forEach {
            // Server documents are saved with progress 100. A missing URL or reason is saved as
            // empty text because the entity fields are non-null.
            fetchDocumentStatus().save(ProfileDocument(it.documentType, uploadState(it.state), 100, it.imageUrl.orEmpty(), it.reason.orEmpty()))
        }
        // A null or unknown docStatus becomes notUploaded through UserDocumentStatus.of.
        UserDocumentStatus.of(profile.docStatus)
    }

    /** Uploads the image at [path] as the document [type]; its state is kept as it goes. */
    fun upload(type: DocumentType, path: String): Observable<SaveProfileResponse> {
        val file = File(path)
        val documents = fetchDocumentStatus()
        // The part is built when upload is called, before anyone subscribes. The form field is
        // named after the type, for example DL_FRONT.
        val part = MultipartBody.Part.createFormData(type.name, file.name, file.asRequestBody("image/jpeg".toMediaType()))
        // defer writes the UPLOADING row at subscription time, on the subscriber's scheduler, and
        // again on every resubscription.
        return Observable.defer {
            documents.save(ProfileDocument(type.name, UploadState.UPLOADING, 0, "", ""))
            api.saveProfileDirect(authKey(), part)
        }
            .doOnNext { documents.save(ProfileDocument(type.name, UploadState.UPLOADED, 100, it.imageUrl.orEmpty(), "")) }
            .doOnError { documents.save(ProfileDocument(type.name, UploadState.UPLOAD_ERROR, 0, "", it.message.orEmpty())) }
    }

    /**
     * The server's state is matched by exact enum name, so a null or unknown state reads as
     * NOT_UPLOADED.
     */
    private fun uploadState(state: String?) = UploadState.values().firstOrNull { it.name == state } ?: UploadState.NOT_UPLOADED
}
