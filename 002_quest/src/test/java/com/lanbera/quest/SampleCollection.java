package com.lanbera.quest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a collection from the HTML documents of a folder with the part's own writers, as
 * 002_quest/sample was built: java -cp ... com.lanbera.quest.SampleCollection 002_quest/sample
 * writes sample.que (revision 2, an unregistered collection: start time the build's, end time 30 days later,
 * property qv) and its pages qa_1.rds (the documents), qa1_1.fit (the words of each body) and qa2_1.fit (the words
 * of each title).
 */
public class SampleCollection {
    /** The page size, kept in the .que as updatedAt. */
    static final int PAGE = 4096;

    public static void main(String[] args) throws Exception {
        build(new File(args[0]), "sample", "body", "title", 30);
    }

    /** Writes NAME.que and its pages into dir from dir's *.html files, in name order (record 1 first), ending days after now. */
    public static void build(File dir, String name, String bodyField, String titleField, int days) throws Exception {
        File[] docs = dir.listFiles((d, n) -> n.endsWith(".html"));
        Arrays.sort(docs);
        SearchIndex w = new SearchIndex(name);
        w.setRevision(2);
        w.setEndTime(w.getStartTime() + days * 86400000L);  // milliseconds, as Searcher.isIndexExpired reads them
        w.setCreatedAt(docs.length);    // the document count
        w.setUpdatedAt(PAGE);           // the page size
        w.setProperty("RDSC", ResourceItem.class.getName());
        w.setProperty("qv", "2");        // HLSearchApplet refuses an index without it
        ResourceItem.setCustomKeys(new String[] {"description"});
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        TreeMap<String, TreeMap<Integer, Integer>> body = new TreeMap<>(), title = new TreeMap<>();
        for (int i = 0; i < docs.length; i++) {
            String html = new String(Files.readAllBytes(docs[i].toPath()), StandardCharsets.UTF_8);
            ResourceItem item = new ResourceItem(docs[i].getName(), find(html, "<title>(.*?)</title>"), docs[i].length());
            item.set("description", find(html, "<meta name=\"description\" content=\"(.*?)\""));
            item.writeData(new DataOutputStream(records));
            count(body, find(html, "(?s)<body>(.*)</body>").replaceAll("<[^>]*>", " "), i + 1);
            count(title, find(html, "<title>(.*?)</title>"), i + 1);
        }
        w.setSegments(100, new Vector<>(Arrays.asList(0L)));
        pages(w, dir, w.getDataFileName(), records.toByteArray());
        field(w, dir, bodyField, 1, body);
        field(w, dir, titleField, 2, title);
        try (DataOutputStream que = new DataOutputStream(new FileOutputStream(new File(dir, name + ".que")))) {
            w.writeTo(que);
        }
    }

    static String find(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        return m.find() ? m.group(1) : "";
    }

    /** Counts each word of text for document doc. */
    static void count(TreeMap<String, TreeMap<Integer, Integer>> words, String text, int doc) {
        for (String word : text.toLowerCase().split("[^a-z0-9]+"))
            if (word.length() > 0)
                words.computeIfAbsent(word, k -> new TreeMap<>()).merge(doc, 1, Integer::sum);
    }

    /** Field file number: each word (in order), its RecordKeys (document, count) and a 0 byte; the offsets go to the entry's tree. */
    static void field(SearchIndex w, File dir, String field, int number, TreeMap<String, TreeMap<Integer, Integer>> words) throws Exception {
        w.addEntry(field, 1, number);
        DataTypeRegistry offsets = w.getEntry(field).getPayload();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Map.Entry<String, TreeMap<Integer, Integer>> word : words.entrySet()) {
            RecordQueue key = new RecordQueue(word.getKey());
            offsets.storeValue(key, out.size());
            key.writeFields(out);
            for (Map.Entry<Integer, Integer> hit : word.getValue().entrySet())
                new RecordKey(hit.getKey(), hit.getValue()).writeFields(out);
            out.write(0);
        }
        pages(w, dir, w.getFileName(field), bytes.toByteArray());
    }

    /** Writes data as the pages NAME_1, NAME_2 ... of PAGE bytes and records its length. */
    static void pages(SearchIndex w, File dir, String name, byte[] data) throws Exception {
        w.putOffset(name, data.length);
        for (int page = 1; (page - 1) * PAGE < data.length; page++)
            Files.write(new File(dir, w.suffixedName(name, page)).toPath(),
                Arrays.copyOfRange(data, (page - 1) * PAGE, Math.min(data.length, page * PAGE)));
    }
}
