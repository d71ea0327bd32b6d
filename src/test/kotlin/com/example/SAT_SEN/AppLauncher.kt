package com.example.SAT_SEN

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in Robolectric, its host here, as the README says (not part of `mvn test`): the
 * launcher activity that the manifest names, its Continuar button, then the main screen once its
 * alert has loaded from meteorologia.url. Each screen is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Android creates the manifest's content providers (WorkManager's initializer among them)
        // before the first activity; Robolectric leaves that to its caller.
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val welcome = Robolectric.buildActivity(launcher, launch).setup().get()
        save(welcome, "welcome")

        welcome.findViewById<Button>(R.id.btnContinuar).performClick()
        val next = shadowOf(welcome).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val alertText = main.findViewById<TextView>(R.id.alertText)
        awaitMain { alertText.text.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("Alert shown: ${alertText.text}")
        save(main, "main")
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} saved to $file")
    }
}
