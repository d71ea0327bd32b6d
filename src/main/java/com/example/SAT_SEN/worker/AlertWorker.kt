package com.example.SAT_SEN.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.example.SAT_SEN.network.WebScraper
import com.example.SAT_SEN.utils.NotificationHelper

class AlertWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        Log.d("AlertWorker", "Ejecutando Worker: verificando alertas")

        // 1. Obtener el departamento configurado por el usuario desde SharedPreferences
        val prefs = applicationContext.getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE)
        // The department is trimmed and lowercased here, and the match below also ignores case.
        val userDepartment = prefs.getString("dep_app", null)?.trim()?.lowercase()

        // Si el usuario no ha configurado su departamento, no se envían notificaciones
        if (userDepartment.isNullOrEmpty()) {
            Log.d("AlertWorker", "No se encontró un departamento configurado para el usuario.")
            // Returning success instead of failure keeps WorkManager from retrying while no
            // department is set.
            return Result.success()
        }

        // 2. Obtener alerta desde el scraper centralizado WebScraper
        val alerta = WebScraper.fetchAlert()

        if (alerta == null) {
            Log.d("AlertWorker", "No se encontró ninguna alerta meteorológica.")
            return Result.success()
        }

        // 3. Verificar si algún departamento de la alerta coincide con el usuario
        // Usamos any { } para verificar si al menos uno contiene el texto del usuario
        val coincide = alerta.departamentosAfectados.any {
            // This is a substring match: the stored department only needs to appear inside an
            // affected name, so a short value can match several departments.
            it.contains(userDepartment, ignoreCase = true)
        }

        if (coincide) {
            // Determinar tipo según el día
            val tipo = when {
                // fecha is compared literally. Any other wording becomes "OTROS", which SoundUtils
                // maps to "sound_otros".
                alerta.fecha.equals("hoy", ignoreCase = true) -> "TORMENTA_HOY"
                alerta.fecha.equals("mañana", ignoreCase = true) || alerta.fecha.equals("manana", ignoreCase = true) -> "TORMENTA_MANANA"
                alerta.fecha.equals("pasado mañana", ignoreCase = true) || alerta.fecha.equals("pasado manaña", ignoreCase = true) -> "TORMENTA_PASADO"
                else -> "OTROS"
            }

            // The id is fixed at 1001, so a new alert replaces the previous one instead of
            // stacking.
            NotificationHelper.showNotification(
                applicationContext,
                "Alerta Meteorológica",
                alerta.descripcion,
                1001,
                tipo
            )
            Log.d("AlertWorker", "Notificación enviada: ${alerta.descripcion}")
        } else {
            Log.d("AlertWorker", "No se encontraron alertas para el departamento: $userDepartment")
        }

        return Result.success()
    }
}
