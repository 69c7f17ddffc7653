/*
 * Hosts the Paytm linking flow in a single container, starting with a PaytmNavigation fragment
 * built from the "paytm_flag" extra. Whenever the activity-scoped PaytmSharedViewModel fires its
 * navigate event, a LinkPaytmFragment is pushed. When the view model fires its linking-completed
 * event, the screen closes with RESULT_OK. The activity and its fragments talk only through this
 * shared view model.
 */
package com.weldevel.app.paytm.linking

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.weldevel.app.R
import com.weldevel.app.paytm.linking.fragments.LinkPaytmFragment
import com.weldevel.app.paytm.linking.fragments.PaytmNavigation

class LinkPaytmScreen : AppCompatActivity() {
    lateinit var paytmViewModel: PaytmSharedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paytm_link_activity)
        paytmViewModel = ViewModelProviders.of(this).get(PaytmSharedViewModel::class.java)
        // navigationArgument() is read with !!, so it must be set before the navigate event fires;
        // a null argument throws here. Each push goes on the back stack so Back returns to the
        // previous fragment.
        paytmViewModel.navigateEvent().observe(this, Observer {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    LinkPaytmFragment.Factory.newInstance(paytmViewModel.navigationArgument()!!)
                )
                .addToBackStack(null)
                .commit()
        })
        // The first fragment is added without addToBackStack, so Back on it reaches the cancel
        // branch instead of leaving an empty container. A recreated screen keeps its restored one.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(
                R.id.container,
                PaytmNavigation.newInstance(intent?.getStringExtra("paytm_flag")),
                "linkPaytm"
            )
            .commit()

        // Completion returns RESULT_OK with no data intent, so callers only learn that linking
        // succeeded.
        paytmViewModel.linkingCompletedEvent().observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    /**
     * Holds request code 2001, which is exposed only through the getter and is not changed in this
     * file.
     */
    object RequestCodes {
        private var clearDuesRequestCode = 2001
        fun getClearDuesRequestCode() = clearDuesRequestCode
    }

    override fun onBackPressed() {
        // Only the pushed LinkPaytmFragment goes back; anything else leaves the screen as cancelled
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment != null && fragment is LinkPaytmFragment) {
            super.onBackPressed()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
