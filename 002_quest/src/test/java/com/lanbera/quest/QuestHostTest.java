/*
 * Starts each applet through the host example's main method on a sample collection that is copied
 * and built once per run. Each test then plays the user's part by posting AWT events to the
 * applet's components and reads results off the panels' labels, lists and tables. post returns
 * only after the dispatch thread has handled the event. Searches run in a thread of their own, so
 * search and until poll until the panel drops that thread. Whatever the host prints, such as
 * documents shown and page-script calls, is captured from System.out per test and matched line by
 * line in shown.
 */
package com.lanbera.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The jobs of the applets, each run from its start in the frame host example (QuestHost) on the
 * sample collection built at test time: events are posted as the toolkit posts them, and what the host
 * prints (documents and status shown, page-script calls) is read back.
 */
public class QuestHostTest {
    /**
     * Built once when the class loads; HLSearchAppletTest reuses it through BASE and host.
     */
    static final File DIR = sample();
    /**
     * The folder as a file URI; every location the host reports as shown begins with it.
     */
    static final String BASE = DIR.toURI().toString();
    /**
     * Captures the host's printed lines for one test, read back by shown.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out;
    @Rule public Timeout deadline = Timeout.seconds(60);

    @Before public void capture() {
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After public void release() {
        System.setOut(out);
    }

    @Test public void searchAppletFindsShowsAndOpensHits() throws Exception {
        // Mixed-case names such as indexFile2 still set up the second collection, whose prefix2
        // shows in its hit locations later. result_format renders a hit as its number, title and
        // size, for example 1. Cherry, 225 bytes.
        AppletBase a = host("SearchApplet", "indexfile=sample.que", "indexFile2=sample.que", "IndexDescription2=Again",
            "prefix=docs/", "prefix2=again/", "result_format=%N. %D, %L bytes", "geom.description.visible=true",
            "onInit.load=apple.html");
        SimpleSearchPanel p = (SimpleSearchPanel) a.getComponent(0);
        // At start the status line is shown, and onInit.load's page opens in the applet's own
        // frame, _self.
        shown("showStatus Examplesoft QuestAgent (http://www.examplesoft.example)");
        assertEquals(" Search Technology provided by Examplesoft. (Unregistered)", p.statusLabel.getText());
        shown("showDocument " + BASE + "apple.html _self");

        // Cherry and banana match; the salad is dropped by the not on its title.
        search(p, "(ban* or cherry) and not title=salad");
        assertEquals("Documents found: 2", p.messageLabel.getText());
        assertEquals(Arrays.asList("1. Cherry, 225 bytes", "2. Banana, 206 bytes"), Arrays.asList(p.resultList.getItems()));
        // Selecting a hit shows its prefixed location, and its description because
        // geom.description.visible is on.
        pick(p.resultList, 1);
        assertEquals("docs/banana.html", p.messageLabel.getText());
        assertEquals("Bananas: a soft yellow fruit.", String.join("", p.descriptionLabel.lines));
        click(p.showButton);
        shown("showDocument " + BASE + "docs/banana.html _self");
        p.newWindowBox.setState(true);
        // A double click on a list item arrives as an action event; with the new-window box
        // checked, the document opens in _blank.
        post(new ActionEvent(p.resultList, ActionEvent.ACTION_PERFORMED, p.resultList.getItem(1)));
        shown("showDocument " + BASE + "docs/banana.html _blank");

        pick(p.collectionChoice, 1);
        pick(p.maxHitsChoice, 2);
        // The third max-hits entry gives a query capacity of 20.
        assertEquals(20, p.createQuery().getCapacity());
        search(p, "cherry");
        pick(p.resultList, 0);
        // prefix2 applies once the second collection is chosen.
        assertEquals("again/cherry.html", p.messageLabel.getText());

        synchronized (a) {  // the search thread waits here to open the word files
            enter(p.queryField, "fruit");
            click(p.stopButton);
        }
        // Stopping reports it and leaves the list empty.
        assertEquals("Search stopped.", p.messageLabel.getText());
        assertEquals(0, p.resultList.getItemCount());
    }

    @Test public void pageScriptCallsSearchApplet() throws Exception {
        AppletBase a = host("SearchApplet", "indexfile=sample.que", "indexfile2=sample.que", "prefix=docs/", "prefix2=again/");
        a.setUseCallbacks(false);  // the page waits for each count
        // With callbacks off, startSearch returns the hit count, or 0 for a query that cannot be
        // parsed, and leaves the reason in getMessage.
        assertEquals(0, a.startSearch("(apple"));
        assertTrue(a.getMessage().startsWith("Bad query:"));
        assertEquals(3, a.startSearch("apple or cherry"));
        assertEquals("Documents found: 3", a.getMessage());
        // Hit indices start at 0; an index past the last hit gives null from every getter.
        assertEquals("1. Fruit salad", a.getHitTitle(0));
        assertEquals("docs/apple.html", a.getHitLocation(1));
        assertEquals("Cherries: small red stone fruit.", a.getHitField(2, "description"));
        assertTrue(a.getHitField(0, "relevance").endsWith("%"));
        assertNull(a.getHitTitle(3));
        assertNull(a.getHitLocation(3));
        assertNull(a.getHitField(3, "title"));
        a.setMaxHits(50);
        // setMaxHits moves the panel's choice to match.
        assertEquals("50", ((SimpleSearchPanel) a.getComponent(0)).maxHitsChoice.getSelectedItem());
        a.loadCollection(2);
        assertEquals(1, a.startSearch("title=banana"));
        assertEquals("again/banana.html", a.getHitLocation(0));
        a.showLocation("apple.html", "_blank");
        shown("showDocument " + BASE + "apple.html _blank");
        AppletBase page = a;
        // The page's call runs in its own thread, so this thread can press stop while the search
        // is held.
        Thread script = new Thread(() -> page.startSearch("fruit"));
        synchronized (a) {  // the search thread waits here to open the word files
            script.start();
            // The page's thread turns WAITING once startSearch is waiting on its search.
            until(() -> script.getState() == Thread.State.WAITING);
            click(((SimpleSearchPanel) a.getComponent(0)).stopButton);
        }
        script.join(5000);
        assertFalse("the page's call returns once the search is stopped", script.isAlive());

        a = host("SearchApplet", "indexfile=sample.que");  // the host is the page window
        // With callbacks on, startSearch returns -2 at once; the page gets the count, or -1 for a
        // bad query, as a ShowSearchResults call.
        assertEquals(-2, a.startSearch("(cherry"));
        shown("call ShowSearchResults [-1]");
        assertEquals(-2, a.startSearch("cherry"));
        shown("call ShowSearchResults [1]");
        assertEquals("1. Cherry", a.getHitTitle(0));
    }

    @Test public void externalModeOpensThePanelInAFrame() throws Exception {
        // In external mode the applet shows only a button; clicking it opens the panel in a frame
        // of 320 by 300.
        AppletBase a = host("SearchApplet", "indexfile=sample.que", "DisplayMode=external");
        click((Button) a.getComponent(0));
        sized(a.frame, 320, 300);
        assertEquals("Search using ExampleCo QuestAgent", a.frame.getTitle());
        assertTrue(a.frame instanceof PanelFrame && a.frame.getComponent(0) instanceof SimpleSearchPanel);

        // AutoLaunch opens the frame at start, so a.frame is set before any click; the frame's
        // size and title come from geom.frame.
        a = host("FieldedSearchApplet", "indexfile=sample.que", "displaymode=EXTERNAL", "AutoLaunch=yes",
            "geom.launch_button.image=launch.gif", "geom.frame=;;400;350;;;;;Fielded;");
        Frame launched = a.frame;
        sized(launched, 400, 350);
        assertEquals("Fielded", launched.getTitle());
        Component button = a.getComponent(0);
        assertTrue(button instanceof ImageButton);
        // A press and release on the image button launches again, and a.frame then refers to a new
        // frame.
        post(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        post(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
        assertNotSame(launched, a.frame);
        assertTrue(a.frame.getComponent(0) instanceof SearchPanel);
    }

    @Test public void fieldedSearchAppletQueriesSortsAndOpens() throws Exception {
        // Collection 1 searches body and title and lists title and size, sorting size as a number;
        // collection 2 offers only title and lists location.
        AppletBase a = host("FieldedSearchApplet", "indexfile=sample.que", "indexfile2=sample.que", "prefix=docs/",
            "prefix2=again/", "collection1.field_order=body,title", "collection1.column_order=title,size",
            "collection1.column.size.type=numeric", "collection2.field_order=title", "collection2.column_order=location",
            "geom.label3=;;30;20;;;;;the;");
        SearchPanel p = (SearchPanel) a.getComponent(0);
        // Five criteria is the limit: the fifth disables More, and its row is added directly to
        // the panel.
        for (int i = 0; i < 5; i++)
            click(p.moreButton);
        assertEquals(5, p.criteriaCount);
        assertFalse(p.moreButton.isEnabled());
        assertSame(p, ((Component) p.criteriaLabels.elementAt(4)).getParent());
        click(p.fewerButton);
        assertEquals(4, p.criteriaCount);
        // Clear goes back to a single criterion.
        click(p.clearButton);
        assertEquals(1, p.criteriaCount);

        click(p.moreButton);
        ((Choice) p.fieldChoices.elementAt(1)).select("title");
        ((Choice) p.containsChoices.elementAt(1)).select("doesn't contain");
        ((TextField) p.queryFields.elementAt(1)).setText("salad");
        search(p);  // the first criterion left blank
        // The blank criterion is left out, so the title condition alone matches 3 documents.
        assertEquals("Documents found: 3", p.messageLabel.getText());
        ((TextField) p.queryFields.elementAt(0)).setText("fruit");
        search(p);
        assertEquals(Arrays.asList("Apple", "Banana", "Cherry"), column(p.resultsList, 0));

        click(p.fewerButton);
        // With one criterion, fruit, all four sample documents are listed.
        search(p);
        Component header = p.resultsList.getHeaderComponent();
        // Ten pixels past the first column's width falls in the second header, size.
        int sizeX = p.resultsList.getColumn(0).getWidth() + 10;
        press(header, sizeX, 1);
        // The first press sorts ascending and numerically, so 1002 comes last; a second press
        // reverses the order, and after a new search the next press sorts ascending again.
        assertEquals(Arrays.asList("206", "225", "326", "1002"), column(p.resultsList, 1));
        press(header, sizeX, 1);
        assertEquals(Arrays.asList("1002", "326", "225", "206"), column(p.resultsList, 1));
        search(p);
        press(header, sizeX, 1);
        assertEquals(Arrays.asList("206", "225", "326", "1002"), column(p.resultsList, 1));

        // Dragging the first column's right border widens it by the release point's offset, 40
        // pixels here, not by the drag's 20.
        int width = p.resultsList.getColumn(0).getWidth();
        post(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, width, 5, 1, false));
        post(new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0, 0, width + 20, 5, 1, false));
        post(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, width + 40, 5, 1, false));
        assertEquals(width + 40, p.resultsList.getColumn(0).getWidth());

        // y 2 falls on the first row, which after the ascending size sort is banana, at 206 bytes.
        press(p.resultsList.body, 5, 1);
        assertEquals("docs/banana.html", p.messageLabel.getText());
        click(p.showButton);
        shown("showDocument " + BASE + "docs/banana.html _self");
        p.newWindowBox.setState(true);
        // A double click opens the hit, in a new window because the box is checked.
        press(p.resultsList.body, 5, 2);
        shown("showDocument " + BASE + "docs/banana.html _blank");

        // Switching collection resets to one criterion and rebuilds the field choices and columns
        // from collection2's lists.
        pick(p.collectionChoice, 1);
        assertEquals(1, p.criteriaCount);
        assertEquals(1, ((Choice) p.fieldChoices.elementAt(0)).getItemCount());
        assertEquals("location", p.resultsList.getColumn(0).getText());
        ((TextField) p.queryFields.elementAt(0)).setText("cherry");
        search(p);
        press(p.resultsList.body, 5, 1);
        assertEquals("again/cherry.html", p.messageLabel.getText());
    }

    @Test public void mistakesOnlyShowAMessage() throws Exception {
        SimpleSearchPanel p = (SimpleSearchPanel) host("SearchApplet", "indexfile=sample.que").getComponent(0);
        // An empty query leaves the message blank; a parse error names the unexpected word.
        search(p, "");
        assertEquals("", p.messageLabel.getText());
        search(p, "and apple");
        assertEquals("Bad query: Not expected and", p.messageLabel.getText());
        search(p, "apricot");
        assertEquals("No matches found.", p.messageLabel.getText());
        p = (SimpleSearchPanel) host("SearchApplet", "indexfile=plum.que").getComponent(0);  // no such collection
        assertEquals("Initialization failed. Possible client misconfiguration.", p.messageLabel.getText());
        search(p, "apple");
        // The failure message stays when a search is attempted.
        assertEquals("Initialization failed. Possible client misconfiguration.", p.messageLabel.getText());

        SearchPanel f = (SearchPanel) host("FieldedSearchApplet", "indexfile=sample.que").getComponent(0);
        String message = f.messageLabel.getText();
        // A fielded search with every criterion blank leaves the message as it was and ends with
        // searchState 1.
        search(f);
        assertEquals(message, f.messageLabel.getText());
        assertEquals(1, f.searchState);
    }

    /** A temporary copy of the shipped sample's files, its collection built now as SampleCollection's main does. */
    static File sample() {
        try {
            // The path is relative to the working directory.
            Path from = Paths.get("sample"), to = Files.createTempDirectory("sample");
            // Files.walk lists each folder before its contents, so every folder exists before
            // files are copied into it, and the root maps onto the new temporary folder.
            // deleteOnExit removes paths in reverse order of registration, so children go before
            // their folders.
            for (Path p : (Iterable<Path>) Files.walk(from)::iterator)
                Files.copy(p, to.resolve(from.relativize(p)), StandardCopyOption.REPLACE_EXISTING).toFile().deleteOnExit();
            // Builds the collection inside the copy, so the shipped folder is not written to.
            SampleCollection.main(new String[] {to.toString()});
            return to.toFile();
        } catch (Exception e) {
            // sample runs from a static initializer, so a failure surfaces as an initializer error
            // and the class fails to load.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs the host example as README does and returns the applet in its frame. */
    @SuppressWarnings({"unchecked", "removal"})
    static <T extends java.applet.Applet> T host(String applet, String... params) throws Exception {
        // QuestHost takes the applet's full class name, then the folder, then the name=value
        // parameters as given.
        String[] args = new String[params.length + 2];
        args[0] = "com.lanbera.quest." + applet;
        args[1] = DIR.getPath();
        System.arraycopy(params, 0, args, 2, params.length);
        // QuestHost is in the unnamed package, which a named package cannot import, so it is
        // reached by reflection.
        Class.forName("QuestHost").getMethod("main", String[].class).invoke(null, (Object) args);
        // Scans Frame.getFrames from the end and returns the first frame whose first component is
        // an applet.
        Frame[] frames = Frame.getFrames();
        for (int i = frames.length - 1; ; i--)
            if (frames[i].getComponentCount() > 0 && frames[i].getComponent(0) instanceof java.applet.Applet)
                return (T) frames[i].getComponent(0);
    }

    /** Posts the event as the toolkit does and waits until it was dispatched. */
    static void post(AWTEvent e) throws Exception {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
        // The queue dispatches in order, so once this empty task has run, the posted event has
        // been handled; work the listener passes to other threads may still be running.
        EventQueue.invokeAndWait(() -> { });
    }

    static void click(Button b) throws Exception {
        // The button's label serves as the action command.
        post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
    }

    static void enter(TextField f, String text) throws Exception {
        f.setText(text);
        post(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, text));
    }

    static void pick(List l, int i) throws Exception {
        l.select(i);
        // List item events carry the index as the item; Choice events, below, carry the item
        // string.
        post(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, i, ItemEvent.SELECTED));
    }

