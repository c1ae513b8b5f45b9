/*
 * Streams a document resource into an in-memory buffer on a background thread and splits the
 * buffered bytes into text chunks for nextLine. prepare opens the resource; for .htm or .html
 * names it prepends a base tag and, when highlight words are given, routes writes through an
 * HtmlFilterStream. pump copies the input and flushes chunks as the buffer fills. A reader built
 * with only the applet loops over requests from the applet and returns each chunk list; otherwise
 * it serves one request. lines and done are shared with nextLine under the object lock.
 */
package com.lanbera.quest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a document on its own thread and delivers its content
 * in chunks as it scans the file.
 */
class PageReader implements Runnable
{
 /**
  * Flushes every n bytes read.
  */
 protected int bufferSize = 8192;
 /**
  * Chunks filled by flushLines and taken by nextLine; in threaded mode each finished Vector is
  * handed to the applet.
  */
 Vector lines = new Vector();
 boolean done = false;
 ByteArrayOutputStream buffer;
 InputStream input;
 OutputStream output;
 DocumentRecord request;
 HLSearchApplet applet;
 /**
  * Set only by the applet-only constructor, so run serves many requests instead of one.
  */
 boolean threaded = false;

 PageReader(HLSearchApplet applet) {
  if (applet == null) return;
  this.applet = applet;
  this.threaded = true;

  new Thread(this).start();
 }

 PageReader(DocumentRecord request, HLSearchApplet applet) {
  if (request == null || applet == null) return;
  this.request = request;
  this.applet = applet;

  // On failure prepare has already queued an error chunk and set done, so no thread starts.
  if(!prepare()) return;

  new Thread(this).start();
 }

 protected boolean prepare()
 {
  buffer = new ByteArrayOutputStream(5 * 1024);

  try {
   input = applet.openResource("/" + request.name);

   HtmlFilterStream filter = null;
   String name = request.name.toLowerCase();
   if (name.endsWith(".htm") || name.endsWith(".html")) {
    buffer.write(
      applet.toBytes("<base href=\"" + applet.getDocumentBase(request.name) + "\">"));
    if (request.highlightWords != null) {
     StringTokenizer tk = new StringTokenizer(request.highlightWords, " ");
     String words[] = new String[tk.countTokens()];
     int i = 0;
     while (tk.hasMoreTokens()) {
      words[i++] = tk.nextToken();
     }
     filter = new HtmlFilterStream(buffer, words, request.foldAccents);
     if (request.isDirectory) {
      filter.setDirectory(true);
      // Empty title or description become null before reaching the filter.
      if(request.title != null&& request.title.length()==0)
      {
       request.title = null;
      }
      if(request.description != null&& request.description.length()==0)
      {
       request.description = null;
      }      
      filter.setDirectoryInfo(request.title, request.description);
     }
     if (applet.highlightTagAfter != null) {
      filter.setHighlightTagAfter(applet.highlightTagAfter);
     }
     if (applet.highlightTagBefore != null) {
      filter.setHighlightTagBefore(applet.highlightTagBefore);
     }
    }
   }

   if (filter != null) {
    output = filter;
   } else {
    output = buffer;
   }

  } catch (IOException iox) {
   this.lines.addElement("Error occurred.");
   done = true;
   iox.printStackTrace();
   return false;
  }

  return true;  
 }

 public void run() {

  if(threaded) {
    for(;;) {
     request = applet.waitForDocument();
     if(request == null) break;

     this.lines.removeAllElements();
     done = false;

     if(prepare()) pump();

     applet.notifyPagesReady(this.lines);
     // Needs a fresh Vector because the applet now holds the previous one.
     lines = new Vector();

     buffer = null;
     input = null;
     output = null;
    }
  } else {
    pump();
  }
 }

 public void pump() {
  int chunk = 2048;
  byte data[] = new byte[chunk];
  try {
   int count = 0;

   while ((count = input.read(data)) != -1) {
    output.write(data, 0, count);

    // Measured on buffer, so with a filter it counts bytes already written through it, not bytes
    // read.
    if (buffer.size() >= bufferSize) {
     flushLines();
    }
   }

   input.close();
   output.close();
  } catch (IOException iox) {
   iox.printStackTrace();
  }

  // Together, so nextLine never sees done before the last chunk is in.
  synchronized (this) {
   done = true;
   flushLines();
  }
 }

 /*
  * Returns the next chunk of text, waiting until one is available.
  * Returns null if there are no more chunks.
  */
 synchronized String nextLine() {
  while(lines.size() == 0 && !done) {
   try {
    wait();
   } catch (InterruptedException ignoreIx) {
   }
  }

  if(lines.size() > 0) {
   String text = (String)lines.firstElement();
   lines.removeElementAt(0);
   return text;
  } else {
   return null;
  }
 }

 synchronized void flushLines() {
  byte[] data = buffer.toByteArray();
  if(data.length != 0) {
   buffer.reset();
   // The hibyte constructor makes each byte one char with a zero high byte.
   String text = new String(data, 0);
   lines.addElement(text);
  }
  // Wakes waiters even when nothing was added, so they can see done.
  notifyAll();
 }
}
