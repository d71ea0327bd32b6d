/*
 * Checks SettingsActivity. Saving a manually chosen department stores it with location off and
 * closes the screen, and the sound button opens SoundSettings. Turning location on without
 * permission first requests it. After a denial it offers a dialog leading to app settings, or,
 * when a rationale should be shown, an explanation whose Aceptar asks again. With permission, a
 * detected department is kept only if the spinner lists it.
 */
package com.example.SAT_SEN.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import com.example.SAT_SEN.R
import com.example.SAT_SEN.awaitMain
import com.example.SAT_SEN.ui.settings.SettingsActivity
import com.example.SAT_SEN.ui.settings.SoundSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE)

    private fun launch() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** The latest dialog's button: dialogs show, and call their listeners, through the main looper. */
    private fun dialogButton(which: Int): Button {
        shadowOf(Looper.getMainLooper()).idle()
        // getButton only works once the dialog is shown; the cast expects the activity to build an
        // androidx AlertDialog.
        return (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)
    }

    private fun Button.tap() {
        performClick()
        // Idles so the dialog's click listener and its dismissal have run before the test checks
        // state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun manualDepartmentIsSavedAndTheSoundButtonOpensSounds() {
        prefs.edit().putString("dep_app", "Guairá").apply()
        val activity = launch()
        val spinner = activity.findViewById<Spinner>(R.id.departmentSpinner)
        // The spinner opens on the saved department.
        assertEquals("Guairá", spinner.selectedItem)

        activity.findViewById<Button>(R.id.soundButton).performClick()
        assertEquals(SoundSettings::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Position 6 is Caazapá in the spinner's list, as the assertion below expects.
        spinner.setSelection(6)
        activity.findViewById<Button>(R.id.saveButton).performClick()
        assertEquals("Caazapá", prefs.getString("dep_app", null))
        // The default of true means this passes only if false was actually written.
        assertFalse(prefs.getBoolean("use_location", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun locationWithoutPermissionAsksFirstThenSendsToSettingsOrExplains() {
        val activity = launch()
        val switch = activity.findViewById<Switch>(R.id.locationSwitch)
        // No permission is granted and no rationale flag is set, so the first click requests the
        // permission directly.
        switch.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        // Delivers the denial by hand, since Robolectric only records permission requests.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(switch.isChecked)
        assertFalse(prefs.getBoolean("use_location", true))

        // Asking again with no rationale to show gives the dialog that leads to app settings;
        // declining it leaves the switch off.
        switch.performClick()
        assertEquals("Abrir configuración", dialogButton(DialogInterface.BUTTON_POSITIVE).text)
        dialogButton(DialogInterface.BUTTON_NEGATIVE).tap()
        assertFalse(switch.isChecked)

        // With a rationale requested, the click shows an explanation instead, and its Aceptar
        // button makes a new permission request.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        switch.performClick()
        val accept = dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Aceptar", accept.text)
        accept.tap()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun locationWithPermissionSavesOnlyAListedDepartment() {
        // Permission is granted up front, so the switch goes straight to locating.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        prefs.edit().putString("dep_app", "Guairá").apply()
        val activity = launch()
        val switch = activity.findViewById<Switch>(R.id.locationSwitch)
        // An address whose area is a region rather than a listed department is reported in a toast
        // and changes neither the spinner nor the saved department.
        withLocationIn("Región Oriental") {
            switch.performClick()
            // Waits on the toast because locating finishes off the main thread.
            awaitMain { ShadowToast.getTextOfLatestToast() == "Departamento no reconocido: Región Oriental" }
        }
        assertEquals("Guairá", activity.findViewById<Spinner>(R.id.departmentSpinner).selectedItem)
        assertEquals("Guairá", prefs.getString("dep_app", null))

        // Toggles the switch off, so the click inside the next scope turns it on and locates
        // again.
        switch.performClick()
        withLocationIn("Itapúa") {
            switch.performClick()
            awaitMain { ShadowToast.getTextOfLatestToast() == "Departamento detectado: Itapúa" }
        }
        assertEquals("Itapúa", activity.findViewById<Spinner>(R.id.departmentSpinner).selectedItem)
        assertEquals("Itapúa", prefs.getString("dep_app", null))
        // The default of false means this passes only if true was stored.
        assertTrue(prefs.getBoolean("use_location", false))
    }
}
