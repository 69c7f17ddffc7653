package com.weldevel.app.beaconscan.api

import androidx.annotation.Keep

/**
 * Empty model for api metadata.
 */
@Keep
class MetaData
