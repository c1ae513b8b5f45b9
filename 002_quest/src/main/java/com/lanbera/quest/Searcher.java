/*
 * Parses boolean text queries into a tree of RecordStore combinators and runs them against a
 * SearchIndex, producing VariableStore hits. parseQuery and parseExpression build the expression
 * tree and, through parseTerm, register every requested value in the ResultSet's per-field
 * ResultQueue. search then consumes that ResultSet: it scans each field's index sequentially with
 * readFieldRecords, or in lazy mode starts one CallTask thread per requested value. topRanked then
 * keeps the best-scored RecordKeys, and loadResults reads their records into score- or
 * field-ordered VariableStore objects. Shared state links the steps: lazyMode, indexCache (filled
 * while parsing, read by startSearchThreads), workerThreads (read by loadResults) and maxScore, so
 * a query must be parsed on the same Searcher before it is searched.
 */
package com.lanbera.quest;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  This class is reponsible for parsing queries and initializing ResultSet
 *  objects.
 **/

public class Searcher {

    /**
     * Splits "field=value" terms in parseTerm; only the first occurrence counts, so "a=b=c" gives
     * field "a" and value "b=c".
     */
    private static final char EQUALS_CHAR = '=';

      /**
       * The loader of the collection files.
       */
     ResourceLoader settings;

     /**
      * When true, every index record read at a positive offset is stored with its offset in the
      * field's DataTypeRegistry by readFieldRecords and scanFieldIndex.
      */
     boolean cacheEnabled = true;

     /**
       * When set, query values are encoded before they are looked up.
       */
     boolean encodeValues = false;

     /**
       * The class of records stored in the database.
       */
     Class recordClass;

     /**
       * This filter object is applied to the results of search.
       */
     RecordFilter resultFilter;

     /**
       * Field sorted upon.
       */
     String sortField;

     /**
       * Maximum score.
       */
     long maxScore = 0;

    /**
     * When true, parseExpression strips one trailing '.' from a term ("abc." becomes "abc"), and a
     * term that is only "." is a syntax error.
     */
    boolean trailingDotAllowed = true;
    /**
     * When false, '=' is not looked for, so the whole term is a value of the ResultSet's default
     * field.
     */
    boolean fieldSyntaxEnabled = true;
    /**
     * When false, spaces are token delimiters and are skipped; when true, spaces stay inside
     * terms.
     */
    boolean whitespaceSignificant = false;
    /**
     * When false, '(' and ')' are neither delimiters nor recognized by tokenType, so they stay
     * part of terms.
     */
    boolean parenthesesEnabled = true;
    /**
     * Compared with equals against tokens of the already lowercased query, so only a lowercase
     * keyword can match.
     */
    String andKeyword = "and";
    String orKeyword = "or";
    String notKeyword = "not";
    /**
      * Lazy evaluation is used for index databases above this size.
      */
      long largeIndexThreshold = 5000;
     /**
       * This flag turns on lazy evaluation, where the index of each
       * requested value is scanned by its own thread. It is enabled
       * when a large index database is searched.
       */
       boolean lazyMode = false;

      /**
       * Holds the CallTask objects of the last lazy search; startSearchThreads clears and refills
       * it, and loadResults prints any error each task recorded.
       */
      Vector workerThreads = new Vector();

/**
  * Prefetching sources by requested value, used in lazy mode.
  */
  Hashtable indexCache = new Hashtable();


     public Searcher (){
     }

     /**
      * The record class name comes from the index property "RDSC". If Class.forName fails, the
      * stack trace is printed and recordClass stays null, so loadResults fails with an IOException
      * at the first hit.
      */
     public Searcher(SearchIndex db, ResourceLoader settings){
        database = db;
        this.settings = settings;
        String recordClType = db.getProperty("RDSC");
        Class rClass = null;
        try{
            recordClass = Class.forName(recordClType);
        }catch(Exception e){
           e.printStackTrace();
         }
         // Lazy mode is chosen once here from getCreatedAt against largeIndexThreshold; for
         // example 6000 against the default 5000 turns it on. setLargeIndexThreshold can recompute
         // it later.
         if (database.getCreatedAt() > largeIndexThreshold){
             lazyMode = true;
         }
       // An index built with accents removed needs query values in the same form, so parseTerm
       // passes them through Encoder.encode.
       if (database.isRemoveAccents()){
            encodeValues = true;
       }
     }

     SearchIndex database;

