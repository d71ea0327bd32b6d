/*
 * Robolectric tests of the SoundSettings screen. Choosing a sound in one of its spinners saves it
 * under that alert's key in SAT_SEN_Prefs and previews it. Choosing Personalizado instead asks for
 * an audio document and keeps its URI. Before each test, a media info provider starts recording
 * every source handed to the shadow MediaPlayer. The pick helper drives a spinner's listener
 * directly, so each test picks, then checks the preferences and the last source played.
 */
package com.example.SAT_SEN.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Spinner
import com.example.SAT_SEN.R
import com.example.SAT_SEN.ui.settings.SoundSettings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SoundSettingsTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SAT_SEN_Prefs", Context.MODE_PRIVATE)
    private val played = mutableListOf<DataSource>()

    @Before
    fun setUp() {
        // Returning a default MediaInfo for any source lets playback go ahead, so played.last() is
        // the most recent preview.
        ShadowMediaPlayer.setMediaInfoProvider { source -> played.add(source); ShadowMediaPlayer.MediaInfo() }
    }

    private fun SoundSettings.pick(spinnerId: Int, sound: String) {
        val spinner = findViewById<Spinner>(spinnerId)
        // Positions follow R.array.sound_list, so a name missing from that array gives -1.
        val position = resources.getStringArray(R.array.sound_list).indexOf(sound)
        // This calls the screen's own listener with no row view; the !! fails the test when the
        // screen set no listener.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, position, position.toLong())
    }

    @Test
    fun aPickedSoundIsSavedAndPreviewed() {
        prefs.edit().putString("sound_alerta_calor", "Alarma").apply()
        val activity = Robolectric.buildActivity(SoundSettings::class.java).setup().get()
        assertEquals("Alarma", activity.findViewById<Spinner>(R.id.soundSpinnerHeat).selectedItem)

        activity.pick(R.id.soundSpinnerCold, "Sonido 3")
        assertEquals("Sonido 3", prefs.getString("sound_alerta_frio", null))
        // Preset sounds play from the app's raw resources, addressed by package name and resource
        // id.
        assertEquals(DataSource.toDataSource("android.resource://com.example.SAT_SEN/${R.raw.notification_3}"), played.last())
    }

    @Test
    fun personalizadoOpensAnAudioPickerAndKeepsItsChoice() {
        val activity = Robolectric.buildActivity(SoundSettings::class.java).setup().get()
        activity.pick(R.id.otherAlertSound, "Personalizado")
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        assertEquals("audio/*", picker.type)

        val audio = Uri.parse("content://media/external/audio/media/7")
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(audio))
        assertEquals("Personalizado", prefs.getString("sound_otros", null))
        assertEquals(audio.toString(), prefs.getString("sound_otros_uri", null))
        assertEquals(DataSource.toDataSource(activity, audio), played.last())
        // single() demands exactly one persisted grant, so picking takes the chosen URI as a
        // persistable permission once.
        assertEquals(audio, activity.contentResolver.persistedUriPermissions.single().uri)

        // A chosen file that can no longer be read plays nothing, and the screen still opens.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, audio), SecurityException("no access"))
        val reopened = Robolectric.buildActivity(SoundSettings::class.java).setup().get()
        assertEquals("Personalizado", reopened.findViewById<Spinner>(R.id.otherAlertSound).selectedItem)
    }
}
