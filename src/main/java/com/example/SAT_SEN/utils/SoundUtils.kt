package com.example.SAT_SEN.utils

import android.content.Context
import android.net.Uri
import com.example.SAT_SEN.R

/**
 * Resolves the alert sound the user picked, read from the same "SAT_SEN_Prefs" file that
 * AlertWorker uses.
 */
object SoundUtils {
    
    private const val PREFS_NAME = "SAT_SEN_Prefs"

    /**
     * Obtiene el Uri del sonido de notificación según el tipo de evento.
     *
     * @param context Contexto de la aplicación.
     * @param type Tipo de notificación (p. ej. TORMENTA_HOY, CALOR, AVISOS).
     * @return Uri del sonido configurado o null si es el por defecto.
     */
    fun getSoundUriFromType(context: Context, type: String): Uri? {
        val sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        
        // Mapear tipo a la clave de SharedPreferences
        val soundKey = when (type.uppercase()) {
            "TORMENTA_HOY" -> "sound_tormenta_hoy"
            "TORMENTA_MANANA" -> "sound_tormenta_manana"
            "TORMENTA_PASADO" -> "sound_tormenta_pasado"
            "CALOR" -> "sound_alerta_calor"
            "FRIO" -> "sound_alerta_frio"
            "AVISOS", "OTROS" -> "sound_otros"
            else -> null
        }

        // Unknown types return null, so the system default sound is used.
        if (soundKey == null) return null

        // Obtener el nombre del recurso seleccionado (ej: "Por defecto", "Sonido 1", "Personalizado", etc.)
        val selectedSoundName = sharedPref.getString(soundKey, "Por defecto")
        // A custom URI is stored under the sound key plus "_uri", for example
        // "sound_alerta_calor_uri".
        val customSoundUriStr = sharedPref.getString("${soundKey}_uri", null)

        return when {
            selectedSoundName == "Por defecto" -> {
                // Retornar null para que se use el sonido por defecto del sistema
                null
            }
            // "Personalizado" with a missing or empty URI falls through to the else branch. That
            // name is not in soundMap, so the result is null.
            selectedSoundName == "Personalizado" && !customSoundUriStr.isNullOrEmpty() -> {
                // Retornar el Uri del audio personalizado
                Uri.parse(customSoundUriStr)
            }
            else -> {
                // Mapear el nombre del recurso al ID del recurso raw
                val resId = getResIdFromName(selectedSoundName, context)
                if (resId != 0) {
                    // NotificationHelper hashes this string for the channel id, so the same choice
                    // always maps to the same channel.
                    Uri.parse("android.resource://${context.packageName}/$resId")
                } else {
                    null
                }
            }
        }
    }

    /**
     * Función auxiliar para obtener el ID del recurso raw a partir del nombre seleccionado.
     */
    private fun getResIdFromName(name: String?, context: Context): Int {
        // Aquí listamos todos los sonidos disponibles.
        val soundMap = mapOf(
            "Sonido 1" to R.raw.notification_1,
            "Sonido 2" to R.raw.notification_2,
            "Sonido 3" to R.raw.notification_3,
            "Sonido 4" to R.raw.notification_4,
            "Sonido 5" to R.raw.notification_5,
            "Sonido 6" to R.raw.notification_6,
            "Sonido 7" to R.raw.notification_7,
            "Sonido 8" to R.raw.notification_8,
            "Sonido 9" to R.raw.notification_9,
            "Sonido 10" to R.raw.notification_10,
            "Sonido 11" to R.raw.notification_11,
            "Sonido 12" to R.raw.notification_12,
            "Error" to R.raw.error,
            "Naturaleza" to R.raw.frog,
            "Bottle" to R.raw.bottles,
            "Fresh" to R.raw.can,
            "Level up 1" to R.raw.level_up,
            "Level up 2" to R.raw.level_up_2,
            "Level up 3" to R.raw.level_up_3,
            "Song of Storms" to R.raw.song_of_storms,
            "Alerta" to R.raw.siren_alert,
            "Alarma" to R.raw.alarma
        )
        
        // 0 is never a valid resource id, so it marks a null or unlisted name.
        return soundMap[name] ?: 0
    }
}
