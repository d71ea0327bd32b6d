/*
 * Checks the bulletin section of MainActivity against pages served by SiteRule. A served bulletin
 * is split into an event subtitle, a date and a description, and a recommendation line is added.
 * In the example below, the description loses its leading BE_CALOR_1226 token and its second
 * sentence. A missing page shows a load-failure message.
 */
package com.example.SAT_SEN.ui

import android.os.Looper
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.SAT_SEN.MainActivity
import com.example.SAT_SEN.R
import com.example.SAT_SEN.SiteRule
import com.example.SAT_SEN.awaitMain
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BoletinFragmentTest {
    @get:Rule val site = SiteRule()

    @Before
    fun setUp() {
        // MainActivity schedules work in onCreate, so the test WorkManager must be installed
        // before launch.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    }

    /**
     * Launches on the alerts section, then selects the bulletin item and idles, so the fragment
     * transaction commits and its fetch starts.
     */
    private fun openBulletin() = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_boletin
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsEventDateAndCleanedText() {
        site.boletin("Ola de calor", "17 de diciembre", "BE_CALOR_1226 Temperaturas de hasta 40 °C. Puede mantenerse el viernes.")
        val activity = openBulletin()
        val subtitle = activity.findViewById<TextView>(R.id.boletinSubtitle)
        // The fetch runs off the main thread; awaitMain keeps idling the main looper until the
        // result is written to the views.
        awaitMain { subtitle.text.isNotEmpty() }

        assertEquals("Evento previsto: Ola de calor", subtitle.text.toString())
        assertEquals("Fecha: 17 de diciembre\n\nDescripción: Temperaturas de hasta 40 °C.",
            activity.findViewById<TextView>(R.id.boletinText).text.toString())
        assertEquals("Se recomienda seguir las indicaciones de la SEN",
            activity.findViewById<TextView>(R.id.boletinSubtitle2).text.toString())
    }

    @Test
    fun unreachablePageSaysSo() {
        // No bulletin page is set, so the server answers 404 and the fragment shows its error
        // text.
        val text = openBulletin().findViewById<TextView>(R.id.boletinText)
        awaitMain { text.text.isNotEmpty() }
        assertEquals("No se pudo cargar el boletín.", text.text.toString())
    }
}
