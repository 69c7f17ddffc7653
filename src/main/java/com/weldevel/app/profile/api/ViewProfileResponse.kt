/*
 * Gson fills these classes from the profile server's reply, with SerializedName mapping the
 * snake_case keys; WeldeVelRepository.refreshStatus reads docStatus and each Document.
 */
package com.weldevel.app.profile.api

import com.google.gson.annotations.SerializedName

/** The user's profile: the KYC status and each document's state. */
class ViewProfileResponse(@SerializedName("doc_status") val docStatus: String?, val documents: List<Document>?) {
    class Document(
        @SerializedName("document_type") val documentType: String,
        val state: String?,
        @SerializedName("image_url") val imageUrl: String?,
        val reason: String?
    )
}
