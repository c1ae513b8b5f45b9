/*
 * Drives HLSearchApplet the way a page script does: each test starts the applet through
 * QuestHostTest.host, calls its query, document and navigation methods, and checks the HTML they
 * produce. With callbacks off, the script pulls each page by the id a call returned. With
 * callbacks on, the calls return at once and the host window prints the script call it received,
 * which shown reads back. System.out is swapped for a buffer before each test and restored after
 * it.
 */
package com.lanbera.quest;

import static com.lanbera.quest.QuestHostTest.host;
import static com.lanbera.quest.QuestHostTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * HLSearchApplet's jobs, each driven as a page script drives it, from the applet's start in the
 * frame host example (QuestHost) on the sample collection and its templates/htmlagnt/.
 */
public class HLSearchAppletTest {
    static final String BASE = QuestHostTest.BASE;
    /**
     * Holds everything the host prints during one test; shown searches it.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real standard output, kept so release can put it back.
     */
    PrintStream out;
    /**
     * Caps each test at a minute; each wait in until gives up after five seconds.
     */
    @Rule public Timeout deadline = Timeout.seconds(60);

    @Before public void capture() {
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After public void release() {
        System.setOut(out);
    }

    @Test public void htmlSearchAnswersByIdAndByCallback() throws Exception {
        // Two collections load from the same index, so the form's collection choice offers 1 and
        // 2.
        HLSearchApplet a = host("HLSearchApplet", "indexfile=sample.que", "indexfile2=sample.que");
        a.setUseCallbacks(false);  // the page asks for each page by its id
        // Collection 2, at most two hits, sorted by title, with links opening in the frame named
        // view.
        String page = query(a, "query", "apple or cherry", "collection", "2", "maxhits", "2", "sortby", "title",
            "rt.target", "view");
        assertTrue(page, page.startsWith("<base href=\"" + BASE + "qasrcl.htm\"><h2>Search</h2>\n<form name=\"search\">\n"
            + "<input type=\"text\" name=\"query\" value=\"apple or cherry\">\n"
            + "<select name=\"collection\"><option value=\"1\" >1</option><option value=\"2\" selected>2</option>"));
        assertTrue(page, page.contains("</form>\n<ol>\n"
            + "<li><a href=\"apple.html\" target=\"view\">Apple</a> Apples: crisp fruit from the orchard. (75%)</li>\n"
            + "<li><a href=\"salad.html\" target=\"view\">Fruit salad</a> A fruit salad of apple, banana and cherry. (100%)</li>\n"
            + "</ol>\n<p>Documents found: 2</p>\n<hr noshade>"));
        assertTrue(page, page.contains(" Search Technology provided by ExampleCo. (Unregistered)&nbsp"));
        assertTrue(page, page.endsWith("</font><p><p>End of search results.</p>\n"));
        assertEquals(null, a.getQueryResults(1));  // each id answers once

        // A query with no hits renders a no-hits message in place of the list; naming ahits.tpl
        // for that case instead gives an empty list and a count of 0.
        page = query(a, "query", "apricot");
        assertTrue(page, page.contains("</form>\n<p>No documents found for apricot.</p>\n<hr noshade>"));
        page = query(a, "query", "apricot", "template.html.nohits", "templates/htmlagnt/ahits.tpl");
        assertTrue(page, page.contains("</form>\n</ol>\n<p>Documents found: 0</p>\n"));

        a = host("HLSearchApplet", "indexfile=sample.que");  // the host is the page window
        a.newQuery();
        a.setQueryParameter("query", "banana");
        // With callbacks on, runQuery still returns an id, 1 here, but the whole page goes to the
        // host in a ShowSearchResults call, so nothing is left to fetch by that id.
        assertEquals(1, a.runQuery());
        shown("<p>End of search results.</p>\n]");
        assertTrue(printed.toString().contains("call ShowSearchResults [<base href=\"" + BASE + "qasrcl.htm\"><h2>Search</h2>\n<form"));
        // No rt.target was set, so the link's target is empty.
        assertTrue(printed.toString().contains("<li><a href=\"banana.html\" target=\"\">Banana</a> Bananas: a soft yellow fruit. (50%)</li>\n</ol>\n<p>Documents found: 2</p>"));
        assertNull(a.getQueryResults(1));
    }

    @Test public void eachPendingQueryKeepsItsOwnParameters() throws Exception {
        HLSearchApplet a = host("HLSearchApplet", "indexfile=sample.que");
        a.setUseCallbacks(false);
        long apple, banana;
        synchronized (a) {  // the queries' threads render only once both are in
            apple = run(a, "query", "apple");
            banana = run(a, "query", "banana");
        }
        // Each id yields the page of its own query, even though both were set up before either
        // rendered.
        assertTrue(a.getQueryResults(apple).contains("<a href=\"apple.html\""));
        assertTrue(a.getQueryResults(banana).contains("<a href=\"banana.html\""));
    }

    @Test public void documentsOpenWithTheirWordsHighlighted() throws Exception {
        HLSearchApplet a = host("HLSearchApplet", "indexfile=sample.que");
        a.setUseCallbacks(false);
        // The query words are wrapped in b tags by default, in the title as well as the body.
        String doc = read(a, a.openDocument("apple.html", "apple fruit*", false, "", ""));
        assertTrue(doc, doc.startsWith("<base href=\"" + BASE + "apple.html\"><html><head><title><b>Apple</b></title>\n"
            + "<meta name=\"description\" content=\"Apples: crisp fruit from the orchard.\">"));
        assertTrue(doc, doc.contains("<p>The <b>apple</b> is a crisp <b>fruit</b>. <b>Apple</b> trees"));
        // The new tags apply to documents opened after this call.
        a.setHighlightingTags("<em>", "</em>");
        doc = read(a, a.openDocument("cherry.html", "cherry", false, "", ""));
        assertTrue(doc, doc.contains("<p>The <em>cherry</em> is a small red stone fruit. <em>Cherry</em> trees"));
        // With the flag true, the given title and text come before the document as a heading and a
        // paragraph.
        doc = read(a, a.openDocument("banana.html", "banana", true, "Bananas", "A directory entry"));
        assertTrue(doc, doc.startsWith("<base href=\"" + BASE + "banana.html\"><h2>Bananas</h2>\n<p>A directory entry</p>\n<html>"));

        // Highlight tags can also come from applet parameters.
        a = host("HLSearchApplet", "indexfile=sample.que", "highlight.tag_before=<i>", "highlight.tag_after=</i>");
        assertEquals(0, a.openDocument("cherry.html", "cherry", false, "", ""));  // the page is told
        shown("call OnPagesReady []");
        String page = a.readPage(0);
        assertTrue(page, page.contains("<h1><i>Cherry</i></h1>"));
        // Each page is handed out once; a second read gives null.
        assertNull(a.readPage(0));
    }

    @Test public void showDocumentAndTheLauncherPageReachTheHost() throws Exception {
        // launcher.form makes the host show that page in the named frame as soon as the applet
        // starts.
        HLSearchApplet a = host("HLSearchApplet", "indexfile=sample.que", "launcher.form=search.html",
            "launcher.target_frame=main");
        shown("showDocument " + BASE + "search.html main");
        // A relative location resolves against the collection folder; an absolute one passes
        // through unchanged.
        a.showDocument("apple.html", "_blank");
        shown("showDocument " + BASE + "apple.html _blank");
        a.showDocument("http://www.example.com/fruit.html", "view");
        shown("showDocument http://www.example.com/fruit.html view");
    }

    @Test public void mistakesAreAnsweredInThePage() throws Exception {
        HLSearchApplet a = host("HLSearchApplet", "indexfile=sample.que");
        a.setUseCallbacks(false);
        // The unparsed query stays in the form, and the page ends with an error line where results
        // would be.
        String page = query(a, "query", "(apple");
        assertTrue(page, page.contains("value=\"(apple\">") && page.endsWith("</form>\nBad query.\n"));
        // A document missing from the collection still gets an id, whose only page is the error
        // text.
        long id = a.openDocument("plum.html", "plum", false, "", "");
        assertEquals("Error occurred.", a.readPage(id));
        assertNull(a.readPage(id));
        a = host("HLSearchApplet", "indexfile=sample.que");  // the page is told, as of a document read
        assertEquals(0, a.openDocument("plum.html", "plum", false, "", ""));
        shown("call OnPagesReady []");
        assertEquals("Error occurred.", a.readPage(0));
    }

    /** One query through newQuery, setQueryParameter (name, value...) and runQuery: the page of its id. */
    static String query(HLSearchApplet a, String... params) {
        return a.getQueryResults(run(a, params));
    }

    /** One query through newQuery, setQueryParameter (name, value...) and runQuery: its id. */
    static long run(HLSearchApplet a, String... params) {
        a.newQuery();
        // params holds name, value pairs, so its length must be even; an odd length runs params[i
        // + 1] past the end.
        for (int i = 0; i < params.length; i += 2)
            a.setQueryParameter(params[i], params[i + 1]);
        return a.runQuery();
    }

    /** The document's pages, read until the end. */
    static String read(HLSearchApplet a, long id) {
        StringBuilder doc = new StringBuilder();
        // readPage gives null once the pages run out, which ends the loop.
        for (String page; (page = a.readPage(id)) != null; )
            doc.append(page);
        return doc.toString();
    }

    void shown(String line) throws Exception {
        // The line separator is part of the match, so the text must end where a printed line ends.
        until(() -> printed.toString().contains(line + System.lineSeparator()));
    }
}
