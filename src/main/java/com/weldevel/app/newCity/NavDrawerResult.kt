package com.weldevel.app.newCity

/** The navigation drawer's items for a city. */
class NavDrawerResult
