/*
 * Checks the alerts section of MainActivity against a storm alert for central and cordillera. A
 * saved affected department shows the alert, with capitalised departments, and its advice; the web
 * button opens an address with ACTION_VIEW. An unaffected department shows a no-alert message.
 * Choosing another spinner position saves both the department name and the position. With location
 * on, mocked fused location and Geocoder results pick the department from the address.
 */
package com.example.SAT_SEN.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.SAT_SEN.MainActivity
import com.example.SAT_SEN.R
import com.example.SAT_SEN.SiteRule
import com.example.SAT_SEN.awaitMain
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyDouble
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockConstruction
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Fused location answering with one fix, and the Geocoder giving one address in [department]: off
 * the main thread only, as its lookup may go over the network.
 */
fun <T> withLocationIn(department: String, block: () -> T): T {
    // The mock client's lastLocation completes at once with an empty gps fix; the coordinates do
    // not matter because the Geocoder mock accepts any.
    val client = mock(FusedLocationProviderClient::class.java)
    `when`(client.lastLocation).thenReturn(Tasks.forResult(Location("gps")))
    // adminArea is the only field set, so any department the code derives must come from it.
    val address = Address(Locale.getDefault()).apply { adminArea = department }
    // The static mock lasts only until use returns, so a launch or click that needs it must happen
    // inside block.
    return mockStatic(LocationServices::class.java).use { services ->
        services.`when`<FusedLocationProviderClient> { LocationServices.getFusedLocationProviderClient(any(Activity::class.java)) }
            .thenReturn(client)
        // Each Geocoder constructed inside the block is a mock, so the real geocoder is never
        // reached.
        mockConstruction(Geocoder::class.java) { geocoder, _ ->
            `when`(geocoder.getFromLocation(anyDouble(), anyDouble(), anyInt())).thenAnswer {
                // Failing on the main thread makes every test using this helper also check that
                // geocoding runs on a background thread.
                check(Looper.myLooper() != Looper.getMainLooper()) { "geocoding on the main thread" }
                listOf(address)
            }
        }.use { block() }
    }
}

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    @get:Rule val site = SiteRule()
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Every test here uses the same alert; only the saved department and the location setting
        // differ.
        site.alert("17/12/2026", "Tormenta severa", "central, cordillera")
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun savedAffectedDepartmentShowsTheAlertWithAdvice() {
        // Central is in the alert's department list, so the alert applies.
        prefs.edit().putString("dep_app", "Central").apply()
        val activity = launch()
        val alertText = activity.findViewById<TextView>(R.id.alertText)
        // Waits for the fetched alert, since earlier text would not contain the phenomenon.
        awaitMain { alertText.text.contains("Tormenta severa") }

        assertEquals("Central", activity.findViewById<Spinner>(R.id.departmentSelector).selectedItem)
        // The alert's lowercase "central, cordillera" is shown capitalised.
        assertTrue(alertText.text.contains("Departamentos afectados: Central, Cordillera"))
        assertTrue(activity.findViewById<TextView>(R.id.recomText).text.contains("Suspender actividades al aire libre."))

        activity.findViewById<Button>(R.id.webButton).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        // The button opens the site's address in a browser through a plain ACTION_VIEW intent.
        assertEquals("https://www.sen.gov.py", web.dataString)
    }

    @Test
    fun unaffectedDepartmentHasNoAlertAndAChoiceIsSaved() {
        // Boquerón is not in the alert's list, so a no-alert message is shown instead.
        prefs.edit().putString("dep_app", "Boquerón").apply()
        val activity = launch()
        val alertText = activity.findViewById<TextView>(R.id.alertText)
        awaitMain { alertText.text.toString() == "No hay alertas para Boquerón." }

        val selector = activity.findViewById<Spinner>(R.id.departmentSelector)
        // Calls the listener directly, as a user choice would, with position 8, which the
        // assertions expect to be Misiones. Both the name and the position are saved.
        selector.onItemSelectedListener!!.onItemSelected(selector, null, 8, 8)
        assertEquals("Misiones", prefs.getString("dep_app", null))
        assertEquals(8, prefs.getInt("department_spinner_position", -1))
    }

    @Test
    fun locationPicksTheDepartmentOfTheAddress() {
        // Granted before launch, so the fragment takes the location path without requesting the
        // permission.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        prefs.edit().putBoolean("use_location", true).putString("dep_app", "Central").apply()
        // Launched inside the mock scope, so the location client and Geocoder the fragment creates
        // during startup are mocks. The detected Cordillera then overrides the saved Central.
        val activity = withLocationIn("Cordillera") { launch() }
        val alertText = activity.findViewById<TextView>(R.id.alertText)
        awaitMain { alertText.text.contains("Tormenta severa") }

        assertEquals("Cordillera", activity.findViewById<Spinner>(R.id.departmentSelector).selectedItem)
        // The detected department is also saved, replacing Central.
        assertEquals("Cordillera", prefs.getString("dep_app", null))
    }
}
