package com.weldevel.app.bounceMap

/** The kinds of vehicle a ride can be on. */
enum class BikeType { CYCLE }
