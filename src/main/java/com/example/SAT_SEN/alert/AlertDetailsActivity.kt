/*
 * Shows the details of one weather alert passed in through Intent extras. When the "descripcion"
 * extra is missing or blank, it shows a no-alerts notice. Otherwise it reads the other extras,
 * tidies the capitalisation of the department list, and renders an HTML summary into a single
 * TextView.
 */
package com.example.SAT_SEN.alert

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.SAT_SEN.R

class AlertDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_details)

        // A missing extra becomes this fallback text, and the check below treats it the same as a
        // blank value, so both cases lead to the no-alerts message.
        val descripcion = intent.getStringExtra("descripcion") ?: "Descripción no disponible"
        val alertDetailsTextView = findViewById<TextView>(R.id.alertDetailsTextView)


        if (descripcion == "Descripción no disponible" || descripcion.isBlank()) {
            val message = "<br><br><br>No hay avisos meteorológicos vigentes."
            alertDetailsTextView.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            // Obtener los detalles completos del Intent
            val fecha = intent.getStringExtra("fecha") ?: "Fecha desconocida"
            // Each missing extra gets its own placeholder, so every row of the summary always
            // shows some text.
            val horaEmision = intent.getStringExtra("horaDeEmision") ?: "Hora desconocida"
            val descripcionAdicional = intent.getStringExtra("descripcionAdicional") ?: "Sin descripción adicional"
            val zonaCobertura = intent.getStringExtra("zonaCobertura") ?: "Zona no especificada"
            val departamentosAfectados = intent.getStringExtra("departamentosAfectados") ?: "No especificados"

            // Splits only on a comma followed by a space, then capitalises the first letter of
            // each word except the listed connectors; the rest of each word is left as it is, so
            // "alto paraná, norte de chaco" becomes "Alto Paraná, norte de Chaco".
            val departamentosFormateados = departamentosAfectados
                .split(", ") // Dividir por comas
                .joinToString(", ") { departamento ->
                    departamento.split(" ").joinToString(" ") { palabra ->
                        val excepciones = listOf("de", "del", "oeste", "norte", "sur", "este", "la", "el")
                        // The match ignores case, and a matched connector is forced to lowercase
                        // even if it arrived capitalised.
                        if (excepciones.contains(palabra.lowercase())) {
                            palabra.lowercase() // Mantener en minúsculas
                        } else {
                            palabra.replaceFirstChar { it.uppercaseChar() } // Capitalizar
                        }
                    }
                }

            // The source line breaks are collapsed as HTML whitespace, so only the br tags
            // separate the rows.
            val message = """
                <b>Fecha:</b> $fecha<br>
                <b>Hora de emisión:</b> $horaEmision<br>
                <b>Fenómeno esperado:</b> $descripcion<br>
                <b>Descripción adicional:</b> $descripcionAdicional<br>
                <b>Zona de cobertura:</b> $zonaCobertura<br>
                <b>Departamentos afectados:</b> $departamentosFormateados
            """.trimIndent()

            alertDetailsTextView.apply {
                text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
            }
        }
    }
}
