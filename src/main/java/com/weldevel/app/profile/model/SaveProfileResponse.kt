package com.weldevel.app.profile.model

/** The reply to an upload: where the image is kept. */
class SaveProfileResponse(val status: Boolean?, val msg: String?, val imageUrl: String?)
