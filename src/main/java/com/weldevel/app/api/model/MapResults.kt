package com.weldevel.app.api.model

/** A zone's outline, as an encoded polyline. */
class ZoneResult(val polyline: String)

/** A ride's estimate: distance and time as shown, and the fare. */
class EstimateResult(val distance: String, val time: String, val amount: String?)
