/*
 * Collects a rider's feedback on a trip and posts it to the server. ViewState holds the rating and
 * the picked tags, and keeps submitEnabled in step with the rating through a change callback.
 * prepareFeedback fills ratingTags and feedbackTags from string arrays. setTripDetails must run
 * before submit, because the request body takes its booking id from the stored trip. submit
 * reports its progress through submitState, first SUBMITTING, then SUCCESS or ERROR.
 */
package com.weldevel.feedback_new.viewmodel

import android.annotation.SuppressLint
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.R
import com.weldevel.app.analytics.AnalyticsHelper
import com.weldevel.app.api.BounceApi
import com.weldevel.app.bounceMap.CommonRepo
import com.weldevel.app.root.TripRepo.TripData
import com.weldevel.feedback_new.model.RatingTag
import com.weldevel.feedback_new.model.RatingTagGroup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The feedback on a finished trip: a rating out of 10, the answers to the trip questions and the
 * tags the rider picks, sent to the server.
 */
class FeedbackTripDetailsViewModel(
    private val bounceApi: BounceApi,
    private val commonRepo: CommonRepo,
    private val analyticsTracker: AnalyticsHelper
) : ViewModel() {
    enum class FeedbackMode { NORMAL, LESS_DISTANCE }
    enum class SubmitState { SUBMITTING, SUCCESS, ERROR }

    /** What the rider has chosen so far; submitting is possible once there is a rating. */
    class ViewState {
        val rating = ObservableField<Float>(0f)
        val submitEnabled = ObservableField<Boolean>(false)
        val selectedTags = mutableListOf<RatingTag>()

        init {
            rating.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                // Runs on each change of rating. Setting 3.5 turns submit on, and setting 0 or
                // null turns it off again.
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) = submitEnabled.set(isRatingChosen())
            })
        }

        /**
         * A null rating counts as 0, so only a positive rating counts as chosen.
         */
        fun isRatingChosen() = (rating.get() ?: 0f) > 0f

        fun isSelected(tag: RatingTag) = tag in selectedTags

        fun selectRatingTag(tag: RatingTag, selected: Boolean) {
            // Removing first means a tag is in the list at most once, whichever way it is toggled.
            // A re-selected tag moves to the end. RatingTag is a data class, so two tags with the
            // same index and text count as the same tag.
            selectedTags.remove(tag)
            if (selected) selectedTags.add(tag)
        }
    }

    val viewState = ViewState()
    /**
     * The first value is the stage. The second holds the submitted rating on SUCCESS and is null
     * otherwise.
     */
    val submitState = MutableLiveData<Pair<SubmitState, Float?>>()

    /** The answers to the trip questions, by the index their views are tagged with. */
    var ratingTags: List<String> = emptyList()
        private set

    /** The tags offered for each rating. */
    var feedbackTags: Map<Int, RatingTagGroup> = emptyMap()
        private set

    /**
     * Stays null until setTripDetails runs. Until then, submit and its analytics send a null
     * bookingId.
     */
    private var trip: TripData? = null

    fun setTripDetails(trip: TripData) {
        this.trip = trip
    }

    fun loadTripDetails(trip: TripData) {
        // Only reports the screen to analytics. It doesn't store the trip, so submit still depends
        // on setTripDetails.
        analyticsTracker.track("Feedback Screen Shown", mapOf("booking_id" to trip.bookingId, "fare" to trip.tripAmount))
    }

    /** Fares up to the remote-config limit mark a trip too short to rate as usual. */
    fun modeFor(fareAmount: Double?): FeedbackMode =
        if (fareAmount != null && fareAmount <= FirebaseRemoteConfig.getInstance().getDouble("feedback_less_distance_max_fare")) FeedbackMode.LESS_DISTANCE
        else FeedbackMode.NORMAL

    /** The questions' answers and the tags for ratings 9 and 10. */
    fun prepareFeedback() {
        val res = commonRepo.app.resources
        // Each call replaces the whole list; nothing is appended.
        ratingTags = res.getStringArray(R.array.feedback_answer_tags).toList()
        // Only ratings 9 and 10 get tag groups, so feedbackTags[r] is null for any other rating.
        // Each tag's index is its position in its own array, so the two groups can share indexes
        // while their texts differ.
        feedbackTags = mapOf(9 to R.array.feedback_rating_9_tags, 10 to R.array.feedback_rating_10_tags).mapValues { (_, array) ->
            RatingTagGroup(res.getStringArray(array).mapIndexed { index, text -> RatingTag(index, text) })
        }
    }

    @SuppressLint("CheckResult")
    fun submit() {
        // Read once here, so the request, the analytics event and the SUCCESS value all carry the
        // rating at the moment of the tap, even if it changes later.
        val rating = viewState.rating.get()
        // Setting value like this must happen on the main thread, so submit has to be called from
        // there. It is posted before the request so observers can show progress.
        submitState.value = Pair(SubmitState.SUBMITTING, null)
        // Tags are sent as their text only, in the order they were selected.
        val body = mapOf("bookingId" to trip?.bookingId, "overall_rating" to rating, "tags" to viewState.selectedTags.map { it.text })
        // The request runs on the io scheduler, and both callbacks run on the main thread, which
        // lets them set submitState directly.
        bounceApi.submitFeedback(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            analyticsTracker.track("Feedback Submitted", mapOf("booking_id" to trip?.bookingId, "rating" to rating))
            submitState.value = Pair(SubmitState.SUCCESS, rating)
        }, { submitState.value = Pair(SubmitState.ERROR, null) })
    }
}