     /**
       * Apply search criteria (ResultSet) to the index, populate
       * this result set. Return an enumeration of VariableStore objects.
       * Handles the lazy mode as well.
       */
      public Enumeration search (ResultSet result) throws IOException{
           // Reset so that getMaxScore reports only the best score among hits inserted by this
           // search.
           maxScore = 0;
           // Only revision 2 of the index format is accepted; any other value ends the search
           // before anything is read.
           if(database.getRevision() != 2){
             throw new IOException("Index database is not valid.");
           }
           // In lazy mode each requested value is scanned by its own thread; otherwise each
           // field's index is read once, in turn, on this thread.
           if (lazyMode){
               startSearchThreads (result);
           }else{
               Enumeration entries = result.enumerateEntries();
               ResultQueue cur = null;
               while (entries.hasMoreElements()){
                    cur = (ResultQueue)entries.nextElement();
                    readFieldRecords (cur);
               }
           }
           /*
            * Not needed any longer.
            */
           indexCache.clear();
           // The scan has delivered the matching RecordKeys to the ResultSet's store, which is
           // enumerated here.
           Enumeration localResults = result.getStore().enumerateRecords();
           /*
            * Sort results and limit them.
            */
           localResults = topRanked (localResults, result.getCapacity());
           // topRanked has already cut the keys to the capacity and reordered them by record id,
           // which loadResults needs because it only reads forward.
           return collectResults (localResults, result);
     }

      /**
        * Read index records for a given field and pass the matching RecordKey
        * objects to the ResultQueue object.
        * @param field the checked field
        */
      protected void readFieldRecords (ResultQueue field) throws IOException{
         // A field absent from the index yields no hits for it and leaves its queue untouched.
         StoredItem itemIndex = database.getEntry(field.getKey());
         if (itemIndex == null){
            return;
         }
         // The field's registry serves as the offset cache filled below when cacheEnabled is set.
         DataTypeRegistry datasrc = database.getEntry(field.getKey()).getPayload();
         PagedInputStream pStream =(PagedInputStream) database.openEntry(field.getKey());
         // The buffer reads ahead of the paged stream, so the logical position is
         // pStream.getPosition() minus cBufferedIn.getBufferedCount(). For example, position 4096 with
         // 1000 buffered bytes means logical position 3096.
         CountingBufferedInputStream cBufferedIn = new CountingBufferedInputStream (pStream);
         DataInputStream in = new DataInputStream (cBufferedIn);
         long offset;
         TreeNode current;
         // One TreeNode is reused for every record: readFields overwrites it, so a match must be
         // passed to notifyHits before the next read.
         current = DataTypeFactory.createDataType(itemIndex.getType());
         // When true, current and currentRecords still hold a record that was read but not matched
         // by the previous requested value, so the next requested value is compared with it
         // without reading again.
         boolean foundTerminator = false;
         // The RecordKeys that follow the record held in current; they are kept across requested
         // values together with current.
         Vector currentRecords = new Vector();
         // Records are paired with requested values merge-style: a comparison of 0 reports hits, a
         // negative one retires the requested value, and a positive one reads the next record.
         while (field.hasItems()){
               offset = field.getFirstPosition();
               if (offset == -1){
                  /*
                   * Not in the forward index.
                   */
                 field.removeFirst();
                 continue;
               }
               // Stops once the paged stream is exhausted and nothing is left in the buffer;
               // requested values still queued then get no hits.
               if (!foundTerminator && pStream.isAtEnd() && cBufferedIn.getBufferedCount() == 0){
                   break;
               }
               /*
                * Goto sufficient offset.
                * Note that buffered stream may be ahead of the file pointer.
                */
               while (offset > pStream.getPosition() - cBufferedIn.getBufferedCount()){
                      in.skip(offset - (pStream.getPosition() - cBufferedIn.getBufferedCount()));
                }


               while (true){
                      if (!foundTerminator){
                         try{
                          // Captured before readFields so that it is the start offset of the
                          // record about to be read.
                          long curOffset = pStream.getPosition() - cBufferedIn.getBufferedCount();
                          current.readFields (in);
                          // Offset 0 is never stored in the cache.
                          if (cacheEnabled && curOffset > 0){
                            datasrc.removeType(3);
                            datasrc.storeValue (current, curOffset);
                         }
                          }catch (EOFException e){
                             break;
                          }
                       // Keys of the previous record are dropped only when a new record has just
                       // been read, since a carried-over record keeps its keys.
                       currentRecords.removeAllElements();
                    }
                    // Compares the first queued requested value with the record in current.
                    int comparisonResult = field.compareFirst (current);
                    int ch;
                    if (!foundTerminator){
                     /*
                      * Read record keys up to the terminator (0).
                      */
                     while (true){
                            // Peeks one byte: a 0 ends the key list and is consumed, any other
                            // value is the first byte of a RecordKey, so reset rewinds it before
                            // the key is read.
                            in.mark(1);
                            ch = in.read();
                            if (ch == 0){
                                   break;
                            }
                            in.reset();
                            RecordKey rk = new RecordKey();
                            rk.readFields (in);
                            currentRecords.addElement(rk);
                       }
                     }
                    // Cleared so that the next pass reads a new record, unless the negative branch
                    // below sets it again for the next requested value.
                    foundTerminator = false;
                    // A positive comparison takes neither branch, so the loop goes on to read the
                    // next record for the same requested value.
                    if (comparisonResult == 0){
                        field.notifyHits (current , currentRecords.elements());
                    }else if (comparisonResult < 0){
                        foundTerminator = true;
                        field.removeFirst();
                        break;
                    }
                }
            }
       in.close();
     }
     /**
       * Start a search thread for each requested value of each field.
       */
     protected void startSearchThreads (ResultSet result)throws IOException{
             // The store is locked before any worker thread starts delivering to it.
             result.getStore().setLocked(true);
             workerThreads.removeAllElements();
             Enumeration entries = result.enumerateEntries();
             ResultQueue cur = null;
             String fieldName;
             TreeNode item;
             while (entries.hasMoreElements()){
                  cur = (ResultQueue)entries.nextElement();
                  // An unknown field ends the whole loop, so fields enumerated after it get no
                  // threads.
                  if (database.getEntry(cur.getKey()) == null){
                     return;
                  }
                  fieldName = cur.getKey();
                  CallTask task;
                  for (int i = 0; i < cur.items.size(); i++){
                      item = (TreeNode)cur.items.elementAt(i);
                      task = new CallTask (fieldName, item, this);
                      workerThreads.addElement(task);
                      // indexCache is keyed by the very term object returned from parseTerm, so a
                      // term wrapped in a PrefetchingSource during parsing is found here and its
                      // proxy is given the task.
                      PrefetchingSource psource = (PrefetchingSource)indexCache.get(item);
                      if (psource != null){
                            psource.setTask (task);
                      }
                      // Threads are started and not joined here; their errors are only read later
                      // in loadResults.
                      new Thread (task).start();
                  }
             }
      }

