/*
 * RxJava error consumer that prints the throwable's stack trace and otherwise swallows it.
 */
package com.weldevel.app.bounceMap

import io.reactivex.functions.Consumer

object ThrowableConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        logError(throwable)
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
