package com.weldevel.app.clearDues.viewModel

/** How clearing dues, or loading them, went. */
enum class ClearDuesStatus { SUCCESS, FAILURE }

/** The dues and what the user has to pay them with. */
data class DuesInfo(val outstandingAmount: Double, val paytmBalance: Double, val bounceWalletBalance: Double)