      /**
        * Scan the index of one field for a single requested value.
        */
    protected void scanFieldIndex (String field, TreeNode request)throws IOException{
        int ch;
        // The request's child count selects the data type created for the records read below.
        int keyType = request.getChildCount();
        DataTypeRegistry datasrc = database.getEntry(field).getPayload();
        // The registry yields the offset to start scanning at; -1 means there is nothing to scan
        // for this value.
        long offset = datasrc.sizeOf(request, false);
        if (offset == -1){
           return;
        }
        PagedInputStream pStream = (PagedInputStream)database.openEntry(field);
        CountingBufferedInputStream cBufferedIn = new CountingBufferedInputStream (pStream);
        DataInputStream in = new DataInputStream (cBufferedIn);

        TreeNode current = DataTypeFactory.createDataType(keyType);
        boolean foundTerminator = false;
        if (pStream.isAtEnd() && cBufferedIn.getBufferedCount() == 0){
           return;
        }
        // Same forward skip as in readFieldRecords: repeated until the logical position, paged
        // position minus buffered bytes, reaches the offset.
        while (offset > pStream.getPosition() - cBufferedIn.getBufferedCount()){
               in.skip(offset - (pStream.getPosition() - cBufferedIn.getBufferedCount()));
        }
        while (true){
            try{
                 long curOffset = pStream.getPosition() - cBufferedIn.getBufferedCount();
                 current.readFields (in);
                 if (cacheEnabled && curOffset > 0){
                    datasrc.removeType(3);
                    datasrc.storeValue (current, curOffset);
                }
             }catch (EOFException e){
                 break;
             }
           // A negative comparison ends the scan; zero marks a matching record; a positive value
           // means the record's keys are read and passed over.
           int comparisonResult = request.indexOfChild (current);
           if (comparisonResult < 0){
                break;
           }
           while (true){
                in.mark(1);
                ch = in.read();
                if (ch == 0){
                   break;
                }
                in.reset();
                RecordKey rk = new RecordKey();
                rk.readFields (in);
                // For a matching record the key list is read until the first key the request lacks
                // according to hasRecord, which ends the whole scan.
                if (comparisonResult == 0 && !request.hasRecord(rk)){
                      foundTerminator = true;
                      break;
                 }
            }
            if (foundTerminator){
                break;
            }
        }
        in.close();
      }

    protected boolean isIndexExpired(){
          /*
           * If no end time is set, the index never expires. Otherwise it
           * expires after the end time, or when its start time lies more
           * than a week ahead of the current date.
           */
          if (database.getEndTime() <= 0){
             return false;
          }
          // End and start times are compared with System.currentTimeMillis, so both are
          // milliseconds.
          if (database.getEndTime() < System.currentTimeMillis()){
              return true;
          }
          // 604800000 is 7 × 24 × 3600 × 1000 ms; for example a start time 8 days ahead of now
          // gives true.
          if (database.getStartTime() - 604800000 > System.currentTimeMillis()){
              return true;
          }
          return false;
   }

