package com.example.SAT_SEN

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: activity_welcome hosts WelcomeFragment, whose Continuar button opens MainActivity.
 */
class WelcomeActivity : AppCompatActivity(R.layout.activity_welcome)
