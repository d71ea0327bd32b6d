/*
 * Lets the user pick a department by hand from a spinner or have it detected from the device
 * location, and keeps that choice with a location flag in private shared preferences. onCreate
 * binds the views, fills them from saved values, attaches listeners, then sets which views are
 * visible from the switch. Turning the switch on runs a permission path (direct request, rationale
 * dialog or app settings dialog). Once fine location is held, it reads the last known location,
 * reverse-geocodes it off the main thread, then selects and saves the matching department. The
 * "use_location" key is rewritten at several steps along this path, while the save button writes
 * both keys from the current views and closes the screen.
 */
package com.example.SAT_SEN.ui.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.SAT_SEN.R
import com.google.android.gms.location.LocationServices
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : AppCompatActivity() {

    /**
     * Every read and write here uses this one file, which holds "dep_app", "use_location" and
     * "location_permission_requested".
     */
    private val PREFS_NAME = "SAT_SEN_Prefs"
    /**
     * setupViews assigns all five views; other code reaches them only after onCreate has run it,
     * and an earlier access would throw.
     */
    private lateinit var switchLocation: Switch
    private lateinit var departmentSpinner: Spinner
    private lateinit var saveButton: Button
    private lateinit var manualText: TextView
    private lateinit var soundButton: Button

    /**
     * Registered as a property initializer because a result launcher must be registered before the
     * activity is started. Setting the switch to false on denial fires the checked-change
     * listener, so the manual views reappear and its own toast and false write follow as well.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // The request starts from the switch being turned on, so it is normally already
            // checked and this assignment then triggers no listener.
            switchLocation.isChecked = true
            Toast.makeText(this, "Permiso de ubicación concedido", Toast.LENGTH_SHORT).show()
            saveLocationPref(true)
            // The callback runs only if a location and an address in a listed department are
            // obtained; otherwise only a toast is shown and the spinner and department stay as
            // they were.
            obtenerDepartamentoPorUbicacion { depto ->
                setDepartamentoEnSpinner(depto)
                savePreferences(depto, true)
            }
        } else {
            switchLocation.isChecked = false
            Toast.makeText(this, "Permiso de ubicación DENEGADO", Toast.LENGTH_SHORT).show()
            saveLocationPref(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // loadPreferences sets the switch before setupListeners attaches its listener, so the
        // initial state starts no permission or location work; that is why visibility is applied
        // separately afterwards.
        setupViews()
        loadPreferences()
        setupListeners()
        // Al iniciar, verificar el estado del switch para mostrar/ocultar las vistas
        aplicarVisibilidadInicial()
    }

    private fun setupViews() {
        switchLocation = findViewById(R.id.locationSwitch)
        departmentSpinner = findViewById(R.id.departmentSpinner)
        saveButton = findViewById(R.id.saveButton)
        manualText = findViewById(R.id.manualText)
        soundButton = findViewById(R.id.soundButton)

        // Configurar el Spinner de departamentos
        val departments = resources.getStringArray(R.array.departments_list)
        // The same departments_list array is read again wherever a department is matched, so
        // spinner positions and array indexes line up.
        val depAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, departments)
        depAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        departmentSpinner.adapter = depAdapter
    }

    private fun aplicarVisibilidadInicial() {
        if (switchLocation.isChecked) {
            manualText.visibility = View.GONE
            departmentSpinner.visibility = View.GONE
        } else {
            manualText.visibility = View.VISIBLE
            departmentSpinner.visibility = View.VISIBLE
        }
    }

    private fun setupListeners() {
        // Fires for programmatic changes too, such as the dialogs and the permission callback
        // setting isChecked to false.
        switchLocation.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                manualText.visibility = View.GONE
                departmentSpinner.visibility = View.GONE
                handleLocationSwitchChange(true)
            } else {
                manualText.visibility = View.VISIBLE
                departmentSpinner.visibility = View.VISIBLE
                handleLocationSwitchChange(false)
            }
        }
        // Saves whatever the spinner shows, even while location is on and the spinner is hidden.
        saveButton.setOnClickListener {
            saveSettings()
        }
        soundButton.setOnClickListener {
            val intent = Intent(this, SoundSettings::class.java)
            startActivity(intent)
        }
    }

    private fun loadPreferences() {
        val sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key gives an empty string, which matches no entry, so the spinner keeps its
        // default selection.
        val currentDept = sharedPref.getString("dep_app", "") ?: ""
        val useLocationPref = sharedPref.getBoolean("use_location", false)

        val hasPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Both conditions must hold: if "use_location" is true but the permission was revoked
        // meanwhile, the switch shows off while the stored flag stays true.
        switchLocation.isChecked = hasPermission && useLocationPref

        val departments = resources.getStringArray(R.array.departments_list)
        val depIndex = departments.indexOf(currentDept)
        if (depIndex >= 0) {
            departmentSpinner.setSelection(depIndex)
        }
    }

    /**
     * Called only from the switch listener. On is handled in one of three ways when permission is
     * missing, or straight away when it is already held. Off only clears the flag.
     */
    private fun handleLocationSwitchChange(isChecked: Boolean) {
        if (isChecked) {
            val hasPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            if (!hasPermission) {
                val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                // The rationale is also false before the first request, so the app asks once
                // before it sends the user to the system settings.
                val sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                if (showRationale) {
                    showPermissionRationaleDialog()
                } else if (!sharedPref.getBoolean("location_permission_requested", false)) {
                    // The flag is stored before the launch and is not cleared anywhere here, so
                    // any later toggle without a rationale goes to the settings dialog instead of
                    // asking again.
                    sharedPref.edit().putBoolean("location_permission_requested", true).apply()
                    requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                } else {
                    showPermissionDeniedDialog()
                }
            } else {
                // The flag is written before detection, so it stays true even when no department
                // is found.
                saveLocationPref(true)
                obtenerDepartamentoPorUbicacion { depto ->
                    setDepartamentoEnSpinner(depto)
                    savePreferences(depto, true)
                    Toast.makeText(this, "Departamento detectado: $depto", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // "dep_app" is left untouched, so the last saved department remains in use.
            saveLocationPref(false)
            Toast.makeText(
                this,
                "Ubicación desactivada. Se usará el último departamento guardado.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showPermissionRationaleDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permiso requerido")
            .setMessage("Se necesita el permiso de ubicación para detectar automáticamente el departamento.")
            .setPositiveButton("Aceptar") { dialog, _ ->
                dialog.dismiss()
                requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            .setNegativeButton("Cancelar") { dialog, _ ->
                dialog.dismiss()
                // Unchecking fires the listener, which writes "use_location" as false and shows
                // the deactivation toast.
                switchLocation.isChecked = false
            }
            .show()
    }

    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permiso actualmente denegado")
            .setMessage("Debe habilitar el permiso de ubicación desde la configuración de la app.")
            .setPositiveButton("Abrir configuración") { dialog, _ ->
                dialog.dismiss()
                // Opens this app's own system details page, identified by a package URI built from
                // packageName.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
                // The switch is turned off before leaving, so after granting the permission there
                // the user has to turn it on again to start detection.
                switchLocation.isChecked = false
            }
            .setNegativeButton("Cancelar") { dialog, _ ->
                dialog.dismiss()
                switchLocation.isChecked = false
            }
            .show()
    }

    private fun saveSettings() {
        // selectedItem is null only when the adapter is empty, in which case an empty department
        // is stored.
        val selectedDept = departmentSpinner.selectedItem?.toString() ?: ""
        val locationEnabled = switchLocation.isChecked

        val sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("dep_app", selectedDept)
            putBoolean("use_location", locationEnabled)
            apply()
        }

        Toast.makeText(this, "Configuración guardada", Toast.LENGTH_SHORT).show()
        // apply writes asynchronously, but the in-memory preferences already hold the new values
        // when the activity finishes.
        finish()
    }

    /**
     * Writes both keys in one edit; used after a successful detection so the department and the
     * flag change together.
     */
    private fun savePreferences(department: String, useLocation: Boolean) {
        val sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString("dep_app", department)
            putBoolean("use_location", useLocation)
            apply()
        }
    }

    /**
     * Touches only "use_location", leaving "dep_app" as it was.
     */
    private fun saveLocationPref(enabled: Boolean) {
        val sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPref.edit().putBoolean("use_location", enabled).apply()
    }

    private fun setDepartamentoEnSpinner(depto: String) {
        val departments = resources.getStringArray(R.array.departments_list)
        // Exact, case-sensitive match; the detector passes back an entry taken from this same
        // array, so its value is always found.
        val index = departments.indexOf(depto)
        if (index >= 0) {
            departmentSpinner.setSelection(index)
        }
    }

    private fun obtenerDepartamentoPorUbicacion(onDepartamentoDetectado: (String) -> Unit) {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Checked again here because the location calls need the permission; when it is missing,
        // the method stops with a toast and never calls back.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(this, "Permiso de ubicación no concedido", Toast.LENGTH_SHORT).show()
            return
        }

        // lastLocation can be null when the device has no recent fix, which ends in the "Ubicación
        // no disponible" toast.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            lifecycleScope.launch {
                if (location != null) {
                    try {
                        val geocoder = Geocoder(this@SettingsActivity, Locale.getDefault())
                        // The lookup may go over the network, so it runs off the main thread.
                        val addresses = withContext(Dispatchers.IO) {
                            // Asks for at most one address; the call may return null or an empty
                            // list, and both are handled below.
                            geocoder.getFromLocation(location.latitude, location.longitude, 1)
                        }

                        if (!addresses.isNullOrEmpty()) {
                            // Only an entry of departments_list, matched ignoring case, is used;
                            // any other name, "Desconocido" included, leaves the department as is.
                            val departamento = addresses[0].adminArea ?: "Desconocido"
                            val departments = resources.getStringArray(R.array.departments_list)
                            // Case-insensitive: an adminArea of "norte" matches a listed "Norte",
                            // and the listed spelling is what gets passed on and saved.
                            val listed = departments.firstOrNull { it.equals(departamento, ignoreCase = true) }
                            if (listed != null) {
                                onDepartamentoDetectado(listed)
                            } else {
                                Toast.makeText(this@SettingsActivity, "Departamento no reconocido: $departamento", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(this@SettingsActivity, "No se pudo obtener la dirección", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: IOException) {
                        // Only IOException from the geocoder is caught here; the user sees a toast
                        // and the department is left unchanged.
                        e.printStackTrace()
                        Toast.makeText(this@SettingsActivity, "Error al obtener dirección", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@SettingsActivity, "Ubicación no disponible", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