    public Enumeration collectResults (Enumeration localResults, ResultSet result)throws IOException{
        // Passes the ResultSet capacity; search has already limited the keys through topRanked.
        return loadResults (localResults, result.getCapacity());
    }

    public Enumeration collectAllResults (Enumeration localResults)throws IOException{
        // Same as collectResults with -1 as capacity, for callers that want every key loaded.
        return loadResults (localResults, -1);
    }

  /**
    * Create VariableStore objects from a RecordKey set and store them
    * in a sorted vector.
    */
    protected Enumeration loadResults (Enumeration localResults, int capacity)throws IOException{
          // The default stream holds the records one after another and is only skipped forward, so
          // keys must arrive in ascending record id order.
          PagedInputStream pStream =(PagedInputStream) database.openDefaultStream();
          DataInputStream in = new DataInputStream (pStream);
          long offset;
          // Records per segment, used below to find which segment holds a record id.
          int segmentCapacity = database.getSegmentCount();
          // Counts records read from the stream; record ids are 1-based, so after reading record n
          // this equals n.
          long currentDocNumber = 0;
          /*
           * localResults sorted by doc id.
           */
          VariableStore localResult;
          Vector sortedResults = new Vector();
          // When the index has expired, two fixed entries with scores 1500 and 1200 are inserted
          // before any real hit is read.
          if (isIndexExpired()){
             /*
              * Fake result.
              */
              String msg = "Unregistered version of QuestAgent creates index databases that expire in 30 days. Please, rebuild your index or visit http://www.examplesoft.example to register.";
              VariableStore fakeResult = new ResourceItem ("http://www.examplesoft.example/products/questagent",
                                                          "Your index database has expired. Rebuild index database.",
                                                           0);
              /*
               * Set level to a high number.
               */
              fakeResult.setTime (1500);
              fakeResult.set ("description", msg);
              insertSorted (sortedResults, fakeResult);
              fakeResult = new ResourceItem ("http://www.examplesoft.example/products/questagent/purchase.html",
                                                          "Register Examplesoft QuestAgent.",                                                                 0);
              fakeResult.setTime (1200);
              fakeResult.set ("description", msg);
              insertSorted (sortedResults, fakeResult);
          }
          Enumeration keys = localResults;
          int block;
          long localDocNumber = 0;
          RecordKey rk;
          while (keys.hasMoreElements()){
              rk = (RecordKey)keys.nextElement();
              localDocNumber = rk.getRecordId();
              /*
               * SegmentCapacity is elements count -- not bytes.
               */
              block = (int)((localDocNumber - 1) / segmentCapacity);
              // getSegment returns -1 for a block it does not know, and that aborts with an Error
              // rather than an IOException.
              offset = database.getSegment(block);
              if (offset == -1){
                  throw new Error ("wrong block!");
              }
              // Skips only when the segment start is ahead; after a skip the counter is set to the
              // last record before the segment, for example 200. For id 260 after 250 in the same
              // segment there is no skip, and records 251 to 260 are read.
              if (offset > pStream.getPosition()){
                   pStream.skip(offset - pStream.getPosition());
                   currentDocNumber = block * segmentCapacity;
              }
              localResult  = null;
              try{
                 // A new object per key, created through the record class's no-argument
                 // constructor. If that fails, the search fails with an IOException.
                 localResult = (VariableStore)recordClass.newInstance();
              }catch (Exception e){
               throw new IOException ("Can't create a hit of record class " + recordClass + ": " + e);
              }
              // Reads at least one record and overwrites the same object on each pass, so only the
              // record whose number equals the key's id remains; for id 250 from position 200 that
              // is 50 reads.
              do{
                  localResult.readData (in);
                  currentDocNumber++;
              }while (currentDocNumber != localDocNumber);
              // Hits rejected by the filter are read but not kept. A kept hit gets the key's
              // sequence as its time, which insertSorted and getMaxScore use as the score.
              if (passesFilter(localResult)){
                   localResult.setTime (rk.getSequence());
                   insertSorted (sortedResults, localResult);
              }
          }
          in.close();
         /*
          *  Errors thrown by worker threads. Report them now.
          */
          Enumeration taskEnum = this.workerThreads.elements();
          CallTask task;
          Throwable taskError;
          while (taskEnum.hasMoreElements()){
              task = (CallTask)taskEnum.nextElement();
              taskError = task.getError();
              if (taskError != null)taskError.printStackTrace();
          }
          return sortedResults.elements();
    }

