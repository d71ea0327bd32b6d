/*
 * Scrapes two pages of the weather site with Jsoup: the alerts page becomes one Alert, and the
 * forecast page becomes one map per day for a named city. Both functions connect and parse
 * synchronously, so they block the thread that calls them. Neither lets an exception escape. A
 * failed alert fetch becomes null, and a failed forecast becomes a single map whose only key is
 * "error", which callers have to check for.
 */
package com.example.SAT_SEN.network

import com.example.SAT_SEN.model.Alert
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object WebScraper {
    /**
     * The weather site's root, read at each fetch; the system property meteorologia.url points the
     * app at another server, such as the stand-in in stubs/.
     */
    val siteUrl: String get() = System.getProperty("meteorologia.url", "https://www.meteorologia.gov.py")
    /**
     * This is a getter rather than a stored value, so a change to the system property takes effect
     * on the next fetch.
     */
    private val ALERTS_URL get() = "$siteUrl/avisos/"

    fun fetchAlert(): Alert? {
        return try {
            val doc: Document = Jsoup.connect(ALERTS_URL).get()
            // A page without this container gives null, just as a failed fetch does. Each field
            // then falls back to a Spanish placeholder. Departments are split on commas and
            // lowercased, so "Central, Itapúa" becomes ["central", "itapúa"]. A matched paragraph
            // with no own text gives a list holding one empty string.
            val alertContainer = doc.selectFirst("div.entry-content") ?: return null

            // Fecha
            val fecha = alertContainer.selectFirst("p:contains(Fecha:)")?.ownText()?.trim() ?: "Fecha desconocida"

            // Hora de emisión
            val horaDeEmision = alertContainer.selectFirst("p:contains(Hora de emisión:)")
                ?.ownText()
                ?.replace("Hora de emisión:", "")
                ?.trim() ?: "Hora desconocida"

            // Descripción principal
            val descripcion = alertContainer.selectFirst("h3")?.text()?.replace("Fenómeno esperado:", "", ignoreCase = true)?.trim()
                ?: "Descripción no disponible"

            // Descripción adicional
            val descripcionAdicional = alertContainer.select("div.col-md-6 p").firstOrNull()?.text()?.trim()
                ?: "Sin descripción adicional"

            // Zona de cobertura
            val zonaCobertura = alertContainer.selectFirst("p:contains(Zona de cobertura:)")?.text()
                ?.replace("Zona de cobertura:", "")?.trim() ?: "Zona no especificada"

            // Departamentos afectados
            val departamentosAfectados = alertContainer.selectFirst("p:contains(Departamentos afectados:)")
                ?.ownText()
                ?.replace("Departamentos afectados:", "")
                ?.split(",")
                ?.map { it.trim().lowercase() }
                ?: emptyList()

            // Crear el objeto Alert con todos los datos extraídos
            Alert(
                fecha = fecha,
                horaDeEmision = horaDeEmision,
                descripcion = descripcion,
                descripcionAdicional = descripcionAdicional,
                zonaCobertura = zonaCobertura,
                departamentosAfectados = departamentosAfectados
            )
        } catch (e: Exception) {
            // Only the stack trace is printed, so the caller can't tell a network error from a
            // missing container.
            e.printStackTrace()
            null
        }
    }

    fun fetchForecast(cityName: String): List<Map<String, String>> {
        return try {
            // This builds the id of the city's div: "Alto Paraná" becomes "alto_parana". Only the
            // listed accented letters are mapped, so any other non-ASCII character is left
            // unchanged.
            val cityId = cityName.lowercase()
                .replace(" ", "_")
                .replace("á", "a")
                .replace("é", "e")
                .replace("í", "i")
                .replace("ó", "o")
                .replace("ú", "u")
                .replace("ñ", "n")

            val url = "$siteUrl/pronostico/"
            val doc: Document = Jsoup.connect(url).get()

            // An unknown city id is not an exception. It comes back as the same single-entry error
            // shape used for failures.
            val cityDiv = doc.selectFirst("div#$cityId") ?: return listOf(mapOf("error" to "No se encontró información para $cityName."))

            val forecast = mutableListOf<Map<String, String>>()

            // These three selections are parallel lists matched by position within the city div.
            // No other link between them is checked.
            val days = cityDiv.select("h5")
            val descriptions = cityDiv.select("div.pronostico--content")
            val temperatures = cityDiv.select("div.col-sm-3.col-xs-4")

            // The number of h5 headings sets the number of days, so extra descriptions or
            // temperature cells are ignored.
            for (i in days.indices) {
                val day = days.getOrNull(i)?.text()?.trim() ?: "Día desconocido"
                val description = descriptions.getOrNull(i)?.ownText()?.trim() ?: "Sin descripción"
                // Each day takes two temperature cells, min then max: day 0 uses cells 0 and 1,
                // and day 2 uses cells 4 and 5. A missing cell becomes "N/A".
                val minTemp = temperatures.getOrNull(i * 2)?.text()?.trim() ?: "N/A"
                val maxTemp = temperatures.getOrNull(i * 2 + 1)?.text()?.trim() ?: "N/A"

                forecast.add(
                    mapOf(
                        "day" to day,
                        "description" to description,
                        "min" to minTemp,
                        "max" to maxTemp
                    )
                )
            }

            forecast
        } catch (e: Exception) {
            // The exception message is embedded in the text and may be null, which prints as
            // "null".
            listOf(mapOf("error" to "Error al obtener el pronóstico: ${e.message}"))
        }
    }
}
