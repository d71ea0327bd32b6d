package com.example.SAT_SEN.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.example.SAT_SEN.MainActivity
import com.example.SAT_SEN.R

/**
 * Objeto utilitario para centralizar la lógica de creación y envío de notificaciones.
 *
 * Se encarga de configurar los canales de notificación, construir el contenido visual
 * y asignar el sonido correspondiente según el tipo de alerta.
 */
object NotificationHelper {

    private const val CHANNEL_NAME = "Alertas SAT-SEN"
    private const val CHANNEL_DESC = "Notificaciones de alertas meteorológicas"

    /**
     * Muestra una notificación simple para pruebas de sonido y canal.
     */
    fun showTestNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Canal fijo para pruebas
        val channelId = "test_channel"
        val soundUri = Uri.parse("android.resource://${context.packageName}/${R.raw.siren_alert}")
        // Channels exist only from API 26, and from then on the channel's sound is the one played.
        // Creating the same id again does not change that channel's sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Test Channel",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.setSound(soundUri, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            notificationManager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Prueba Sonido")
            .setContentText("Esta notificación debe sonar")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(soundUri)
            .setAutoCancel(true)

        // The id is fixed at 9999, so repeated tests replace a single notification.
        notificationManager.notify(9999, builder.build())
    }

    /**
     * Muestra una notificación real del sistema con título, mensaje y tipo específico.
     *
     * @param context Contexto de la aplicación.
     * @param title Título de la notificación.
     * @param message Cuerpo del mensaje.
     * @param notificationId ID único de la notificación para evitar sobrescribir otras.
     * @param type Tipo de alerta (p. ej. TORMENTA_HOY, CALOR, AVISOS) para seleccionar el sonido.
     */
    fun showNotification(context: Context, title: String, message: String, notificationId: Int, type: String) {
        // 1. Obtener el sonido desde SharedPreferences usando el tipo
        val soundUri: Uri? = SoundUtils.getSoundUriFromType(context, type)
        
        // 2. Crear un ID de canal que incluya el tipo y el sonido para que Android use un canal nuevo si cambia
        // Si soundUri es null, usamos "default"
        val uniqueSoundId = soundUri?.toString()?.hashCode()?.toString() ?: "default"
        // The channel id joins the lowercased type with a hash of the sound URI. For example,
        // "CALOR" with no custom sound gives "alert_channel_calor_default". Android fixes a
        // channel's sound once the channel exists, so choosing a different sound produces a new id
        // and a new channel. Older channels are left in place.
        val channelId = "alert_channel_${type.lowercase()}_$uniqueSoundId"

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 3. Crear canal si no existe
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is only created when its id is missing. An existing channel keeps its
            // settings even if the name or description here change.
            var channel = notificationManager.getNotificationChannel(channelId)
            
            // Si el canal ya existe, Android NO permite cambiar el sonido.
            // Pero como cambiamos el ID (porque cambia el URI), se creará uno nuevo.
            if (channel == null) {
                channel = NotificationChannel(
                    channelId,
                    "$CHANNEL_NAME - $type", // Nombre dinámico
                    NotificationManager.IMPORTANCE_HIGH // High para heads-up
                )
                channel.description = CHANNEL_DESC
                channel.setShowBadge(true)

                // Asignar el sonido si existe
                if (soundUri != null) {
                    val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    // On API 26+ the sound belongs to the channel, not to the notification. With a
                    // null soundUri the channel plays the system default sound.
                    channel.setSound(soundUri, audioAttributes)
                }

                notificationManager.createNotificationChannel(channel)
            }
        }

        // Intent para abrir la app
        val intent = Intent(context, MainActivity::class.java).apply {
            // Pasar el tipo para que MainActivity sepa a dónde navegar
            putExtra("navigateTo", type.lowercase()) 
            // NEW_TASK together with CLEAR_TASK discards the existing task, so MainActivity starts
            // fresh and reads the navigateTo extra.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // Compatibilidad con versiones antiguas/nuevas de Android para PendingIntent
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // The request code is always 0, so every alert shares one PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras with the type of the latest alert.
        val pendingIntent = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(intent)
            // The !! throws if TaskStackBuilder returns no PendingIntent.
            getPendingIntent(0, pendingIntentFlags)!!
        }

        // Construir la notificación
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // En Android < 8.0, el sonido se setea en la notificación directamente
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && soundUri != null) {
            // Below API 26 there are no channels, so the sound has to be set on each notification.
            builder.setSound(soundUri)
        }

        // Reusing an id replaces the notification already shown with that id.
        notificationManager.notify(notificationId, builder.build())
    }
}
