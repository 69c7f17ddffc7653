/*
 * A full-screen dialog lets the user pick a pickup, drop or delivery place and reports the choice
 * through a callback. Text typed into the address field is debounced through a subject and sent to
 * the view model's search, which uses coordinates stored in prefs. Results arrive either from the
 * view model's search-results stream, filtered against the configured bounds, or from its places
 * live data, and both feed refreshList. Tapping a list row saves the place or requests the map,
 * and the view model's state stream then turns that into the onResult callback. createInstance
 * must be used so that the lateinit callbacks and searchType are set before onViewCreated runs.
 */
package com.weldevel.app.selectLocation

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.weldevel.com.mapview.R

import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.weldevel.app.App
import com.weldevel.app.utils.setVisible
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.newCity.BikeTypeConfig
import com.weldevel.app.selectLocation.SelectLocation.Companion.SearchType
import com.weldevel.app.selectLocation.data.SelectLocationRepository
import com.weldevel.app.selectLocation.data.SelectLocationState
import com.pixplicity.easyprefs.library.Prefs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 * The dialog state lives in fields set by createInstance rather than in arguments, so the lateinit
 * fields must be assigned before the view is created.
 */
class SelectLocation : DialogFragment() {
    private lateinit var selectLocationViewModel: SelectLocationViewModel
    private var adapter: SelectLocationListAdapter? = null
    /**
     * The caller receives (true, false, null) for choose on map, (false, true, null) for cancel
     * and (false, false, place) for a saved selection.
     */
    private lateinit var onResult: (isChooseOnMapChosen : Boolean,
                                    isCancelled : Boolean,
                                    selectLocationPlace: SelectLocationPlace?
    ) -> Unit
    lateinit var searchType: SearchType
    /**
     * It starts with the factory value and is forced to true in onViewCreated whenever searchType
     * is DESTINATION.
     */
    var isForDrop = false
    private var locationList = ArrayList<SelectLocationPlace>()
    /**
     * Each qualifying keystroke pushes the full current text here, and the debounced subscription
     * in onViewCreated consumes it.
     */
    private var searchPublishSubject: PublishSubject<CharSequence> = PublishSubject.create<CharSequence>()
    lateinit var typeDisposable: Disposable
    /**
     * These are read once when the fragment is constructed, and the literals apply only when prefs
     * hold no stored value; every search call passes them unchanged.
     */
    private val lat = Prefs.getString("CURRENT_LAT", "12.95396")
    private val lon = Prefs.getString("CURRENT_LNG", "77.4908531")
    lateinit var onBackPressed : () -> Unit

