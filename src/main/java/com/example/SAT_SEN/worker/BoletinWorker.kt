/*
 * Fetches the special-bulletin page with Jsoup, reads the event name and date through fixed CSS
 * selectors, and posts a notification only when an event name was found. Exceptions become
 * Result.retry so WorkManager reschedules the work.
 */
package com.example.SAT_SEN.worker

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.example.SAT_SEN.R
import com.example.SAT_SEN.network.WebScraper
import org.jsoup.Jsoup

class BoletinWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * As a getter, this rebuilds the URL on every access, so it follows the current value of
     * WebScraper.siteUrl.
     */
    private val url get() = "${WebScraper.siteUrl}/boletin-especial"
    private val channelId = "boletin_channel"

    override fun doWork(): Result {
        return try {
            val doc = Jsoup.connect(url).get()

            // The event is taken from the last matching span and the date from the first; a
            // missing element yields an empty string.
            val evento = doc.select(".entry-content h2 span").last()?.text()?.trim() ?: ""
            val fecha = doc.select(".entry-content h3 span").first()?.text()?.trim() ?: ""
            val descripcion = doc.select(".entry-content div[align=justify]").first()?.text() ?: ""

            val descripcionLimpia = descripcion
                .replace(Regex("BE_\\w+_\\d+"), "")
                .replace(Regex("Puede mantenerse.*", RegexOption.IGNORE_CASE), "")
                .trim()

            // With an empty event no notification is posted, but the run still returns success.
            if (evento.isNotEmpty()) {
                showNotification("Boletín Especial", "Evento: $evento\nFecha: $fecha")
            }

            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Result.retry()
        }
    }

    private fun showNotification(title: String, message: String) {
        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        val notificationManager =
            NotificationManagerCompat.from(applicationContext)
        // The fixed id 1 makes each new bulletin replace the previous one.
        notificationManager.notify(1, builder.build())
    }
}
