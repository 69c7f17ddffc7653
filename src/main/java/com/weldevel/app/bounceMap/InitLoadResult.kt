package com.weldevel.app.bounceMap

/** Reply to the app's initial load. */
class InitLoadResult
