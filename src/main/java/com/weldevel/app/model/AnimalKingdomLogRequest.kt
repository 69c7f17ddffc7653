package com.weldevel.app.model

/** An analytics dump entry. */
class AnimalKingdomLogRequest
