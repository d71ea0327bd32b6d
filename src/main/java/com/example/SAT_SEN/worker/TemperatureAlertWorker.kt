package com.example.SAT_SEN.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.SAT_SEN.network.WebScraper
import com.example.SAT_SEN.utils.NotificationHelper

class TemperatureAlertWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        Log.d("TemperatureAlertWorker", "Verificando alertas de temperatura")

        val prefs = applicationContext.getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE)
        val city = prefs.getString("city_app", null)

        if (city.isNullOrBlank()) {
            Log.d("TemperatureAlertWorker", "No hay ciudad configurada para verificar.")
            return Result.success() // No hay nada que hacer
        }

        val forecast = WebScraper.fetchForecast(city)

        // Only the first entry is checked for an "error" key. Returning success here means
        // WorkManager does not retry this run.
        if (forecast.isEmpty() || forecast.first().containsKey("error")) {
            Log.d("TemperatureAlertWorker", "No se pudo obtener pronóstico para $city")
            return Result.success()
        }

        // --- Lógica de Detección de Alertas ---
        var coldAlert = false
        var heatAlert = false

        forecast.forEach { day ->
            val minTemp = parseTemperature(day["min"])
            val maxTemp = parseTemperature(day["max"])

            // The flags only ever turn true, so one cold or heat notification covers the whole
            // forecast. Days whose value does not parse are skipped.
            minTemp?.let { if (it < 8.0f) coldAlert = true } // Umbral de frío
            maxTemp?.let { if (it > 34.0f) heatAlert = true } // Umbral de calor
        }

        // Detección de tormentas por palabras clave en la descripción
        val stormKeywords = listOf("tormenta", "lluvia fuerte", "tormentoso")
        // A missing description becomes "", which matches no keyword. Lowercasing makes the match
        // case-insensitive.
        val stormDays = forecast.mapIndexedNotNull { index, day ->
            val desc = day["description"]?.lowercase() ?: ""
            if (stormKeywords.any { desc.contains(it) }) {
                index to (day["day"] ?: "Día $index") // Guarda índice y nombre del día
            } else null
        }

        // --- Enviar Notificaciones ---
        if (coldAlert) {
            NotificationHelper.showNotification(
                applicationContext,
                "¡Alerta de frío en $city!",
                "Se esperan temperaturas mínimas por debajo de 7°C en los próximos días.",
                1002, // ID único para esta notificación de frío
                "FRIO"
            )
        }

        if (heatAlert) {
            NotificationHelper.showNotification(
                applicationContext,
                "¡Alerta de calor en $city!",
                "Se esperan temperaturas máximas superiores a 35°C en los próximos días.",
                1003, // ID único para esta notificación de calor
                "CALOR"
            )
        }

        // Only indices 0–2 map to a topic, so storms further out are found but never notified.
        stormDays.forEach { (index, dayName) ->
            val topic = when(index) {
                0 -> "TORMENTA_HOY"
                1 -> "TORMENTA_MANANA"
                2 -> "TORMENTA_PASADO"
                else -> null // No notificar para días más lejanos
            }
            if (topic != null) {
                // IDs 2000–2002 give each of the first three forecast days its own notification,
                // so several storm alerts can show together.
                NotificationHelper.showNotification(
                    applicationContext,
                    "¡Posible tormenta en $city!",
                    "Se pronostican condiciones tormentosas para $dayName.",
                    2000 + index, // ID único para cada día con tormenta
                    topic
                )
            }
        }

        if (!coldAlert && !heatAlert && stormDays.isEmpty()) {
            Log.d("TemperatureAlertWorker", "Sin alertas detectadas para $city")
        }

        return Result.success()
    }

    // Función helper para extraer el número de la cadena de temperatura
    private fun parseTemperature(tempStr: String?): Float? {
        if (tempStr.isNullOrBlank()) return null
        // Keeps digits, dots and minus signs, e.g. "-3.5°C" becomes -3.5. Text with no digits
        // leaves "" or "-", which gives null.
        return try {
            // Elimina todo lo que no sea dígito, punto o signo menos (e.g., "8°C" -> "8")
            val cleaned = tempStr.replace(Regex("[^\\d.-]"), "")
            cleaned.toFloatOrNull()
        } catch (e: Exception) {
            Log.e("TempParse", "Error parseando temperatura: $tempStr", e)
            null
        }
    }
}
