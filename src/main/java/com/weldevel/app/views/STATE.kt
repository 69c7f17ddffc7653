package com.weldevel.app.views

/** A button's state: still, or waiting for its action to finish. */
enum class STATE { STATIC, LOADING }
