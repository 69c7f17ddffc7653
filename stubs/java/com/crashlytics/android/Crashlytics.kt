// Stand-in for Crashlytics (a crash reporting service, not served here).
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit
