/*
 * Builds an AWT search form inside an applet: a query field, an optional collection picker, a
 * max-hits choice, a result list and buttons, placed either by GridBagLayout or by geometry
 * settings alone. Button, field and list events start, stop and open searches through the
 * inherited search code. Its callbacks onSearchStarting, onSearchDone and onSearchFinished switch
 * the widgets between the SETUP and WORK states and fill the list. Row i of resultList and element
 * i of hits always describe the same result, so the two are cleared together and filled together.
 * A page script can drive the form through search and the getHit methods. With a page window
 * available, results go to the page's ShowSearchResults function; otherwise search blocks until
 * the search thread ends.
 */
package com.lanbera.quest;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Vector;

import netscape.javascript.JSObject;

public class SimpleSearchPanel extends SearchPanelBase implements StringTable {
  public SimpleSearchPanel(ResourceLoader loader,AppHost app,Applet applet) {
     super(loader,app);
     this.applet=applet;
     // The description area appears only when geom.description.visible is "true", in any letter
     // case. A rows value that does not parse, such as "abc", leaves the minimum at 3 lines.
     if(getSetting("geom.description.visible","false").equalsIgnoreCase("true")) {
        descriptionVisible=true;
        String rowsText=getSetting("geom.description.rows","3");
        int rows=3;
        try {
           rows=Integer.parseInt(rowsText);
        } catch(NumberFormatException ignore) {
        }
        descriptionLabel.setMinLines(rows);
     }
     else descriptionVisible=false;
     // The widgets must exist before the first collection is opened, because onCollectionOpened
     // writes to collectionChoice and descriptionLabel.
     buildLayout();
     // A collection that fails to open leaves ready false: the message below shows and searches
     // are refused.
     try {
        openCollection(0);
        ready=true;
     } catch(RuntimeException e) {}
     // A security failure takes precedence over the general initialization message.
     if(securityFailed)
        onSecurityError();
     else if(!ready) showError("Initialization failed. Possible client misconfiguration.");
  }
  protected Applet applet=null;
  /**
   * Typed as Object and cast to JSObject only after a null check, in onSearchDone.
   */
  protected Object jsWindow;
  protected boolean isActiveX=false;
  
  Label searchInLabel;
  Choice collectionChoice;
  TextField queryField;
  List resultList;
  /**
   * Parallel to the rows of resultList. selectHit, openSelectedHit and getHitLocation use a list
   * index directly as an index into this Vector.
   */
  Vector hits;
  /**
   * Stays -1 until the first row is selected.
   */
  int selectedIndex=-1;
  Label queryLabel;
  Button searchButton;
  Button stopButton;
  Checkbox newWindowBox;
  Button showButton;
  Label messageLabel;
  Choice maxHitsChoice;
  Label maxHitsLabel;
  String resultFormat;

  /**
   * SETUP while the form accepts a query, WORK while a search runs; see setState.
   */
  int state=SETUP;
  /**
   * Set when a page-script search will be answered through ShowSearchResults. It is cleared once
   * that answer is made or the search call fails.
   */
  protected boolean pendingSearch=false;
  /**
   * Every widget is created first, because both layout branches and the geometry step below use
   * them. A non-zero layout arranges them in GridBagLayout rows. The collection row exists only
   * when there is more than one collection. LAYOUT_DETAILED puts the message label above the list
   * and LAYOUT_SIMPLE puts it below. Layout 0 adds the widgets with no layout manager, so the
   * geometry settings alone place them.
   */
  public void buildLayout() {
     GridBagLayout gl;
     GridBagConstraints c;
     boolean multipleCollections=false;
     if(getCollectionCount()>1) multipleCollections=true;
     searchInLabel=new Label();
     collectionChoice=new Choice();
     queryField=new TextField();
     resultList=new List();
     queryLabel=new Label();
     searchButton=new Button();
     stopButton=new Button();
     newWindowBox=new Checkbox();
     showButton=new Button();
     messageLabel=new Label();
     maxHitsLabel=new Label();
     maxHitsChoice=new Choice();
     if(layout!=0) {
        gl=new GridBagLayout();
        c=new GridBagConstraints();
        setFont(new Font("Helvetica",Font.PLAIN,14));
        setLayout(gl);
        
        int panelPadX,panelPadY,collectionPadX,collectionPadY,queryPadX,queryPadY;
        int addPadX,addPadY,startPadX,startPadY,stopPadX,stopPadY,showPadX,showPadY;
        
        panelPadX=panelPadY=collectionPadX=collectionPadY=queryPadX=queryPadY=0;
        addPadX=addPadY=startPadX=startPadY=stopPadX=stopPadY=showPadX=showPadY=0;
        // Each pad setting has the form "x:y"; a missing setting gives 0 for both.
        startPadX=getPadX("start_pad");
        startPadY=getPadY("start_pad");
        stopPadX=getPadX("stop_pad");
        stopPadY=getPadY("stop_pad");
        showPadX=getPadX("show_pad");
        showPadY=getPadY("show_pad");
        
        searchInLabel.setAlignment(Label.RIGHT);
        queryLabel.setAlignment(Label.RIGHT);
        maxHitsLabel.setAlignment(Label.RIGHT);
        
        c=new GridBagConstraints();
        c.insets=new Insets(2,2,2,2);
        // The collection row fills three cells: the label, the choice with RELATIVE width that
        // stretches, and an empty Panel with REMAINDER that ends the row.
        if(multipleCollections) {
           c.weightx=0.0;
           c.weighty=0.0;
           c.gridwidth=1;
           gl.setConstraints(searchInLabel,c);
           add(searchInLabel);
   
           c.weightx=1.0;
           c.fill=GridBagConstraints.HORIZONTAL;
           c.gridwidth=GridBagConstraints.RELATIVE;
           gl.setConstraints(collectionChoice,c);
           add(collectionChoice);
           c.weightx=0.0;
           c.fill=GridBagConstraints.NONE;
           c.gridwidth=GridBagConstraints.REMAINDER;
           Panel pad=new Panel();
           gl.setConstraints(pad,c);
           add(pad);
        }
   
        c.weightx=0.0;
        c.weighty=0.0;
        c.gridwidth=1;
        gl.setConstraints(queryLabel,c);
        add(queryLabel);
        c.weightx=1.0;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.gridwidth=GridBagConstraints.RELATIVE;
        gl.setConstraints(queryField,c);
        add(queryField);

        // ipadx and ipady are reset after each padded button so that later widgets are not
        // enlarged too.
        c.ipadx=startPadX;
        c.ipady=startPadY;
        c.weightx=0.0;
        c.fill=GridBagConstraints.NONE;
        c.gridwidth=GridBagConstraints.REMAINDER;
        gl.setConstraints(searchButton,c);
        add(searchButton);
        c.ipadx=c.ipady=0;// set back
        Container panel=new Panel();
        panel.add(maxHitsLabel);
        panel.add(maxHitsChoice);
        panel.add(showButton);
        panel.add(newWindowBox);
        c.weightx=0.0;
        c.gridwidth=GridBagConstraints.RELATIVE;
        gl.setConstraints(panel,c);
        add(panel);
        c.ipadx=stopPadX;
        c.ipady=stopPadY;
        c.gridwidth=GridBagConstraints.REMAINDER;
        gl.setConstraints(stopButton,c);
        add(stopButton);
        c.ipadx=c.ipady=0;// set back
        if(layout==LAYOUT_DETAILED) {
           c.weightx=0.0;
           c.weighty=0.0;
           c.fill=GridBagConstraints.HORIZONTAL;
           gl.setConstraints(messageLabel,c);
           add(messageLabel);
        }

        c.weightx=1.0;
        c.weighty=1.0;
        c.fill=GridBagConstraints.BOTH;
        gl.setConstraints(resultList,c);
        add(resultList);
        if(layout==LAYOUT_SIMPLE) {
           c.weightx=0.0;
           c.weighty=0.0;
           c.fill=GridBagConstraints.HORIZONTAL;
           gl.setConstraints(messageLabel,c);
           add(messageLabel);
        }
        if(descriptionVisible) {
          c.weightx=0.0;
          c.weighty=0.0;
          c.fill=GridBagConstraints.HORIZONTAL;
          gl.setConstraints(descriptionLabel,c);
          add(descriptionLabel);
        }
        c.weightx=0.0;
        c.weighty=0.0;
        c.fill=GridBagConstraints.HORIZONTAL;
        gl.setConstraints(statusLabel,c);
        add(statusLabel);
        // statusLabel is cleared only when isUnregistered returns false.
        if(!isUnregistered()) statusLabel.setText("");
     } else {
  	   setLayout(null);
  	   add(searchInLabel);
       add(collectionChoice);
       add(queryField);
       add(resultList);
       add(queryLabel);
       add(searchButton);
       add(stopButton);
       add(newWindowBox);
       add(showButton);
       add(messageLabel);
       add(maxHitsChoice);
       add(maxHitsLabel);
     }
     // Default geometry strings are stored before the applyGeometry calls below. With one
     // collection, the collection entries are all zero, and the second field of the other rows is
     // 30 smaller, for example 35 becomes 5 and 70 becomes 40.
     ColorUtil.defaults.put("geom.main_panel",";;300;260;Dialog;14;;;;");
     if(multipleCollections) {
        ColorUtil.defaults.put("geom.search_in","20;5;55;26;;12;;;Search in:;");
        ColorUtil.defaults.put("geom.collectionchoice","85;5;400;26;;12;;;;");
        ColorUtil.defaults.put("geom.qbox","85;35;400;26;;;;;;");
        ColorUtil.defaults.put("geom.list","5;100;590;200;;;;;;");
        ColorUtil.defaults.put("geom.query_label","25;35;60;26;;;;;Query:;");
        ColorUtil.defaults.put("geom.search_button","495;35;85;26;;;;;Find;");
        ColorUtil.defaults.put("geom.stop_button","495;70;85;26;;;;;Stop;");
        ColorUtil.defaults.put("geom.newwin_box","290;70;145;26;;12;;;show in new window;");
        ColorUtil.defaults.put("geom.show_button","200;70;85;26;;;;;Show;");
        ColorUtil.defaults.put("geom.message_label","5;310;590;26;;12;;;;");
        ColorUtil.defaults.put("geom.maxhits_choice","100;70;60;25;;12;;;;");
        ColorUtil.defaults.put("geom.maxhits_label","25;70;75;25;;12;;;Show best;");
     } else {
        ColorUtil.defaults.put("geom.search_in","0;0;0;0;;;;;;");
        ColorUtil.defaults.put("geom.collectionchoice","0;0;0;0;;;;;;");
        ColorUtil.defaults.put("geom.qbox","85;5;400;26;;;;;;");
        ColorUtil.defaults.put("geom.list","5;70;590;230;;;;;;");
        ColorUtil.defaults.put("geom.query_label","25;5;60;26;;;;;Query:;");
        ColorUtil.defaults.put("geom.search_button","495;5;85;26;;;;;Find;");
        ColorUtil.defaults.put("geom.stop_button","495;40;85;26;;;;;Stop;");
        ColorUtil.defaults.put("geom.newwin_box","290;40;145;26;;12;;;show in new window;");
        ColorUtil.defaults.put("geom.show_button","200;40;85;26;;;;;Show;");
        ColorUtil.defaults.put("geom.message_label","5;310;590;26;;12;;;;");
        ColorUtil.defaults.put("geom.maxhits_choice","100;40;60;25;;12;;;;");
        ColorUtil.defaults.put("geom.maxhits_label","25;40;75;25;;12;;;Show best;");
      }
      ColorUtil.applyGeometry(this,"geom.main_panel");
      ColorUtil.applyGeometry(searchInLabel,"geom.search_in");
      // One choice entry is added per description, in order, so a choice index and a collection
      // number line up for getSelectedCollection and onCollectionOpened.
      Enumeration descriptions=getDescriptions();
      while(descriptions.hasMoreElements()) {
         String s=(String)descriptions.nextElement();
         collectionChoice.addItem(s);
      }
      ColorUtil.applyGeometry(collectionChoice,"geom.collectionchoice");
      ColorUtil.applyGeometry(queryField,"geom.qbox");
      ColorUtil.applyGeometry(resultList,"geom.list");
      ColorUtil.applyGeometry(queryLabel,"geom.query_label");
      ColorUtil.applyGeometry(searchButton,"geom.search_button");
      // Search, Stop and Show start disabled. The setState(SETUP) call further down enables Search
      // again, while Stop stays off.
      searchButton.disable();
      ColorUtil.applyGeometry(stopButton,"geom.stop_button");
      stopButton.disable();
      ColorUtil.applyGeometry(newWindowBox,"geom.newwin_box");
      ColorUtil.applyGeometry(showButton,"geom.show_button");
      showButton.disable();
      ColorUtil.applyGeometry(messageLabel,"geom.message_label");
      ColorUtil.applyGeometry(descriptionLabel,"geom.description");
      ColorUtil.applyGeometry(statusLabel,"geom.stl");
      ColorUtil.applyGeometry(maxHitsChoice,"geom.maxhits_choice");
      // The fallback counts 100, 50 and 20 are added only if the choice is still empty.
      // createQuery parses the selected entry with Integer.parseInt, so every entry must be a
      // whole number.
      if(maxHitsChoice.countItems()==0) {
        maxHitsChoice.addItem("100");
        maxHitsChoice.addItem("50");
        maxHitsChoice.addItem("20");
      }
      ColorUtil.applyGeometry(maxHitsLabel,"geom.maxhits_label");
      resultFormat=getSetting("result_format","%N. %D");
      setState(SETUP);
      String browser=System.getProperty("browser");
      // Page-script access is only tried under Netscape. Missing LiveConnect classes or a security
      // refusal leave jsWindow null, and search results are then returned from search instead of
      // being sent to the page.
      if(browser.indexOf("Netscape")!=-1) {
        try {
          jsWindow=JSObject.getWindow(applet);
        } catch(java.lang.NoClassDefFoundError e) {
          System.out.println("Can't initialize jsObjectWindow (1)");
        } catch(java.lang.LinkageError le) {
          System.out.println("Can't initialize jsObjectWindow (2)");
        } catch(SecurityException se) {}
      } else if((browser.indexOf("ActiveX")!=-1) || (browser.indexOf("Microsoft")!=-1) ||
         (browser.indexOf("Explorer")!=-1)) {
        isActiveX=true;
      }
      // When onInit.load is non-empty, that document is shown at start in onInit.target, which
      // defaults to _self.
      String str=getSetting("onInit.load");
      if((str!=null) && (str.length()>0)) {
        String target=getSetting("onInit.target","_self");
        settings.showDocument(str,target);
      }
  }
  /**
   * Returns the part before the colon: "4:6" gives 4, and "4" gives 4. A part that is not a number
   * throws NumberFormatException.
   */
  int getPadX(String name) {
    String str=getSetting(name);
    if(str==null) return 0;
    int n=str.indexOf(":");
    if(n!=-1) str=str.substring(0,n);
    return Integer.parseInt(str);
  }
  /**
   * Returns the part after the colon: "4:6" gives 6, while "4" with no colon gives 0.
   */
  int getPadY(String name) {
    String str=getSetting(name);
    if(str==null) return 0;
    int n=str.indexOf(":");
    if(n!=-1) str=str.substring(n+1);
    else str="0";
    return Integer.parseInt(str);
  }    
  /**
   * Enter in the query field and a click on Search both start a search. An action on a list row,
   * such as a double-click, or a click on Show opens the hit. Unmatched events go to the
   * superclass, and false is returned in every case.
   */
  public boolean handleEvent(Event e) {
    boolean handled=false;
    if((e.target==searchButton || e.target==queryField) && e.id==Event.ACTION_EVENT) {
      startSearch();
      handled=true;
    }
    else if(e.target==stopButton && e.id==Event.ACTION_EVENT) {
      stopSearch();
      handled=true;
    }
    else if((e.target==showButton || e.target==resultList) && e.id==Event.ACTION_EVENT) {
      openSelectedHit();
      handled=true;
    }
    else if((e.target==resultList) && e.id==Event.LIST_SELECT) {
      selectHit();
      handled=true;
    }
    else if((e.target==resultList) && e.id==Event.LIST_DESELECT) {
      showButton.disable();
      handled=true;
    }
    else if((e.target==queryField) && e.id==Event.KEY_RELEASE) {
      // Search is enabled only while the query field is non-empty.
      updateSearchButton();
      handled=true;
    }
    if(!handled) super.handleEvent(e);
    return false;
  }

