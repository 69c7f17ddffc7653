package com.weldevel.app.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weldevel.app.R

/** The launcher: the home screen that notifications, deep links and the end of a trip return to. */
class HomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }
}
