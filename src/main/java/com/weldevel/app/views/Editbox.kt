/*
 * Builds a form field in code: a label, a row holding the text input and a clear button, and a
 * message line, stacked vertically. Callers set the text, limits and watchers through the wrapper
 * methods. They report validation through setState, which stores the state and colours the message
 * line to match it.
 */
package com.weldevel.app.views

import android.content.Context
import android.graphics.Color
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** Where an edit box's input stands: as typed, being checked, refused, or with a note. */
enum class EditboxState { INIT, VALIDATING, VALIDATION_FAILURE, VALIDATION_MESSAGE }

/** A labelled text field with a clear button and a line below for its state's message. */
class Editbox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val label = TextView(context)
    private val input = EditText(context)
    /**
     * Clearing sets the text to empty, which fires any added text watchers just as typing would.
     */
    private val clear = TextView(context).apply { text = "✕"; visibility = View.GONE; setOnClickListener { input.setText("") } }
    private val message = TextView(context)
    /**
     * Readable anywhere, but changed only through setState.
     */
    var state = EditboxState.INIT
        private set

    init {
        orientation = VERTICAL
        addView(label)
        addView(LinearLayout(context).apply {
            // Zero width with weight 1 lets the input take all the width the clear button leaves.
            addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(clear)
        })
        addView(message)
    }

    var value: String
        get() = input.text.toString()
        set(value) = input.setText(value)

    fun setLabel(text: String) { label.text = text }
    /**
     * Replaces any filters already on the input, so this limit becomes the only one.
     */
    fun setMaxCharacters(max: Int) { input.filters = arrayOf(InputFilter.LengthFilter(max)) }
    fun setInputType(type: Int) { input.inputType = type }
    fun addTextWatcher(watcher: TextWatcher) = input.addTextChangedListener(watcher)
    fun setClearButtonVisibility(visible: Boolean) { clear.visibility = if (visible) View.VISIBLE else View.GONE }

    @JvmOverloads
    fun setState(state: EditboxState, text: String? = null) {
        this.state = state
        // A null text clears the message line.
        message.text = text
        // Only VALIDATION_FAILURE gets its own colour; every other state shows the message in dark
        // grey.
        message.setTextColor(if (state == EditboxState.VALIDATION_FAILURE) Color.rgb(0xC6, 0x28, 0x28) else Color.DKGRAY)
    }

    /** The message shown under the field. */
    fun message(): CharSequence = message.text
}
