package com.weldevel.app.profile.model

/** The reply to saving the profile. */
class SaveProfileResponse
