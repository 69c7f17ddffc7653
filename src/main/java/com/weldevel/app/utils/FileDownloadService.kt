/*
 * Retrofit endpoint that streams a file body from an absolute URL supplied per call.
 */
package com.weldevel.app.utils

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

interface FileDownloadService {
    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Observable<ResponseBody>
}
