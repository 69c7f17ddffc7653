package com.weldevel.app.api

/** Reply to a Truecaller-verified sign-in. */
class VerifySdkResult

/** Reply to an OTP request. */
class RequestOtpResult

/** Reply to an OTP check. */
class OtpVerificationResult