    /**
      * Insert a hit ordered by the sort field, or by score when no sort field is set.
      */
    private void insertSorted (Vector sortedResults, VariableStore localResult){
            // maxScore is raised here, so it covers only hits that passed the filter, plus the
            // fixed entries added for an expired index.
            if (localResult.getTime() > maxScore){
                maxScore = localResult.getTime();
            }
            String currentKuey = null;
            // A hit lacking the sort field is appended at the end, outside the sorted order.
            if (sortField != null){
                Object currentKey = localResult.get(sortField);
                if (currentKey == null){
                    sortedResults.addElement(localResult);
                    return;
                }
                currentKuey = currentKey.toString();
            }
            Enumeration resultsEnum = sortedResults.elements();
            int pos = 0;
            while (resultsEnum.hasMoreElements()){
                   VariableStore item = (VariableStore)resultsEnum.nextElement();
                   if (sortField != null){
                       Object curKey = item.get(sortField);
                       // Existing hits lacking the field compare as the empty string.
                       if (curKey == null){
                          curKey = "";
                       }
                       // Lexicographic String order; the hit goes before the first larger key, so
                       // equal keys stay in arrival order. For example "b" into ["a", "c"] lands
                       // at position 1.
                       if (currentKuey.compareTo(curKey.toString()) < 0){
                           sortedResults.insertElementAt(localResult, pos);
                           return;
                       }
                  }else {
                      // Without a sort field, hits are kept in descending score order; a tie goes
                      // after the existing equal scores.
                      if (localResult.getTime() > item.getTime()){
                           sortedResults.insertElementAt(localResult, pos);
                           return;
                      }
                  }
                 pos++;
           }
           sortedResults.addElement (localResult);
     }

     public void setSortField (String field){
         this.sortField = field;
     }

 /**
   * Append a filter to search object. Future queries will match results
   * against this filter.
   */
    protected void setResultFilter (RecordFilter filter){
        this.resultFilter = filter;
    }

    /**
      * Check a hit against the result filter, if one is set.
      */
    protected boolean passesFilter (VariableStore hit){
         if (resultFilter != null){
            return resultFilter.matches (hit);
         }
         return true;
    }

/**
  * Parse a query using the given default field.
  */
  public ResultSet parseQuery (String expression, String field)throws QueryException{
      // Always wraps, so lazy mode yields a RecordStoreEnumerator.
      return parseQueryOptions (expression, field, true);
  }

  /**
   * The ResultSet's name is the default field that parseTerm uses for terms without "field=". wrap
   * decides whether wrapResult is applied to the parsed tree.
   */
  public ResultSet parseQueryOptions (String expression, String field, boolean wrap)throws QueryException{
      ResultSet ret = new ResultSet();
      ret.setName(field);
      RecordStore data = parseExpression (expression, ret, wrap);
      ret.setStore(data);
      return ret;
  }

/**
  * Parse an expression from a string. Terms are combined with and, or and not
  * operators and grouped with parentheses. Two terms in a row are combined as
  * with and.
  * @param exp boolean expression
  * @param result container for the query results
  * @param wrap whether the result is passed to wrapResult
  * @return A data source combining all found items, according to the
  *        expression tree.
  * @throws QueryException May be thrown when query is not valid.
  **/