    companion object {

        /**
         * It only assigns fields on a new instance; nothing goes into a Bundle.
         */
        fun createInstance(searchType: SearchType,
                           isForDrop: Boolean,
                           onResult: (isChooseOnMapChosen : Boolean,
                                      isCancelled : Boolean,
                                      selectLocationPlace: SelectLocationPlace?) -> Unit,
                           onBackPressed : () -> Unit) : SelectLocation {
            val selectLocation : SelectLocation = SelectLocation()
            selectLocation.searchType = searchType
            selectLocation.isForDrop = isForDrop
            selectLocation.onResult = onResult
            selectLocation.onBackPressed = onBackPressed
            return selectLocation
        }

        enum class SearchType {
            PICKUP, DESTINATION, HELMET_DELIVERY
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.select_location_activity_new, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Dropping the title feature has to happen here, before the dialog's content is attached.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // It runs after the dialog window exists; the full-size layout and transparent background
        // let the inflated layout fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back control reports a cancel through onResult and leaves closing the dialog to the
        // caller.
        requireView().findViewById<FrameLayout>(R.id.back_cta).setOnClickListener{
                onResult.invoke(false,true, null )
        }
        // Clearing the text fires onTextChanged with an empty sequence, which brings back the
        // default list and hides this icon.
        requireView().findViewById<AppCompatImageView>(R.id.clear_icon).setOnClickListener {
            requireView().findViewById<EditText>(R.id.address_text).setText("")
        }

        val addressField = requireView().findViewById<EditText>(R.id.address_text)
        when (searchType) {
            SearchType.PICKUP -> {
                requireView().findViewById<View>(R.id.et_icon).background = ContextCompat.getDrawable(requireContext(), R.drawable.trip_history_start_address_marker)
                addressField.hint = "Enter Pickup"
            }
            SearchType.DESTINATION -> {
                isForDrop = true
                requireView().findViewById<View>(R.id.et_icon).background = ContextCompat.getDrawable(requireContext(), R.drawable.trip_history_end_address_marker)
                addressField.hint = "Enter Drop"

                // Posting defers the visibility change until the view has been laid out.
                requireView().findViewById<LinearLayout>(R.id.outOfCityLabel).post {
                    requireView().findViewById<LinearLayout>(R.id.outOfCityLabel).visibility = View.VISIBLE
                }
                requireView().findViewById<LinearLayout>(R.id.fareEstimateToolTip).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.destinationTipText).text = FirebaseRemoteConfig.getInstance().getString(
                    "destination_tool_tip")

                requireView().findViewById<TextView>(R.id.oocWarningText).text = FirebaseRemoteConfig.getInstance().getString(
                    "ooc_warning")
            }
            SearchType.HELMET_DELIVERY -> {
                (requireView().findViewById<View>(R.id.et_icon)).background = ContextCompat.getDrawable(requireContext(), R.drawable.trip_history_end_address_marker)
                addressField.hint = "Enter Delivery Address"
            }
        }
        // The view model is built by hand here rather than through a provider, so a new one exists
        // for each created view.
        val provider = SelectLocationRepository(requireActivity())
        selectLocationViewModel = SelectLocationViewModel(provider)
        selectLocationViewModel.setApplication(App.get(requireContext()))
        // showDefaultList subscribes to the search-results stream before loadDefaultPlaces is
        // called, so the first default places pass through the bounds filter.
        showDefaultList()
        selectLocationViewModel.loadDefaultPlaces()

        selectLocationViewModel.getPlacesLiveData().observe(this, Observer<List<SelectLocationPlace>> { places -> refreshList(places) })

        (requireView().findViewById<EditText>(R.id.address_text)).isFocusableInTouchMode = true
        (requireView().findViewById<EditText>(R.id.address_text)).isFocusable = true

        // The delete press is passed on to the field's own handling after the current text, when
        // non-empty, is searched again.
        requireView().findViewById<EditText>(R.id.address_text).setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                // The key listener sees the key before the field deletes a character, so the
                // search uses the text as it stands before the deletion.
                val addressText = (requireView().findViewById<EditText>(R.id.address_text))
                if (addressText.text.toString().length > 0) {
                    val data = addressText.text.toString()
                    selectLocationViewModel.search(data, lat, lon)
                }
                return@OnKeyListener false
            }
            false
        })

        requireView().findViewById<EditText>(R.id.address_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The length is compared with a remote-config double; with a minimum of 3, "ab"
                // restores the default list while "abc" is pushed to the debounced subject.
                if (charSequence.isNotEmpty() && charSequence.length >= FirebaseRemoteConfig.getInstance().getDouble("auto_complete_min_char")) {
                    searchPublishSubject.onNext(charSequence)
                    requireView().findViewById<LinearLayout>(R.id.fareEstimateToolTip).visibility = View.GONE
                } else {
                    showDefaultList()
                    requireView().findViewById<RecyclerView>(R.id.placesList).refreshDrawableState()
                }
                // The clear icon follows the text length, so it is visible for any non-empty text,
                // including text below the search minimum.
                requireView().findViewById<AppCompatImageView>(R.id.clear_icon).setVisible(charSequence.length > 0)
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        // The state pair carries the saved place in second only for the save-success case; the
        // other states ignore it.
        selectLocationViewModel.getState().observe(this, Observer<Pair<SelectLocationState.State, SelectLocationPlace>> { state ->
            when(state.first){
                SelectLocationState.State.STATE_LOADING -> {
                    requireView().findViewById<MaterialProgressBar>(R.id.progress_bar).visibility = VISIBLE
                }
                SelectLocationState.State.STATE_LOCATION_SAVE_SUCCESS -> {
                    requireView().findViewById<MaterialProgressBar>(R.id.progress_bar).visibility = GONE
                    setResultAndFinish(state.second)
                }
                // This is reached when the adapter emits a null selection, which refreshList turns
                // into this state.
                SelectLocationState.State.STATE_LOCATION_SET_ON_MAP -> {
                    onResult.invoke(true, false, null)
                }
                else -> {
                    // Any state not handled above is treated as a failure to fetch place details.
                    requireView().findViewById<MaterialProgressBar>(R.id.progress_bar).visibility = GONE
                    Toast.makeText(requireContext(),"Couldn't fetch details for selected place. Please try again!",Toast.LENGTH_SHORT).show()
                }
            }
        })

        // With a buffer of 300 ms, typing "b", "ba" and "ban" within 300 ms searches only "ban";
        // results are then handled on the main thread.
        typeDisposable = searchPublishSubject
                .debounce(FirebaseRemoteConfig.getInstance().getLong("select_location_type_buffer"),
                        TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        Consumer<CharSequence> { text ->
                            Log.d("TypeBuffer", "Text entered: $text")
                            // The subject only receives non-empty text from onTextChanged, so this
                            // check does not normally skip anything.
                            if (text.isNotEmpty()) {
                                requireView().findViewById<MaterialProgressBar>(R.id.search_progress).visibility = VISIBLE
                                selectLocationViewModel.search(text.toString(), lat, lon)
                            }
                        })
    }

    override fun onDestroyView() {
        // Disposing stops debounced searches from touching the view once it is gone.
        typeDisposable.dispose()
        super.onDestroyView()
    }

    /**
     * The two false flags mark the result as neither a map request nor a cancel.
     */
    private fun setResultAndFinish(place: SelectLocationPlace?) {
        onResult(false, false, place)
    }

    @SuppressLint("CheckResult")
    private fun showDefaultList() {
        // Each call adds another subscription to the view model's stream, and each emission
        // rebuilds the list from the filtered places.
        selectLocationViewModel.getSearchResults().observeOn(AndroidSchedulers.mainThread()).subscribe(
                { selectLocationPlaceList ->
                    val placesInBounds = ArrayList<SelectLocationPlace>()
                    loop@ for (placeInfo in selectLocationPlaceList!!) {
                        val polygons: List<LatLngBounds>?;
                        // Only PICKUP uses the pickup bounds; DESTINATION and HELMET_DELIVERY both
                        // filter against the destination bounds.
                        if (searchType == SearchType.PICKUP) {
                            polygons = BikeTypeConfig.getPickupBounds()
                        } else {
                            polygons = BikeTypeConfig.getDestinationBounds()
                        }

                        // keep every place when no bounds are configured, otherwise only places inside one of them
                        if (polygons == null || polygons.isEmpty()) {
                            placesInBounds.add(placeInfo)
                            continue@loop
                        } else {
                            // A place is added once, at the first bounds box that contains it, and
                            // the labelled continue moves on to the next place.
                            for (latLngBounds in polygons) {
                                if (latLngBounds.contains(placeInfo.latLng)) {
                                    placesInBounds.add(placeInfo)
                                    continue@loop
                                }
                            }
                        }
                    }
                    refreshList(placesInBounds)
                },
                {
                    requireView().findViewById<MaterialProgressBar>(R.id.searchProgess).visibility = GONE

                })

    }

    /**
     * Both result paths end here: filtered default or search results from showDefaultList, and
     * places from the view model's live data.
     */
    private fun refreshList(places: List<SelectLocationPlace>) {
        requireView().findViewById<MaterialProgressBar>(R.id.search_progress).visibility =View.GONE
        // A new layout manager is assigned on every refresh, even though the adapter is created
        // only once.
        requireView().findViewById<RecyclerView>(R.id.placesList).layoutManager = LinearLayoutManager(requireContext())
        // The adapter and its selection observer are created on the first refresh only, so the
        // observer is registered a single time per adapter.
        if (adapter == null) {
            adapter = SelectLocationListAdapter(requireContext(), ArrayList())
            // A non-null place is timestamped with the current time before being saved, while a
            // null place is treated as a choose-on-map request.
            adapter?.getPlaceSelected()?.observe(this, Observer<SelectLocationPlace> { place ->
                if(place != null){
                    place.timestamp = System.currentTimeMillis()
                    selectLocationViewModel.savePlace(place)
                }else{
                    // Setting the state directly sends it through the state observer, which calls
                    // onResult(true, false, null).
                    selectLocationViewModel.getMutableState().value = Pair(SelectLocationState.State.STATE_LOCATION_SET_ON_MAP, null)
                }
            })
            requireView().findViewById<RecyclerView>(R.id.placesList).adapter = adapter
        }
        // The adapter's items are replaced entirely, and the whole list is redrawn rather than
        // only the changed rows.
        adapter?.setItems(places)
        adapter?.notifyDataSetChanged()
    }
}
