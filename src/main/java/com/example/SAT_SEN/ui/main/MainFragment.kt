/*
 * Shows the current weather alert and safety recommendations for one department picked in a
 * spinner. onCreateView binds the views, starts the bubble animation, creates the location client
 * and then calls setupSpinners, which fills the spinner and chooses the first department. It tries
 * the device's last location when enabled and permitted, and otherwise uses the saved choice.
 * Department name and index are stored together in private shared preferences, both when a
 * location matches and on each selection. updateAlert fetches the alert off the main thread,
 * builds HTML text and writes it to the two text views, cancelling any earlier fetch kept in
 * alertJob.
 */
package com.example.SAT_SEN.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.SAT_SEN.R
import com.example.SAT_SEN.network.WebScraper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainFragment : Fragment() {

    private val PREFS_NAME = "SAT_SEN_Prefs"

    /**
     * Holds the department name last detected or selected; when restoring, it is tried before
     * KEY_DEPARTMENT_POSITION.
     */
    internal val KEY_DEP_APP = "dep_app"

    /**
     * Spinner index written alongside KEY_DEP_APP; used only when the saved name is absent or not
     * found in the list.
     */
    internal val KEY_DEPARTMENT_POSITION = "department_spinner_position"
    /**
     * Only read here; it defaults to false, which skips location detection.
     */
    private val KEY_USE_LOCATION = "use_location"
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    private lateinit var departmentSelector: Spinner
    lateinit var alertText: TextView
    lateinit var recomText: TextView
    /**
     * The alert fetch still running, if any, kept so that updateAlert can cancel it before
     * starting another.
     */
    private var alertJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)

        departmentSelector = view.findViewById(R.id.departmentSelector)
        alertText = view.findViewById(R.id.alertText)
        recomText = view.findViewById(R.id.recomText)

        val bubbleImage = view.findViewById<android.widget.ImageView>(R.id.bubbleImage)
        val slideUp = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_up)
        bubbleImage.startAnimation(slideUp)


        // Must be assigned before setupSpinners, which reads lastLocation from it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        // The three views above must already be bound, because setupSpinners can call updateAlert
        // before returning.
        setupSpinners()
        setupRecomTextScroll()

        return view
    }

    private fun setupRecomTextScroll() {
        recomText.movementMethod = ScrollingMovementMethod.getInstance()
        recomText.isVerticalScrollBarEnabled = true
        // Stops the enclosing parent from taking the gesture so the text scrolls on its own, then
        // hands control back on UP or CANCEL; returning false lets the TextView's own scrolling
        // still handle the event.
        recomText.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
    }

    private fun setupSpinners() {
        val departments = resources.getStringArray(R.array.departments_list)

        val departmentAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            departments
        )
        departmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        departmentSelector.adapter = departmentAdapter

        // Defaults are location off, no saved name and position 0.
        val sharedPref = requireActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val useLocation = sharedPref.getBoolean(KEY_USE_LOCATION, false)
        val savedDepApp = sharedPref.getString(KEY_DEP_APP, null)
        val savedPosition = sharedPref.getInt(KEY_DEPARTMENT_POSITION, 0)

        // Detection needs both the stored opt-in and a granted fine-location permission; missing
        // either one goes straight to the saved department.
        if (useLocation && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {

            val lastLocation = fusedLocationClient.lastLocation
            // Runs asynchronously after the rest of setupSpinners has returned, in the view's
            // scope, so nothing runs once the view is gone. A null location, no geocoder match or
            // any exception falls through to the saved department.
            val viewScope = viewLifecycleOwner.lifecycleScope
            lastLocation.addOnSuccessListener { location ->
                viewScope.launch {
                    if (location != null) {
                        try {
                            val geoCoder = Geocoder(requireContext(), Locale.getDefault())
                            // The lookup may go over the network, so it runs off the main thread.
                            val addresses = withContext(Dispatchers.IO) {
                                geoCoder.getFromLocation(location.latitude, location.longitude, 1)
                            }
                            if (!addresses.isNullOrEmpty()) {
                                // adminArea is preferred over locality; for example, an adminArea
                                // of "central" matches a list entry "Central" because the
                                // comparison ignores case.
                                val locality = addresses[0].adminArea ?: addresses[0].locality ?: ""
                                // Mapear localidad a departamento, asumiendo que está en el array
                                val pos = departments.indexOfFirst { it.equals(locality, ignoreCase = true) }
                                if (pos >= 0) {
                                    departmentSelector.setSelection(pos)
                                    // Name and index are written together so that the name and
                                    // position lookups resolve to the same entry later.
                                    sharedPref.edit()
                                        .putString(KEY_DEP_APP, departments[pos]) // Guarda el departamento detectado
                                        .putInt(KEY_DEPARTMENT_POSITION, pos)
                                        .apply()
                                    // Passed in lowercase, the same way onItemSelected does it;
                                    // updateAlert compares ignoring case and capitalises only for
                                    // display.
                                    updateAlert(departments[pos].lowercase())
                                    return@launch
                                }
                            }
                        } catch (e: Exception) {
                            // Leaving the screen cancels the lookup; that ends the block too.
                            if (e is CancellationException) throw e
                            e.printStackTrace()
                        }
                    }
                    // Si no se pudo obtener ubicación válida o algo falla, usar lo guardado
                    setDepartmentFromPrefs(savedDepApp, savedPosition, departments)
                }
            }

        } else {
            // No hay ubicación, usar lo guardado
            setDepartmentFromPrefs(savedDepApp, savedPosition, departments)
        }

        // Each selection reported here is saved first and then fetched, so the stored choice
        // follows the latest pick even if its fetch is later cancelled.
        departmentSelector.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedDepartment = departments[position]
                sharedPref.edit()
                    .putInt(KEY_DEPARTMENT_POSITION, position)
                    .putString(KEY_DEP_APP, selectedDepartment)
                    .apply()
                updateAlert(selectedDepartment.lowercase())
            }

            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        }
    }

    // Función para cargar el departamento desde preferencias y actualizar UI
    private fun setDepartmentFromPrefs(savedDepApp: String?, savedPosition: Int, departments: Array<String>) {
        // The name is looked up first, so a saved department still resolves if its index has
        // changed: a name saved at index 3 but now listed at 5 selects 5. savedPosition is used
        // only when the name is null or unmatched.
        val pos = if (savedDepApp != null) {
            departments.indexOfFirst { it.equals(savedDepApp, ignoreCase = true) }
        } else -1

        val finalPos = if (pos >= 0) pos else savedPosition
        departmentSelector.setSelection(finalPos)
        updateAlert(departments[finalPos].lowercase())
    }

    /**
     * Several calls in a row leave only the last fetch alive, because each one cancels the job
     * before it.
     */
    internal fun updateAlert(selectedDepartment: String) {
        // The network fetch runs on the IO dispatcher; all view updates are switched to Main. The
        // fetch belongs to the view, and a newer selection cancels an older one.
        alertJob?.cancel()
        alertJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val alert = WebScraper.fetchAlert()
            withContext(Dispatchers.Main) {
                val alertDetails: String
                val recommendations: String

                // An affected entry only has to contain the selected name, ignoring case, so
                // "central" also matches an entry such as "Central Sur".
                if (alert != null &&
                    alert.departamentosAfectados.any { it.contains(selectedDepartment, ignoreCase = true) }
                ) {
                    // Connector words and compass points are lowercased; any other word only has
                    // its first character raised and keeps the rest as it is. For example, "alto
                    // paraná norte" becomes "Alto Paraná norte".
                    val formattedDepartments = alert.departamentosAfectados.joinToString(", ") { dept ->
                        dept.split(" ").joinToString(" ") { word ->
                            val lowerWord = word.lowercase()
                            if (lowerWord in listOf("de", "del", "oeste", "norte", "sur", "este", "la", "el")) {
                                lowerWord // Palabras conectoras y puntos cardinales en minúsculas
                            } else {
                                word.replaceFirstChar { it.uppercaseChar() } // Capitalizar el resto
                            }
                        }
                    }
                    // trimIndent removes the shared indentation; the remaining newlines count as
                    // plain whitespace in HTML, so the <br> tags make the line breaks.
                    alertDetails = """
                        <b>Fecha:</b> ${alert.fecha}<br>
                        <b>Hora de emisión:</b> ${alert.horaDeEmision}<br>
                        <b>Fenómeno esperado:</b> ${alert.descripcion}<br>
                        <b>Descripción adicional:</b> ${alert.descripcionAdicional}<br>
                        <b>Departamentos afectados:</b> $formattedDepartments
                    """.trimIndent()

                    // The branches are tried in order, so "tormenta severa" and "tormenta
                    // eléctrica" are caught by their own branches before the generic "tormenta"
                    // one; a description with none of these phrases gets the general advice.
                    val recomendaciones = when {
                        alert.descripcion.contains("tormenta severa", ignoreCase = true) -> """
                            - Suspender actividades al aire libre.<br>
                            - Conducir con cuidado en zonas de raudales.<br>
                            - Evitar refugiarse bajo árboles.<br>
                            - Mantenerse alejado de postes de tendido eléctricos, alambrados y cercas metálicas.<br>
                            - Salir solo en casos de urgencias.
                        """.trimIndent()
                        alert.descripcion.contains("ráfagas de viento", ignoreCase = true) ||
                                alert.descripcion.contains("vientos fuertes", ignoreCase = true) -> """
                            - Cerrar bien puertas, ventanas y persianas.<br>
                            - Evitar zonas con árboles altos, cables eléctricos o estructuras inestables.<br>
                            - Salir de la casa solo en casos absolutamente necesarios.<br>
                            - Al conducir reducir la velocidad y mantener ambas manos en el volante.<br>
                            - Evitar conducir por calles con cables y árboles caídos.
                        """.trimIndent()
                        alert.descripcion.contains("tormenta eléctrica", ignoreCase = true) ||
                                alert.descripcion.contains("actividad eléctrica", ignoreCase = true) -> """
                            - Desconectar aparatos eléctricos.<br>
                            - Evitar usar electrodomésticos durante la tormenta.<br>        
                            - Mantenerse alejado de ventanas y puertas.<br>
                            - Evitar espacios abiertos.<br>
                            - Permanecer dentro de tu vehículo con las ventanas cerradas.
                        """.trimIndent()
                        alert.descripcion.contains("tormenta", ignoreCase = true) -> """
                            - Suspender actividades al aire libre.<br>
                            - Conducir con cuidado en zonas de raudales.<br>
                            - Evitar refugiarse bajo árboles.<br>
                            - Mantenerse alejado de postes de tendido eléctricos, alambrados y cercas metálicas.<br>
                            - Salir solo en casos de urgencias.
                        """.trimIndent()
                        else -> """
                            - Manténgase atento a los avisos oficiales.<br>
                            - Tome precauciones generales de seguridad.
                        """.trimIndent()
                    }

                    // Only the first letter is raised, so "alto paraná" is shown as "Alto paraná".
                    recommendations = """
                        <b>Recomendaciones de la SEN para el departamento de ${selectedDepartment.replaceFirstChar { it.uppercaseChar() }}:</b><br>
                        $recomendaciones
                    """.trimIndent()
                } else {
                    // Reached both when the fetch returns null and when no affected entry contains
                    // the selected department.
                    alertDetails = "No hay alertas para ${selectedDepartment.replaceFirstChar { it.uppercaseChar() }}."
                    recommendations = "Sin recomendaciones específicas para hoy."
                }

                // Listener para abrir el sitio web
                view?.findViewById<Button>(R.id.webButton)?.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("https://www.sen.gov.py")
                    }
                    startActivity(intent)
                }

                // Both texts carry <b> and <br> markup, so they go through formatHtml rather than
                // being set as plain strings.
                alertText.text = formatHtml(alertDetails)
                recomText.text = formatHtml(recommendations)

                // Justificación del texto
                if (recommendations.contains("Sin recomendaciones específicas")) {
                    recomText.gravity = Gravity.CENTER
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        recomText.justificationMode = android.text.Layout.JUSTIFICATION_MODE_NONE
                    }
                } else {
                    recomText.gravity = Gravity.START
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        recomText.justificationMode = android.text.Layout.JUSTIFICATION_MODE_INTER_WORD
                    }
                }
            }
        }
    }

    /**
     * From API 24 the mode flag is passed explicitly; older devices use the single-argument form.
     * The strings built here produce the same bold and line-break spans either way.
     */
    internal fun formatHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }
}
