/*
 * Shows the post-trip feedback form for one trip and returns the chosen rating to the caller.
 * onCreate builds the API client and view model, restores the trip from saved state or the
 * launching intent, and lays out the helmet, fuel and bike questions according to the mode the
 * view model derives from the fare. Each answer click runs beforeAnswerSelected, then leaves
 * exactly one selected view in its group, then runs afterAnswerSelected to decide whether the
 * submit button is activated. Submitting turns the selected views' tags into rating tags on the
 * view state and calls submit. The view model's submit state then drives the progress overlay and,
 * on success with a rating, the activity result.
 */
package com.weldevel.feedback_new

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.weldevel.com.mapview.R
import app.weldevel.com.mapview.databinding.ActivityFeedbackScreenBinding
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.JsonObject
import com.weldevel.app.App
import com.weldevel.app.api.BounceApi
import com.weldevel.app.api.ErrorHandler
import com.weldevel.app.api.model.BikeType
import com.weldevel.app.bounceMap.CommonRepo
import com.weldevel.app.root.TripRepo.TripData
import com.weldevel.app.utils.ToastHelper
import com.weldevel.app.extensions.ViewUtils
import com.weldevel.feedback_new.adapter.RatingTagsAdapter
import com.weldevel.feedback_new.fare.FareDetailFragment
import com.weldevel.feedback_new.model.RatingTag
import com.weldevel.feedback_new.viewmodel.FeedbackTripDetailsViewModel
import com.weldevel.feedback_new.viewmodel.FeedbackTripDetailsViewModel.FeedbackMode
import com.weldevel.feedback_new.viewmodel.FeedbackTripDetailsViewModel.SubmitState
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.Interceptor
import org.json.JSONObject

/**
 * Implementing ErrorHandler lets the API client report request failures back here, where each one
 * becomes a long toast.
 */
class FeedbackScreen : AppCompatActivity(), ErrorHandler {

  lateinit var bounceApi: BounceApi
  lateinit var commonRepo: CommonRepo
  private lateinit var binding : ActivityFeedbackScreenBinding
  private lateinit var tripDetailsViewModel: FeedbackTripDetailsViewModel
  private var tripDetails: TripData? = null
  private lateinit var adapter: RatingTagsAdapter
  /**
   * Rating pushed into the view state on answer clicks; initialiseFeedbackScreen sets it to 9 or
   * 10 by mode, and to 10 for cycles.
   */
  private var rating: Float = 0f
  /**
   * Kept so onDestroy can detach it, because the view model can outlive this activity and would
   * otherwise hold a callback that references it.
   */
  private var submitEnabledCallback: Observable.OnPropertyChangedCallback? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DataBindingUtil.setContentView(this,R.layout.activity_feedback_screen)
    val baseUrl = intent.getStringExtra(BASE_URL)

    // The stored permanent token is read from Prefs and passed to the API client below.
    val authToken = Prefs.getString(
      "PERMANT_TOKEN",
      ""
    )

    bounceApi = BounceApi.create(
      context = this,
      baseUrl = baseUrl,
      appToken = "YOUR_CLIENT_TOKEN",
      permanentToken = authToken,
      errorHandler = this,
      interceptor = Interceptor { chain ->
        val request = chain.request()
        // Every request is rebuilt with version, client and sessionId headers, keeping the
        // original method and body; the session id is read again for each request.
        chain.proceed(
          request
            .newBuilder()
            .header("X-Bounce-Ver", "1")
            .header("X-Bounce-Client", "android")
            .header("sessionId", App.component.get(this).sessionManager.getSessionId())
            .method(request.method, request.body)
            .build()
        )
      }
    )

    commonRepo = CommonRepo(application)

