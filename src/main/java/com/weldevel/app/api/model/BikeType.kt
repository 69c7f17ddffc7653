package com.weldevel.app.api.model

/** The kind of vehicle a booking is for; each unlocks and rides its own way. */
enum class BikeType { keyless, carnot, cycle }
