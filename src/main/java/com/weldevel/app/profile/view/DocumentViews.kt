/*
 * DocumentStatusView formats the overall KYC status into a string resource. DocumentUploadView
 * inflates one document row and fills it from a ProfileDocument. Its child lookups go through an
 * id cache, so repeated updates from the DAO stream don't repeat findViewById.
 */
package com.weldevel.app.profile.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.weldevel.app.R
import com.weldevel.app.profile.api.DocumentType
import com.weldevel.app.profile.model.ProfileDocument
import com.weldevel.app.profile.model.UploadState
import com.weldevel.app.profile.model.UserDocumentStatus

/** The user's KYC status line. */
class DocumentStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setDocumentStatus(status: UserDocumentStatus) {
        // The status name, for example pending, fills the format argument of kyc_status.
        text = context.getString(R.string.kyc_status, status.name)
    }
}

/** One document: its name, state, picture (loaded from its URL) and the button to upload it. */
class DocumentUploadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Maps a view id to the child found for it, so each child that was found is searched for only
     * once.
     */
    private val cache = HashMap<Int, View?>()

    init {
        // attachToRoot true places the layout's views under this LinearLayout, which is what lets
        // findViewById reach them.
        LayoutInflater.from(context).inflate(R.layout.document_upload_view, this, true)
    }

    fun findCachedView(id: Int): View? = cache.getOrPut(id) { findViewById(id) }

    fun setDocumentType(type: DocumentType) {
        (findCachedView(R.id.documentName) as TextView).text = type.name
    }

    /**
     * The !! throws at once if the layout has no view with this id.
     */
    fun setOnClickUpload(listener: OnClickListener) = findCachedView(R.id.uploadButton)!!.setOnClickListener(listener)
    fun setOnClickImage(listener: OnClickListener) = findCachedView(R.id.documentImage)!!.setOnClickListener(listener)

    fun setDocumentData(document: ProfileDocument) {
        (findCachedView(R.id.documentState) as TextView).text = document.uploadState?.name ?: UploadState.NOT_UPLOADED.name
        // The upload button is hidden while an upload runs and once the document is verified.
        // INVISIBLE keeps its space, so the row does not shift.
        val done = document.uploadState == UploadState.VERIFIED || document.uploadState == UploadState.UPLOADING
        (findCachedView(R.id.uploadButton) as Button).visibility = if (done) View.INVISIBLE else View.VISIBLE
        (findCachedView(R.id.documentImage) as ImageView).contentDescription = document.imageUrl
        // An empty URL leaves the current image in place. Otherwise Picasso loads the image
        // asynchronously into the row's ImageView.
        document.imageUrl?.takeIf { it.isNotEmpty() }?.let { Picasso.with(context).load(it).into(findCachedView(R.id.documentImage) as ImageView) }
    }
}
