package com.weldevel.app.trip.instructions

import androidx.appcompat.app.AppCompatActivity

/** The how-to-ride instructions shown before a trip (extras: bookingId, bike_type). */
class TripInstructionsActivity : AppCompatActivity()
