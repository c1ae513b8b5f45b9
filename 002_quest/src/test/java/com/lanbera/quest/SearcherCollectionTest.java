package com.lanbera.quest;

import static com.lanbera.quest.QuestHostTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** Builds small collections with SampleCollection and queries them. */
public class SearcherCollectionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public Timeout deadline = Timeout.seconds(60);

    @Test public void wordsAreFoundInEveryEntryOfAFieldFile() throws Exception {
        Searcher searcher = tiny(30);
        // cherry and tart are the last entries of their field files
        assertEquals("Banana bread Cherry tart ", found(searcher, searcher.parseQuery("cherry or banana", "body")));
        // the fielded panel passes the field name as the collection gives it
        assertEquals("Cherry tart ", found(searcher, searcher.parseQueryOptions("tart", "Title", false)));
    }

    @Test public void aCollectionPastItsEndTimeGivesTheExpiryHitsFirst() throws Exception {
        Searcher searcher = tiny(-1);
        assertEquals("Your index database has expired. Rebuild index database. Register Examplesoft QuestAgent. Cherry tart ",
            found(searcher, searcher.parseQuery("cherry", "body")));
    }

    @Test public void aWordMissingFromTheIndexIsPassedOver() throws Exception {
        Searcher searcher = tiny(30);
        searcher.setLargeIndexThreshold(0);  // parsed as for a large collection, searched as a small one
        ResultSet query = searcher.parseQueryOptions("apple or date", "body", false);
        searcher.setLargeIndexThreshold(5000);
        assertEquals("Apple pie ", found(searcher, query));
    }

    @Test public void aLazyQueryRewoundGivesItsHitsAgain() throws Exception {
        Searcher searcher = tiny(30);
        searcher.setLargeIndexThreshold(0);
        ResultSet query = searcher.parseQuery("not zzz and (not yyy or not xxx)", "body");
        assertEquals("Apple pie Banana bread Cherry tart ", found(searcher, query));
        query.getStore().rewind();
        assertEquals("Apple pie Banana bread Cherry tart ", found(searcher, query));
    }

    @Test public void aRewoundLazyQueryEndsTheScanWaitingOnItsFullQueue() throws Exception {
        String[] titles = new String[20];
        for (int i = 0; i < titles.length; i++)
            titles[i] = "Fig " + i;
        Searcher searcher = collection(30, titles);
        searcher.setLargeIndexThreshold(0);  // as MemSavingsStartLevel=0: one scanning thread per word
        ResultSet query = searcher.parseQuery("fig", "body");
        ThreadGroup scans = new ThreadGroup("scans");
        Thread search = new Thread(scans, () -> {
            try {
                found(searcher, query);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        synchronized (query.getStore()) {  // the search reads no hit until the end of this block
            search.start();
            until(() -> {  // fig's scan waits on its full queue
                Thread[] threads = new Thread[10];
                for (int i = scans.enumerate(threads) - 1; i >= 0; i--)
                    if (threads[i].getState() == Thread.State.WAITING)
                        return true;
                return false;
            });
            query.getStore().rewind();
            until(() -> scans.activeCount() == 1);  // the scan has ended: only the search is left
        }
        search.join();
    }

    @Test public void skippingPastTheEndOfAnEntryEndsItsStream() throws Exception {
        tiny(30);
        // in memory: as with a resource packed in a jar, skip stops at the end of the data
        ResourceLoader loader = name -> new ByteArrayInputStream(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
        SearchIndex index = new SearchIndex(loader);
        index.readFrom(new DataInputStream(loader.openResource("tiny.que")));
        assertThrows(EOFException.class, () -> index.openEntry("body").skip(1000));
    }

    /** A three-document collection, ending days after now, and its Searcher. */
    Searcher tiny(int days) throws Exception {
        return collection(days, "Apple pie", "Banana bread", "Cherry tart");
    }

    /** A collection of one document for each title (its first word the body), ending days after now, and its Searcher. */
    Searcher collection(int days, String... titles) throws Exception {
        File dir = tmp.getRoot();
        for (int i = 0; i < titles.length; i++)
            Files.write(new File(dir, String.format("%02d.html", i)).toPath(),
                ("<title>" + titles[i] + "</title><body>" + titles[i].split(" ")[0] + "</body>").getBytes());
        SampleCollection.build(dir, "tiny", "body", "Title", days);

        ResourceLoader loader = name -> new FileInputStream(new File(dir, name));
        SearchIndex index = new SearchIndex(loader);
        index.readFrom(new DataInputStream(loader.openResource("tiny.que")));
        return new Searcher(index, loader);
    }

    static String found(Searcher searcher, ResultSet query) throws Exception {
        Enumeration hits = searcher.search(query);
        StringBuilder found = new StringBuilder();
        while (hits.hasMoreElements())
            found.append(((VariableStore) hits.nextElement()).getName()).append(' ');
        return found.toString();
    }
}
