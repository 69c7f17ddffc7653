package com.weldevel.app.api.model

/** The bike asked about in an offers and status check. */
class BikeDetailsRequest

/** A bike's offers and status. */
class BikeOffersStatusApiResult

/** A route from the directions service. */
class GoogleMapsApiResponse
