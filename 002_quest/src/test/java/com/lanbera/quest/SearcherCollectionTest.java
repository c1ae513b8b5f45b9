package com.lanbera.quest;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Writes a three-document collection with the part's own writers and queries it. */
public class SearcherCollectionTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void queryIsAnsweredFromCollection() throws Exception {
        File dir = tmp.getRoot();
        SearchIndex w = new SearchIndex("tiny");
        w.setRevision(2);
        w.setCreatedAt(3);        // document count
        w.setUpdatedAt(4096);     // page size
        w.setProperty("RDSC", ResourceItem.class.getName());
        ByteArrayOutputStream docs = new ByteArrayOutputStream();
        String[] titles = {"Apples", "Bananas", "Cherries"};
        for (int i = 0; i < 3; i++)
            new ResourceItem("doc" + (i + 1) + ".html", titles[i], 100).writeData(new DataOutputStream(docs));
        Vector<Long> segments = new Vector<Long>();
        segments.add(0L);
        w.setSegments(100, segments);
        w.putOffset("qa.rds", docs.size());
        w.addEntry("body", 1, 1);
        ByteArrayOutputStream words = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(words);
        RecordQueue apple = new RecordQueue("apple");
        apple.writeFields(out);
        new RecordKey(1, 10).writeFields(out);
        out.write(0);
        w.getEntry("body").getPayload().storeValue(apple, 0);
        w.putOffset("qa1.fit", words.size());
        Files.write(new File(dir, "qa_1.rds").toPath(), docs.toByteArray());
        Files.write(new File(dir, "qa1_1.fit").toPath(), words.toByteArray());
        try (DataOutputStream que = new DataOutputStream(new FileOutputStream(new File(dir, "tiny.que")))) {
            w.writeTo(que);
        }

        ResourceLoader loader = name -> new FileInputStream(new File(dir, name));
        SearchIndex index = new SearchIndex(loader);
        index.readFrom(new DataInputStream(loader.openResource("tiny.que")));
        Searcher searcher = new Searcher(index, loader);
        Enumeration hits = searcher.search(searcher.parseQuery("not zzz", "body"));
        StringBuilder found = new StringBuilder();
        while (hits.hasMoreElements())
            found.append(((VariableStore) hits.nextElement()).getName()).append(' ');
        assertEquals("Apples Bananas Cherries ", found.toString());
    }
}
