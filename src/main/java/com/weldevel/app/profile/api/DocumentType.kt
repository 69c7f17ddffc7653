package com.weldevel.app.profile.api

/** The documents a user uploads for KYC. */
enum class DocumentType { PROFILE_PIC, DL_FRONT, DL_BACK }
