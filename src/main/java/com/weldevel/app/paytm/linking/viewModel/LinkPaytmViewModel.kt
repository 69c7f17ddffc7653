package com.weldevel.app.paytm.linking.viewModel

/** Linking a Paytm wallet. */
class LinkPaytmViewModel {
    /** How a call about the Paytm wallet went. */
    enum class API_STATE { SUCCESS, ERROR }
}
