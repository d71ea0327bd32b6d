/*
 * Shows a weather forecast for a city picked from a spinner, with alert text for cold, heat and
 * storms. On view creation the spinner's start city comes from shared preferences: a saved
 * department name is mapped to a city first, and a saved city name is used second. Each selection
 * launches a scrape through WebScraper on the IO dispatcher and then, on the main thread, renders
 * the entries as HTML into forecastText. The same list is then scanned by
 * generateTemperatureRecommendations for the alert panel. The views must be bound before
 * setupSpinner runs, because it starts the first fetch at once.
 */
package com.example.SAT_SEN.ui.forecast

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Layout
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.example.SAT_SEN.R
import com.example.SAT_SEN.network.WebScraper

import java.text.Normalizer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForecastFragment : Fragment() {
    lateinit var forecastText: TextView
    private lateinit var citySelector: Spinner
    private lateinit var recommendationsText: TextView
    private lateinit var recommendationsContainer: FrameLayout
    /**
     * Holds the latest fetch so that fetchAndDisplayForecast can cancel it before starting
     * another.
     */
    private var forecastJob: Job? = null

    private val PREFS_NAME = "SAT_SEN_Prefs"
    val KEY_CITY_POSITION = "city_spinner_position"
    private val KEY_DEP_APP = "dep_app"
    val KEY_CITY_APP = "city_app"

    /**
     * Keys are lowercase department spellings, values are city names expected in
     * R.array.city_list. Lookups go through normalizeString, so a saved value such as "Pte. Hayes"
     * reaches the "pte hayes" key.
     */
    private val departamentoToCiudadMap = mapOf(
        "boqueron" to "Mariscal José Félix Estigarribia",
        "boquerón" to "Mariscal José Félix Estigarribia",
        "alto paraguay" to "Fuerte Olimpo",
        "amambay" to "Pedro Juan Caballero",
        "presidente hayes" to "Pozo Colorado",
        "pte hayes" to "Pozo Colorado",
        "pte. hayes" to "Pozo Colorado",
        "concepcion" to "Concepción",
        "concepción" to "Concepción",
        "san pedro" to "San Pedro",
        "canindeyu" to "Salto del Guairá",
        "canindeyú" to "Salto del Guairá",
        "asuncion" to "Asunción",
        "asunción" to "Asunción",
        "central" to "Asunción",
        "paraguari" to "Paraguarí",
        "paraguarí" to "Paraguarí",
        "guaira" to "Villarrica",
        "guairá" to "Villarrica",
        "caaguazu" to "Coronel Oviedo",
        "caaguazú" to "Coronel Oviedo",
        "alto parana" to "Ciudad del Este",
        "alto paraná" to "Ciudad del Este",
        "ñeembucu" to "Pilar",
        "neembucu" to "Pilar",
        "ñeembucú" to "Pilar",
        "misiones" to "San Juan Bautista",
        "caazapa" to "Caazapá",
        "caazapá" to "Caazapá",
        "itapua" to "Encarnación",
        "itapúa" to "Encarnación",
        "cordillera" to "Caacupé"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with attachToRoot false, since the fragment manager attaches the returned view
        // itself.
        val view = inflater.inflate(R.layout.fragment_forecast, container, false)
        citySelector = view.findViewById(R.id.citySelector)
        forecastText = view.findViewById(R.id.forecastText)
        recommendationsText = view.findViewById(R.id.recommendationsText)
        recommendationsContainer = view.findViewById(R.id.recommendationsContainer)
        setupSpinner()
        setupRecommendationsScroll()
        return view
    }

    private fun setupRecommendationsScroll() {
        recommendationsText.movementMethod = ScrollingMovementMethod.getInstance()
        recommendationsText.isVerticalScrollBarEnabled = true

        // Asks the parent not to intercept touches so vertical drags scroll this text instead of
        // an enclosing container, then releases the parent on UP or CANCEL. Returning false lets
        // the movement method still receive the event.
        recommendationsText.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
    }

    private fun setupSpinner() {
        val cities = resources.getStringArray(R.array.city_list)
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            cities
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        citySelector.adapter = adapter

        // KEY_CITY_POSITION is used only when neither a department nor a city name is stored,
        // because either of those overwrites savedPosition below.
        val sharedPref = requireActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val savedDepApp = sharedPref.getString(KEY_DEP_APP, null)
        val savedCityApp = sharedPref.getString(KEY_CITY_APP, null)
        var savedPosition = sharedPref.getInt(KEY_CITY_POSITION, 0)

        // Limpiar KEY_CITY_APP si no coincide con el departamento
        if (!savedDepApp.isNullOrEmpty() && !savedCityApp.isNullOrEmpty()) {
            val expectedCity = departamentoToCiudadMap[normalizeString(savedDepApp)]
            if (!expectedCity.equals(savedCityApp, ignoreCase = true)) {
                sharedPref.edit().remove(KEY_CITY_APP).apply()
            }
        }

        // Priorizar KEY_DEP_APP sobre KEY_CITY_APP
        if (!savedDepApp.isNullOrEmpty()) {
            val normalizedDep = normalizeString(savedDepApp)
            val ciudad = departamentoToCiudadMap[normalizedDep]
            // Example: department "Itapúa" normalizes to "itapua" and maps to "Encarnación", whose
            // index in cities is used. A city missing from the array makes indexOfFirst return -1.
            savedPosition = if (ciudad != null) {
                cities.indexOfFirst { it.equals(ciudad, ignoreCase = true) }
            } else {
                -1
            }
        } else if (!savedCityApp.isNullOrEmpty()) {
            savedPosition = cities.indexOfFirst { it.equals(savedCityApp, ignoreCase = true) }
        }

        // Any out-of-range result, including -1, falls back to the first city.
        val finalPosition = if (savedPosition in 0 until cities.size) savedPosition else 0
        citySelector.setSelection(finalPosition)

        // Actualizar KEY_CITY_APP solo si provino de departamento
        if (!savedDepApp.isNullOrEmpty() && finalPosition != -1) {
            // Stores the resolved city name, so KEY_CITY_APP matches the department for the next
            // start.
            sharedPref.edit().putString(KEY_CITY_APP, cities[finalPosition]).apply()
        }

        val initialCity = cities[finalPosition]
        fetchAndDisplayForecast(initialCity)

        // Each selection fetches the city and persists both its index and its name with an
        // asynchronous apply.
        citySelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedCity = cities[position]
                fetchAndDisplayForecast(selectedCity)

                sharedPref.edit()
                    .putInt(KEY_CITY_POSITION, position)
                    .putString(KEY_CITY_APP, selectedCity)
                    .apply()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }
    fun fetchAndDisplayForecast(city: String) {
        // The scrape runs on IO, and the views are touched only inside the Main block. The fetch
        // belongs to the view, so leaving the screen cancels it, and a newer city cancels an older
        // one.
        forecastJob?.cancel()
        forecastJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val forecast = WebScraper.fetchForecast(city)

            withContext(Dispatchers.Main) {
                // The fallback message is shown for an empty list or when the first entry carries
                // an "error" key. Missing "min" or "max" values are printed as N/A.
                val formattedForecast = if (forecast.isNotEmpty() && !forecast[0].containsKey("error")) {
                    // The "\n\n" separator is collapsed as whitespace by the HTML parser, so the
                    // visible spacing comes from the br tags.
                    forecast.joinToString(separator = "\n\n") {
                        val min = it["min"] ?: "N/A"
                        val max = it["max"] ?: "N/A"
                        """
                            <b>Día:</b> ${it["day"]}<br>
                            <b>Descripción:</b> ${it["description"]}<br>
                            <b> ${min}<br></b>
                            <b> ${max}<br></b><br>
                        """.trimIndent()
                    }
                } else {
                    "No se encontró información para $city."
                }
                forecastText.text = formatHtml(formattedForecast)
                // Runs even when the fetch failed. An empty list yields no alert days, so the
                // no-alert message appears.
                generateTemperatureRecommendations(forecast, city)
            }
        }
    }
    /**
     * Collects cold days (minimum below 8), hot days (maximum above 35) and storm days
     * (description containing "tormenta") into separate lists. It then builds one HTML block per
     * non-empty list and shows the blocks together with a slide-up animation. Example: min "5" and
     * max "37" on the same day put it in both the cold and the hot lists.
     */
    fun generateTemperatureRecommendations(forecast: List<Map<String, String>>, city: String) {
        val coldDays = mutableListOf<Pair<String, Float>>()
        val hotDays = mutableListOf<Pair<String, Float>>()
        val stormDays = mutableListOf<Pair<Int, String>>()

        forecast.forEachIndexed { index, day ->
            try {
                val minTemp = parseTemperature(day["min"])
                val maxTemp = parseTemperature(day["max"])
                // An entry without a day name is labelled by its 1-based position, e.g. index 2
                // becomes "Día 3".
                val dayName = day["day"] ?: "Día ${index + 1}"
                // Lowercased so that "Tormenta" also matches the storm check.
                val description = day["description"]?.lowercase() ?: ""

                if (minTemp != null && minTemp < 8) {
                    coldDays.add(dayName to minTemp)
                }

                if (maxTemp != null && maxTemp > 35) {
                    hotDays.add(dayName to maxTemp)
                }

                if (description.contains("tormenta")) {
                    stormDays.add(index to dayName)
                }
            } catch (e: Exception) {
                Log.e("TempDebug", "Error procesando día ${index + 1}: ${e.message}")
            }
        }

        val recommendations = mutableListOf<String>()

        if (coldDays.isNotEmpty()) {
            recommendations.add("""
                <b>¡Atención $city, ola de frío!</b><br>
                Se esperan temperaturas mínimas muy bajas:<br>
                ${coldDays.joinToString("<br>") { (day, temp) -> "- <b>$day</b>: ${temp}°C" }}<br><br>
                <b>Recomendaciones de la SEN:</b><br>
                - Utilizar calzados cerrados. Mantén manos, cuello y cabeza protegidas.<br>
                - Evitar exponerse a bajas temperaturas.<br>
                - Evitar usar braceros en lugares cerrados.<br>
                - Consumir bebidas calientes para mantener la temperatura corporal.<br>
                - Evitar salir de tu casa a menos que sea absolutamente necesario.<br>
                <br>
            """.trimIndent())
        }

        if (hotDays.isNotEmpty()) {
            recommendations.add("""
                <b>¡Atención $city, ola de calor!</b><br>
                Se esperan temperaturas máximas muy altas:<br>
                ${hotDays.joinToString("<br>") { (day, temp) -> "- <b>$day</b>: ${temp}°C" }}<br><br>
                <b>Recomendaciones de la SEN:</b><br>
                - Tomar mucha agua.<br>
                - Evitar el exceso de bebidas con cafeína, alcohol o azúcar.<br>
                - Usar ropa ligera y que deje transpirar.<br>
                - Evitar exponerse al sol entre las 10:00hr y las 17:00hr.<br>
                - Consumir comidas ligeras y mucha fruta. <br> 
                <br>
            """.trimIndent())
        }

        if (stormDays.isNotEmpty()) {
            recommendations.add("""
                <b>¡Atención $city, posible tormenta!</b><br>
                Se pronostica tormenta para los siguientes días:<br>
                ${stormDays.joinToString("<br>") { (_, dayName) -> "- <b>$dayName</b>" }}<br><br>
                <b>Recomendaciones de la SEN:</b><br>
                - Suspender actividades al aire libre.<br>
                - Conducir con cuidado en zonas de raudales.<br>
                - Evitar refugiarse bajo árboles.<br>
                - Mantenerse alejado de postes de tendido eléctricos, alambrados y cercas metálicas.<br>
                - Salir solo en casos de urgencias.
            """.trimIndent())
        }

        // Alert text is start-aligned and, on API 26 and later, justified between words. The
        // no-alert message is centered with justification off.
        if (recommendations.isNotEmpty()) {
            recommendationsText.text = formatHtml(recommendations.joinToString(""))
            recommendationsText.gravity = android.view.Gravity.START
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                recommendationsText.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
            }
        } else {
            recommendationsText.text = formatHtml("Sin alertas por temperaturas extremas para $city en los próximos días.")
            recommendationsText.gravity = android.view.Gravity.CENTER
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                recommendationsText.justificationMode = Layout.JUSTIFICATION_MODE_NONE
            }
        }

        // Both views are made visible before the animation starts, so the slide-up is seen on the
        // first result.
        recommendationsText.visibility = View.VISIBLE
        recommendationsContainer.visibility = View.VISIBLE
        val slideUp = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_up)
        recommendationsContainer.startAnimation(slideUp)
    }

    /**
     * Removes every character except digits, dots and minus signs, then parses the rest. Example:
     * "Mín: -2°C" becomes "-2", giving -2.0. Blank input, or a remainder that is not a number,
     * gives null, so that day is skipped by the threshold checks.
     */
    private fun parseTemperature(tempStr: String?): Float? {
        if (tempStr.isNullOrBlank()) return null
        return try {
            val cleanStr = tempStr.replace("[^\\d.-]".toRegex(), "")
            cleanStr.toFloatOrNull()
        } catch (e: Exception) {
            Log.e("TempDebug", "Error parseando temperatura: $tempStr", e)
            null
        }
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY on API 24 and later, and the older single-argument call below
     * that.
     */
    fun formatHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    /**
     * Trims, lowercases and drops dots. It then replaces each pair of spaces with one and removes
     * accent marks after NFD decomposition. Example: " Ñeembucú " becomes "neembucu", and "Pte.
     * Hayes" becomes "pte hayes".
     */
    private fun normalizeString(input: String): String {
        return input.trim()
            .lowercase()
            .replace(".", "")
            .replace("  ", " ")
            .let {
                Normalizer.normalize(it, Normalizer.Form.NFD)
                    .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
            }
    }
}