    // A custom factory is needed because the view model takes constructor arguments; the unchecked
    // cast assumes only FeedbackTripDetailsViewModel is requested through it.
    val factoryProvider = object : ViewModelProvider.Factory{
      override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FeedbackTripDetailsViewModel(
          bounceApi,commonRepo,
          App.component.get(this@FeedbackScreen).analyticsTracker
        ) as T
      }
    }
      // ViewModelProviders returns the same instance for this activity across configuration
      // changes, so view state survives rotation.
      tripDetailsViewModel =
      ViewModelProviders.of(this,factoryProvider).get(FeedbackTripDetailsViewModel::class.java)

    binding.viewModel = tripDetailsViewModel

    // Saved state takes priority; on a first launch the trip is read from the "bundle" extra of
    // the intent under the same FEEDBACK_DETAILS key.
    if (savedInstanceState != null && savedInstanceState.containsKey(FEEDBACK_DETAILS)) {
      if(savedInstanceState.getParcelable<Parcelable>(FEEDBACK_DETAILS) == null){
        finish()
      }
      this.tripDetails =
        savedInstanceState.getParcelable<Parcelable>(FEEDBACK_DETAILS) as TripData
    } else {
      this.tripDetails =
        intent.getBundleExtra("bundle").getParcelable<Parcelable>(FEEDBACK_DETAILS) as TripData
    }

    // The trip is handed to the view model before initialiseFeedbackScreen, which asks the view
    // model for the mode and the feedback tags.
    tripDetails?.let {
      tripDetailsViewModel.setTripDetails(it)
      tripDetailsViewModel.loadTripDetails(it)
      initialiseFeedbackScreen(it)
      tripDetailsViewModel.prepareFeedback()
    }

    binding.viewState = tripDetailsViewModel.viewState

    //Showing fare, distance and time details
    findViewById<TextView>(R.id.fare).apply {
      ViewUtils.setAmount(this, tripDetails?.tripAmount?.toDouble())
    }
    // Distance and time fall back to zero labels when the trip or the value is absent.
    findViewById<TextView>(R.id.distance).text = tripDetails?.tripDistance ?: "0 km"
    findViewById<TextView>(R.id.time).text = tripDetails?.tripTime ?: "0 min"

    findViewById<AppCompatImageView>(R.id.info_button).apply {
      ViewUtils.setOnClick(this) {
        tripDetails?.let {
          FareDetailFragment
            .newInstance(it, true)
            .show(supportFragmentManager, "FareDetailsFragment")
        }
      }
    }

    // Each emission pairs a submit state with an optional rating; onSubmitStateChanged turns it
    // into UI changes.
    tripDetailsViewModel.submitState.observe(
      this@FeedbackScreen,
      Observer<Pair<SubmitState, Float?>> { this@FeedbackScreen.onSubmitStateChanged(it)
      }
    )

    // initialiseFeedbackScreen already calls this; calling it again builds a fresh adapter over
    // the same view state.
    initRatingTagsList()

    //Setting click listener on submit button
    findViewById<TextView>(R.id.submit_cta)
      .setOnClickListener {
        // isActivated is set by enableOrDisableSubmitCTA once every visible question is answered,
        // or directly for cycles. Without braces, only setSelectedAnswerTags depends on the bike
        // type; submit runs for any activated button.
        if(it.isActivated){
          if(tripDetails?.tripBikeType != BikeType.cycle)
          setSelectedAnswerTags()
          tripDetailsViewModel.submit()
        }
        else{
          // An inactive button instead recolours the three question labels to prompt for answers.
          findViewById<TextView>(R.id.helmet_question)
            .setTextColor(ContextCompat.getColor(this, R.color.feedback_submit_btn_color))
          findViewById<TextView>(R.id.fuel_question)
            .setTextColor(ContextCompat.getColor(this, R.color.feedback_submit_btn_color))
          findViewById<TextView>(R.id.bike_question)
            .setTextColor(ContextCompat.getColor(this, R.color.feedback_submit_btn_color))
        }
      }

    //Scrolling to the top first, and to the bottom when submit button becomes active
    findViewById<NestedScrollView>(R.id.scroll_parent).post {
      // Posting defers the scroll until after layout, so fullScroll works on measured content.
      findViewById<NestedScrollView>(R.id.scroll_parent)
        .fullScroll(View.FOCUS_UP)
    }

    // When submitEnabled becomes true, the page scrolls to the bottom so the submit button comes
    // into view.
    tripDetailsViewModel.viewState.submitEnabled.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback(){
      override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        val isSubmitEnabled = tripDetailsViewModel.viewState.submitEnabled.get()
        if(isSubmitEnabled == true){
          findViewById<NestedScrollView>(R.id.scroll_parent).post {
            findViewById<NestedScrollView>(R.id.scroll_parent).fullScroll(View.FOCUS_DOWN)
          }
        }
      }
    }.also { submitEnabledCallback = it })
  }

  override fun onDestroy() {
    submitEnabledCallback?.let { tripDetailsViewModel.viewState.submitEnabled.removeOnPropertyChangedCallback(it) }
    super.onDestroy()
  }

  /**
   * A SUCCESS with a null rating hides the progress overlay, but finishFeedbackActivity then does
   * nothing and the screen stays open.
   */
  private fun onSubmitStateChanged(it: Pair<SubmitState, Float?>) {
    when (it.first) {
      SubmitState.SUBMITTING -> {
        findViewById<ConstraintLayout>(R.id.progress).visibility = View.VISIBLE
      }
      SubmitState.SUCCESS -> {
        findViewById<ConstraintLayout>(R.id.progress).visibility = View.GONE
        finishFeedbackActivity(it.second)
      }
      SubmitState.ERROR -> {
        findViewById<ConstraintLayout>(R.id.progress).visibility = View.GONE
        ToastHelper.makeText(this, "There was an error in submitting your feedback", Toast.LENGTH_LONG).show()
      }
    }
  }

  /**
   * Example: modeFor returns LESS_DISTANCE, so the header, bike question group and less-distance
   * group show, the rating title is hidden, and 9 goes straight into the view state. In NORMAL
   * mode the header shows only if a rating is already chosen.
   */
  private fun initialiseFeedbackScreen(tripDetails: TripData){
    val fareAmount = tripDetails.tripAmount?.toDouble()
    val mode: FeedbackMode = tripDetailsViewModel.modeFor(fareAmount)

    Log.d("FeedbackNew", "FeedbackMode: " + mode.name)

    // Toggle header
    findViewById<ConstraintLayout>(R.id.header).apply {
      ViewUtils.setVisibleOrGone(this,
        mode == FeedbackMode.LESS_DISTANCE || tripDetailsViewModel.viewState.isRatingChosen())
    }
    findViewById<TextView>(R.id.rating_title).apply {
      ViewUtils.setVisible(this, mode == FeedbackMode.NORMAL)
    }

    findViewById<Group>(R.id.bike_question_group).apply {
      ViewUtils.setVisible(this, mode == FeedbackMode.LESS_DISTANCE)
    }
    findViewById<Group>(R.id.less_distance_group).apply {
      ViewUtils.setVisible(this, mode == FeedbackMode.LESS_DISTANCE)
    }

    // LESS_DISTANCE pushes its rating of 9 into the view state at once. NORMAL keeps 10 here and
    // only applies it on the first answer click, through beforeAnswerSelected.
    rating = if (mode == FeedbackMode.LESS_DISTANCE) 9f else 10f
    if (mode == FeedbackMode.LESS_DISTANCE) {
      tripDetailsViewModel.viewState.rating.set(rating)
    }


    // Toggle bottom
    findViewById<ConstraintLayout>(R.id.submit_container).apply {
      visibility = View.VISIBLE
    }
    initRatingTagsList()

    //Ratings tags
    findViewById<ConstraintLayout>(R.id.rating_dependent_layout).apply {
      visibility = View.VISIBLE
    }


    // Adding event listeners
    findViewById<Group>(R.id.helmet_ans_group).run {
      // Each view referenced by the group gets its own listener that shares the group, so a click
      // can clear its siblings before selecting itself.
      referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(HelmetAnswerClickListener(this, beforeAnswerSelected, afterAnswerSelected))
      }
    }

    findViewById<Group>(R.id.fuel_ans_group).run {
      referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(FuelAnswerClickListener(this, beforeAnswerSelected, afterAnswerSelected))
      }
    }

    findViewById<Group>(R.id.bike_ans_group).run {
      referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(BikeAnswerClickListener(this, beforeAnswerSelected, afterAnswerSelected))
      }
    }

    // For cycles, the helmet and fuel questions are hidden and submit is activated at once. The
    // fixed rating of 10 makes animateViews return early on any answer click.
    if(tripDetails.tripBikeType == BikeType.cycle){
      (findViewById<TextView>(R.id.rating_title)).visibility = View.GONE
      findViewById<TextView>(R.id.helmet_question).apply {
        ViewUtils.setVisible(this, false)
      }
      findViewById<Group>(R.id.helmet_ans_group).apply {
        ViewUtils.setVisible(this, false)
      }
      findViewById<TextView>(R.id.fuel_question).apply {
        ViewUtils.setVisible(this, false)
      }
      findViewById<Group>(R.id.fuel_ans_group).apply {
        ViewUtils.setVisible(this, false)
      }
      findViewById<FlexboxLayout>(R.id.fuel_ans_flow).apply {
        visibility = View.GONE
      }
      findViewById<View>(R.id.helmet_divider).apply{
        visibility = View.GONE
      }
      findViewById<View>(R.id.fuel_divider).apply{
        visibility = View.GONE
      }
      findViewById<TextView>(R.id.submit_cta).apply{
        isActivated = true
      }
      tripDetailsViewModel.viewState.rating.set(10f)
      rating = 10f
    }
  }

  // Update feedback's answer with the tags for the selected answers
  private fun setSelectedAnswerTags() {
    // Each answer view's tag holds its index as text; for example, a selected helmet view tagged
    // "2" gives index 2 and RatingTag(2, tags[2]). The bike answer is read only while the bike
    // question group is visible.
    val helmetTag: RatingTag?
    val fuelTag: RatingTag?
    var bikeTag:RatingTag? = null
    // Whichever selected view comes last in referencedIds wins, though the click listeners keep at
    // most one selected per group.
    val helmetIndex = findViewById<Group>(R.id.helmet_ans_group).run {
      var selectedTag: Any? = null
      referencedIds.forEach { id ->
        rootView.findViewById<View>(id).apply {
          if (isSelected) {
            selectedTag = tag
          }
        }
      }
      selectedTag
    }.toString().toInt()
    val fuelIndex = findViewById<Group>(R.id.fuel_ans_group).run {
      var selectedTag: Any? = null
      referencedIds.forEach { id ->
        rootView.findViewById<View>(id).apply {
          if (isSelected) {
            selectedTag = tag
          }
        }
      }
      selectedTag
    }.toString().toInt()

    val bikeIndex = if(findViewById<Group>(R.id.bike_question_group).visibility == View.VISIBLE) {
      findViewById<Group>(R.id.bike_ans_group).run {
        var selectedTag: Any? = null
        referencedIds.forEach { id ->
          rootView.findViewById<View>(id).apply {
            if (isSelected) {
              selectedTag = tag
            }
          }
        }
        selectedTag
      }.toString().toInt()
    } else null


    // The view tags index straight into this list, so tag values must lie within its bounds.
    val tags = tripDetailsViewModel.ratingTags

    helmetTag = RatingTag(helmetIndex, tags[helmetIndex])
    fuelTag = RatingTag(fuelIndex, tags[fuelIndex])
    bikeIndex?.let {
      bikeTag = RatingTag(it, tags[it])
    }

    tripDetailsViewModel.viewState.selectRatingTag(helmetTag, true)
    tripDetailsViewModel.viewState.selectRatingTag(fuelTag, true)
    bikeTag?.let {
      tripDetailsViewModel.viewState.selectRatingTag(it, true)
    }
  }

  /**
   * The list always shows the tag group stored under rating 9. If there is none, no adapter is
   * created and the RecyclerView keeps whatever adapter it already had.
   */
  private fun initRatingTagsList() {
    val layoutManager = LinearLayoutManager(this)

    // Get the tags shown for a rating of 9
    val ratingTagGroup = tripDetailsViewModel.feedbackTags[9]
    if (ratingTagGroup != null) {
      adapter = RatingTagsAdapter(ratingTagGroup.tags, tripDetailsViewModel.viewState)

      findViewById<RecyclerView>(R.id.rating_tags_list).run {
        this.layoutManager = layoutManager
        this.adapter = this@FeedbackScreen.adapter
      }
    }
  }

  // Run animations
  private val beforeAnswerSelected = {
    animateViews()
    tripDetailsViewModel.viewState.rating.set(rating)
  }

  // Update the submit button state
  private val afterAnswerSelected = {
    enableOrDisableSubmitCTA()
  }


  /**
   * The animation plays only while the rating is below 9. In NORMAL mode the first answer
   * animates, then beforeAnswerSelected sets the rating to 10, so later clicks skip it. In
   * LESS_DISTANCE mode the rating is already 9, so it never plays.
   */
  private fun animateViews() {
    // A null rating counts as 0, so the animation plays until a rating of 9 or more is stored.
    if ((tripDetailsViewModel.viewState.rating.get() ?: 0f) >= 9) {
      return
    }
    // The header collapse and the fade-in share the same 750 ms duration and start together.
    val headerAnim = animateOutHeaderView()
    val blocksAnim = animateInViews()
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(headerAnim, blocksAnim)
    animatorSet.start()
  }

  /**
   * Alpha runs from 0 to 1 on both containers, and visibility is forced to VISIBLE on the last
   * frame in case they were hidden.
   */
  private fun animateInViews(): ValueAnimator {
     return ValueAnimator.ofFloat(0f, 1f).apply {
       addUpdateListener {
         with(it.animatedValue as Float) {
           binding.ratingDependentLayout.alpha = this
           binding.submitContainer.alpha = this
         }

         // animatedFraction reaches 1 only on the final frame, so this runs once per animation.
         if (it.animatedFraction == 1f) {
           binding.ratingDependentLayout.visibility = View.VISIBLE
           binding.submitContainer.visibility = View.VISIBLE
         }
       }
       duration = 750
    }
  }

  private fun animateOutHeaderView(): ValueAnimator {
    // The header height animates from its measured height down to the dimen_0dp size, each frame
    // resetting layoutParams and requesting layout; at the end it is set to GONE.
    return ValueAnimator.ofInt(binding.header.measuredHeight, resources.getDimension(R.dimen.dimen_0dp).toInt()).apply {
      addUpdateListener {
        with(it.animatedValue as Int) {
          binding.header.layoutParams.height = this
          binding.header.requestLayout()
        }

        if (it.animatedFraction == 1f) {
          binding.header.visibility = View.GONE
        }
      }
      interpolator = AccelerateDecelerateInterpolator()
      duration = 750
    }
  }

  /**
   * The trip is saved under FEEDBACK_DETAILS so that onCreate can restore it instead of reading
   * the intent.
   */
  override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
    tripDetails?.let {
      outState?.putParcelable(
        FEEDBACK_DETAILS,
        it
      )
    }
    super.onSaveInstanceState(outState, outPersistentState)
  }

  /**
   * Server error messages are shown as received; the code, api name and payloads are not used.
   */
  override fun  error(errorCode: Int, msg: String, api: String, data: JsonObject?, dataJson: JSONObject?) {
    ToastHelper.makeText(this, msg, Toast.LENGTH_LONG).show()
  }

  override fun  connectError() {
    ToastHelper.makeText(
      this,
      getString(R.string.no_internet_conn_try_again),
      Toast.LENGTH_LONG
    ).show()
  }

  override fun  unknownError() {
    ToastHelper.makeText(
      this,
      getString(R.string.something_went_wrong_try_again),
      Toast.LENGTH_LONG
    ).show()
  }

  /**
   * Only a non-null rating sets RESULT_OK with the FEEDBACK_RATING extra and finishes the
   * activity; with null, nothing happens.
   */
  fun finishFeedbackActivity(rating: Float? = null){
    rating?.let {
      val resultIntent = Intent()
      resultIntent.putExtra(FEEDBACK_RATING, it)
      setResult(Activity.RESULT_OK, resultIntent)
      finish()
    }
  }

  /**
   * The bike question counts as answered whenever its group is hidden. For example, in NORMAL mode
   * with one helmet and one fuel answer selected, the button becomes activated.
   */
  private fun enableOrDisableSubmitCTA(){
    val submitCTA = findViewById<TextView>(R.id.submit_cta)
    val isHelmetSelected = findViewById<Group>(R.id.helmet_ans_group).run {
      referencedIds.any {id ->
        rootView.findViewById<View>(id).isSelected
      }
    }

    val isFuelSelected = findViewById<Group>(R.id.fuel_ans_group).run {
      referencedIds.any {id ->
        rootView.findViewById<View>(id).isSelected
      }
    }

    val isBikeSelected = if(findViewById<Group>(R.id.bike_question_group).visibility == View.VISIBLE){
      findViewById<Group>(R.id.bike_ans_group).run {
        referencedIds.any {id ->
          rootView.findViewById<View>(id).isSelected
        }
      }
    }
    else true

    // isActivated is what the submit click handler checks, and in this file only cycles set it any
    // other way.
    submitCTA.isActivated = isHelmetSelected && isFuelSelected && isBikeSelected
  }

  /**
   * The three listener classes share the same logic and differ only in the group they are attached
   * to.
   */
  class HelmetAnswerClickListener(
    private val group: Group,
    private val beforeAnswerSelected: (() -> Unit)?,
    private val afterAnswerSelected: (() -> Unit)?
  ): View.OnClickListener {
    /**
     * The submit check runs in afterAnswerSelected, last, so it sees the newly selected view.
     */
    override fun onClick(view: View) {
      beforeAnswerSelected?.invoke()

      // Clearing every view in the group and then selecting the clicked one gives single choice;
      // clicking an already selected view leaves it selected, so an answer cannot be cleared.
      group.referencedIds.forEach { id ->
        group.rootView.findViewById<View>(id).apply {
          isSelected = false
        }
      }


      // The guard is redundant after the clearing loop, but it keeps the clicked view selected in
      // every case.
      if (!view.isSelected) view.isSelected = true

      afterAnswerSelected?.invoke()
    }

  }
  class FuelAnswerClickListener(
    private val group: Group,
    private val beforeAnswerSelected: (() -> Unit)?,
    private val afterAnswerSelected: (() -> Unit)?
  ): View.OnClickListener{
    override fun onClick(view: View) {
      // beforeAnswerSelected runs before the selection changes, so the animation check still sees
      // the old rating.
      beforeAnswerSelected?.invoke()

      group.referencedIds.forEach { id ->
        group.rootView.findViewById<View>(id).apply {
          isSelected = false
        }
      }

      if (!view.isSelected) view.isSelected = true
      afterAnswerSelected?.invoke()
    }
  }
  class BikeAnswerClickListener(
    private val group: Group,
    private val beforeAnswerSelected: (() -> Unit)?,
    private val afterAnswerSelected: (() -> Unit)?
  ): View.OnClickListener{
    override fun onClick(view: View) {
      // As in the other listeners, the submit check runs last so it sees the new selection.
      beforeAnswerSelected?.invoke()

      group.referencedIds.forEach { id ->
        group.rootView.findViewById<View>(id).apply {
          isSelected = false
        }
      }

      if (!view.isSelected) view.isSelected = true

      afterAnswerSelected?.invoke()
    }
  }

  /**
   * FEEDBACK_DETAILS keys the trip in both the intent bundle and saved state, BASE_URL keys the
   * API base address extra, and FEEDBACK_RATING keys the rating in the result intent.
   */
  companion object{
    val FEEDBACK_DETAILS = "feedback_details"
    val FEEDBACK_SCREEN_REQUEST_CODE = 1001
    val FEEDBACK_RATING = "feedback_rating"
    val BASE_URL = "base_url"
  }

}
