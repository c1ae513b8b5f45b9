/*
 * Runs a search applet that loads a numbered index database, answers queries from page script, and
 * renders hits through HTML templates. Settings come from getProperty, which checks a ParamFile
 * table loaded in init before the applet parameters, and openResource resolves every file against
 * the code base. A query is built with newQuery and setQueryParameter and started with runQuery.
 * In callback mode, waitForQuery and waitForDocument block until runQuery or openDocument flag
 * work, and output reaches the page through the JavaScript window. Otherwise each query gets its
 * own SearchWorker that getQueryResults collects by id, and readPage streams documents line by
 * line; requestCounter numbers both kinds of request.
 */
package com.lanbera.quest;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import netscape.javascript.JSObject;

public class HLSearchApplet extends Applet implements ResourceLoader {
    protected static final String PRODUCT_NAME = "ExampleCo QuestAgent";
    
    /* Remembers path prefix used in the parameters when opening resources */
    protected String pathPrefix = "";
    
    /* 
     * Properties loaded from the ParamFile parameter, with lower-cased keys.
     * Consulted before the applet parameters by getProperty
     */
    private Properties paramFileProperties = null;
    
    /**
     * One open PageReader per document request id, created by the first readPage for that id and
     * removed once it returns null.
     */
    protected Hashtable pageReaders = new Hashtable();
    /**
     * Shared id source for queries and documents, incremented before use so the first id is 1;
     * this keeps 0 free as the value runQuery and openDocument return in callback mode and
     * readPage treats specially.
     */
    protected long requestCounter = 0;
    /**
     * Polling mode only: the SearchWorker for each query id, removed by getQueryResults once its
     * result is read.
     */
    protected Hashtable pendingQueries = new Hashtable();

    /*
     * Document request cache, most recent first, capped at MAX_DOCUMENTS
     */
    protected Vector documentIds = new Vector();
    /**
     * Parallel to documentIds: the record at each position belongs to the id at the same position,
     * so both are inserted at index 0 and truncated together.
     */
    protected Vector documentRequests = new Vector();
    /**
     * Parsed templates keyed by the exact string passed to getTemplate, so a bare name and a slash
     * path are separate entries even when they load the same file.
     */
    protected Hashtable templateCache = new Hashtable();

    /*
     * Html template objects used during producing html based search form
     */
    TemplateNode headerTemplate;
    TemplateNode formTemplate;
    TemplateNode footerTemplate;
    TemplateNode hitsTemplate;
    TemplateNode beforeHitsTemplate;
    TemplateNode afterHitsTemplate;
    TemplateNode noHitsTemplate;

    /**
     * Rebuilt by each successful loadIndex and printed after the hits only while it is not null.
     */
    TemplateNode poweredByTemplate;

    /*
     * Class of the hit records, named by the index property RDSC
     */
    Class hitClass;

    /* A maximum number of documents stored in the internal cache */
    static final int MAX_DOCUMENTS = 200;

    SearchIndex index;

    /**
     * Built from index in loadIndex and configured from that collection's query properties;
     * renderResults parses and searches through it.
     */
    private Searcher searcher;

    /*
     * Contains collection number associated with this instance of the applet.
     * If value is not defined -1 is returned
     * @see loadIndex
     */
    String prefix;
    /**
     * Set only after the index has been read, version-checked and its hit class loaded, so a
     * failed load leaves the old value and the next call for that collection retries.
     */
    int currentCollection = -1;

    /*
     * Flag read from the current index database and passed on to each
     * document request
     */
    boolean indexRemovesAccents = false;

    /**
     * Defaults come from the highlight.tag_before and highlight.tag_after properties in init;
     * setHighlightingTags can replace either one.
     */
    String highlightTagAfter;
    String highlightTagBefore;
    
    /**
     * The query being built, cleared by newQuery and filled by setQueryParameter. Callback mode
     * hands this same object to waitForQuery, while polling mode clones it per query; loadIndex
     * also reads SortBy from it.
     */
    Properties queryParameters = new Properties();

    /* Handler for JavaScript window object */
    protected Object jsWindow;
    
    /* Flag which says whether applet is running in ActiveX container */
    protected boolean isActiveX = false;

    /* User can turn off calback features and use standard scheme */
    protected boolean useCallbacks = true;

    /* Calback state info */
    protected SearchWorker queryTask;
    /**
     * Set by runQuery and cleared by waitForQuery; while it is set, runQuery refuses new callback
     * queries.
     */
    protected boolean queryPending = false;
    /**
     * Id of the latest callback query; showSearchResults drops text carrying any other id, so
     * output of a superseded query does not reach the page.
     */
    protected long pendingQueryId = -1;

