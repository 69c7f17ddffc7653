/*
 * Shows a full-screen dialog where the user picks a place, either from a searchable list or by
 * panning a map under a fixed pin, and then passes the choice to onSelectLocation. Typed text goes
 * into searchPublishSubject, which is debounced by a Remote Config delay and then calls
 * SelectLocationViewModel.search. The results and the save states come back through observers into
 * the list adapter and the state handler. A second view model, SelectLocationInternalViewModel,
 * holds the UI flags (map mode, pin, progress, button look, address text), and observers
 * registered in onViewCreated turn them into view visibility. Setting mapModeEnabled to true
 * starts the MapView by hand, and each lifecycle override forwards to the MapView only while map
 * mode is on.
 */
package com.weldevel.app.selectLocation

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.weldevel.com.mapview.R

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import com.pixplicity.easyprefs.library.Prefs

import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import com.weldevel.app.App
import com.weldevel.app.map.MapUtils
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.newCity.BikeTypeConfig
import com.weldevel.app.selectLocation.data.SelectLocationRepository
import com.weldevel.app.selectLocation.data.SelectLocationState
import com.weldevel.app.utils.setVisibleOrGone
import com.weldevel.app.utils.setVisibleOrInvisible

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider

class SelectLocationInternal : DialogFragment(){

    /**
     * Stays null until onMapReady passes the map to setGoogleMap. Every use goes through ?., so
     * map calls made before then do nothing.
     */
    private var googleMap: GoogleMap? = null

    /**
     * When true, moveToCurrentLocation ignores setLocationMapDefaultLatLng and always centres on
     * the device location.
     */
    private var isForIssueReporting = false

    private lateinit var selectLocationViewModel: SelectLocationViewModel

    private var adapter: SelectLocationListAdapter? = null

    private var locationList = ArrayList<SelectLocationPlace>()

    /**
     * Receives the field text from onTextChanged only when it is at least the Remote Config
     * minimum length. typeDisposable debounces it before any search runs.
     */
    private val searchPublishSubject = PublishSubject.create<CharSequence>()

    /**
     * Read once, when the fragment instance is built. The second argument is the fallback when the
     * key is absent, and the value is passed as a string to every search call.
     */
    private val lat = Prefs.getString("CURRENT_LAT", "12.95396")

    private val lon = Prefs.getString("CURRENT_LNG", "77.4908531")

    /**
     * The camera target used in map mode, unless isForIssueReporting is set or this is null.
     */
    private var setLocationMapDefaultLatLng : LatLng?= null

    companion object {
        private const val SEARCH_TYPE = "searchType"
    }
    // region setters
    fun setGoogleMap(googleMap: GoogleMap?) {
        this.googleMap = googleMap
    }

    fun setForIssueReporting(forIssueReporting: Boolean) {
        isForIssueReporting = forIssueReporting
    }
    
    fun setSetLocationMapDefaultLatLng(defaultLatLang: LatLng?) {
        setLocationMapDefaultLatLng = defaultLatLang
    }
    // endregion

