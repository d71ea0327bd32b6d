package com.example.SAT_SEN.ui.welcome

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.example.SAT_SEN.MainActivity
import com.example.SAT_SEN.R

class WelcomeFragment : Fragment() {

    /**
     * The button starts the next screen and closes the current one, so the welcome screen shows
     * only once per launch.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflar el layout del fragmento
        val view = inflater.inflate(R.layout.fragment_welcome, container, false)

        // Encontrar el botón por su ID
        val btnContinuar: Button = view.findViewById(R.id.btnContinuar)

        // Configurar el OnClickListener
        btnContinuar.setOnClickListener {
            // Usar directamente el contexto de la actividad
            val intent = Intent(requireContext(), MainActivity::class.java)
            startActivity(intent)
            // Finishing the host activity keeps Back from returning to the welcome screen.
            requireActivity().finish() // Finalizar la actividad actual
        }

        return view
    }
}