  public RecordStore parseExpression (String exp, ResultSet result, boolean wrap)throws QueryException{
        // The whole query is lowercased, so field names, values and keywords are all matched in
        // lowercase.
        String expCopy = exp.toLowerCase();
        RecordStore prevToken = null;
        Stack st = new Stack();
        String currentToken;
        String errMsg = "Not expected ";
        StringTokenizer tokenizer;
        int curType;
        int topType;
        // Delimiters are returned as tokens by the tokenizer, so each parenthesis becomes its own
        // token, and spaces are skipped below unless significant.
        String tokenDelims = "";
        if (parenthesesEnabled){
             tokenDelims += "()";
        }
        if (!whitespaceSignificant){
             tokenDelims += " ";
        }
        tokenizer = new StringTokenizer (expCopy, tokenDelims, true);
        // Continues while a pending expression exists even after the last token, so that a
        // complement or a closed group produced at the end is still pushed and combined.
        while (tokenizer.hasMoreTokens( ) || prevToken != null){
               // A null prevToken means a new token is read; a non-null one is an expression
               // re-entered from the NOT or close-paren cases and is handled as EXPRESSION.
               if (prevToken == null){
                   currentToken = tokenizer.nextToken();
                   if (!whitespaceSignificant && currentToken.equals(" ")){
                       continue;
                   }
                   curType = tokenType (currentToken);
                   if (curType == EXPRESSION ){
                       // A lone "*" is rejected; "*" inside or at the end of a longer term is kept
                       // in the value.
                       if (currentToken.equals("*")){
                          throw new QuerySyntaxException (errMsg+currentToken);
                       }else if (trailingDotAllowed && currentToken.endsWith(".")){
                           if (currentToken.length() == 1){
                                /*
                                 * Not only "."
                                 */
                              throw new QuerySyntaxException (errMsg + currentToken);
                           }

                           currentToken = currentToken.substring(0, currentToken.length() - 1);
                       }
                       prevToken = parseTerm (currentToken, result);
                        // In lazy mode a prefix term ending in "*" is replaced by a
                        // PrefetchingSource in the tree, and indexCache maps the original term to
                        // it so startSearchThreads can pass the proxy its task.
                        if (lazyMode && prevToken instanceof RecordQueue &&
                           currentToken.endsWith("*")){
                             PrefetchingSource proxy = new PrefetchingSource ((RecordQueue)prevToken, database.getCreatedAt());
                             indexCache.put(prevToken, proxy);
                             prevToken = proxy;
                        }
                    }
                }else{
                    curType = EXPRESSION;
                }

                // Code 0 (TOKEN_START) stands for an empty stack.
                if (st.empty()){
                    topType = 0;
                }else{
                    topType = tokenType(st.peek());
                }

                if (curType == EXPRESSION){
                    switch (topType){
                        case 0 :
                        case TOKEN_OPEN_PAREN:
                            st.push (prevToken);
                            break;
                        // Pops the operator, then the left operand. For "a and b" the stack [a,
                        // AND] becomes [CombinedResults(a, b)].
                        case TOKEN_AND:
                            st.pop();
                            /*
                             *combine results of next two expressions
                             */
                            st.push (new CombinedResults ((RecordStore)st.pop(), prevToken));
                            break;
                        // As with and, but the pair becomes a MergedSource.
                        case TOKEN_OR:
                            st.pop();
                            prevToken = new MergedSource ((RecordStore)st.pop(), prevToken);
                            st.push (prevToken);
                            prevToken = null;
                            break;
                        // The operator is popped and the operand wrapped, and the complement goes
                        // round the loop again against the new top. For "a not b" the stack [a,
                        // AND, NOT] and b give ComplementSource(b), then CombinedResults(a, it).
                        case TOKEN_NOT:
                            st.pop();
                            /*
                             * The complement is handled again as a new expression.
                             */
                            prevToken = new ComplementSource (prevToken, database.getCreatedAt());
                            continue;
                        // Adjacency means and: "a b" gives CombinedResults(a, b).
                        case EXPRESSION:
                            /*
                             * Two expression in a row.
                             */
                             st.push (new CombinedResults ((RecordStore)st.pop(), prevToken));
                             prevToken = null;
                             break;

                     }
                     prevToken = null;
                 }else if (curType == TOKEN_AND || curType == TOKEN_OR){
                     // and/or are valid only right after an expression, so "and a" or "a or or b"
                     // is a syntax error naming the keyword.
                     switch (topType){
                          case EXPRESSION:
                               st.push (new Integer (curType));
                               break;
                          default:
                                    String operator;
                                    if (curType == TOKEN_AND){
                                         operator = andKeyword;
                                    }else{
                                         operator = orKeyword;
                                    }
                                    throw new QuerySyntaxException (errMsg+operator);
                                }
                            }else if (curType == TOKEN_NOT){
                                switch (topType){
                                    case TOKEN_AND:
                                    case TOKEN_OR:
                                    case TOKEN_OPEN_PAREN:
                                    case 0:
                                        break;
                                    // An implicit and is pushed before not, so "a not b" means "a
                                    // and not b".
                                    case EXPRESSION:
                                            /*
                                             * An expression followed by not is combined as with and.
                                             */
                                            st.push (new Integer(TOKEN_AND));
                                            break;
                                    case TOKEN_NOT:
                                            throw new QuerySyntaxException(errMsg+"not");
                                    // For any other top the keyword is dropped without being
                                    // pushed, and the next token is read.
                                    default:
                                            continue;
                               }
                               st.push(new Integer (curType));
                            }else if (curType == TOKEN_OPEN_PAREN){
                                    // A group cannot follow an expression directly, so "a (b)" is
                                    // a syntax error while "a and (b)" is accepted.
                                    switch (topType){
                                        case TOKEN_OPEN_PAREN:
                                        case 0:
                                        case TOKEN_AND:
                                        case TOKEN_OR:
                                        case TOKEN_NOT:
                                             st.push(new Integer(curType));
                                             break;
                                        case EXPRESSION:
                                             throw new QuerySyntaxException (errMsg+"(");
                                    }
                         }else if (curType == TOKEN_CLOSE_PAREN){
                                    // The group's value must sit on top, directly above its "(";
                                    // it then re-enters the loop as one expression, so "a and (b
                                    // or c)" combines a with the merged pair.
                                    switch (topType){
                                          case EXPRESSION:
                                               RecordStore inner = (RecordStore)st.pop();
                                               if (st.empty() || tokenType(st.pop()) != TOKEN_OPEN_PAREN){
                                                   throw new QuerySyntaxException (errMsg+")");
                                               }
                                               prevToken = inner;
                                               continue;
                                          default:
                                              throw new QuerySyntaxException(errMsg+")");
                                    }
                         }
                         prevToken = null;
                }
                RecordStore ret;
                // Exactly one RecordStore must be left. "a and" leaves [a, AND] and "(a" leaves
                // ["(", a], and both give "Bad query."
                Object entry = st.pop();
                if (!st.empty() || !(entry instanceof RecordStore)){
                   throw new QuerySyntaxException ("Bad query.");
                }
                ret = (RecordStore)entry;
                if (wrap){
                  ret = wrapResult(ret);
                }
                return ret;
        }

/**
  * Wrap the parsed result for lazy evaluation when lazy mode is on.
  */
  public RecordStore wrapResult (RecordStore localResult){
      // In lazy mode the root is wrapped in a RecordStoreEnumerator; otherwise it is returned as
      // is.
      if (lazyMode){
          return new RecordStoreEnumerator (localResult);
      }else{
         return localResult;
      }
  }

