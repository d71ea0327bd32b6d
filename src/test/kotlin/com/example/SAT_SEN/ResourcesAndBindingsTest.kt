/*
 * Checks that the generated view bindings inflate their layouts with the expected button texts,
 * and that a layout lacking a required view is reported by its full resource name. Also checks
 * that every raw resource and the notification icon can be loaded.
 */
package com.example.SAT_SEN

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.example.SAT_SEN.databinding.FragmentRegistrationBinding
import com.example.SAT_SEN.databinding.FragmentSoundBinding
import com.example.SAT_SEN.databinding.FragmentWelcomeBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesAndBindingsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun bindingsInflateTheirLayoutsAndNameAMissingView() {
        val inflater = LayoutInflater.from(context)
        assertEquals("Continuar", FragmentWelcomeBinding.inflate(inflater).btnContinuar.text)
        assertEquals("Guardar", FragmentSoundBinding.inflate(inflater).saveSoundButton.text)
        assertNotNull(FragmentRegistrationBinding.inflate(inflater).phoneInput)

        // An empty LinearLayout has no btnContinuar, so bind throws NullPointerException with the
        // package-qualified id in its message.
        val error = assertThrows(NullPointerException::class.java) { FragmentWelcomeBinding.bind(LinearLayout(context)) }
        assertEquals("Missing required view with ID: com.example.SAT_SEN:id/btnContinuar", error.message)
    }

    @Test
    fun everySoundAndTheNotificationIconLoadByTheirIds() {
        // Reflection over R.raw visits every sound resource, so a newly added file is covered with
        // no test change. A first read() of -1 would mean an empty file.
        for (field in R.raw::class.java.fields) {
            context.resources.openRawResource(field.getInt(null)).use { assertNotEquals(field.name, -1, it.read()) }
        }
        assertNotNull(context.getDrawable(R.drawable.ic_notification))
    }
}
