// Stand-in for Firebase Instance ID (a push service, not served here): one token for the process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class InstanceIdResult(val token: String)

class FirebaseInstanceId private constructor() {
    /**
     * Random per process; Firebase keeps its token across restarts.
     */
    private val token = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
