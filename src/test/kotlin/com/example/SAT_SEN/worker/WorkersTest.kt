/*
 * Robolectric tests of three workers, each run against pages staged through SiteRule and judged by
 * the notifications it posts. AlertWorker posts id 1001 for the department saved as dep_app.
 * TemperatureAlertWorker posts cold and heat notices at 1002 and 1003, and storm notices from 2000
 * on, for the city saved as city_app. BoletinWorker posts id 1, or asks to retry when nothing is
 * served.
 */
package com.example.SAT_SEN.worker

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.SAT_SEN.SiteRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    @get:Rule val site = SiteRule()
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE)

    private fun posted(id: Int): Notification? =
        shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(id)

    private fun text(id: Int) = posted(id)!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * Builds a fresh worker of type W on the test application at each call.
     */
    private inline fun <reified W : ListenableWorker> worker() = TestListenableWorkerBuilder<W>(context).build()

    @Test
    fun alertWorkerNotifiesOnlyTheSavedDepartment() {
        site.alert("mañana", "Tormenta eléctrica", "alto paraná, central")
        runBlocking { worker<AlertWorker>().doWork() }
        prefs.edit().putString("dep_app", "Caazapá").apply()
        runBlocking { worker<AlertWorker>().doWork() }
        // Neither the run without dep_app nor the run with Caazapá, which is absent from the
        // alert's list, posted anything.
        assertNull(posted(1001))

        // Spaces and case differ from the alert's list, yet the department still matches.
        prefs.edit().putString("dep_app", " Central ").apply()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker<AlertWorker>().doWork() })
        assertEquals("Tormenta eléctrica", text(1001))
        assertEquals("alert_channel_tormenta_manana_default", posted(1001)!!.channelId)
    }

    @Test
    fun temperatureWorkerNotifiesColdHeatAndStormsOfTheFirstDays() {
        prefs.edit().putString("city_app", "Pilar").apply()
        runBlocking { worker<TemperatureAlertWorker>().doWork() }
        // With no forecast staged, no cold notice is posted.
        assertNull(posted(1002))

        site.forecast(
            "pilar",
            listOf("Lunes", "Tormentas", "5°C", "30°C"),
            listOf("Martes", "Lluvia fuerte", "10°C", "36°C"),
            listOf("Miércoles", "Soleado", "12°C", "30°C"),
            listOf("Jueves", "Tormenta", "12°C", "30°C")
        )
        runBlocking { worker<TemperatureAlertWorker>().doWork() }
        // This forecast's 5°C low and 36°C high give one cold notice and one heat notice.
        assertEquals("alert_channel_frio_default", posted(1002)!!.channelId)
        assertEquals("alert_channel_calor_default", posted(1003)!!.channelId)
        assertEquals("Se pronostican condiciones tormentosas para Lunes.", text(2000))
        assertEquals("alert_channel_tormenta_hoy_default", posted(2000)!!.channelId)
        assertEquals("Se pronostican condiciones tormentosas para Martes.", text(2001))
        assertEquals("alert_channel_tormenta_manana_default", posted(2001)!!.channelId)
        // Miércoles is sunny, and Jueves, though stormy, lies past the days checked, so neither
        // posts.
        assertNull(posted(2002))
        assertNull(posted(2003))
    }

    @Test
    fun boletinWorkerNotifiesTheEventAndRetriesWhenUnreachable() {
        // doWork is called without runBlocking, so it returns synchronously; with nothing staged
        // it asks for a retry.
        assertEquals(ListenableWorker.Result.retry(), worker<BoletinWorker>().doWork())
        site.boletin("Ola de calor", "17 de diciembre", "Temperaturas altas.")
        assertEquals(ListenableWorker.Result.success(), worker<BoletinWorker>().doWork())
        // The description is left out of the text.
        assertEquals("Evento: Ola de calor\nFecha: 17 de diciembre", text(1))
        assertEquals("boletin_channel", posted(1)!!.channelId)
    }
}
