/*
 * UploadState follows one document through upload and review, UserDocumentStatus is the overall
 * status the screen shows, and ProfileDocument is the Room row kept for each type.
 * UserDocumentStatus has a private constructor and fixed instances, so values compare by identity.
 * of never returns the two requesting values; they are set only inside the app.
 */
package com.weldevel.app.profile.model

import androidx.room.Entity
import androidx.room.PrimaryKey


/** Where a document's upload and review stand. */
enum class UploadState { NOT_UPLOADED, UPLOAD_COMPRESSING, UPLOADING, UPLOAD_ERROR, UPLOADED, VERIFIED, REJECTED }

/** The user's KYC status as a whole, by name; the requesting ones stand while the server is asked. */
class UserDocumentStatus private constructor(val name: String) {
    override fun toString() = name

    companion object {
        @JvmField val requestingFirstTime = UserDocumentStatus("requestingFirstTime")
        @JvmField val requestingPostUpload = UserDocumentStatus("requestingPostUpload")
        @JvmField val notUploaded = UserDocumentStatus("notUploaded")
        @JvmField val pending = UserDocumentStatus("pending")
        @JvmField val verified = UserDocumentStatus("verified")
        @JvmField val rejected = UserDocumentStatus("rejected")

        /** The status the server names, or notUploaded. */
        fun of(name: String?) = listOf(notUploaded, pending, verified, rejected).firstOrNull { it.name == name } ?: notUploaded
    }
}

/** One KYC document as the phone knows it. */
@Entity(tableName = "profileDocument")
data class ProfileDocument(
    @PrimaryKey val documentType: String,
    val uploadState: UploadState?,
    val uploadProgress: Int,
    val imageUrl: String,
    val reason: String
)
