/*
 * Shows a React Native module inside a fragment. newInstance puts the module name and any initial
 * props into the arguments. onCreateView builds a ReactInstanceManager from the app host's
 * application and packages, then starts the module in a ReactRootView with those arguments as its
 * props.
 */
package com.weldevel.app.react

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.facebook.react.ReactRootView
import com.weldevel.app.extras.AppController

/** A React Native module shown inside a fragment, run by the app's React Native host. */
class ReactFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val host = AppController.getInstance(requireContext()).getReactNativeHost()
        val manager = com.facebook.react.ReactInstanceManager.builder()
            .setApplication(host.application)
            .addPackages(host.getPackages())
            .build()
        return ReactRootView(requireContext()).apply {
            // The whole arguments bundle becomes the props, so the module name is sent along as a
            // prop too.
            startReactApplication(manager, requireArguments().getString(MODULE)!!, arguments)
        }
    }

    companion object {
        private const val MODULE = "moduleName"

        fun newInstance(context: Context, module: String, initProps: Bundle? = null) = ReactFragment().apply {
            // The name is added after the props, so a prop keyed moduleName is overwritten by it.
            arguments = Bundle().apply { initProps?.let { putAll(it) }; putString(MODULE, module) }
        }
    }
}