    override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.select_location_activity_internal, root, false)
    }

    /**
     * requestFeature has to run before the window gets its content, so it is done here while the
     * dialog is created, before the fragment's view is attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // request a window without the title
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * Assigned in onViewCreated and disposed in onDestroyView.
     */
    lateinit var typeDisposable: Disposable
    /**
     * Holds the one-shot device location lookup from goToCurrentLocation. It stays null unless map
     * mode reached that lookup, which is why dispose is called through ?..
     */
    private var locationDisposable: Disposable? = null

    override fun onStart() {
        super.onStart()
        // The MapView only receives onCreate once map mode is switched on, so lifecycle calls are
        // forwarded only in that mode.
        if(getSelectLocationInternalViewModel().mapModeEnabled.value == true) {
            requireView().findViewById<MapView>(R.id.mapView).onStart()
        }
        if (dialog != null) {
            // Stretches the dialog window to the full screen and clears the window background, so
            // only the layout's own background shows.
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onResume() {
        super.onResume()
        if(getSelectLocationInternalViewModel().mapModeEnabled.value == true) {
            requireView().findViewById<MapView>(R.id.mapView).onResume()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports null to the caller on every dismissal. Paths that first deliver a place and then
        // call dismiss() also reach this null call, so a caller can receive the place followed by
        // null.
        onSelectLocation(null)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting defers the keyboard request until the field is attached to a window.
        requireView().findViewById<EditText>(R.id.address_text).post {
            val inputMethodManager =  requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(requireView().findViewById<EditText>(R.id.address_text), InputMethodManager.SHOW_IMPLICIT)
        }
        // Each observer below unwraps with !!, so setting a null value on these LiveData fields
        // would throw. The cover hides the map until moveCamera sets mapLoaded to true.
        getSelectLocationInternalViewModel().mapLoaded.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                requireView().findViewById<FrameLayout>(R.id.mapCoverLayout).setVisibleOrGone(!t!!)
            }

        })
        getSelectLocationInternalViewModel().showPin.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                requireView().findViewById<ImageView>(R.id.pinImage).setVisibleOrGone(t!!)
            }

        })
        getSelectLocationInternalViewModel().showProgress.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                requireView().findViewById<MaterialProgressBar>(R.id.progress_bar).setVisibleOrGone(t!!)
            }

        })
        getSelectLocationInternalViewModel().showSetLocationButton.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                requireView().findViewById<Button>(R.id.setLocationButton).setVisibleOrGone(t!!)
            }

        })
        // This only changes the button background. The click handler below checks the same flag
        // again before acting.
        getSelectLocationInternalViewModel().canSetLocation.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if(t!!) {
                    requireView().findViewById<Button>(R.id.setLocationButton).setBackgroundResource(R.drawable.accent_button_solid)
                } else {
                    requireView().findViewById<Button>(R.id.setLocationButton).setBackgroundResource(R.drawable.grey_button_disabled)

                }
            }

        })
        getSelectLocationInternalViewModel().addressText.observe(this, object : Observer<String> {
            override fun onChanged(address: String?) {
                requireView().findViewById<TextView>(R.id.address_text_text_view).text = address
            }

        })
        // When true, the MapView is created, started and resumed by hand because it was skipped at
        // the normal lifecycle points. Then the map is set up and the keyboard is hidden. Both
        // branches mirror the flag onto the pin and the button, and swap the list and edit field
        // for the read-only address text.
        getSelectLocationInternalViewModel().mapModeEnabled.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if(t!!) {
                    requireView().findViewById<MapView>(R.id.mapView).setVisibleOrGone(true)
                    // savedInstanceState is the bundle captured by onViewCreated, and it is reused
                    // here whenever map mode turns on.
                    requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
                    requireView().findViewById<MapView>(R.id.mapView).onStart()
                    requireView().findViewById<MapView>(R.id.mapView).onResume()
                    initializeMap()
                    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.address_text).windowToken, 0)
                }
                getSelectLocationInternalViewModel().showPin.setValue(t)
                getSelectLocationInternalViewModel().showSetLocationButton.setValue(t)
                requireView().findViewById<RecyclerView>(R.id.placesList).setVisibleOrGone(!t)
                requireView().findViewById<TextView>(R.id.address_text_text_view).setVisibleOrInvisible(t)
                requireView().findViewById<EditText>(R.id.address_text).setVisibleOrInvisible(!t)
            }

        })
        // Starts in list mode: list and edit field shown, pin and button hidden. LiveData delivers
        // this value to the observer above only once the fragment is started.
        getSelectLocationInternalViewModel().mapModeEnabled.setValue(false)

        requireView().findViewById<FrameLayout>(R.id.back_cta).setOnClickListener{
            dismiss()
            onSelectLocation(null)
        }

        // Clearing the text fires onTextChanged with an empty value, which brings back the default
        // list.
        requireView().findViewById<AppCompatImageView>(R.id.clear_icon).setOnClickListener{
            requireView().findViewById<EditText>(R.id.address_text).setText("")
        }

        val repository = SelectLocationRepository(requireActivity())
        val viewModelFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SelectLocationViewModel(repository) as T
            }
        }

        // Built directly rather than through ViewModelProvider, so it is not kept in a
        // ViewModelStore and lives only as long as this fragment instance.
        selectLocationViewModel = SelectLocationViewModel(repository)


        // The application is set before any load or search is started.
        selectLocationViewModel.setApplication(App.get(requireContext()))

        // This has to follow the assignment above, because showDefaultList reads the lateinit
        // selectLocationViewModel.
        showDefaultList()

        selectLocationViewModel.loadDefaultPlaces()

        // Places from this LiveData go to refreshList unfiltered. Only the getSearchResults path
        // in showDefaultList applies the pickup-bounds filter.
        selectLocationViewModel.getPlacesLiveData().observe(this, object : Observer<List<SelectLocationPlace>> {
            override fun onChanged(placesList: List<SelectLocationPlace>?) {
                refreshList(placesList!!)
            }
        })

        // The field must be focusable in touch mode for the keyboard request above to target it.
        requireView().findViewById<EditText>(R.id.address_text).apply {
            this.isFocusableInTouchMode = true
            this.isFocusable = true
        }

        // On the delete key's down event, while text remains, a search runs at once with no
        // debounce. Every key, delete included, then reaches the field.
        requireView().findViewById<EditText>(R.id.address_text).setOnKeyListener { v, keyCode, event ->

            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                // The key listener runs before the field applies the deletion, so the search uses
                // the old text. With "abc" in the field, search("abc") runs, the field then
                // becomes "ab", and "ab" goes on through onTextChanged and the debounce.
                if(requireView().findViewById<EditText>(R.id.address_text).text.toString().isNotEmpty()) {
                    selectLocationViewModel.search(requireView().findViewById<EditText>(R.id.address_text).text.toString(), lat, lon)
                }
                // Returning false leaves the event unconsumed, so the character is still deleted.
                return@setOnKeyListener false
            }
            return@setOnKeyListener false
        }

        requireView().findViewById<EditText>(R.id.address_text).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The length is compared with a double from Remote Config. With a minimum of 3.0,
                // "ab" (length 2) shows the default list and "abc" is pushed to the subject. An
                // unset key reads as 0.0, so then any non-empty text is searched.
                if(!s.isNotEmpty() || s.length < FirebaseRemoteConfig.getInstance().getDouble("auto_complete_min_char")) {
                    showDefaultList()
                    requireView().findViewById<RecyclerView>(R.id.placesList).refreshDrawableState()
                } else {
                    searchPublishSubject.onNext(s)
                }

                // The clear icon is shown only while the field holds text.
                requireView().findViewById<AppCompatImageView>(R.id.clear_icon).setVisibleOrGone(s.isNotEmpty())
            }

        })

        // STATE_LOADING shows progress. STATE_LOCATION_SAVE_SUCCESS hands the saved place to the
        // caller and closes the dialog. STATE_LOCATION_SET_ON_MAP switches to map mode. Any other
        // state counts as a failure: progress is hidden and a toast is shown.
        selectLocationViewModel.getState().observe(this, object : Observer<Pair<SelectLocationState.State, SelectLocationPlace?>> {
            override fun onChanged(placeDetailState: Pair<SelectLocationState.State, SelectLocationPlace?>?) {
                if(placeDetailState!!.first == SelectLocationState.State.STATE_LOADING) {
                    requireView().findViewById<MaterialProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                } else if(placeDetailState.first == SelectLocationState.State.STATE_LOCATION_SAVE_SUCCESS) {
                    requireView().findViewById<MaterialProgressBar>(R.id.progress_bar).visibility = View.GONE
                    android.util.Log.d("vavavavava", "IS_SET_ON_MAP_CHOOSEN false second: " + placeDetailState.second)
                    onSelectLocation(placeDetailState.second)
                    dismiss()
                }else if(placeDetailState.first == SelectLocationState.State.STATE_LOCATION_SET_ON_MAP) {
                    android.util.Log.d("vavavavava", "IS_SET_ON_MAP_CHOOSEN true")
                    // This state is posted by the adapter observer in refreshList when the
                    // selected item is null.
                    getSelectLocationInternalViewModel().mapModeEnabled.setValue(true)
                }
                else {
                    requireView().findViewById<MaterialProgressBar>(R.id.progress_bar).visibility = View.GONE
                    Toast.makeText(requireContext(), "Couldn't fetch details for selected place. Please try again!", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Only the last text after a quiet period of the configured milliseconds is searched. With
        // 300 ms, typing "pa", "par" and "park" within 300 ms searches only "park". debounce emits
        // on RxJava's computation scheduler, so observeOn moves the work to the main thread before
        // any views are touched.
        typeDisposable = searchPublishSubject.debounce(
                FirebaseRemoteConfig.getInstance().getLong("select_location_type_buffer"), TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            t ->
            android.util.Log.d("TypeBuffer", "Text entered: " + t)
            // Guards against an empty emission before the search progress indicator is shown.
            if (t.isNotEmpty()) {
                requireView().findViewById<MaterialProgressBar>(R.id.search_progress).visibility = View.VISIBLE
                selectLocationViewModel.search(t.toString(), lat, lon)
            }
        })

        requireView().findViewById<Button>(R.id.setLocationButton).setOnClickListener {
            // Both flags are needed: selectedPlace is filled by the camera-idle lookup, and
            // canSetLocation is false while that lookup is in flight or after it failed.
            if(getSelectLocationInternalViewModel().canSetLocation.value == true && getSelectLocationInternalViewModel().selectedPlace.value != null) {
                onSelectLocation(getSelectLocationInternalViewModel().selectedPlace.value)
                dismiss()
            }
        }
    }

    /**
     * The cover and progress stay up until moveCamera clears them. Inside onMapReady the
     * camera-idle listener is attached before moveToCurrentLocation, so the first camera move is
     * followed by a lookup of its target.
     */
    private fun initializeMap() {
        getSelectLocationInternalViewModel().mapLoaded.setValue(false)
        getSelectLocationInternalViewModel().showProgress.setValue(true)

        requireView().findViewById<MapView>(R.id.mapView).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                setGoogleMap(map)
                enableMapMyLocation()
                googleMap?.setTrafficEnabled(false)
                googleMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.google_map_style_json))
                map.uiSettings.setZoomGesturesEnabled(true)
                map.uiSettings.setScrollGesturesEnabled(true)
                // Zoom and scroll stay enabled while rotation is switched off.
                map.uiSettings.setRotateGesturesEnabled(false)
                map.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                    override fun onCameraIdle() {
                        // Each time the camera stops, the button is disabled and the address is
                        // blanked until the reverse lookup for the new target returns.
                        getSelectLocationInternalViewModel().canSetLocation.setValue(false)
                        getSelectLocationInternalViewModel().showProgress.setValue(true)
                        getSelectLocationInternalViewModel().addressText.setValue("")
                        // The reverse lookup runs on the io scheduler, and its result is applied
                        // on the main thread.
                        MapUtils.getPlaceFromLocation(requireContext(), map.cameraPosition.target.latitude , map.cameraPosition.target.longitude)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<SelectLocationPlace> {
                                    override fun accept(t: SelectLocationPlace) {
                                        getSelectLocationInternalViewModel().selectedPlace.setValue(t)
                                        getSelectLocationInternalViewModel().addressText.setValue(t.address)
                                        getSelectLocationInternalViewModel().canSetLocation.setValue(true)
                                        getSelectLocationInternalViewModel().showProgress.setValue(false)
                                    }
                                }, object: Consumer<Throwable> {
                                    // On failure, selectedPlace keeps its earlier value, but
                                    // canSetLocation stays false, so the button ignores clicks.
                                    override fun accept(t: Throwable) {
                                        getSelectLocationInternalViewModel().canSetLocation.setValue(false)
                                        getSelectLocationInternalViewModel().showProgress.setValue(false)
                                    }
                                })
                    }
                })
                moveToCurrentLocation()
            }
        })
    }

    /**
     * A new subscription is made on each call. Its error path only hides the search progress.
     */
    @SuppressLint("CheckResult")
    private fun showDefaultList() {
        selectLocationViewModel.getSearchResults().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<List<SelectLocationPlace>> {
            override fun accept(t: List<SelectLocationPlace>) {
                // keep only places inside a service area, or all of them when no areas are known
                val filteredList = t.filter{ place ->
                    return@filter if(BikeTypeConfig.getPickupBounds() == null || BikeTypeConfig.getPickupBounds()?.size == 0) true else BikeTypeConfig.getPickupBounds()?.any { it.contains(place.latLng) } == true
                }
                refreshList(filteredList)
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                requireView().findViewById<MaterialProgressBar>(R.id.search_progress).visibility = View.GONE
            }
        })
    }

    /**
     * The layout manager is replaced on every call. The adapter and its selection observer are
     * created only on the first call, so later calls just swap the items.
     */
    private fun refreshList(placeList: List<SelectLocationPlace>) {
        requireView().findViewById<MaterialProgressBar>(R.id.search_progress).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.placesList).layoutManager = LinearLayoutManager(requireContext())
        if(adapter == null) {
            adapter = SelectLocationListAdapter(requireContext(), ArrayList())
            // A non-null item is a chosen place to save. A null item means the user asked to set
            // the location on the map.
            adapter?.getPlaceSelected()?.observe(this, object : Observer<SelectLocationPlace?>{
                override fun onChanged(placeItem: SelectLocationPlace?) {
                    if (placeItem != null) {
                        // The place is stamped with the current time before savePlace. The state
                        // observer in onViewCreated handles whatever state the save publishes.
                        placeItem.timestamp = System.currentTimeMillis()
                        selectLocationViewModel.savePlace(placeItem)
                    } else {
                        // postValue hands the state to the observer on a later main-thread pass
                        // instead of at once.
                        selectLocationViewModel.getMutableState().postValue(Pair(SelectLocationState.State.STATE_LOCATION_SET_ON_MAP, null))
                    }
                }
            })
            requireView().findViewById<RecyclerView>(R.id.placesList).adapter = adapter
        }
        adapter?.setItems(placeList)
        adapter?.notifyDataSetChanged()
    }

    /**
     * The my-location layer is turned on only when fine location permission is granted. Without it
     * the map still works but has no location layer.
     */
    private fun enableMapMyLocation() {
        if (context != null && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap?.setMyLocationEnabled(true)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Forwarded only in map mode, because the MapView is created only there.
        if(getSelectLocationInternalViewModel().mapModeEnabled.value == true) {
            requireView().findViewById<MapView>(R.id.mapView).onLowMemory()
        }
    }

    override fun onPause() {
        // The MapView is paused before the fragment's own pause, and view?. allows for a missing
        // view.
        if(getSelectLocationInternalViewModel().mapModeEnabled.value == true) {
            view?.findViewById<MapView>(R.id.mapView)?.onPause()
        }
        super.onPause()
    }

    override fun onDestroyView() {
        typeDisposable.dispose()
        // Stops any pending location lookup before the MapView is torn down.
        locationDisposable?.dispose()
        if(getSelectLocationInternalViewModel().mapModeEnabled.value == true) {
            view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        }
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    fun moveToCurrentLocation() {
        if(setLocationMapDefaultLatLng != null) {
            if(!isForIssueReporting) {

                moveCamera(setLocationMapDefaultLatLng!!)
            } else {
                goToCurrentLocation()
            }
        } else {
            goToCurrentLocation()
        }
    }

    @SuppressLint("CheckResult")
    private fun goToCurrentLocation() {
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setNumUpdates(1)

            val reactiveLocationProvider = ReactiveLocationProvider(requireContext())
            // Used when no fresh fix comes within 10 s. If no last known location arrives within 3
            // s either, the stream completes empty and the camera is not moved.
            val fallbackObservable = reactiveLocationProvider.getLastKnownLocation().timeout(3000, TimeUnit.MILLISECONDS, ObservableSource<Location> { it.onComplete() })
            // Asks for a single high-accuracy update. Errors are dropped by the empty consumer.
            locationDisposable = reactiveLocationProvider
                    .getUpdatedLocation(request)
                    .timeout(10000, TimeUnit.MILLISECONDS, fallbackObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: Consumer<Location> {
                override fun accept(t: Location?) {
                    // A null location is skipped, leaving the camera where it was.
                    if(t != null) {
                        moveCamera(LatLng(t.latitude, t.longitude))
                    }
                }
            }, Consumer<Throwable> { })
        }
    }

    /**
     * Jumps the camera to zoom 18 without animation, then lifts the cover, shows the pin and the
     * button, and stops the progress.
     */
    private fun moveCamera(latlng: LatLng) {
            val cameraPosition = CameraPosition.Builder()
                    .target(latlng)
                    .zoom(18f)
                    .build()
            googleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            getSelectLocationInternalViewModel().mapLoaded.setValue(true)
            getSelectLocationInternalViewModel().showPin.setValue(true)
            getSelectLocationInternalViewModel().showSetLocationButton.setValue(true)
            getSelectLocationInternalViewModel().showProgress.setValue(false)

    }

    /**
     * The host must assign this before the dialog can close or a place can be chosen, since
     * onDismiss and every selection path read it and an unassigned lateinit throws.
     */
    lateinit var onSelectLocation: ((place: SelectLocationPlace?) -> Unit)
  
    /**
     * Created on first access and kept for the life of this fragment instance. It is not shared
     * through ViewModelProvider.
     */
    private val selectLocationInternalViewModelDelegate  : SelectLocationInternalViewModel by lazy { SelectLocationInternalViewModel() }

    fun getSelectLocationInternalViewModel() : SelectLocationInternalViewModel {
        return selectLocationInternalViewModelDelegate
    }
}
