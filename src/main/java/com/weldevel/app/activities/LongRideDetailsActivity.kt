package com.weldevel.app.activities

import androidx.appcompat.app.AppCompatActivity

/** The details of a long-ride booking; the coupon screen returns its reply to it. */
class LongRideDetailsActivity : AppCompatActivity()
