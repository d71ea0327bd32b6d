/*
 * Checks the text AlertDetailsActivity builds from its intent extras. A missing hour, description
 * or zone is replaced by a fixed placeholder phrase. Departments are recapitalised, so "alto
 * paraná del norte, central" becomes "Alto Paraná del norte, Central". An intent with no
 * description shows only the no-alerts message.
 */
package com.example.SAT_SEN.ui

import android.content.Intent
import android.widget.TextView
import com.example.SAT_SEN.R
import com.example.SAT_SEN.alert.AlertDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlertDetailsActivityTest {

    /**
     * Builds the activity fully and reads back its text view, so each test compares the whole
     * rendered text.
     */
    private fun details(intent: Intent) = Robolectric.buildActivity(AlertDetailsActivity::class.java, intent)
        .setup().get().findViewById<TextView>(R.id.alertDetailsTextView).text.toString()

    @Test
    fun showsTheAlertFromItsExtras() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AlertDetailsActivity::class.java)
            .putExtra("descripcion", "Tormenta severa")
            .putExtra("fecha", "17/12/2026")
            .putExtra("departamentosAfectados", "alto paraná del norte, central")
        assertEquals(
            "Fecha: 17/12/2026\nHora de emisión: Hora desconocida\nFenómeno esperado: Tormenta severa\n" +
                "Descripción adicional: Sin descripción adicional\nZona de cobertura: Zona no especificada\n" +
                "Departamentos afectados: Alto Paraná del norte, Central",
            details(intent)
        )
    }

    @Test
    fun withoutADescriptionSaysThereAreNoAlerts() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AlertDetailsActivity::class.java)
        // trim allows for whitespace around the message.
        assertEquals("No hay avisos meteorológicos vigentes.", details(intent).trim())
    }
}
