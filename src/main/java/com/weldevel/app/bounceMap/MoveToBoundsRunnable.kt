/*
 * Runs on the main thread after a zone fetch fails, drawing the state's points and marking the map
 * as drawn.
 */
package com.weldevel.app.bounceMap

class MoveToBoundsRunnable(
    private val poster: MainThreadPoster
) : Runnable {
    override fun run() {
        poster.observer.fragment.drawPolylines(poster.mapDrawState.points)
        poster.observer.fragment.viewModel().mapInitializedData().setValue(true)
    }
}
