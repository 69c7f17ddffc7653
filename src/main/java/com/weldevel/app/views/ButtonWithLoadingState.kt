/*
 * A compound button that inflates its own layout, takes its title from the XML title attribute and
 * switches between showing that title and a progress bar. The visibility rule is applied once
 * during construction and again on each setState call. The state is kept in buttonState, and both
 * places derive visibility from it in the same way.
 */
package com.weldevel.app.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.weldevel.app.core.R
import com.weldevel.app.utils.setHidden
import com.weldevel.app.utils.setVisible

class ButtonWithLoadingState @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var root: View

    /**
     * This is declared above the init block, so it already holds STATE.STATIC when init reads it,
     * because Kotlin runs property initializers and init blocks in declaration order.
     */
    private var buttonState = STATE.STATIC

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        root = inflater.inflate(R.layout.button_with_loading_state, this, true)
        if (attrs != null) {
            // The title attribute replaces the layout's text only when it is non-empty, so a null
            // or "" value keeps the default text. The TypedArray is recycled once it has been
            // read.
            val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithLoadingState)
            val title = styledAttrs.getString(R.styleable.ButtonWithLoadingState_title)
            if (!TextUtils.isEmpty(title)) root.findViewById<TextView>(R.id.title).setText(title)
            styledAttrs.recycle()
        }
        // While loading, the progress bar takes the place of the title
        root.findViewById<TextView>(R.id.title).setHidden(buttonState == STATE.LOADING)
        root.findViewById<ProgressBar>(R.id.progressBar).setVisible(buttonState == STATE.LOADING)
    }

    /**
     * Any state other than LOADING shows the title and hides the progress bar.
     */
    fun setState(state: STATE) {
        buttonState = state
        root.findViewById<TextView>(R.id.title).setHidden(buttonState == STATE.LOADING)
        root.findViewById<ProgressBar>(R.id.progressBar).setVisible(buttonState == STATE.LOADING)
    }
}