    protected PageReader callbackPageReader;

    /**
     * Set by openDocument in callback mode and consumed by waitForDocument; only the latest record
     * is kept, so one not yet taken is replaced.
     */
    protected boolean documentPending = false;
    protected DocumentRecord pendingDocument;

    /**
     * Pages handed over by notifyPagesReady, drained one at a time by readPage(0) in callback
     * mode.
     */
    protected Vector pages;

    /**
     * Opened in launcherTarget at the end of init and used by renderResults for the base href of
     * its output; both can be overridden by launcher.* properties.
     */
    protected String launcherForm = "qasrcl.htm";
    protected String launcherTarget = "qaview";

    protected static final String SEARCH_TECH_NOTICE = " Search Technology provided by ExampleCo.";
    protected static final String UNREGISTERED_SUFFIX = " (Unregistered)";

    /**
     * This method is called by browser before user can interact with Applet.
     * The process of initialization consists of steps followed:
     *
     * Uses <code>Properties</code> object to load parameter file specified from parameter
     * ParamFile.<br>
     * In the second step attempts to get reference to global <code>JavaScript</code>
     * object - <code>window</code> object, which serves as the callback handler.
     *
     * Then we can call <code>loadIndex</code> method to obtain reference to the
     * <code>SearchIndex</code> object.
     *
     * Finally method inits instances of the helper objects parameters and handlers used
     * later in the runtime
     *
     * @see loadIndex
     * @see getParameter
     * @see FetchTask
     * @see SearchWorker
     */
    public void init() {
        printBanner();

        // Keys are lower-cased so getProperty matches them in any case. A read failure is only
        // printed and still leaves an empty non-null table, so lookups fall through to the applet
        // parameters.
        String paramFile = getParameter("ParamFile");
        if (paramFile != null) {
            // Properties is used only to load configuration file.
            // We convert keys to lower case in order to alow case insensitive comparison
            Properties tmpProp = new Properties();

            try {
                tmpProp.load(openResource(paramFile));
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            paramFileProperties = new Properties();
            Enumeration keys = tmpProp.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                paramFileProperties.put(key.toLowerCase(), tmpProp.get(key));
            }
        }
        
        // The browser system property picks the scripting route: a Netscape host yields a JSObject
        // window, while ActiveX or Microsoft hosts set isActiveX. Failing to get the window leaves
        // jsWindow null; either way callback mode is then off.
        String browser = System.getProperty("browser");
        if(browser.indexOf("Netscape") != -1) {
            try {
                jsWindow = JSObject.getWindow(this);
            } catch(NoClassDefFoundError ex) {
                System.out.println("Can't initialize jsObjectWindow (1)");
            } catch(LinkageError ex) {
                System.out.println("Can't initialize jsObjectWindow (2)");
            } catch(SecurityException ex) {
            }
        } else
            if(browser.indexOf("ActiveX") != -1 || browser.indexOf("Microsoft") != -1 || browser.indexOf("Explorer") != -1) {
            isActiveX = true;
        }
        
        // Collection 1 is loaded first. Any exception skips the remaining template loads but is
        // only printed, so the applet still starts.
        try {
            loadIndex(1);
        
            // Bare names, so getTemplate resolves each through a template.html.* property or the
            // default template directory.
            headerTemplate = getTemplate("header");
            formTemplate = getTemplate("form");
            footerTemplate = getTemplate("footer");

            hitsTemplate = getTemplate("hits");
            beforeHitsTemplate = getTemplate("bhits");
            afterHitsTemplate = getTemplate("ahits");
            noHitsTemplate = getTemplate("nohits");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        highlightTagBefore = getProperty("highlight.tag_before");
        highlightTagAfter = getProperty("highlight.tag_after");
        
        // Create throwaway instances of the helper classes so they are loaded up front
        ResultSet rr = new ResultSet();
        SearchWorker qt = new SearchWorker(null, null);
        FetchTask ct = new FetchTask(null, null);
        Searcher s = new Searcher();
        CombinedResults cr = new CombinedResults(null, null);
        MergedSource ms = new MergedSource(null, null);
        ComplementSource cs = new ComplementSource(null, 0L);
        RecordStoreEnumerator rs = new RecordStoreEnumerator(null);
        Encoder en= Encoder.getInstance("a");
        TernaryTree tt = new TernaryTree();
        TreeNode dt = DataTypeFactory.createNamedDataType(1, "a");

        ResultQueue fv = new ResultQueue(null);
        HtmlFilterStream hs = new HtmlFilterStream(System.out, null);
        DocumentRecord dr = new DocumentRecord();
        PageReader pr = new PageReader(null, null);

        // The long-lived task and reader exist only in callback mode. Otherwise runQuery creates
        // one SearchWorker per request.
        if (isCallbackMode()) {
            queryTask = new SearchWorker(this);
            callbackPageReader = new PageReader(this);
        }
        
        // An empty launcher.form value suppresses the launcher window, since only a non-empty form
        // is shown.
        String launcher = getProperty("launcher.form");
        if(launcher != null)
            launcherForm = launcher;
        launcher = getProperty("launcher.target_frame");
        if(launcher != null)
            launcherTarget = launcher;
        if(launcherForm.length() > 0)
            showDocument(launcherForm, launcherTarget);
    }
    
    /**
     * A null argument keeps the current tag, so callers can change one side only.
     */
    public void setHighlightingTags(String tag_before, String tag_after) {
        if(tag_before != null) {
            highlightTagBefore = tag_before;
        }
        if(tag_after != null) {
            highlightTagAfter = tag_after;
        }
    }
    
    /**
     * Names starting with "http:" are used as they are; other names are resolved against the
     * page's document base. A malformed URL is printed and nothing is shown.
     */
    public void showDocument(String docUrlStr, String target) {
        try {
            URL url;
            if(docUrlStr.startsWith("http:")) {
                url = new URL(docUrlStr);
            } else {
                url = new URL(getDocumentBase(), docUrlStr);
            }
            getAppletContext().showDocument(url, target);
        } catch(MalformedURLException ex) {
            ex.printStackTrace();
        }
    }
    
    protected void printBanner() {
        System.out.println(PRODUCT_NAME);
        System.out.println("Copyright (c) 1997-1999 ExampleCo. All rights reserved.");
        System.out.println("http://www.exampleco.example");
    }

    /**
     *  Loads <code>SearchIndex</code> object from the stream to obtain reference to the
     *  <code>Searcher</code> object for the specified collection number.
     *
     *  Before index reference is loaded, checks whether it already has been loaded by
     *  checking field <code>currentCollection</code>
     *
     *  Collection number is a number which index is assigned to. Mutliple indices allow
     *  applet to switch from one to another database on single page
     *  
     *  @param coll  Collection number which index is loaded given index
     */
    protected synchronized void loadIndex(int coll) throws Exception {
        if (currentCollection == coll) {
            return;
        }
        
        index = null;
        prefix = null;
        // Lookup order is indexfileN, and for collection 1 also plain indexfile; for example
        // collection 2 reads only indexfile2.
        String indexPrefix = "indexfile";
        String indexName = indexPrefix + coll;
        String indexFileStr = getProperty(indexName);
        if (indexFileStr == null && coll == 1) {
            indexFileStr = getProperty(indexPrefix);
        }
        if (indexFileStr != null) {
            DataInputStream inp = new DataInputStream(openResource(indexFileStr));
            
            // The stream is closed even when reading fails, and an exception here leaves
            // currentCollection unchanged.
            index = new SearchIndex(this);
            try {
                index.readFrom(inp);
            } finally {
                inp.close();
            }

            // An index without the qv property is rejected before searcher and currentCollection
            // are replaced.
            if (index.getProperty("qv") == null) {
                throw new IOException("Index database version is not valid. Please recreate index.");
            }
            // Hits are created from the class named in the index, so that class must be
            // loadable by the applet.
            hitClass = Class.forName(index.getProperty("RDSC"));
            indexRemovesAccents = index.isRemoveAccents();
            searcher = new Searcher(index, this);
            currentCollection = coll;
            // Same fallback as the index file: prefixN, then plain prefix for collection 1 only.
            prefix = getProperty("prefix" + coll);
            if (prefix == null && coll == 1) {
                prefix = getProperty("prefix");
            }
            
            // Each option below is applied only when its property is present, and any value other
            // than false (ignoring case) enables it, so "no" or "0" still turn it on.
            String queryPrefix = "collection" + coll + ".query";
            String allowPatching = getProperty(queryPrefix + ".AllowFieldPatching");
            if (allowPatching != null) {
                if (allowPatching.equalsIgnoreCase("false")) {
                    searcher.setFieldSyntaxEnabled(false);
                } else {
                   searcher.setFieldSyntaxEnabled(true);
                }
            }
            
            String ignoreDot = getProperty(queryPrefix + ".IgnoreTrailingDot");
            if (ignoreDot != null) {
                if (ignoreDot.equalsIgnoreCase("false")) {
                    searcher.setTrailingDotAllowed(false);
                } else {
                   searcher.setTrailingDotAllowed(true);
                }
            }
            
            String allowSpaces = getProperty(queryPrefix + ".AllowSpacesInWord");
            if (allowSpaces != null) {
                if (allowSpaces.equalsIgnoreCase("false")) {
                    searcher.setWhitespaceSignificant(false);
                } else {
                   searcher.setWhitespaceSignificant(true);
                }
            }
            
            String allowParens = getProperty(queryPrefix + ".AllowParenthesis");
            if (allowParens != null) {
                if (allowParens.equalsIgnoreCase("false")) {
                    searcher.setParenthesesEnabled(false);
                } else {
                   searcher.setParenthesesEnabled(true);
                }
            }

            // An unparsable value is swallowed and leaves thr at 0, which is still passed to the
            // searcher.
            String threshold = getProperty(queryPrefix + ".MemSavingsStartLevel");
            if(threshold != null) {
                long thr = 0;
                try {
                    thr = Long.parseLong(threshold);
                } catch(NumberFormatException ex) {
                }
                searcher.setLargeIndexThreshold(thr);
            }

            String andWord = getProperty(queryPrefix + ".AndWord");
            if (andWord != null) {
                searcher.setAndKeyword(andWord);
            }
            
            String orWord = getProperty(queryPrefix + ".OrWord");
            if (orWord != null) {
                searcher.setOrKeyword(orWord);
            }
            
            String notWord = getProperty(queryPrefix + ".NotWord");
            if (notWord != null) {
                searcher.setNotKeyword(notWord);
            }
            
            // SortBy is read from the current query parameters, not from configuration; weight or
            // relevance become null, so no sort field is set.
            String sortOrder = queryParameters.getProperty(queryPrefix +".SortBy");
            if(sortOrder != null) {
                if(sortOrder.equals("weight") || sortOrder.equals("relevance")) {
                    sortOrder = null;
                }
                searcher.setSortField(sortOrder);
            }
            // The notice gets the unregistered suffix when the index reports a positive end time.
            poweredByTemplate = TemplateNode.parse("<hr noshade><font color=black size=2>" + SEARCH_TECH_NOTICE + (index.getEndTime() > 0 ? UNREGISTERED_SUFFIX : "") + "&nbsp&nbsp;<a href=\"http://www.exampleco.example\" target=_blank><font color=black>http://www.exampleco.example</font></a></font><p>");
            String stl = getProperty("stl");
            if(stl != null) {
                byte[] awtp = new byte[12];
                stl.getBytes(0, 12, awtp, 0);
                if(awtp[0] == 'r' && awtp[6] == 'P' && awtp[3] == 'X' && awtp[10] == '2')
                    poweredByTemplate = null;
            }
        } else {
            // The message names the numbered key even for collection 1, where plain indexfile was
            // also tried.
            throw new IOException("Parameter " + indexName + " is not defined.");
        }
    }

    /**
     * Loads template specified from URL passed to this method.
     * If the value is not start with the slash the method attempts
     * to load named template from the /templates/ subdirectory by
     * assuming that name of html template is composed from the prefix
     * "/templates/htmlagnt/", actual template name and suffix .tpl.
     *
     * For example: documentPopupWindow template will be loaded from
     * "/templates/htmlagnt/documentPopupWindow.tpl"
     *
     * Optionally applet uses the value associated with key
     * template.html.{template_name} as the file name, if specified.
     *
     * @param url specifies template file.
     * @return Contents of loaded template loaded from specified file or from subdirectory
     */
    protected String loadTemplate(String url) {
        String fname = url;
        // Example: "hits" with no template.html.hits property becomes
        // /templates/htmlagnt/hits.tpl; with template.html.hits=tpl/h.htm it becomes /tpl/h.htm.
        // The leading slash makes openResource resolve against the code base and skip pathPrefix.
        if (!fname.startsWith("/")) {
            fname = getProperty("template.html." + url);
            if (fname == null) {
                fname = "/templates/htmlagnt/" + url + ".tpl";
            } else if (!fname.startsWith("/")) {
                fname = "/" + fname;
            }
        }
        // Lines are rejoined with \n. A read error is printed and the text read so far is
        // returned, so a missing file gives an empty template instead of an exception.
        StringBuffer sb = new StringBuffer();
        InputStream iss = null;
        try {
            iss = openResource(fname);
            if (iss != null) {
                DataInputStream ss = new DataInputStream(iss);
                String line;
                while ((line = ss.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Applies template overrides from request properties: each non-empty template.html.* value
     * replaces its field, and the added slash makes loadTemplate use it as a path without another
     * property lookup. Fields without an override keep their current value, including overrides
     * from earlier renders.
     */
    protected void loadTemplates(Properties prop) {
        String templatePrefix = "template.html.";
        String tmplt = prop.getProperty(templatePrefix + "header");
        if (tmplt != null && tmplt.length() > 0) {
            headerTemplate = getTemplate("/" + tmplt);
        }
        tmplt = prop.getProperty(templatePrefix + "form");
        if (tmplt != null && tmplt.length() > 0) {
            formTemplate = getTemplate("/" + tmplt);
        }
        tmplt = prop.getProperty(templatePrefix + "footer");
        if (tmplt != null && tmplt.length() > 0) {
            footerTemplate = getTemplate("/" + tmplt);
        }
        tmplt = prop.getProperty(templatePrefix + "hits");
        if (tmplt != null && tmplt.length() > 0) {
            hitsTemplate = getTemplate("/" + tmplt);
        }
        tmplt = prop.getProperty(templatePrefix + "bhits");
        if (tmplt != null && tmplt.length() > 0) {
            beforeHitsTemplate = getTemplate("/" + tmplt);
        }
        tmplt = prop.getProperty(templatePrefix + "ahits");
        if (tmplt != null && tmplt.length() > 0) {
            afterHitsTemplate = getTemplate("/" + tmplt);
        }
        tmplt = prop.getProperty(templatePrefix + "nohits");
        if (tmplt != null && tmplt.length() > 0) {
            noHitsTemplate = getTemplate("/" + tmplt);
        }
    }

    /**
     * A cache hit skips loading; entries are not removed anywhere in this class, and an empty file
     * is parsed and cached like any other.
     */
    protected TemplateNode getTemplate(String url) {
        TemplateNode tmplt = (TemplateNode)templateCache.get(url);
        if (tmplt == null) {
            tmplt = TemplateNode.parse(loadTemplate(url));
            templateCache.put(url, tmplt);
        }
        return tmplt;
    }

    /**
     * Lookup order: the ParamFile table with the key lower-cased, then the applet parameter with
     * the key as given, then def. For example Prefix1 matches prefix1 in the file, but the
     * parameter lookup uses Prefix1.
     */
    public String getProperty(String key, String def) {
        String result = null;
        if (paramFileProperties != null) {
            result = paramFileProperties.getProperty(key.toLowerCase());
            if (result != null) {
                return result;
            }
        }
        result = getParameter(key);
        if (result == null) {
            result = def;
        }
        return result;
    }

    public String getProperty(String key) {
        return getProperty(key, null);
    }

    /**
     * Reads applet parameters only; the ParamFile table is not consulted here.
     */
    public String getParameter(String key, String def) {
        return (getParameter(key) != null ? getParameter(key) : def);
    }

    /**
     * Method resolves relative paths passed to this object
     * @param name path / URL of the object
     * @return stream opened on the URL resolved against the code base
     * @exception IOException
     */
    public InputStream openResource(String name) throws IOException {
        int phase = 0;
        URL url;
        try {
            // A leading slash opens relative to the code base without pathPrefix. A name ending in
            // .que or .quest also records its directory part, with trailing slash, as pathPrefix;
            // any other name gets the last recorded pathPrefix. Example: idx/main.quest sets
            // pathPrefix to idx/, so a later words.dat opens idx/words.dat, which is why index
            // parts must be opened after the .quest file.
            if (name.startsWith("/")) {
                url = new URL(getCodeBase(), name.substring(1));
            } else {
                // Handle prefix urls
                // prefix ends with slash
                if (name.endsWith(".que") || name.endsWith(".quest")) {
                    int p = name.lastIndexOf("/");
                    if (p == -1) {
                        pathPrefix = "";
                    } else {
                        pathPrefix = name.substring(0, p + 1);
                    }
                    url = new URL(getCodeBase(), name);
                } else
                {
                    url = new URL(getCodeBase(), pathPrefix + name);
                }
            }
        } catch (MalformedURLException ex) {
            throw new IOException(ex.getMessage());
        }
 
        InputStream result = null;
        try {
            result = url.openStream();
            if (result == null) {
                throw new IOException("Input stream for " + name + " is null.");
            }
            return result;
        } catch (SecurityException ex) {

            ex.printStackTrace();
            reportProblem();

            throw new IOException(ex.getMessage());
        } catch (RuntimeException ex) {

            ex.printStackTrace();
            reportProblem();

            throw new IOException(ex.getMessage());
        } catch (IOException ex) {
            if (phase == 0 && !(ex instanceof FileNotFoundException)) {
                reportProblem();
            }
            throw ex;
        }
    }

    protected void reportProblem() {
        String message = "Problem occurred. Check Java console or appropriate log file for detailes.";
        String url = "\nProblem in QuestAgent occured:\n"
                + "1) Index database or one of its components is missing.\n"
                + "   Check file names and directory paths.\nor\n"
                + "2) Security exception was thrown by Netscape Communicator.\n"
                + "   This is a well known bug in Netscape Communicator 4.x which\n"
                + "   occurs on systems with JDK installed. Workaround is to unset\n"
                + "   CLASSPATH environment variable and remove JDK (or JRE) from the\n"
                + "   system PATH.\n"
                + "If problem persist, please, fill out bug report form at\n"
                + "http://www.exampleco.example/bugreport.html or\n"
                + "contact support@exampleco.example\n";
    }
    
    /*
     * Methods for JavaScript API
     */
    
    protected boolean isCallbackMode() {
        // Callbacks need a JavaScript window, a non-ActiveX host and useCallbacks on; without any
        // of these, queries and documents are polled by id instead.
        if(jsWindow == null || isActiveX || !useCallbacks) {
            return false;
        }
        return true;
    }
    
    /**
     * Text for any id but the latest callback query is dropped; otherwise the page function
     * ShowSearchResults gets the text as its single argument.
     */
    protected void showSearchResults(String text, long id) {
        if(id != pendingQueryId) {
            return;
        }
        Object[] args = new Object[1];
        args[0] = text;
        if(jsWindow != null && !isActiveX) {
            ((JSObject)jsWindow).call("ShowSearchResults", args);
        }
    }
    
    /**
     * Replaces pages instead of appending, so unread pages from an earlier document are discarded,
     * then calls OnPagesReady with no arguments.
     */
    protected void notifyPagesReady(Vector searchResults) {
        pages = searchResults;
        Object[] args = new Object[0];
        if(jsWindow != null && !isActiveX) {
            ((JSObject)jsWindow).call("OnPagesReady", args);
        }
    }
    
    public synchronized void newQuery() {
        queryParameters.clear();
    }
    
    /**
     * Null names or values are ignored, since Properties rejects null with an exception.
     */
    public synchronized void setQueryParameter(String name, String value) {
        if(name == null || value == null) {
            return;
        }
        queryParameters.put(name, value);
    }
    
    /**
     * Blocks until runQuery sets queryPending, then clears it and returns the shared
     * queryParameters, not a copy. When callbacks are turned off, setUseCallbacks wakes this wait
     * through notifyAll and null is returned.
     */
    protected synchronized Properties waitForQuery() {
        while (!queryPending) {
            if (!useCallbacks) {
                return null;
            }
            try {
                wait();
            } catch (InterruptedException ex) {
                /* Shouldn't happen */
            }
        }
        queryPending = false;
        return queryParameters;
    }
    
    /**
     * Same handshake as waitForQuery, fed by openDocument and returning the latest pending record.
     */
    protected synchronized DocumentRecord waitForDocument() {
        while (!documentPending) {
            if (!useCallbacks) {
                return null;
            }
            try {
                wait();
            } catch (InterruptedException ex) {
                /* Shouldn't happen */
            }
        }
        documentPending = false;
        return pendingDocument;
    }
    
    /**
     * With queryTask set, a query still waiting to be taken makes the call return 0 without a new
     * id; otherwise the new id becomes pendingQueryId and waiting threads are woken. Without
     * queryTask, a SearchWorker over a copy of queryParameters is stored by id, so two polled
     * calls return 1 and 2 with separate copies.
     */
    public synchronized long runQuery() {
        if (queryTask != null && queryPending) {
            return 0;
        }
        requestCounter++;
        if (queryTask != null) {
            pendingQueryId = requestCounter;
            queryPending = true;
            notifyAll();
        } else {
            pendingQueries.put(new Long(requestCounter), new SearchWorker(this, (Properties) queryParameters.clone()));
        }

        return requestCounter;
    }

    /**
     * Renders a whole results page in memory. A QueryException's message or any other exception's
     * stack trace is written into the output, so callers get a string instead of an exception.
     */
    protected synchronized String renderResults(Properties prop) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
        PrintStream out = new PrintStream(baos);
        try {
            String documentBase = getDocumentBase(launcherForm);
            out.write(toBytes("<base href=\"" + documentBase + "\">"));
            loadTemplates(prop);
            
            // rtProp holds the values templates can use: the selected marker for the current
            // collection plus every request property whose key starts with rt., read through
            // parallel key and value enumerations.
            Properties rtProp = new Properties();
            rtProp.put("rt.collection" + currentCollection + ".selected", "selected");

            Enumeration values = prop.elements();
            Enumeration keys = prop.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = (String)values.nextElement();
                if (key.startsWith("rt.")) {
                    rtProp.put(key, value);
                }
            }

            // A missing or empty query prints only the form, without header, footer or search.
            String queryStr = prop.getProperty("query");
            if (queryStr == null || queryStr.length() == 0) {
                formTemplate.print(out, null, rtProp);
                out.close();
                return new String(baos.toByteArray(), 0);
            }
            
            rtProp.put("rt.previous_query", queryStr);

            // A positive collection other than the current one loads that index first and moves
            // the selected marker; a non-numeric value throws NumberFormatException, which is
            // caught below and printed into the output.
            String collValue = prop.getProperty("collection");
            if (collValue != null && collValue.length() > 0) {
                int coll = Integer.parseInt(collValue);
                if (coll > 0 && coll != currentCollection) {
                    rtProp.remove("rt.collection" + currentCollection + ".selected");
                    loadIndex(coll);
                    rtProp.put("rt.collection" + currentCollection + ".selected", "selected");
                }
            }

            headerTemplate.print(out, null, rtProp);
            formTemplate.print(out, null, rtProp);

            // The query is parsed against the body field; a non-empty maxhits value is passed to
            // setCapacity, for example maxhits=20 gives 20.
            ResultSet rs = searcher.parseQuery(queryStr, "body");
            String count = prop.getProperty("maxhits");
            if (count != null && count.length() > 0) {
                rs.setCapacity(Integer.parseInt(count));
            }
            // rt.keywords lists the body terms of the parsed query, each followed by a space and
            // with apostrophes replaced by %92, so don't becomes "don%92t ".
            StringBuffer sb = new StringBuffer();
            ResultQueue fv = rs.findEntry("body");
            if (fv != null) {
                Enumeration en = fv.elements();
                while (en.hasMoreElements()) {
                    sb.append(en.nextElement().toString());
                    sb.append(" ");
                }
            }
            rtProp.put("rt.keywords", replace(sb.toString(), "'", "%92"));
            // Read from the sortby request property and always applied, so a missing value passes
            // null and replaces any sort field set by loadIndex.
            String sortOrder = prop.getProperty("sortby");
            if(sortOrder != null) {
                if(sortOrder.equals("weight") || sortOrder.equals("relevance")) {
                    sortOrder = null;
                }
            }
            searcher.setSortField(sortOrder);
            Enumeration e = searcher.search(rs);

            int i = 0;

            // Only when there is a hit: a new instance of the index's hit class is given to
            // hitsTemplate.resolve, then the before-hits template is printed.
            if (e.hasMoreElements()) {
                VariableStore hs = (VariableStore)hitClass.newInstance();
                hitsTemplate.resolve(hs);
                beforeHitsTemplate.print(out, null, rtProp);
            }

            // The top score scaled by e^0.05 (about 1.051) and truncated: a maximum of 1000 gives
            // 1051, so the best hit rates 1000 * 100 / 1051 = 95.
            long referenceScore = new Double(Math.exp(Math.log(searcher.getMaxScore()) + 0.05)).longValue();
            while (e.hasMoreElements()) {
                VariableStore h = (VariableStore)e.nextElement();
                i++;
                // Each hit gets a 1-based rt.hit_id and a relevance computed from h.getTime().
                rtProp.put("rt.hit_id", new Integer(i));
                rtProp.put("relevance", new Integer(computeRelevance(h.getTime(), referenceScore)));
                hitsTemplate.print(out, h, rtProp);
            }

            // The final count also chooses between the no-hits and after-hits templates.
            rtProp.put("rt.hit_count", new Integer(i));
            if (i == 0) {
                noHitsTemplate.print(out, null, rtProp);
            } else {
                afterHitsTemplate.print(out, null, rtProp);
            }
            // The notice is printed with no hit and no properties.
            if(poweredByTemplate != null)
                poweredByTemplate.print(out, null, null);
            footerTemplate.print(out, null, rtProp);
        } catch (QueryException ex) {
            out.println(ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace(out);
        }
        
        out.close();
        return new String(baos.toByteArray(), 0);
    }
    
    /**
     * Continuing after the inserted value keeps a val that contains key from being replaced again;
     * for example replace("a'b'", "'", "%92") gives "a%92b%92".
     */
    public static String replace(String str, String key, String val) {
        String s = str;
        int index = 0;
        // Replace every occurrence of the key, continuing after the inserted value
        while ((index = s.indexOf(key, index)) != (-1)) {
            s = s.substring(0, index) + val + s.substring(index + key.length());
            index += val.length();
        }
        return s;
    }

    /**
     * Polling mode only: returns null in callback mode or for an unknown or already collected id.
     * The worker is removed after getResult returns, so each result can be read once.
     */
    public String getQueryResults(long queryId) {
        if (isCallbackMode()) {
            return null;
        }
        Long key = new Long(queryId);
        SearchWorker qt = (SearchWorker)pendingQueries.get(key);
        if (qt == null) {
            return null;
        }
        String hits = qt.getResult();
        pendingQueries.remove(key);
        return hits;
    }

    /**
     * A suffix ending in a slash is returned unchanged; anything else is resolved against the code
     * base, with null for a null or malformed value. For example qasrcl.htm becomes the code base
     * URL followed by qasrcl.htm.
     */
    public String getDocumentBase(String suffix) {
        if (suffix == null) {
            return null;
        }
        if (suffix.endsWith("/")) {
            return suffix;
        } else {
            try {
                return new URL(getCodeBase(), suffix).toString();
            } catch (MalformedURLException ex) {
            }
            return null;
        }
    }
    
    /**
     * score as a percentage of referenceScore, clamped to 1..100. Example: score 500 and
     * referenceScore 1051 give 47.
     */
    protected int computeRelevance(long score, long referenceScore) {
        // A zero or negative percentage is raised to 1, so every listed hit shows some relevance.
        int relevance = new Double(((double)score * 100) / referenceScore).intValue();
        relevance = relevance > 0 ? relevance : 1;
        return relevance > 100 ? 100 : relevance;
    }

    /**
     * Records the request at the front of both cache vectors; the 201st request drops the oldest,
     * after which readPage can no longer start a reader for that id. In callback mode the record
     * also goes to waitForDocument and 0 is returned, and the page reads with readPage(0);
     * otherwise the id is returned for readPage.
     */
    public synchronized long openDocument(String document, String words, boolean directory, String title, String description) {
        requestCounter++;
        DocumentRecord doc = new DocumentRecord();
        doc.name = document;
        doc.highlightWords = words;
        doc.isDirectory = directory;
        doc.title = title;
        doc.description = description;
        // readPage keys its reader by the request id.
        doc.requestId = requestCounter;
        // Copies the index flag when the request is made, so a later collection switch does not
        // change it.
        doc.foldAccents = indexRemovesAccents;
        documentIds.insertElementAt(new Long(requestCounter), 0);
        documentRequests.insertElementAt(doc, 0);
        if (documentIds.size() > MAX_DOCUMENTS) {
            documentIds.setSize(MAX_DOCUMENTS);
            documentRequests.setSize(MAX_DOCUMENTS);
        }
        if (isCallbackMode()) {
            pendingDocument = doc;
            documentPending = true;
            notifyAll();
            return 0;
        } else {
            return requestCounter;
        }
    }

    /**
     * Callback mode with id 0 drains pages front first, returning null when empty. Otherwise the
     * id's reader is created on first use from the cached request and returns one line per call;
     * the null that ends the document also removes the reader, so another call starts the document
     * again. An id dropped from the cache without an open reader gives null.
     */
    public String readPage(long docId) {
        if (docId == 0 && isCallbackMode()) {
            if (pages == null || pages.size() == 0) {
                return null;
            } else {
                String res = (String)pages.firstElement();
                pages.removeElementAt(0);
                return res;
            }
        }
        Long key = new Long(docId);
        PageReader pr = (PageReader)pageReaders.get(key);
        if (pr == null) {
            int p = documentIds.indexOf(key);
            if (p == -1) {
                return null;
            }
            DocumentRecord doc = (DocumentRecord)documentRequests.elementAt(p);
            pr = new PageReader(doc, this);
            // doc.requestId equals docId here, because openDocument stores the id there.
            pageReaders.put(new Long(doc.requestId), pr);
        }
        String res = pr.nextLine();
        if (res == null) {
            pageReaders.remove(key);
        }
        return res;
    }
    
    /**
     * The getBytes overload used keeps only the low eight bits of each char, one byte per char.
     */
    protected byte[] toBytes(String str) {
        int sz = str.length();
        byte[] bytes = new byte[sz];
        str.getBytes(0, sz, bytes, 0);
        return bytes;
    }
    
    /**
     * Turning callbacks off drops the long-lived task and reader, so runQuery switches to
     * per-query workers; notifyAll wakes threads in waitForQuery or waitForDocument so they return
     * null.
     */
    public synchronized void setUseCallbacks(boolean value) {
        if (useCallbacks && !value) {
            queryTask = null;
            callbackPageReader = null;
        }
        useCallbacks = value;
        notifyAll();
    }
}