    static void pick(Choice c, int i) throws Exception {
        c.select(i);
        post(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(i), ItemEvent.SELECTED));
    }

    /** A click (clicks 2: a double click) at x on the first row of c. */
    static void press(Component c, int x, int clicks) throws Exception {
        post(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, 2, clicks, false));
        post(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, 2, clicks, false));
    }

    static void search(SimpleSearchPanel p, String query) throws Exception {
        enter(p.queryField, query);
        // The search runs in the panel's own thread and is finished once getSearchThread is null
        // again.
        until(() -> p.getSearchThread() == null);
    }

    static void search(SearchPanel p) throws Exception {
        click(p.searchButton);
        until(() -> p.getSearchThread() == null);
    }

    static java.util.List<String> column(DataTable t, int column) {
        java.util.List<String> values = new java.util.ArrayList<>();
        // Reads records in their current order, so a sort shows in the result.
        for (int i = 0; i < t.getRecordCount(); i++)
            values.add(t.getRecord(i)[column]);
        return values;
    }

    /** The window manager's answer to the frame's bounds comes back later. */
    static void sized(Frame f, int width, int height) throws Exception {
        until(() -> f.getSize().equals(new Dimension(width, height)));
    }

    void shown(String line) throws Exception {
        // The separator makes the match end where a printed line ends.
        until(() -> printed.toString().contains(line + System.lineSeparator()));
    }

    static void until(BooleanSupplier done) throws Exception {
        // Polls every 10 ms and fails with timed out after five seconds, well within the 60-second
        // rule.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }
}
