/*
 * Checks the forecast section, reached through the frio extra, against SiteRule pages. A saved
 * department selects and saves its city: Ñeembucú gives Pilar and Misiones gives San Juan
 * Bautista. The served days are listed, with advice grouped into cold, heat and storm days. A city
 * absent from the page gives not-found messages in both views. A forecast arriving after the
 * activity is destroyed must leave the view untouched.
 */
package com.example.SAT_SEN.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.SAT_SEN.MainActivity
import com.example.SAT_SEN.R
import com.example.SAT_SEN.SiteRule
import com.example.SAT_SEN.awaitMain
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForecastFragmentTest {
    @get:Rule val site = SiteRule()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The same preference file the app reads, so values written here before launch are what the
     * screens see; Robolectric clears it between tests.
     */
    private val prefs = context.getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    /**
     * The "frio" extra makes MainActivity open on the forecast section. The controller is returned
     * so a test can drive the lifecycle afterwards.
     */
    private fun forecastController() = Robolectric.buildActivity(
        MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("navigateTo", "frio")
    ).setup()

    private fun launchForecast() = forecastController().get()

    @Test
    fun savedDepartmentOpensItsCityWithDaysAndAdvice() {
        // apply updates the in-memory preferences at once, so the activity launched below already
        // reads the department.
        prefs.edit().putString("dep_app", "Ñeembucú").apply()
        // Monday is stormy at 6°C and Tuesday sunny at 38°C, giving material for the cold, heat
        // and storm groups checked below.
        site.forecast(
            "pilar",
            listOf("Lunes", "Tormentas aisladas", "6°C", "20°C"),
            listOf("Martes", "Soleado", "22°C", "38°C")
        )
        val activity = launchForecast()
        val recommendations = activity.findViewById<TextView>(R.id.recommendationsText)
        awaitMain { recommendations.text.isNotEmpty() }

        assertEquals("Pilar", activity.findViewById<Spinner>(R.id.citySelector).selectedItem)
        assertEquals("Pilar", prefs.getString("city_app", null))
        val days = activity.findViewById<TextView>(R.id.forecastText).text.toString()
        // Passing the text as the message prints it when a check fails.
        assertTrue(days, days.contains("Día: Martes") && days.contains("Descripción: Soleado") && days.contains("38°C"))
        val advice = recommendations.text.toString()
        // Temperatures come back as 6.0°C and 38.0°C, so the page's strings are parsed into
        // numbers and formatted again.
        assertTrue(advice, advice.contains("ola de frío") && advice.contains("- Lunes: 6.0°C"))
        assertTrue(advice, advice.contains("ola de calor") && advice.contains("- Martes: 38.0°C"))
        // Only the text after the storm heading is searched, so Monday's earlier cold line cannot
        // satisfy this check.
        val storms = advice.substringAfter("posible tormenta")
        assertTrue(advice, storms.contains("- Lunes") && !storms.contains("- Martes"))
    }

    @Test
    fun missingCityAndMildDaysSayNothingWasFound() {
        // The page holds only pilar, while Misiones leads to San Juan Bautista, so no days are
        // found for the selected city.
        site.forecast("pilar", listOf("Lunes", "Nublado", "8°C", "35°C"))
        prefs.edit().putString("dep_app", "Misiones").apply()
        val activity = launchForecast()
        val recommendations = activity.findViewById<TextView>(R.id.recommendationsText)
        awaitMain { recommendations.text.isNotEmpty() }

        assertEquals("No se encontró información para San Juan Bautista.",
            activity.findViewById<TextView>(R.id.forecastText).text.toString())
        assertEquals("Sin alertas por temperaturas extremas para San Juan Bautista en los próximos días.",
            recommendations.text.toString())
    }

    @Test
    fun aForecastArrivingAfterTheScreenClosedIsDropped() {
        val hold = CountDownLatch(1)
        // The server holds the forecast response until the latch is released, so the response
        // lands after destroy.
        site.holds["/pronostico/"] = hold
        val controller = forecastController()
        val forecastText = controller.get().findViewById<TextView>(R.id.forecastText)
        // Destroyed while the request is still waiting on the latch.
        controller.pause().stop().destroy()
        hold.countDown()
        // Gives the server thread and the fetch time to finish before the main looper runs
        // whatever they posted.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // The text view, kept by reference, is still empty, so the late result was not written to
        // the destroyed screen.
        assertEquals("", forecastText.text.toString())
    }
}