  /**
    * Enable or disable field=value syntax in queries.
    */
  public synchronized void setFieldSyntaxEnabled (boolean enabled){
      fieldSyntaxEnabled = enabled;
  }

 /**
   * Make whitespace significant in queries. Spaces then no longer
   * separate terms.
   */
  public synchronized void setWhitespaceSignificant (boolean whitespace){
      whitespaceSignificant = whitespace;
  }

  /**
    * Allow parentheses. If not, they will be treated literally.
    */
  public synchronized void setParenthesesEnabled (boolean parenthesesEnabled){
      this.parenthesesEnabled = parenthesesEnabled;
  }

  public synchronized void setTrailingDotAllowed (boolean dotAllowed){
      trailingDotAllowed = dotAllowed;
  }

/**
  * Change lazyMode status dynamically. The new setting applies
  * to new queries.
  */
  public synchronized void setLargeIndexThreshold (long largeIndexThreshold){
      // Recomputes lazyMode from the index's getCreatedAt; for example 3000 against a threshold of
      // 2000 turns it on. Queries already parsed keep how they were built.
      this.largeIndexThreshold = largeIndexThreshold;
      if (database.getCreatedAt() > largeIndexThreshold){
           lazyMode = true;
      }else{
           lazyMode = false;
      }
  }


  public synchronized void setAndKeyword (String keyword){
      this.andKeyword = keyword;
  }

  public synchronized void setOrKeyword (String keyword){
       this.orKeyword = keyword;
  }

   public synchronized void setNotKeyword (String keyword){
       this.notKeyword = keyword;
  }

     protected RecordStore parseTerm (String term, ResultSet result)throws QueryException{

        String field;
        String remainder;
        int pos = -1;
        if (fieldSyntaxEnabled){
           pos = term.indexOf (EQUALS_CHAR);
        }
       // Without '=' (or with field syntax off) the term is a value of the ResultSet's default
       // field; "title=" with an empty value is rejected.
       if (pos == -1){
            field = result.getName();
            remainder = term;
        }else{
            field = term.substring (0, pos);
            remainder = term.substring (pos + 1);
            if (remainder.length() == 0){
               throw new QueryException ("Not expected "+term);
            }
        }
        StoredItem name;
             name = database.getEntry(field);
        if (name == null){
             // An unknown field is a QueryException, not a QuerySyntaxException.
             throw new QueryException ("Unknown field "+field);
        }
        if (encodeValues){
             remainder = Encoder.encode (remainder);
        }


        // The value string is turned into a TreeNode of the field's stored type.
        TreeNode data = DataTypeFactory.createNamedDataType (name.getType(), remainder);
        /*
         * Get field values from result set.
         */
        ResultQueue fValues = result.findEntry (field);
        // One ResultQueue per field, created on its first term and shared by all later terms on
        // that field.
        if (fValues == null){
            fValues = new ResultQueue (name);
            result.addEntry(fValues);
        }
        // In lazy mode items are added without caching.
        boolean cacheItem = !lazyMode;
        fValues.addItem (data, cacheItem);
        // The same object held in the ResultQueue is the leaf of the expression tree, which lets
        // indexCache and startSearchThreads match tree leaves to queued values.
        return data;
   }

