/*
 * Checks that tapping Continuar on the welcome screen starts MainActivity and finishes the welcome
 * activity.
 */
package com.example.SAT_SEN

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Test
    fun continuarOpensMainActivityAndClosesWelcome() {
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnContinuar).performClick()

        // nextStartedActivity gives back the Intent the activity tried to start; Robolectric does
        // not actually launch it.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
