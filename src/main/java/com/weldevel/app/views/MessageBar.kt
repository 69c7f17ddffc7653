/*
 * Shows a title and a message as one alert-styled Crouton on the given activity; with() starts a
 * chain of setters that show() ends.
 */
package com.weldevel.app.views

import android.app.Activity
import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

/** A message shown at the top of the screen: a title and a line. */
class MessageBar private constructor(private val activity: Activity) {
    private var title = ""
    private var message = ""

    fun setTitle(title: String) = apply { this.title = title }
    fun setMessage(message: String) = apply { this.message = message }
    /**
     * Title and message are joined by a newline, and the style is always ALERT whatever the
     * content.
     */
    fun show() = Crouton.makeText(activity, "$title\n$message", Style.ALERT).show()

    companion object {
        @JvmStatic
        fun with(activity: Activity) = MessageBar(activity)
    }
}
