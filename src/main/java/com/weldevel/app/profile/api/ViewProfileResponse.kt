package com.weldevel.app.profile.api

/** The user's profile. */
class ViewProfileResponse
