package com.weldevel.app.v2.refer.data.model

/** The user's referral code and what sharing it says. */
data class ReferalData(val referral_code: String, val share_str: String, val androidAppLink: String?, val iosAppLink: String?) {
    /** The message shared with a friend. */
    fun shareText() = share_str + "\n" + "Android: " + androidAppLink + "\n" + "iOS: " + iosAppLink
}
