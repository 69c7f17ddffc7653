package com.weldevel.app.helmet

/** The paid helmet's status for the user. */
class HelmetStatusResponse
