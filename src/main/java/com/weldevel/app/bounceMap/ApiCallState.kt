package com.weldevel.app.bounceMap

/** Where the home screen is in finding and booking a ride. */
enum class ApiCallState { SCREEN_HOME, PROCESS_BIKE_ESTIMATE, SCREEN_BIKE_ESTIMATED, PROCESS_BIKE_BOOKING, SCREEN_BIKE_BOOKED, SCREEN_CARNOT_BOOKED }
