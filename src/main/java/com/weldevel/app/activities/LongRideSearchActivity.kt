package com.weldevel.app.activities

import androidx.appcompat.app.AppCompatActivity

/** The search for long rentals. */
class LongRideSearchActivity : AppCompatActivity()
