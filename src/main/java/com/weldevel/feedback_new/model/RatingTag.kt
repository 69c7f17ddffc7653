package com.weldevel.feedback_new.model

/** A tag a rider can give with a rating: its index among the feedback tags, and its text. */
data class RatingTag(val index: Int, val text: String?)

/** The tags offered for one rating. */
class RatingTagGroup(val tags: List<RatingTag>)
