// Stand-in for Firebase Remote Config (not served here): values set on it, else the type's default.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    val values = HashMap<String, String>()

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(true)
    fun getString(key: String): String = values[key] ?: ""
    /**
     * Only "true" counts; Remote Config also takes 1, yes, on and similar.
     */
    fun getBoolean(key: String): Boolean = values[key]?.toBoolean() ?: false
    fun getDouble(key: String): Double = values[key]?.toDoubleOrNull() ?: 0.0
    fun getLong(key: String): Long = values[key]?.toLongOrNull() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