    /**
     * Builds a ResultSet holding a's field queues plus b's; where both name a field, b's values
     * are added to the queue taken from a, and store becomes the new set's store.
     */
    public ResultSet unionResults (ResultSet a, ResultSet b, RecordStore store){
        ResultSet ret = new ResultSet();
        Enumeration aEnum = a.enumerateEntries();
        while (aEnum.hasMoreElements()){
             ret.addEntry ((ResultQueue)aEnum.nextElement());
        }
        Enumeration bEnum = b.enumerateEntries();
        while (bEnum.hasMoreElements()){
            ResultQueue bValues = (ResultQueue)bEnum.nextElement();
            ResultQueue exValues = ret.findEntry (bValues.getKey());
            if (exValues == null){
                ret.addEntry (bValues);
            }else{
                Enumeration itEnum = bValues.elements();
                TreeNode item;
                while (itEnum.hasMoreElements()){
                    item = (TreeNode)itEnum.nextElement();
                    boolean cacheFlag = !lazyMode;
                    exValues.addItem (item, cacheFlag);
                }
            }
        }
        ret.setStore(store);
        return ret;
    }

  public long getMaxScore(){
      return maxScore;
  }

   /**
    * Distinct from the operator codes 0 to 5, which sit on the parser stack as Integer objects, so
    * tokenType can tell them from expressions.
    */
   private final static int EXPRESSION = 10;
   private final static int TOKEN_START = 0;
   private final static int TOKEN_AND = 1;
   private final static int TOKEN_OR = 2;
   private final static int TOKEN_NOT = 3;
   private final static int TOKEN_OPEN_PAREN = 4;
   private final static int TOKEN_CLOSE_PAREN = 5;


    /**
     * Classifies raw tokens and stack entries alike: a RecordStore is an expression, an Integer is
     * its own code, and a String is a keyword, a parenthesis or otherwise a term.
     */
    protected int tokenType (Object token){
        if (token instanceof RecordStore){
            return EXPRESSION;
        }else if (token instanceof Integer){
            return ((Integer)token).intValue();
        }else if (!(token instanceof String)){
            return TOKEN_START;
        }
        String name = (String)token;
        if (name.equals(andKeyword)){
            return TOKEN_AND;
        }else if (name.equals(orKeyword)){
            return TOKEN_OR;
        }else if (name.equals(notKeyword)){
            return TOKEN_NOT;
        }else if (parenthesesEnabled && name.equals("(")){
            return TOKEN_OPEN_PAREN;
        }else if (parenthesesEnabled && name.equals(")")){
            return TOKEN_CLOSE_PAREN;
        }
        return  EXPRESSION;
    }



    /**
     * Keep the best scored records, at most maxElements of them,
     * and return them ordered by record id.
     */

    protected Enumeration topRanked (Enumeration localResults, int maxElements){
          /*
           * When there are no restrictions on the number of items, return everything.
           */
          if (maxElements < 0){
              return localResults;
          }

          Vector returnVec = new Vector();
          // The first trim happens after 100 keys, then every 50 keys.
          int countdown = 100;
          RecordKey curr;
          while (localResults.hasMoreElements()){
                 curr = (RecordKey)localResults.nextElement();
                 countdown--;
                 int size = returnVec.size();
                 int pos;
                  // Insertion into a list ordered by descending sequence; the scan stops once pos
                  // passes maxElements, since a key placed that deep would be trimmed anyway.
                  for (pos = 0; pos < size; pos++){
                      /*
                       * The vector is sorted from highest to lowest score.
                       */
                      RecordKey compared = (RecordKey)returnVec.elementAt(pos);
                      if (curr.getSequence() > compared.getSequence()){
                            returnVec.insertElementAt(curr, pos);
                            break;
                      }else if (pos > maxElements){
                            break;
                      }
                  }
                  // A key is appended only when it is lower than every kept key and room remains.
                  // With maxElements 10 and 10 kept keys, pos ends at 10, so nothing is added.
                  if (pos < maxElements && pos == size){
                        returnVec.addElement(curr);
                  }
                  if (countdown == 0){
                        /*
                         * Trim the vector from time to time.
                         */
                        if (size >= maxElements){
                            returnVec.setSize (maxElements);
                        }
                        countdown = 50;
                  }
         }
         if (returnVec.size() > maxElements){
             returnVec.setSize(maxElements);
         }
         // Insertion sort by ascending record id, the order loadResults needs for its forward-only
         // read; equal ids keep their score order.
         Vector tmpResult = new Vector();
         Enumeration orderedEnum = returnVec.elements();
         while (orderedEnum.hasMoreElements()){
              curr = (RecordKey)orderedEnum.nextElement();
              int size = tmpResult.size();
              int i = 0;
              for (i = 0; i < size; i++){
                      RecordKey compared = (RecordKey)tmpResult.elementAt(i);
                      if (curr.getRecordId() < compared.getRecordId()){
                            tmpResult.insertElementAt (curr, i);
                            break;
                      }
              }
             if (i == size){
                 tmpResult.addElement(curr);
             }
        }
        return tmpResult.elements();
  }
}
