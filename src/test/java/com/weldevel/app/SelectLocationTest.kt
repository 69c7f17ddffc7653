/*
 * Checks the location pickers hosted on HomeActivity: the search dialog picks a typed place and
 * offers it again next time, the pin picker returns the address under its pin, and typing still
 * works after the app goes to the background and returns. Each test shows a dialog fragment on
 * host, idles the main looper so its view exists, and waits for the test backend's answers through
 * waitUntil. R here is the map view module's R, so the ids refer to that module's layouts.
 */
package com.weldevel.app

import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.weldevel.com.mapview.R
import com.google.android.gms.maps.model.LatLng
import com.weldevel.app.home.HomeActivity
import com.weldevel.app.model.SelectLocationPlace
import com.weldevel.app.selectLocation.SelectLocation
import com.weldevel.app.selectLocation.SelectLocationInternal
import com.weldevel.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SelectLocationTest {
    private val backend = Backend()
    /**
     * The controller is kept so that the last test can take the activity through pause and resume.
     */
    private lateinit var home: ActivityController<HomeActivity>
    private lateinit var host: FragmentActivity

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, backend.url)
        // setup() brings HomeActivity to resumed, so dialogs can be shown on its fragment manager.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        host = home.get()
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiConfig.SETTING)
        backend.close()
    }

    private fun RecyclerView.clickRow(position: Int) {
        // Without measure and layout the list has no child views; 2000 px of height fits every
        // row.
        measure(0, 0)
        layout(0, 0, 1000, 2000)
        getChildAt(position).performClick()
    }

    @Test
    fun aSearchedPlaceIsPickedAndThenOfferedAgain() {
        var picked: SelectLocationPlace? = null
        // A pickup search dialog whose third callback argument is the chosen place; idling after
        // show creates its view.
        val open = {
            SelectLocation.createInstance(SelectLocation.Companion.SearchType.PICKUP, false, { _, _, place -> picked = place }, {})
                .also { it.show(host.supportFragmentManager, null); ShadowLooper.idleMainLooper() }
        }
        val dialog = open()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.placesList)
        // Typing "kora" starts a search against the backend, which answers with two rows.
        dialog.requireView().findViewById<EditText>(R.id.address_text).setText("kora")
        waitUntil { (list.adapter?.itemCount ?: 0) == 2 }
        list.clickRow(0)
        waitUntil { picked != null }
        assertEquals("Koramangala 5th Block", picked!!.firstName)
        // The picked place carries the coordinates the backend gave for it.
        assertEquals(LatLng(12.9352, 77.6245), picked!!.latLng)

        dialog.dismiss()
        // A new dialog, opened after the first is dismissed, lists the earlier pick again as a row
        // of two.
        val again = open().requireView().findViewById<RecyclerView>(R.id.placesList)
        waitUntil { (again.adapter?.itemCount ?: 0) == 2 }
        again.measure(0, 0)
        again.layout(0, 0, 1000, 2000)
        // The row shows the place name followed by its city.
        assertEquals("Koramangala 5th Block, Bengaluru", (again.getChildAt(0) as android.widget.TextView).text)
    }

    @Test
    fun thePinPickerReturnsTheAddressUnderThePin() {
        // The only place the backend gives for a lookup, Church Street at the pin's coordinates.
        backend.places.add(listOf("Church Street", "Bengaluru", "place-church", 12.975, 77.602))
        val chosen = mutableListOf<SelectLocationPlace?>()
        val picker = SelectLocationInternal()
        // The map starts on the seeded coordinates, so the address under the pin is Church Street.
        picker.setSetLocationMapDefaultLatLng(LatLng(12.975, 77.602))
        // Records every callback, including the null that comes when the dialog closes.
        picker.onSelectLocation = { chosen.add(it) }
        picker.show(host.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        val list = picker.requireView().findViewById<RecyclerView>(R.id.placesList)
        waitUntil { list.adapter != null }
        // The last row turns the picker to its map.
        list.clickRow(list.adapter!!.itemCount - 1)
        // The button is pressed only once the view model allows setting a location.
        waitUntil { picker.getSelectLocationInternalViewModel().canSetLocation.value == true }
        picker.requireView().findViewById<Button>(R.id.setLocationButton).performClick()
        ShadowLooper.idleMainLooper()
        // The place first; closing the dialog then reports no place, which callers ignore once answered.
        assertEquals(listOf("Church Street, Bengaluru", null), chosen.map { it?.address })
    }

    @Test
    fun afterTheAppComesBackTypingStillSearchesAndDeleteRemovesACharacter() {
        val search = SelectLocation.createInstance(SelectLocation.Companion.SearchType.PICKUP, false, { _, _, _ -> }, {})
        search.show(host.supportFragmentManager, null)
        val picker = SelectLocationInternal().apply { onSelectLocation = {} }
        picker.show(host.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        // The activity goes through a full background and return while both dialogs stay shown.
        home.pause().stop().start().resume()
        for ((dialog, text) in listOf(search to "kora", picker to "metro")) {
            val field = dialog.requireView().findViewById<EditText>(R.id.address_text)
            field.setText(text)
            // Waits until the backend has received a search for exactly this text.
            waitUntil { backend.calls.any { it.query["query"] == text } }
            assertTrue(backend.calls.any { it.query["query"] == text })
            // With the cursor at the end, the delete key removes the last character.
            field.setSelection(text.length)
            field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            assertEquals(text.dropLast(1), field.text.toString())
        }
    }
}
