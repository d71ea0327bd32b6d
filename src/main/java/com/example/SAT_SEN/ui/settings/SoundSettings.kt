/*
 * Lets the user choose an alert sound for each of six alert types, saving each choice to shared
 * preferences and previewing it as it is chosen. Each spinner is paired by index with a preference
 * key, and its listener stores the chosen name, then plays a bundled raw sound or a custom file
 * from a stored URI. When no custom URI exists yet, the listener records the key in currentKey and
 * opens the system file picker; the picker's callback reads that key to save the URI. All playback
 * goes through one MediaPlayer field, which is stopped and released before each new sound and when
 * the screen closes.
 */
package com.example.SAT_SEN.ui.settings

import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.example.SAT_SEN.R

class SoundSettings : AppCompatActivity() {

    /**
     * Parallel to soundKeys: the spinner at index i stores its choice under the key at the same
     * index, so both lists must keep the same order and length.
     */
    private val spinnerIds = listOf(
        R.id.soundSpinnerToday,
        R.id.soundSpinnerTomorrow,
        R.id.soundSpinnerDayAfter,
        R.id.soundSpinnerCold,
        R.id.soundSpinnerHeat,
        R.id.otherAlertSound
    )

    /**
     * Each key holds the chosen sound name; a custom file's URI is stored under the same key plus
     * "_uri".
     */
    private val soundKeys = listOf(
        "sound_tormenta_hoy",
        "sound_tormenta_manana",
        "sound_tormenta_pasado",
        "sound_alerta_frio",
        "sound_alerta_calor",
        "sound_otros"
    )

    /**
     * Null whenever nothing is playing; stopCurrentSound resets it so the next sound starts from a
     * fresh player.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Set just before the picker opens so the result callback knows which alert the chosen file
     * belongs to.
     */
    private var currentKey: String? = null

    // LAUNCHER PARA SELECCIONAR AUDIO DEL CELULAR
    private val audioPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK && result.data != null && currentKey != null) {
                // The picked document's URI is read from the returned intent.
                val uri = result.data?.data
                if (uri != null) {
                    // Keeps the right to read the file after the app restarts.
                    contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Guardar selección personalizada
                    sharedPreferences.edit()
                        .putString(currentKey!!, "Personalizado")
                        .putString(currentKey!! + "_uri", uri.toString())
                        .apply()

                    // Previews the new file at once; this also stops any sound already playing.
                    playSoundFromUri(uri)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_sound)

        // Other code must read this same file name to see these choices.
        sharedPreferences = getSharedPreferences("SAT_SEN_Prefs", MODE_PRIVATE)
        val soundOptions = resources.getStringArray(R.array.sound_list)

        // Configurar spinners
        for (i in spinnerIds.indices) {
            val spinner = findViewById<Spinner>(spinnerIds[i])

            val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, soundOptions)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter

            val key = soundKeys[i]
            // A key that was never saved reads as "Por defecto".
            val savedSound = sharedPreferences.getString(key, "Por defecto")
            val savedUri = sharedPreferences.getString("${key}_uri", null)

            val selectionIndex = if (savedSound == "Personalizado") {
                if (!savedUri.isNullOrEmpty()) {
                    soundOptions.indexOf("Personalizado")
                } else {
                    soundOptions.indexOf(savedSound)
                }
            } else {
                soundOptions.indexOf(savedSound)
            }

            // indexOf returns -1 for a saved name that is no longer in sound_list; in that case
            // the spinner keeps its first item.
            if (selectionIndex >= 0) spinner.setSelection(selectionIndex, false)

            // Si el sonido guardado es Personalizado y tiene URI, reproducirlo
            if (savedSound == "Personalizado" && !savedUri.isNullOrEmpty()) {
                // Each custom sound found stops the one before it, so after the loop only the last
                // custom spinner in list order is still playing.
                val uri = Uri.parse(savedUri)
                playSoundFromUri(uri)
            }

            // The key captured here is this spinner's own key, so each listener writes only its
            // own preference.
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: android.view.View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedSound = parent.getItemAtPosition(position).toString()

                    // Guardar selección
                    sharedPreferences.edit().putString(key, selectedSound).apply()

                    // Detener cualquier sonido previo
                    stopCurrentSound()

                    when (selectedSound) {
                        "Por defecto" -> {
                            // No reproducir nada; solo guardar el valor
                        }
                        "Personalizado" -> {
                            // A URI saved earlier for this alert is reused rather than asking for
                            // a file again.
                            val uriStr = sharedPreferences.getString("${key}_uri", null)
                            if (uriStr != null) {
                                playSoundFromUri(Uri.parse(uriStr))
                            } else {
                                currentKey = key
                                selectCustomAudio() // abre selector y guarda la URI
                            }
                        }
                        else -> {
                            // Sonidos predefinidos
                            val resId = when (selectedSound) {
                                "Sonido 1" -> R.raw.notification_1
                                "Sonido 2" -> R.raw.notification_2
                                "Sonido 3" -> R.raw.notification_3
                                "Sonido 4" -> R.raw.notification_4
                                "Sonido 5" -> R.raw.notification_5
                                "Sonido 6" -> R.raw.notification_6
                                "Sonido 7" -> R.raw.notification_7
                                "Sonido 8" -> R.raw.notification_8
                                "Sonido 9" -> R.raw.notification_9
                                "Sonido 10" -> R.raw.notification_10
                                "Sonido 11" -> R.raw.notification_11
                                "Sonido 12" -> R.raw.notification_12
                                "Alarma" -> R.raw.alarma
                                "Alerta" -> R.raw.siren_alert
                                "Error" -> R.raw.error
                                "Level up 1" -> R.raw.level_up
                                "Level up 2" -> R.raw.level_up_2
                                "Level up 3" -> R.raw.level_up_3
                                "Naturaleza" -> R.raw.frog
                                "Song of Storms" -> R.raw.song_of_storms
                                "Fresh" -> R.raw.can
                                "Bottle" -> R.raw.bottles
                                else -> null
                            }
                            // A name with no matching raw resource maps to null and plays nothing.
                            resId?.let { playSoundFromRes(it) }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        // Botón guardar y cerrar
        findViewById<Button>(R.id.saveSoundButton).setOnClickListener {
            // Choices are already saved on each selection, so this button only stops playback and
            // closes the screen.
            stopCurrentSound()
            finish()
        }
    }

    /**
     * It is safe to call with no player, because each call is skipped when mediaPlayer is null;
     * after release the player can't be reused, which is why the field is cleared.
     */
    private fun stopCurrentSound() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun playSoundFromRes(resId: Int) {

        stopCurrentSound()
        // MediaPlayer.create prepares the resource itself and returns null on failure, in which
        // case start is skipped.
        mediaPlayer = MediaPlayer.create(this, resId)
        mediaPlayer?.start()
    }

    private fun playSoundFromUri(uri: Uri) {
        stopCurrentSound()
        try {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(this@SoundSettings, uri)
                // Preparation runs synchronously on the calling thread before playback begins.
                prepare()
                start()
            }
        } catch (e: Exception) {
            // A file that was deleted or can no longer be read plays nothing.
            e.printStackTrace()
        }
    }

    private fun selectCustomAudio() {
        // OPEN_DOCUMENT gives a file whose read permission can be kept across restarts.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "audio/*"
        }
        audioPickerLauncher.launch(intent)
    }

    /**
     * Releases the player so audio stops and its resources are freed when the activity ends.
     */
    override fun onDestroy() {
        stopCurrentSound()
        super.onDestroy()
    }
}
