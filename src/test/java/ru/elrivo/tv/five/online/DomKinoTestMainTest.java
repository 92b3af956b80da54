package ru.elrivo.tv.five.online;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import server.StandInServer;
import tk.zalledex.kinodom.parser.DomKinoTest;

/**
 * Job 28, on the plain JVM: the command-line main prints the categories scraped from the site's
 * home page as JSON (the links from "asian" up to the serials news, without the skipped ones).
 */
public class DomKinoTestMainTest {

    @Test
    public void mainPrintsCategories() throws Exception {
        // This test runs without the Robolectric runner, so it starts the server itself unless
        // another test in this JVM already did.
        if (System.getProperty("http.proxyPort") == null) {
            StandInServer.start();
        }
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush and UTF-8, so the Cyrillic names arrive whole in the buffer as soon as they
        // are printed.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            DomKinoTest.main(new String[0]);
            // main returns at once: the scrape prints from its own thread.
            for (int i = 0; i < 150 && !printed.toString(StandardCharsets.UTF_8).endsWith("\n"); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally so a failing main does not swallow the output of later tests.
            System.setOut(console);
        }
        JSONArray categories = new JSONObject(printed.toString(StandardCharsets.UTF_8)).getJSONArray("categories");
        assertEquals(5, categories.length());
        // org.json writes "/" as "\/" in toString, while getString gives it back unescaped. "%s"
        // is left in place for the page number.
        assertEquals("{\"id\":0,\"name\":\"Азиатские\",\"url\":\"http:\\/\\/kino-dom.org\\/asian\\/page\\/%s\\/\"}", categories.get(0).toString());
        assertEquals("Отечественные", categories.getJSONObject(1).getString("name"));
        assertEquals("http://kino-dom.org/drama/page/%s/", categories.getJSONObject(4).getString("url"));
        // Ids follow the list positions, 0 to 4.
        assertEquals(4, categories.getJSONObject(4).getInt("id"));
    }
}
