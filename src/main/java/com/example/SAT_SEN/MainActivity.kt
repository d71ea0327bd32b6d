/*
 * Routes the bottom navigation to the alert, forecast and bulletin fragments, and opens settings
 * as a separate activity without changing the selected section. On a fresh start it reads the
 * navigateTo extra to pick the first section, and then asks for the notification permission.
 * Picking the section fires the same listener a tap would, so the fragment is shown by the
 * listener. Every creation, including recreation, creates the bulletin notification channel and
 * enqueues the three periodic workers under unique names, so repeated launches leave one scheduled
 * instance of each.
 */
package com.example.SAT_SEN

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.SAT_SEN.ui.boletin.BoletinFragment
import com.example.SAT_SEN.ui.forecast.ForecastFragment
import com.example.SAT_SEN.ui.main.MainFragment
import com.example.SAT_SEN.ui.settings.SettingsActivity
import com.example.SAT_SEN.worker.AlertWorker
import com.example.SAT_SEN.worker.BoletinWorker
import com.example.SAT_SEN.worker.TemperatureAlertWorker
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.concurrent.TimeUnit

/**
 * Hosts the alert, forecast and bulletin sections under the bottom navigation, and schedules the
 * background checks that post the notifications.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Each selection builds a new fragment instance, so switching back to a section reloads it
        // rather than restoring its earlier state.
        bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_alert -> showFragment(MainFragment())
                R.id.nav_forecast -> showFragment(ForecastFragment())
                R.id.nav_boletin -> showFragment(BoletinFragment())
                R.id.nav_register -> {
                    // Settings is its own screen, so the current section stays selected.
                    startActivity(Intent(this, SettingsActivity::class.java))
                    return@setOnItemSelectedListener false
                }
            }
            // Returning true lets the bar highlight the tapped item; the register branch returns
            // false above so the current highlight stays.
            true
        }

        // Only on a fresh start: after recreation the fragment manager restores the shown fragment
        // itself, and selecting here would replace it.
        if (savedInstanceState == null) {
            // NotificationHelper passes the lowercased alert type: temperature alerts open the
            // forecast, every other one the alerts section.
            val navigateTo = intent.getStringExtra("navigateTo")
            // Assigning the selected item runs the listener registered above, which is why the
            // listener is set first. For example, "calor" selects nav_forecast and shows
            // ForecastFragment, while a null extra or "tormenta_hoy" falls to nav_alert.
            bottomNavigation.selectedItemId =
                if (navigateTo == "calor" || navigateTo == "frio") R.id.nav_forecast else R.id.nav_alert
            requestNotificationPermission()
        }
        scheduleChecks()
    }

    /**
     * replace removes whatever fragment the container holds before adding the new one, so only one
     * section is shown at a time; commit runs later on the main looper.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); earlier versions
     * need no request, and an already granted permission is not asked again.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
    }

    /**
     * Runs on every onCreate, and both steps can repeat: creating a channel with an existing id
     * does not duplicate it, and KEEP ignores a request whose unique name is already enqueued.
     */
    private fun scheduleChecks() {
        // BoletinWorker posts on this channel but does not create it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 (O). The id must match the one BoletinWorker posts
            // to, and IMPORTANCE_HIGH lets those notifications make sound and pop up.
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("boletin_channel", "Boletín Especial", NotificationManager.IMPORTANCE_HIGH)
            )
        }

        // KEEP leaves work that is already scheduled as it is, so each check is enqueued once.
        val checks = mapOf(
            "AlertWorker" to PeriodicWorkRequestBuilder<AlertWorker>(15, TimeUnit.MINUTES).build(),
            "TemperatureAlertWorker" to PeriodicWorkRequestBuilder<TemperatureAlertWorker>(15, TimeUnit.MINUTES).build(),
            "BoletinWorker" to PeriodicWorkRequestBuilder<BoletinWorker>(15, TimeUnit.MINUTES).build()
        )
        // 15 minutes is the shortest interval WorkManager accepts for periodic work.
        val workManager = WorkManager.getInstance(this)
        // The map key is the unique work name that MainActivityTest looks up. Renaming a key would
        // enqueue a second copy beside the one kept under the old name.
        checks.forEach { (name, request) ->
            workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
