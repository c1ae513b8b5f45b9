package com.lanbera.quest;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Builds a three-document collection with SampleCollection and queries it. */
public class SearcherCollectionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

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

    /** A three-document collection, ending days after now, and its Searcher. */
    Searcher tiny(int days) throws Exception {
        File dir = tmp.getRoot();
        String[] titles = {"Apple pie", "Banana bread", "Cherry tart"};
        for (String title : titles)
            Files.write(new File(dir, title.charAt(0) + ".html").toPath(),
                ("<title>" + title + "</title><body>" + title.split(" ")[0] + "</body>").getBytes());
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
