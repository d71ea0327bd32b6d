/*
 * Robolectric tests of NotificationHelper. Each notification type posts to a channel whose sound
 * follows that type's entry in SAT_SEN_Prefs: a preset name maps to a raw resource, and
 * Personalizado maps to the saved URI. soundOf posts one notification and reads back the sound of
 * the channel it landed on. Each assertion therefore checks the channel, not the notification
 * itself.
 */
package com.example.SAT_SEN.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import com.example.SAT_SEN.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)

    /** Posts one notification of [type] and gives the sound of the channel it went to. */
    private fun soundOf(type: String, id: Int): Uri? {
        NotificationHelper.showNotification(context, "Título", "Mensaje", id, type)
        // getNotification gives what was posted under that id, and its channelId leads to the
        // channel that holds the sound.
        return manager.getNotificationChannel(shadowOf(manager).getNotification(id).channelId).sound
    }

    @Test
    fun eachTypeSoundsAsChosenInSettings() {
        val custom = "content://media/external/audio/media/3"
        context.getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE).edit()
            .putString("sound_alerta_calor", "Sonido 2")
            .putString("sound_tormenta_hoy", "Personalizado").putString("sound_tormenta_hoy_uri", custom)
            .putString("sound_tormenta_manana", "Personalizado")
            .apply()

        assertEquals(Uri.parse("android.resource://com.example.SAT_SEN/${R.raw.notification_2}"), soundOf("CALOR", 1))
        assertEquals(Uri.parse(custom), soundOf("TORMENTA_HOY", 2))
        // Without its file, and for a type with no setting, the channel keeps the system sound.
        val systemSound = soundOf("TORMENTA_MANANA", 3)
        assertEquals("alert_channel_tormenta_manana_default", shadowOf(manager).getNotification(3).channelId)
        // Only equality matters here: FRIO, with no saved setting, gets the same sound as a
        // default channel, whatever that system sound is.
        assertEquals(systemSound, soundOf("FRIO", 4))
        // A type with no mapping yields a null URI rather than a default one.
        assertNull(SoundUtils.getSoundUriFromType(context, "AVISO"))
    }

    @Test
    fun testNotificationGoesToTheTestChannel() {
        NotificationHelper.showTestNotification(context)
        val notification = shadowOf(manager).getNotification(9999)
        assertEquals("test_channel", notification.channelId)
        assertEquals("Prueba Sonido", notification.extras.getString(Notification.EXTRA_TITLE))
    }
}
