/*
 * Checks MainActivity under Robolectric with a test WorkManager and the SiteRule server. Each
 * bottom item must show its section, while the settings item only starts SettingsActivity, and the
 * navigateTo extra must pick the first section. Launching twice must keep one periodic request per
 * worker. Running those requests through the test driver must post all five notifications, and
 * tapping the storm notification must reopen MainActivity toward the alerts section.
 */
package com.example.SAT_SEN

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.SAT_SEN.ui.boletin.BoletinFragment
import com.example.SAT_SEN.ui.forecast.ForecastFragment
import com.example.SAT_SEN.ui.main.MainFragment
import com.example.SAT_SEN.ui.settings.SettingsActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class MainActivityTest {
    @get:Rule val site = SiteRule()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Installs a synchronous test WorkManager before any launch, since onCreate enqueues work.
        // Periodic work then runs only when the test driver marks its period as met.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    /**
     * setup() drives create, start, resume and post-create, so the section choice and the
     * scheduling in onCreate have both run when this returns.
     */
    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * Idles the main looper first because the fragment transaction is committed asynchronously;
     * without it the container could still be empty.
     */
    private fun MainActivity.shown(): Fragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.findFragmentById(R.id.fragment_container)
    }

    @Test
    fun bottomItemsShowTheirSections() {
        val activity = launch()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(activity.shown() is MainFragment)

        navigation.selectedItemId = R.id.nav_forecast
        assertTrue(activity.shown() is ForecastFragment)
        navigation.selectedItemId = R.id.nav_boletin
        assertTrue(activity.shown() is BoletinFragment)

        navigation.selectedItemId = R.id.nav_register
        // The settings item starts an activity and returns false, so the bulletin fragment stays
        // in the container.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.shown() is BoletinFragment)
    }

    @Test
    fun navigateToOpensTheSectionOfTheAlertType() {
        val intent = Intent(context, MainActivity::class.java)
        // The same Intent is reused and putExtra overwrites navigateTo, so the second launch sees
        // only "tormenta_hoy". That value is neither calor nor frio, so it falls back to the
        // alerts section.
        assertTrue(launch(intent.putExtra("navigateTo", "calor")).shown() is ForecastFragment)
        assertTrue(launch(intent.putExtra("navigateTo", "tormenta_hoy")).shown() is MainFragment)
    }

    @Test
    fun checksAreEnqueuedOnceAndPostTheirNotificationsWhenRun() {
        // Content chosen so each worker has something to post: a storm today in Central, a Monday
        // at 5°C and 37°C for asuncion, and a heat bulletin.
        site.alert("hoy", "Tormenta severa", "central, cordillera")
        site.forecast("asuncion", listOf("Lunes", "Tormentas", "5°C", "37°C"))
        site.boletin("Ola de calor", "17 de diciembre", "Temperaturas altas.")
        context.getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE).edit()
            .putString("dep_app", "Central").putString("city_app", "Asunción").apply()

        val workManager = WorkManager.getInstance(context)
        val names = listOf("AlertWorker", "TemperatureAlertWorker", "BoletinWorker")
        val activity = launch()
        // single() fails if a second request ever got in under the same name; these ids from the
        // first launch are compared after the second launch.
        val first = names.map { workManager.getWorkInfosForUniqueWork(it).get().single().id }
        launch()
        // Holds only where the emulated SDK is 33 or higher, the level at which
        // requestNotificationPermission asks.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        assertNotNull(notificationManager.getNotificationChannel("boletin_channel"))

        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        names.forEachIndexed { i, name ->
            val work = workManager.getWorkInfosForUniqueWork(name).get().single()
            // An id unchanged since the first launch shows that KEEP dropped the second launch's
            // request.
            assertEquals(name, first[i], work.id)
            assertTrue(name, work.periodicityInfo != null)
            // Lets the test driver run this periodic worker once.
            driver.setPeriodDelayMet(work.id)
        }
        // AlertWorker, TemperatureAlertWorker (cold, heat, storm today) and BoletinWorker.
        val ids = listOf(1001, 1002, 1003, 2000, 1)
        // Posting can finish after setPeriodDelayMet returns, so awaitMain polls for up to ten
        // seconds until every id is present.
        awaitMain { ids.all { shadowOf(notificationManager).getNotification(it) != null } }

        // Unwraps the notification's PendingIntent into the Intent it would send, to check where a
        // tap leads.
        val tapped = shadowOf(shadowOf(notificationManager).getNotification(1001).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tapped.component?.className)
        assertEquals("tormenta_hoy", tapped.getStringExtra("navigateTo"))
    }
}
