package com.example.SAT_SEN

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Serves the weather site's pages from this JVM on loopback and points meteorologia.url at them.
 * A page that was not set answers 404.
 */
class SiteRule : ExternalResource() {
    private val pages = HashMap<String, String>()
    private lateinit var server: HttpServer

    /** A page's answer waits for its latch here, so a test can hold it back. */
    val holds = ConcurrentHashMap<String, CountDownLatch>()

    override fun before() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            holds[exchange.requestURI.path]?.await()
            val body = pages[exchange.requestURI.path]?.toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        System.setProperty("meteorologia.url", "http://127.0.0.1:${server.address.port}")
    }

    override fun after() {
        server.stop(0)
        System.clearProperty("meteorologia.url")
    }

    fun page(path: String, html: String) {
        pages[path] = html
    }

    /** /avisos/: one alert, by the selectors WebScraper reads. */
    fun alert(fecha: String, fenomeno: String, departamentos: String) {
        page("/avisos/", """<div class="entry-content">
            <p><strong>Fecha:</strong> $fecha</p><p><strong>Hora de emisión:</strong> 10:00</p>
            <h3>Fenómeno esperado: $fenomeno</h3><p>Zona de cobertura: Región Oriental</p>
            <p><strong>Departamentos afectados:</strong> $departamentos</p>
            <div class="col-md-6"><p>Lluvias con ráfagas.</p></div></div>""")
    }

    /** /pronostico/: one city's days, each as name, description, min and max. */
    fun forecast(cityId: String, vararg days: List<String>) {
        page("/pronostico/", """<div id="$cityId">""" + days.joinToString("") { (day, desc, min, max) ->
            """<h5>$day</h5><div class="pronostico--content">$desc</div>
               <div class="col-sm-3 col-xs-4">$min</div><div class="col-sm-3 col-xs-4">$max</div>"""
        } + "</div>")
    }

    /** /boletin-especial: event, date and text. */
    fun boletin(evento: String, fecha: String, texto: String) {
        page("/boletin-especial", """<div class="entry-content"><h2><span>Boletín</span><span>$evento</span></h2>
            <h3><span>$fecha</span></h3><div align="justify">$texto</div></div>""")
    }
}

/** Runs the main looper, and its clock, until the check holds: the screens fetch on other threads. */
fun awaitMain(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}
