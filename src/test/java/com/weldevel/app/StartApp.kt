/*
 * Runs the whole app once under Robolectric and prints what the chosen screen shows. start() seeds
 * the local Backend with two bikes: the second is 0.002 degrees further north, 250 m instead of
 * 150 m away, and 3 min instead of 2. It then builds the launch intent and adds string extras to
 * it. Next it brings the activity to the resumed state and lets the main looper drain for about a
 * second. print() then walks the window's view tree depth first, starting from the decor view.
 */
package com.weldevel.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weldevel.backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (see README): Robolectric creates the Application from the manifest, then this
 * starts the backend stand-in and points the app at it, opens the launcher, or the activity named by
 * -Dstart.activity with -Dstart.extras=key=value,..., and prints the visible views' ids and texts.
 * Left out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = Backend()
        System.setProperty(ApiConfig.SETTING, backend.url)
        // Bikes for the backend to offer near the default location.
        listOf(11 to "KA01AB1234", 12 to "KA01CD5678").forEachIndexed { i, (id, plate) ->
            backend.bikes.add(mapOf("bike_id" to id, "bike_lat" to 12.955 + i / 500.0, "bike_lng" to 77.491, "image_url" to "${backend.url}/bike.png",
                "license_plate" to plate, "model" to "Scooter", "bike_type" to "keyless", "distance" to "${150 + 100 * i} m", "time" to "${2 + i} min"))
        }
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("start.activity").orEmpty()
        // An empty or unset property opens the launcher activity; the non-null assertion throws if
        // the manifest declares none.
        val intent = if (name.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else Intent().setClassName(app, name)
        // Entries without '=' are dropped and each key ends at the first '=', so
        // start.extras=id=77,flag,url=a=b gives id "77" and url "a=b" and skips flag; every extra
        // is a String.
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume to a visible window.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Fifty rounds of running due main-looper tasks with 20 ms sleeps give about one second of
        // real time, so replies produced on other threads get posted and run before the tree is
        // printed.
        repeat(50) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        println("Screen: ${type.name}")
        print(activity.window.decorView, 0)
    }

    /**
     * Indents two spaces per level and prints a view only if it has a resolvable id or non-empty
     * text, but still descends into its children either way.
     */
    private fun print(view: View, depth: Int) {
        // Returning before the recursion skips an invisible view's whole subtree.
        if (view.visibility != View.VISIBLE) return
        // runCatching turns an id with no resource entry, such as one made at runtime, into no id
        // instead of an exception.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()
        if (id != null || !text.isNullOrEmpty()) {
            println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