  void updateSearchButton() {
    if(queryField.getText().length()>0) searchButton.enable();
    else searchButton.disable();
  }

  /**
   * Uses the stored selectedIndex, not the list's current selection. When "show in new window" is
   * checked, _blank overrides the target setting.
   */
  void openSelectedHit() {
    if(selectedIndex<0) return;
    VariableStore store=(VariableStore)hits.elementAt(selectedIndex);
    String href=store.getDescription();
    href=applyPrefix(href);
    String target=getSetting("target","_self");
    if(newWindowBox.getState()) target="_blank";
    settings.showDocument(href,target);
  }

  /**
   * Returns without effect when the query is empty, security failed, initialization did not
   * finish, or getSearchThread is not null, so a click during a running search does nothing.
   */
  synchronized void startSearch() {
    if(queryField.getText().length()==0) return;
    if(securityFailed || !ready) return;
    if(getSearchThread()!=null) return;
    runSearch();  
  }

  void selectHit() {
    // Selections are ignored while a search runs. The chosen row's link, with the prefix applied,
    // goes to the message label. Line breaks in the description are replaced by spaces.
    if(state==WORK) return;
    int i=resultList.getSelectedIndex();
    VariableStore store=(VariableStore)hits.elementAt(i);
    String link=store.getDescription();
    messageLabel.setText(applyPrefix(link));
    selectedIndex=i;
    if(descriptionVisible) {
      String descr=(String)store.get("description");
      if(descr!=null) descr=descr.replace('\n',' ').replace('\r',' ');
      else descr="";
      descriptionLabel.setText(descr);
    }
    showButton.enable();
  }

