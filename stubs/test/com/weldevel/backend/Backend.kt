// Stand-in for the app's backend (a server that commands vehicles, not rebuilt here): an HTTP server
// on this machine that answers the endpoints the app calls, in the JSON shapes its models read, from
// state it keeps. What the app posts, it stores (uploaded files too, served back at the URL it
// returned); unknown ids, coupons and OTPs get the error shape
// {"status": false, "msg": ...} with HTTP 400.
package com.weldevel.backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class Backend : AutoCloseable {
    /** One request as it came in. */
    class Call(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val bytes: ByteArray) {
        val body = bytes.toString(Charsets.UTF_8)
    }

    class Reply(val code: Int, val json: Any?)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = LinkedHashMap<String, (Call) -> Reply>()
    val calls: MutableList<Call> = java.util.Collections.synchronizedList(mutableListOf())

    // State
    val otps = ConcurrentHashMap<String, String>()
    val users = ConcurrentHashMap<String, String>() // token -> mobile
    val coupons = ConcurrentHashMap<String, Int>() // code -> discount
    val appliedCoupons = mutableListOf<String>()
    val fcmTokens = ConcurrentHashMap<String, String>() // user token -> fcm token
    val pushAcks: MutableList<Map<*, *>> = java.util.Collections.synchronizedList(mutableListOf())
    val vehicles = mutableListOf<Map<String, Any?>>()
    val navItems = mutableListOf("Wallet", "Trips", "Refer", "Help")
    /** Places the maps search knows: name, address, id, lat, lng. */
    val places: MutableList<List<Any>> = mutableListOf(
        listOf("Koramangala 5th Block", "Bengaluru", "place-kor", 12.9352, 77.6245),
        listOf("Indiranagar Metro", "Bengaluru", "place-ind", 12.9784, 77.6408),
        listOf("MG Road", "Bengaluru", "place-mg", 12.9756, 77.6050)
    )
    val bookings = ConcurrentHashMap<Int, String>() // booking id -> status
    val helmets = ConcurrentHashMap<String, String>() // user token -> NOT_LINKED, LINKED, REFUND_INITIATED
    val helmetDeliveries: MutableList<Map<*, *>> = java.util.Collections.synchronizedList(mutableListOf())
    val paytmLinked = ConcurrentHashMap<String, Boolean>() // user token -> linked
    val fuelReceipts: MutableList<Map<String, String>> = java.util.Collections.synchronizedList(mutableListOf())
    val ratings: MutableList<Map<*, *>> = java.util.Collections.synchronizedList(mutableListOf())
    /** Bikes on the map: bike_id, bike_lat, bike_lng, license_plate, model, ... as the app reads them. */
    val bikes: MutableList<Map<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf())
    val zones: MutableList<Map<String, Any?>> = java.util.Collections.synchronizedList(mutableListOf()) // zoneId, zoneName, isLine, isFilled, polyline
    var geoId = "BLR" // the city the initial load places the user in
    val files = ConcurrentHashMap<String, ByteArray>() // path -> an uploaded file's bytes, served there
    val documents = ConcurrentHashMap<String, MutableMap<String, Map<String, String>>>() // user token -> type -> document
    val wallets = ConcurrentHashMap<String, Pair<Double, Double>>() // user token -> balance, reward points
    val postpaidDeposits = ConcurrentHashMap<String, Double>() // user token -> deposit
    val dues = ConcurrentHashMap<String, Double>() // user token -> dues
    val paytmBalances = ConcurrentHashMap<String, Double>() // user token -> linked Paytm balance
    /** The pay-after-ride deposit asked of a user, in rupees. */
    var postpaidDepositAmount = 500
    val razorpayOrders = ConcurrentHashMap<String, Double>() // order id -> amount
    val paytmOtps = ConcurrentHashMap<String, String>() // phone -> the OTP Paytm sent it by SMS
    private val paytmStates = ConcurrentHashMap<String, String>() // Paytm's state for an OTP -> phone
    /** For tests only: Paytm takes the next add-money request; otherwise it answers unpaid. */
    @Volatile var paytmPaysNext = false
    val penalties = ConcurrentHashMap<String, List<Map<String, Any>>>() // user id -> penalties
    val referralCodes = ConcurrentHashMap<String, String>() // user token -> code
    val helmetScans: MutableList<Map<*, *>> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        route("GET /api/requestOTP") { call ->
            val mobile = call.query["mobile"] ?: return@route error("mobile is required")
            otps[mobile] = Random.nextInt(1000, 10000).toString()
            ok(mapOf("status" to true, "msg" to "OTP sent"))
        }
        route("POST /api/verifyOTP") { call ->
            val mobile = call.query["mobile"].orEmpty()
            if (otps[mobile] == null || otps[mobile] != call.query["otp"]) return@route error("Invalid OTP")
            otps.remove(mobile)
            val token = java.util.UUID.randomUUID().toString()
            users[token] = mobile
            ok(mapOf("status" to true, "token" to token, "mobile" to mobile))
        }
        route("POST /api/applycoupon_code") { call ->
            val code = call.query["code"] ?: call.query["coupon_code"]
            val discount = coupons[code]
            val price = call.query["price"]?.toIntOrNull() ?: 0
            if (discount != null) synchronized(appliedCoupons) { appliedCoupons.add(code!!) }
            val data = if (discount == null) mapOf("status" to false, "message" to "Invalid coupon code", "price" to emptyList<Any>())
            else mapOf("status" to true, "message" to "Coupon applied", "price" to listOf(
                mapOf("name" to "Promo Applied", "value" to discount.toString()),
                mapOf("name" to "Total", "value" to (price - discount).coerceAtLeast(0).toString())))
            ok(mapOf("status" to (discount != null), "msg" to data["message"], "result" to mapOf("data" to data)))
        }
        route("GET /api/app/get_nav_bar") { call ->
            ok(mapOf("geo_id" to call.query["geo_id"], "items" to navItems))
        }
        route("GET /top_rated") { ok(mapOf("results" to vehicles)) }
        route("POST /api/update_fcm_token") { call ->
            val user = call.headers["token"]
            if (user == null || !users.containsKey(user)) return@route error("Unknown user")
            fcmTokens[user] = gson.fromJson(call.body, Map::class.java)["fcm_token"].toString()
            ok(mapOf("status" to true))
        }
        route("POST /api/notification_ack") { call ->
            if (!users.containsKey(call.headers["token"])) return@route error("Unknown user", 401)
            pushAcks.add(gson.fromJson(call.body, Map::class.java))
            ok(mapOf("status" to true))
        }
        route("POST /helmets/helmet_scan") { call ->
            if (!users.containsKey(call.headers["token"])) return@route error("Unknown user", 401)
            helmetScans.add(gson.fromJson(call.body, Map::class.java))
            ok(mapOf("status" to true, "msg" to "Scan stored"))
        }
        route("GET /api/me/referral_code") { call ->
            val user = call.headers["authorization"]?.removePrefix("Bearer ")
            if (user == null || !users.containsKey(user)) return@route error("Unknown user", 401)
            val code = referralCodes.getOrPut(user) { "RIDE" + Random.nextInt(10000, 100000) }
            ok(mapOf("referral_code" to code, "share_str" to "Ride with me! Use my code $code",
                "androidAppLink" to "$url/app/android", "iosAppLink" to "$url/app/ios"))
        }
        fun placeJson(it: List<Any>) = mapOf("name" to it[0], "formatted_address" to it[1], "place_id" to it[2],
            "geometry" to mapOf("location" to mapOf("lat" to it[3], "lng" to it[4])))
        fun nearness(latLng: String?): (List<Any>) -> Double {
            val (lat, lng) = latLng.orEmpty().split(',').map { it.toDouble() }
            return { Math.hypot(it[3] as Double - lat, it[4] as Double - lng) }
        }
        // Unlike Google's Places text search, this needs no key and sends no status field. It
        // keeps only the names that contain the query text, and it orders them by plain coordinate
        // distance to location rather than by relevance.
        route("GET /maps/api/place/textsearch/json") { call -> // matches nearest the searcher's location first
            val text = call.query["query"].orEmpty()
            ok(mapOf("results" to places.filter { (it[0] as String).contains(text, ignoreCase = true) }
                .sortedBy(nearness(call.query["location"])).map(::placeJson)))
        }
        // Unlike Google's reverse geocoding, which answers with the addresses at latlng and a
        // status field, this answers with the one known place nearest to latlng, however far away.
        // It needs no key, sends no status, and adds a name field that Google's geocode results
        // lack.
        route("GET /maps/api/geocode/json") { call ->
            ok(mapOf("results" to listOfNotNull(places.minByOrNull(nearness(call.query["latlng"]))).map(::placeJson)))
        }
        route("POST /api/app/cancel_booking") { call ->
            val id = call.query["booking_id"]?.toIntOrNull()
            if (id == null || bookings[id] != "booked") return@route error("No booking to cancel", 404)
            bookings[id] = "cancelled: " + call.query["reason"].orEmpty()
            ok(mapOf("status" to true, "msg" to "Booking cancelled"))
        }
        route("GET /api/app/paid_helmet/status") { call ->
            val user = call.headers["token"]
            if (user == null || !users.containsKey(user)) return@route error("Unknown user", 401)
            ok(mapOf("status" to helmets.getOrPut(user) { "NOT_LINKED" }, "msg" to null, "amount" to 400))
        }
        route("POST /api/app/paid_helmet/capture_razorpay") { call ->
            val user = call.headers["token"]
            if (user == null || !users.containsKey(user)) return@route error("Unknown user", 401)
            helmetDeliveries.add(gson.fromJson(call.body, Map::class.java))
            helmets[user] = "LINKED"
            ok(mapOf("statusCode" to 200, "message" to "Helmet on the way"))
        }
        route("POST /api/app/paid_helmet/request_refund") { call ->
            val user = call.headers["token"].orEmpty()
            if (helmets[user] != "LINKED") return@route ok(mapOf("statusCode" to 400, "message" to "No helmet to return"))
            helmets[user] = "REFUND_INITIATED"
            ok(mapOf("statusCode" to 200, "message" to "Refund initiated"))
        }
        route("GET /refund_payment_method") { call ->
            val linked = paytmLinked[call.headers["token"].orEmpty()] == true
            ok(mapOf("methods" to listOf(mapOf("method" to "UPI", "title" to "UPI", "is_linked" to true),
                mapOf("method" to "PAYTM", "title" to "Paytm wallet", "is_linked" to linked)), "upi_id" to null))
        }
        route("POST /validate_upi_id") { call ->
            val upi = gson.fromJson(call.body, Map::class.java)["upi_id"]?.toString().orEmpty()
            if (!Regex("^[A-Za-z0-9._-]+@[A-Za-z]+$").matches(upi)) return@route ok(mapOf("status" to false, "msg" to "Invalid UPI id"))
            ok(mapOf("status" to true, "name" to upi.substringBefore('@')))
        }
        route("POST /upload_fuel_receipt") { call ->
            val parts = multipart(call.body)
            val amount = parts["claim_amount"]?.toIntOrNull() ?: 0
            if (amount <= 0) return@route ok(mapOf("status" to false, "msg" to "605Enter the bill amount"))
            val id = "fuel-" + (fuelReceipts.size + 1)
            files["/receipts/$id.jpg"] = uploadedFile(call) ?: return@route error("No file")
            fuelReceipts.add(parts.filterKeys { it != "file" } + mapOf("booking_id" to call.query["booking_id"].orEmpty(), "upload_id" to id))
            ok(mapOf("status" to true, "upload_id" to id, "image_url" to "$url/receipts/$id.jpg"))
        }
        route("GET /get_fuel_receipts") { call ->
            val receipts = fuelReceipts.filter { it["booking_id"] == call.query["booking_id"] }.map {
                mapOf("image_url" to "$url/receipts/${it["upload_id"]}.jpg", "claim_amount" to it["claim_amount"]?.toInt(), "status" to (it["status"] ?: "IN_REVIEW"))
            }
            ok(mapOf("receipts" to receipts, "can_reupload" to receipts.none { it["status"] == "APPROVED" }))
        }
        route("POST /api/rating_submit") { call ->
            if (!users.containsKey(call.headers["token"].orEmpty())) return@route error("Unknown user", 401)
            ratings.add(gson.fromJson(call.body, Map::class.java))
            ok(mapOf("status" to true, "msg" to "Thanks"))
        }
        fun bike(id: String?) = bikes.firstOrNull { it["bike_id"].toString() == id }
        fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = Math.sin(dLat / 2).let { it * it } + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
            return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        }
        route("GET /api/app/initialLoad") { call ->
            val userLat = call.headers["userlat"]?.toDoubleOrNull()
            val userLng = call.headers["userlon"]?.toDoubleOrNull()
            val vehicles = bikes.filter { it["booked"] != true }.map { bike ->
                if (userLat == null || userLng == null) return@map bike
                val walk = km(userLat, userLng, bike["bike_lat"] as Double, bike["bike_lng"] as Double)
                bike + mapOf("distance" to if (walk < 1) "${Math.round(walk * 1000)} m" else String.format("%.1f km", walk),
                    "time" to "${Math.max(1, Math.round(walk / 5 * 60))} min")
            }
            ok(mapOf("status" to true, "geo_id" to geoId, "vehicles" to vehicles, "zones" to zones, "parkings" to emptyList<Any>()))
        }
        route("GET /api/app/zone") { call ->
            val zone = zones.firstOrNull { it["zoneId"] == call.query["zone_id"] } ?: return@route error("Unknown zone", 404)
            ok(mapOf("polyline" to zone["polyline"]))
        }
        route("GET /api/app/estimate") { call ->
            val bike = bike(call.query["bike_id"]) ?: return@route error("Unknown bike", 404)
            val distance = km(bike["bike_lat"] as Double, bike["bike_lng"] as Double, call.query["dest_lat"]!!.toDouble(), call.query["dest_lng"]!!.toDouble())
            ok(mapOf("distance" to String.format("%.1f km", distance), "time" to "${Math.round(distance / 15 * 60)} min", "amount" to Math.round(distance * 10).toString()))
        }
        route("POST /api/app/book_bike") { call ->
            val bike = bike(call.query["bike_id"])
            if (bike == null || bike["booked"] == true) return@route ok(mapOf("status" to 409, "msg" to "Bike not available", "data" to null))
            val id = 1000 + bookings.size
            bookings[id] = "booked"
            bikes[bikes.indexOf(bike)] = bike + ("booked" to true)
            val now = System.currentTimeMillis()
            ok(mapOf("status" to 200, "msg" to "Booked", "data" to mapOf("bookingid" to id, "customer_access_code" to (1000 + Random.nextInt(9000)).toString(),
                "current_server_time_stamp" to now, "pickup_expire_in_min" to 15, "pickup_expire_time" to now + 15 * 60_000,
                "ble_mac" to null, "rc_url" to null, "insurance_url" to null, "encryption_encryption_key" to null, "is_electric" to false,
                "start_point_lat" to bike["bike_lat"], "start_point_lng" to bike["bike_lng"])))
        }
        fun bearer(call: Call) = call.headers["authorization"]?.removePrefix("Bearer ")?.takeIf { users.containsKey(it) }
        route("POST /saveprofile_direct") { call ->
            val user = bearer(call) ?: return@route error("Unknown user", 401)
            val type = Regex("name=\"([A-Z_]+)\"").find(call.body)?.groupValues?.get(1) ?: return@route error("No document")
            val path = "/documents/${users[user]}/$type-${files.size + 1}.jpg" // each upload its own URL
            files[path] = uploadedFile(call) ?: return@route error("No file")
            val url = "$url$path"
            documents.getOrPut(user) { ConcurrentHashMap() }[type] = mapOf("document_type" to type, "state" to "UPLOADED", "image_url" to url)
            ok(mapOf("status" to true, "imageUrl" to url))
        }
        route("POST /viewprofile") { call ->
            val user = bearer(call) ?: return@route error("Unknown user", 401)
            val docs = documents[user].orEmpty().values.toList()
            ok(mapOf("doc_status" to if (docs.isEmpty()) "notUploaded" else "pending", "documents" to docs))
        }
        route("GET /api/app/payments/info") { call ->
            val user = call.headers["token"].orEmpty()
            if (!users.containsKey(user)) return@route error("Unknown user", 401)
            ok(mapOf("statusCode" to 200, "paymentMethods" to listOf(
                mapOf("payment_method" to "PAYTM", "is_linked" to (paytmLinked[user] == true), "balance" to paytmBalances[user],
                    "mobile_number" to users[user].takeIf { paytmLinked[user] == true }, "required_postpaid_amt" to postpaidDepositAmount),
                mapOf("payment_method" to "BOUNCE_POSTPAID", "is_linked" to postpaidDeposits.containsKey(user), "balance" to postpaidDeposits[user],
                    "required_postpaid_amt" to postpaidDepositAmount))))
        }
        route("GET /api/wallet/check_balance") { call ->
            val user = call.headers["authorization"]?.removePrefix("Bearer ").orEmpty()
            if (!users.containsKey(user)) return@route error("Unknown user", 401)
            val (balance, points) = wallets[user] ?: (0.0 to 0.0)
            ok(mapOf("response" to mapOf("statusCode" to 200, "status" to "ok", "msg" to "Balance fetched",
                "bounceWalletInfo" to mapOf("bounceWalletBalance" to balance, "rewardPoints" to points))))
        }
        route("POST /api/app/postpaid/capture_razorpay") { call ->
            val user = call.headers["token"].orEmpty()
            if (!users.containsKey(user)) return@route error("Unknown user", 401)
            val amount = gson.fromJson(call.body, Map::class.java)["amount"]?.toString()?.toDoubleOrNull() ?: 0.0
            postpaidDeposits.merge(user, amount, Double::plus)
            ok(mapOf("statusCode" to 200, "message" to "Deposit received"))
        }
        // Paytm's accounts server: an OTP to the phone, then the OTP links the wallet to the signed-in user.
        route("POST /signin/otp") { call ->
            val phone = gson.fromJson(call.body, Map::class.java)["phone"] as String?
                ?: return@route Reply(400, mapOf("status" to "FAILURE", "message" to "Enter the phone number"))
            val state = java.util.UUID.randomUUID().toString()
            paytmStates[state] = phone
            paytmOtps[phone] = Random.nextInt(100000, 1000000).toString()
            ok(mapOf("status" to "SUCCESS", "state" to state, "message" to "OTP sent"))
        }
        route("POST /signin/validate/otp") { call ->
            val user = bearer(call) ?: return@route Reply(401, mapOf("status" to "FAILURE", "message" to "Unknown user"))
            val body = gson.fromJson(call.body, Map::class.java)
            val phone = paytmStates[body["state"]]
            if (phone == null || paytmOtps[phone] != body["otp"]) return@route Reply(403, mapOf("status" to "FAILURE", "message" to "Invalid OTP"))
            paytmStates.remove(body["state"])
            paytmLinked[user] = true
            paytmBalances.putIfAbsent(user, 0.0)
            ok(mapOf("status" to "SUCCESS", "access_token" to java.util.UUID.randomUUID().toString()))
        }
        route("POST /api/app/razorpay_orderid") { call ->
            if (!users.containsKey(call.headers["token"].orEmpty())) return@route error("Unknown user", 401)
            val order = "order_" + (razorpayOrders.size + 1)
            razorpayOrders[order] = gson.fromJson(call.body, Map::class.java)["amount"].toString().toDouble()
            ok(mapOf("status" to 200, "data" to mapOf("order_id" to order)))
        }
        route("POST /api/app/paytm/add_money") { call ->
            val user = call.headers["token"].orEmpty()
            if (paytmLinked[user] != true) return@route ok(mapOf("statusCode" to 400, "message" to "Link Paytm first"))
            if (!paytmPaysNext) return@route ok(mapOf("statusCode" to 402, "message" to "Paytm did not confirm the payment"))
            paytmPaysNext = false
            val amount = gson.fromJson(call.body, Map::class.java)["amount"]?.toString()?.toDoubleOrNull() ?: 0.0
            paytmBalances.merge(user, amount, Double::plus)
            ok(mapOf("statusCode" to 200, "message" to "Money added"))
        }
        route("POST /api/app/postpaid/request_refund") { call ->
            val user = call.headers["token"].orEmpty()
            if (postpaidDeposits.remove(user) == null) return@route ok(mapOf("statusCode" to 400, "message" to "No deposit to withdraw"))
            ok(mapOf("statusCode" to 200, "message" to "Refund initiated"))
        }
        route("POST /api/app/clear_dues") { call ->
            val user = call.headers["token"].orEmpty()
            val owed = dues[user] ?: return@route error("No dues", 404)
            val wallet = wallets[user]?.first ?: 0.0
            val paid = gson.fromJson(call.body, Map::class.java)["amount"]?.toString()?.toDoubleOrNull() ?: 0.0
            val paytm = if (paytmLinked[user] == true) paytmBalances[user] ?: 0.0 else 0.0
            if (wallet + paid + paytm < owed) return@route error("Not enough to clear the dues", 402)
            val fromWallet = (owed - paid).coerceIn(0.0, wallet)
            wallets[user] = (wallet - fromWallet) to (wallets[user]?.second ?: 0.0)
            if (paytm > 0) paytmBalances[user] = paytm - (owed - paid - fromWallet).coerceAtLeast(0.0)
            dues.remove(user)
            ok(mapOf("status" to true))
        }
        route("GET /api/initialLoad") { call ->
            val user = call.headers["token"].orEmpty()
            if (!users.containsKey(user)) return@route error("Unknown user", 401)
            ok(mapOf("result" to mapOf("data" to mapOf("dues" to mapOf(
                "wallet_balance" to mapOf("balance" to (wallets[user]?.first ?: 0.0)),
                "paytm_detail" to mapOf("balance" to (paytmBalances[user] ?: 0.0)),
                "total_dues" to (dues[user] ?: 0.0))))))
        }
        route("GET /api/paytm/balance") { call ->
            val balance = paytmBalances[call.headers["token"].orEmpty()] ?: return@route ok(mapOf("status" to 601))
            ok(mapOf("status" to 200, "paytm_wallet_info" to mapOf("paytm_balance" to balance)))
        }
        route("GET /api/app/penalties") { call ->
            ok(mapOf("status" to 200, "data" to penalties[call.query["user_id"].orEmpty()].orEmpty()))
        }
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    /** A signed-in user, as after OTP verification: their token. */
    fun signIn(mobile: String): String = java.util.UUID.randomUUID().toString().also { users[it] = mobile }

    /** Adds or replaces the answer to "METHOD /path". */
    fun route(key: String, handler: (Call) -> Reply) {
        routes[key] = handler
    }

    /** The text parts of a multipart body (Retrofit sends String parts JSON-quoted). */
    private fun multipart(body: String): Map<String, String> =
        Regex("name=\"([^\"]+)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", RegexOption.DOT_MATCHES_ALL)
            .findAll(body).associate { it.groupValues[1] to it.groupValues[2].trim('"') }

    /** The bytes of the multipart body's file part. */
    private fun uploadedFile(call: Call): ByteArray? {
        val body = String(call.bytes, Charsets.ISO_8859_1)
        val start = Regex("filename=\"[^\"]*\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n").find(body)?.range?.last?.plus(1) ?: return null
        return body.substring(start, body.indexOf("\r\n" + body.substringBefore("\r\n"), start)).toByteArray(Charsets.ISO_8859_1)
    }

    fun ok(json: Any?) = Reply(200, json)
    fun error(msg: String, code: Int = 400) = Reply(code, mapOf("status" to false, "msg" to msg))

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val bytes = exchange.requestBody.readBytes()
        val call = Call(exchange.requestMethod, exchange.requestURI.path, query, headers, bytes)
        calls.add(call)
        files[call.path]?.takeIf { call.method == "GET" }?.let { file ->
            exchange.sendResponseHeaders(200, file.size.toLong())
            return exchange.responseBody.use { it.write(file) }
        }
        val reply = routes["${call.method} ${call.path}"]?.invoke(call) ?: error("No such endpoint: ${call.method} ${call.path}", 404)
        val json = gson.toJson(reply.json).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, json.size.toLong())
        exchange.responseBody.use { it.write(json) }
    }

    override fun close() = server.stop(0)
}
