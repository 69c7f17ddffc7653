/*
 * Checks the app's API clients against a local Backend, whose address is passed through a system
 * property before each test. The property is cleared and the backend closed after each test. The
 * tests cover the headers built from stored prefs, parsing of replies, routing of error replies
 * and unreachable servers to ErrorHandler, and the OTP request and verify flow.
 */
package com.weldevel.app

import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.api.DorbeLiaApi
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.api.LegacyApi
import com.weldevel.app.interfaces.ApiInterface
import com.weldevel.backend.Backend
import com.google.gson.JsonObject
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class ApiLayerTest {
    private val backend = Backend()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtBackend() {
        // Set before any test builds a client, so every request in the test goes to this backend.
        System.setProperty(ApiConfig.SETTING, backend.url)
    }

    @After
    fun stop() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    @Test
    fun clientsSendTheAppHeadersAndParseReplies() {
        Prefs.putString("APP_TOKEN", "app-1")
        Prefs.putString("PERMANT_TOKEN", "user-token")
        Prefs.putString("user_id", "42")
        // blockingFirst waits for the reply, so the call is recorded before the headers are read.
        // The empty ErrorHandler object compiles only because every member of the interface has a
        // default.
        DorbeLiaApi.create(app, object : ErrorHandler {}).initLoad(12.9, 77.5).blockingFirst()
        // single() also checks that initLoad made exactly one request.
        val headers = backend.calls.single().headers
        assertEquals("app-1", headers["apptoken"])
        assertEquals("user-token", headers["token"])
        assertEquals("42", headers["x-bounce-userid"])
        assertEquals("337", headers["x-bounce-ver"])
        // The latitude passed to initLoad travels as a header, as its decimal text.
        assertEquals("12.9", headers["userlat"])

        backend.vehicles.add(mapOf("id" to 7, "name" to "Scooter X", "totalPrice" to "120", "price_per_hour" to "40"))
        // execute() is synchronous, so the reply is parsed before the next line runs.
        val top = ApiInterface.retrofit.create(ApiInterface::class.java).getTopVechiles().execute().body()!!
        assertEquals("Scooter X", top.results.single().name)
    }

    @Test
    fun anErrorReplyReachesTheErrorHandler() {
        var seen: Triple<Int, String, String>? = null
        var unreachable = false
        val handler = object : ErrorHandler {
            override fun error(errorCode: Int, msg: String, api: String, data: JsonObject?, dataJson: JSONObject?) {
                seen = Triple(errorCode, msg, api)
            }

            override fun connectError() {
                unreachable = true
            }
        }
        val api = DorbeLiaApi.create(app, handler)
        // The backend has no such endpoint. The stream fails with HttpException, and the handler
        // gets the 404 code, the server's message and the path.
        assertTrue(runCatching { api.postAnimalKingdomEvent().blockingFirst() }.exceptionOrNull() is HttpException)
        assertEquals(Triple(404, "No such endpoint: POST /dump_analytics", "/dump_analytics"), seen)

        // With the backend closed no reply can come, so the failure goes to connectError instead
        // of error.
        backend.close()
        assertTrue(runCatching { api.postAnimalKingdomEvent().blockingFirst() }.isFailure)
        assertTrue(unreachable)
    }

    @Test
    fun otpIsRequestedWithTheAndroidIdAndChecked() {
        val api = LegacyApi.create()
        // The device id is sent as the android_id query parameter.
        api.requestOTP(null, null, "9876543210", "device-1").blockingFirst()
        assertEquals("device-1", backend.calls.last().query["android_id"])
        // A wrong code fails with 400 and registers no user.
        val wrong = runCatching { api.verifyOTP("0000", "9876543210", null, null, null, "device-1").blockingFirst() }
        assertEquals(400, (wrong.exceptionOrNull() as HttpException).code())
        // The code the backend issued for this number is read back from it. Verifying with that
        // code leaves this number as the only user.
        api.verifyOTP(backend.otps["9876543210"], "9876543210", null, null, null, "device-1").blockingFirst()
        assertEquals("9876543210", backend.users.values.single())
    }
}