  static final int WORK=2;
  static final int SETUP=1;

  /**
   * SETUP re-enables the query field and Search and takes focus, but leaves Show unchanged. WORK
   * disables input and Show and enables only Stop. Any other value changes nothing, including
   * state.
   */
  synchronized void setState(int state) {
    switch(state) {
    case SETUP:
      queryField.enable();
      searchButton.enable();
      stopButton.disable();
      queryField.requestFocus();      
      this.state=state;
      break;
    case WORK:
      queryField.disable();
      searchButton.disable();
      showButton.disable();
      stopButton.enable();
      this.state=state;
    default: ;
    }
  }

  /**
   * Returns null for an empty query. Otherwise it parses the text against the "body" field and
   * caps the results at the selected max-hits entry, for example "50" gives a capacity of 50.
   */
  public synchronized ResultSet createQuery() throws FormatException {
     String expr=queryField.getText();
     if(expr.length()==0) return null;
     ResultSet result=getSearch().parseQuery(expr,"body");
     result.setCapacity(Integer.parseInt(maxHitsChoice.getSelectedItem()));
     return result;
  }
 
  public void showError(String message) {
     messageLabel.setText(message);
  }
  protected int getSelectedCollection() {
     return collectionChoice.getSelectedIndex();
  }
  protected void onCollectionOpened(int n) {
     collectionChoice.select(n);
     showError("");
     descriptionLabel.setText("");
  }
  /**
   * The list and hits are cleared together so that they stay index-aligned for the new results.
   */
  protected void onSearchStarting() {
    showError(ColorUtil.getMessage("wait"));
    setState(WORK);
    if(resultList.countItems()>0) resultList.clear();
    hits=new Vector();
    descriptionLabel.setText("");
  }
  protected void onSearchFinished() {
    showError(ColorUtil.getMessage("stopped"));
    setState(SETUP);
  }
  /**
   * An exception from the search is rethrown inside the try so that the catch blocks turn it into
   * a message. QuestFileException reports expiry, QuerySyntaxException reports the parse error,
   * and anything else reports a general error.
   */
  protected synchronized void onSearchDone(Enumeration responseArg,Exception xe) {
     Enumeration response=responseArg;
     try {
       if(xe!=null) {
         xe.printStackTrace();
         throw xe;
       }
       if(response==null) return;
       long hitCount=0;
       while(response.hasMoreElements()) {
         VariableStore store=(VariableStore)response.nextElement();
         hitCount++;
         // Each row replaces the first %N (1-based hit number), %D (name), %L (size), %R
         // (computePercent of getTime plus "%") and %W (raw getTime) in resultFormat. With the
         // default "%N. %D", a third hit named a.html shows as "3. a.html".
         String out=resultFormat;
         out=replaceFirst(out,"%N",Long.toString(hitCount));
         String docName=store.getName();
         out=replaceFirst(out,"%D",docName);
         String docSize=store.get("size").toString();
         out=replaceFirst(out,"%L",docSize);
         long pcnt=computePercent(store.getTime());
         out=replaceFirst(out,"%R",""+pcnt+"%");
         out=replaceFirst(out,"%W",""+store.getTime()+"");
         resultList.addItem(out);
         // Added in the same order as the list rows, which keeps list index and hits index
         // aligned.
         hits.addElement(store);
       }
       if(hitCount==0)
         showError(ColorUtil.getMessage("no_matches"));
       else
         showError(ColorUtil.getMessage("hit_count")+hitCount);
     } catch(QuestFileException questException) {
       showError(ColorUtil.getMessage("error")+" "+ColorUtil.getMessage("expired"));
     } catch(QuerySyntaxException queryException) {
       showError(ColorUtil.getMessage("bad_query")+" "+queryException.getMessage());
     } catch(Exception e) {
       e.printStackTrace();
       showError(ColorUtil.getMessage("error"));
     } finally {
        // The page script receives -1 after an error, otherwise the hit count. notifyAll below
        // wakes any search call waiting for the search to end.
        setState(SETUP);
        if(pendingSearch) {
           Integer status;
           if(xe!=null) status=new Integer(-1);
           else status=new Integer(hits.size());
           if(jsWindow!=null && !isActiveX) {
              JSObject jsObject=(JSObject)jsWindow;
              jsObject.call("ShowSearchResults",new Integer[]{status});
           }
           pendingSearch=false;
        }
        notifyAll();
     }
  }
  /**
   * Puts s in the query field and starts a search. With a usable page window it returns -2 at
   * once, and the result reaches the page through ShowSearchResults. Otherwise it waits until the
   * search thread ends and returns the hit count. wait releases this monitor, so the synchronized
   * onSearchDone can run and call notifyAll. Null or empty input gives 0, and an exception gives
   * -1.
   */
  public synchronized int search(String s) {
    if(s==null) return 0;
    if(s.length()==0) return 0;
    try {
       queryField.setText(s);
       // Marked first, as a bad query is reported from within startSearch.
       if(jsWindow!=null && !isActiveX) pendingSearch=true;
       startSearch();
       // results are reported to the page script once the search is done
       if(jsWindow!=null && !isActiveX) {
          return -2;
       }
       while(getSearchThread()!=null) {
         try {
           wait();
         } catch(InterruptedException ie) {
         }
       }
    } catch(Exception e) {
       e.printStackTrace();
       pendingSearch=false;
       return -1;
    }
    // hits is null only when no search has ever started.
    return hits==null?0:hits.size();
  }
  public int getResultCount() {
    return resultList.countItems();
  }
  public String getHitTitle(int n) {
    // Returns the formatted row text, not the document name.
    return resultList.getItem(n);
  }
  public String getHitLocation(int n) {
    VariableStore store=(VariableStore)hits.elementAt(n);
    return store.getDescription();
  }
  public String getHitField(int n,String key) {
    if(key==null) return null;
    VariableStore store=(VariableStore)hits.elementAt(n);
    // "relevance" is matched in any letter case and computed from getTime. Any other key returns
    // the stored value cast to String.
    if(key.equalsIgnoreCase("relevance")) {
      long percent=computePercent(store.getTime());
      return ""+percent+"%";
    }
    return (String)store.get(key);
  }
  public synchronized void loadCollection(int n) {
    openCollection(n);
  }
  public String getMessage() {
    return messageLabel.getText();
  }
  public void showLocation(String url,String target) {
    settings.showDocument(url,target);
	}
  /**
   * Clearing the window makes later search calls block and return counts instead of -2.
   */
  public void setUseCallbacks(boolean newValue) {
      // Passing true does nothing; jsWindow is set only in buildLayout.
      if(!newValue) {
        jsWindow=null;
      }
  }
  public void setMaxHits(int n) {
     // Selects the entry whose text equals the number, for example 50 selects "50".
     String s=Integer.toString(n);
     maxHitsChoice.select(s);
  }
}
