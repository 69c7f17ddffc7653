package com.weldevel.app.controller

/** Entry to the shared API settings. */
object ApiController {
    @JvmField
    val apiControllerHolder = ApiControllerHolder()
}
