/*
 * Shows the site's special bulletin page inside a fragment. onCreateView inflates the layout,
 * binds four TextViews and then starts a background thread that fetches and parses the page. The
 * views are assigned before the thread starts, so its callbacks find them set. Results are posted
 * through activity?.runOnUiThread, so nothing is shown if the fragment has no activity by then.
 */
package com.example.SAT_SEN.ui.boletin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.SAT_SEN.R
import com.example.SAT_SEN.network.WebScraper
import org.jsoup.Jsoup

class BoletinFragment : Fragment() {

    /**
     * The address is built from WebScraper.siteUrl, so the same system property redirects this
     * page too.
     */
    private val url get() = "${WebScraper.siteUrl}/boletin-especial"
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var textView: TextView
    private lateinit var subtitle2View: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_boletin, container, false)
        titleView = view.findViewById(R.id.boletinTitle)
        subtitleView = view.findViewById(R.id.boletinSubtitle)
        textView = view.findViewById(R.id.boletinText)
        subtitle2View = view.findViewById(R.id.boletinSubtitle2)

        // Hilo en segundo plano para scraping
        Thread {
            try {
                // The event name is the last span under an h2 and the date is the first span under
                // an h3. Jsoup's text() collapses whitespace, so the "Puede mantenerse" pattern
                // removes everything from that phrase to the end. Codes like "BE_X_12" are
                // stripped as well.
                val document = Jsoup.connect(url).get()

                // --- Tipo de evento ---
                val titulo = document.select(".entry-content h2 span").last()?.text()?.trim() ?: "No disponible"

                // --- Fecha ---
                val fecha = document.select(".entry-content h3 span").first()?.text()?.trim() ?: "No disponible"

                // --- Contenido principal ---
                val contenido = document.select(".entry-content div[align=justify]").first()?.text() ?: "No disponible"

                // --- Sección para borrar ---
                val contenidoLimpio = contenido
                    .replace(Regex("BE_\\w+_\\d+"), "") // Borra códigos tipo BE_...._xxxx
                    .replace(Regex("Puede mantenerse.*", RegexOption.IGNORE_CASE), "") // Borra todo lo siguiente
                    .trim()

                // Actualiza la UI en el hilo principal
                activity?.runOnUiThread {
                    // All four views are written only when parsing succeeds.
                    titleView.text = "Boletín Especial"
                    subtitleView.text = "Evento previsto: $titulo"
                    textView.text = "Fecha: $fecha\n\nDescripción: $contenidoLimpio"
                    subtitle2View.text = "Se recomienda seguir las indicaciones de la SEN"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                activity?.runOnUiThread {
                    // On failure only the body text changes, and the title and subtitles keep
                    // their layout defaults.
                    textView.text = "No se pudo cargar el boletín."
                }
            }
        }.start()

        // The view is returned at once, before the fetch finishes, so the layout's initial text
        // shows until the thread posts.
        return view
    }
}
