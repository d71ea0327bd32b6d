/*
 * Runs WebScraper.fetchAlert against the local SiteRule server. A full alert page must fill every
 * Alert field, with "Alto Paraná, CENTRAL" becoming ["alto paraná", "central"]. Both a 404 and a
 * page without the expected markup must give null.
 */
package com.example.SAT_SEN.network

import com.example.SAT_SEN.SiteRule
import com.example.SAT_SEN.model.Alert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

class WebScraperTest {
    @get:Rule val site = SiteRule()

    @Test
    fun alertReadsEveryFieldAndLowercasesTheDepartments() {
        site.alert("17/12/2026", "Vientos fuertes", "Alto Paraná, CENTRAL")
        assertEquals(
            Alert("17/12/2026", "10:00", "Vientos fuertes", "Lluvias con ráfagas.", "Región Oriental", listOf("alto paraná", "central")),
            WebScraper.fetchAlert()
        )
    }

    @Test
    fun alertIsNullWithoutContentOrPage() {
        // No page is set yet, so this first call gets a 404.
        assertNull(WebScraper.fetchAlert())
        site.page("/avisos/", "<p>Sin avisos</p>")
        assertNull(WebScraper.fetchAlert())
    }
}
