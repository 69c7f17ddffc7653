package com.weldevel.app

/** Who posts helmet scans, and where: the user, the user type, the scan dump path and the token. */
data class ScanProps(val userId: String, val userType: String, val path: String, val token: String)
