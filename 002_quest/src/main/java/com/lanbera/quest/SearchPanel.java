/*
 * Builds an AWT search form in which the user picks a collection, fills one to maxCriteria rows of
 * field, "contains" and text criteria joined by and/or, runs a search, and browses the hits in a
 * DataTable. The grid puts the collection controls and buttons in row 0 and the criteria in rows 1
 * to criteriaCount, with every result component placed in the rows below. Any change to the row
 * count therefore removes the result components, edits the rows and lays the results out again.
 * createQuery turns the rows into one ResultSet, and onSearchDone fills the table and
 * resultsByKey, which getResultValue later reads for location and description. searchState and
 * setSearchState switch the controls between the waiting and searching modes.
 */
package com.lanbera.quest;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A search panel built from rows of query criteria and a result list.
 */
public class SearchPanel extends SearchPanelBase
{

    // - laying out components
    GridBagLayout gridBag = new GridBagLayout();
    Label searchLabel = new Label();
    /**
     * Items follow the order of getDescriptions; the selected index is the collection index used
     * for fieldKeys and for settings prefixed "collection" plus index + 1.
     */
    Choice collectionChoice = new Choice();
    Label whereLabel = new Label();
    Button searchButton = new Button();
    Button clearButton = new Button();
    Button showButton = new Button();
    Panel moreFewerPanel = new Panel();
    Button moreButton = new Button();
    Button fewerButton = new Button();
    /**
     * Holds resultsList in the centre of a BorderLayout, so the table fills the grid cell the
     * panel gets.
     */
    Panel listPanel = new Panel();
    /**
     * showError writes here; it sits above the list in the detailed layout and below it in the
     * simple one.
     */
    Label messageLabel = new Label();
    BorderLayout borderLayout = new BorderLayout();
    Panel maxHitsPanel = new Panel();
    Label maxHitsLabel = new Label();
    Choice maxHitsChoice = new Choice();
    /**
     * When checked, openResult opens the location in target "_blank" instead of the configured
     * target.
     */
    Checkbox newWindowBox = new Checkbox();
    /**
     * Sits in column 0 of the first criteria row, where later rows show their and/or choice.
     */
    Label firstLabel = new Label();
    DataTable resultsList = new DataTable();

    // - Criteria rows and result bookkeeping.
    protected int criteriaCount = 0;
    /**
     * Upper bound for criteriaCount; addCriteriaRow stops here and updateButtons disables More.
     */
    protected int maxCriteria = 5;
    /**
     * The five row vectors are parallel: index i holds the controls of criteria row i + 1. They
     * grow but never shrink, so a removed row's controls are kept and reused with their state when
     * the row is added again.
     */
    protected Vector andOrChoices = new Vector();
    protected Vector criteriaLabels = new Vector();
    protected Vector fieldChoices = new Vector();
    protected Vector containsChoices = new Vector();
    protected Vector queryFields = new Vector();
    /**
     * One table per collection, mapping each field description shown in a Choice to its field key;
     * filled only by the first fillFieldChoice call for that collection.
     */
    protected Hashtable[] fieldKeys;
    /**
     * Column keys in display order, taken from column_order; onSearchDone builds each record in
     * this order.
     */
    protected Vector columnNames;
    /**
     * Maps each record array added to the table to its hit; replaced at every startSearch.
     * String[] uses identity for equals and hashCode, so lookups only succeed with the same array
     * instance.
     */
    protected Hashtable resultsByKey;

    // - 1 = waiting, 2 = searching
    int searchState = 1;
    /**
     * Set at the end of buildLayout. The first row is appended before that point, so it gets its
     * label only when rows are rebuilt later.
     */
    boolean showLabels = false;

    /**
     * Creates a search panel with controls for searching and a list for
     * viewing results.
     */
    public SearchPanel(ResourceLoader loader, AppHost host)
    {
        // Only the collection1 description settings are read here; onCollectionOpened reads them
        // again for each later collection.
        super(loader, host);

        // - Get descriptions of the collections
        String descriptionKey = "collection1.description";

        // Row count falls back to 3 when the setting is missing or not a number, since the parse
        // error is ignored.
        if (getSetting(descriptionKey + ".visible", "false").equalsIgnoreCase("true"))
        {
            descriptionVisible = true;
            String rowsText = getSetting(descriptionKey + ".rows", "3");
            int rows = 3;
            try
            {
                rows = Integer.parseInt(rowsText);

            }
            catch (NumberFormatException e)
            {
            }

            descriptionLabel.setMinLines(rows);
        }
        else
        {
            descriptionVisible = false;
        }

        // Registers default geometry strings in ColorUtil.defaults before buildLayout reads them;
        // buildLayout uses the geom.label3 entry as the fallback value for getSetting.
        ColorUtil.defaults.put("geom.main_panel", ";;600;360;Dialog;12;;;;");
        ColorUtil.defaults.put("geom.label3", ";;0;0;;;;;the;");
        ColorUtil.defaults.put("geom.search_in", ";;;;;;;;Search in:;");
        ColorUtil.defaults.put("geom.label1", ";;;;;;;;where;");
        ColorUtil.defaults.put("geom.label2", ";;0;0;;;;;where;");
        ColorUtil.defaults.put("geom.search_button", ";;;;;;;;Search;");
        ColorUtil.defaults.put("geom.stop_button", ";;;;;;;;Stop;");
        ColorUtil.defaults.put("geom.clear_button", ";;;;;;;;Clear;");
        ColorUtil.defaults.put("geom.show_button", ";;;;;;;;View;");
        ColorUtil.defaults.put("geom.more_button", ";;;;;;;;More;");
        ColorUtil.defaults.put("geom.fewer_button", ";;;;;;;;Fewer;");
        ColorUtil.defaults.put("geom.message_label", ";;;;;;;; ;");
        ColorUtil.defaults.put("geom.maxhits_label", ";;;;;;;;Show best:;");
        ColorUtil.defaults.put("geom.newwin_box", ";;;;;;;;show in new window;");

        // - Fill collection list first
        Enumeration e = getDescriptions();
        // Filled before the first collection is opened, so selecting collection 0 finds an item.
        while (e.hasMoreElements())
            collectionChoice.addItem((String)e.nextElement());

        // - Allocate key caches
        fieldKeys = new Hashtable[this.getCollectionCount()];
        // One empty key table per collection; fillFieldChoice fills each on first use.
        for (int i = 0; i < getCollectionCount(); i++)
            fieldKeys[i] = new Hashtable();

        // - Build everything.
        this.openCollection(0);

        // buildLayout adds the first criteria row; criteriaCount stays 0 until then. Layout
        // failures are only printed, leaving a partly built panel.
        try
        {
            buildLayout();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Starts in the waiting state: criteria enabled and the search button given its search
        // geometry.
        setSearchState(1);
    }

    void buildLayout() throws Exception
    {
        // Grid plan for row 0: label in columns 0–1, collection choice in 2–4, "where" label in 5;
        // Search, Clear and View stack in column 6 over rows 0–2.
        setLayout(gridBag);

        maxHitsPanel.add(maxHitsLabel);
        maxHitsPanel.add(maxHitsChoice);
        maxHitsPanel.add(newWindowBox);

        // - Row 0:
        gridBag.setConstraints(searchLabel, makeConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 1), 0, 0));
        add(searchLabel);

        gridBag.setConstraints(collectionChoice, makeConstraints(2, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 0), 0, 0));
        add(collectionChoice);

        gridBag.setConstraints(whereLabel, makeConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
        add(whereLabel);

        gridBag.setConstraints(searchButton, makeConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 5, 0));
        add(searchButton);
        gridBag.setConstraints(clearButton, makeConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 5, 0));
        add(clearButton);
        gridBag.setConstraints(showButton, makeConstraints(6, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 5, 0));
        add(showButton);

        // View stays disabled until a LIST_SELECT event selects a result.
        showButton.disable();

        moreFewerPanel.add(moreButton);
        moreFewerPanel.add(fewerButton);

        // Components are only configured here; layoutResultComponents places them on the grid
        // below the criteria rows.
        listPanel.setLayout(borderLayout);
        listPanel.add("Center", resultsList);

        // - Row 1:
        appendCriteriaRow();

        // - Remaining things will fill approriately.
        layoutResultComponents();

        // With one row, Fewer must stay off; removeCriteriaRow also refuses to go below one row.
        fewerButton.disable();

        ColorUtil.applyGeometry(this, "geom.main_panel");
        ColorUtil.applyGeometry(searchLabel, "geom.search_in");
        ColorUtil.applyGeometry(collectionChoice, "geom.collectionchoice");
        ColorUtil.applyGeometry(firstLabel, "geom.label1");
        ColorUtil.applyGeometry(whereLabel, "geom.label2");
        ColorUtil.applyGeometry(searchButton, "geom.search_button");
        ColorUtil.applyGeometry(clearButton, "geom.clear_button");
        ColorUtil.applyGeometry(showButton, "geom.show_button");
        ColorUtil.applyGeometry(moreButton, "geom.more_button");
        ColorUtil.applyGeometry(fewerButton, "geom.fewer_button");
        ColorUtil.applyGeometry(messageLabel, "geom.message_label");
        ColorUtil.applyGeometry(maxHitsLabel, "geom.maxhits_label");
        ColorUtil.applyGeometry(newWindowBox, "geom.newwin_box");
        ColorUtil.applyGeometry(maxHitsChoice, "geom.maxhits_choice");
        // Defaults apply only if the geometry left the choice empty; AWT then selects the first
        // item, so "100" becomes the initial capacity in createQuery.
        if (maxHitsChoice.countItems() == 0)
        {
            maxHitsChoice.addItem("100");
            maxHitsChoice.addItem("50");
            maxHitsChoice.addItem("20");
        }

        ColorUtil.applyGeometry(resultsList, "geom.list");
        ColorUtil.applyGeometry(resultsList.getHeaderComponent(), "geom.listheader");
        ColorUtil.applyGeometry(descriptionLabel, "geom.description");
        ColorUtil.applyGeometry(statusLabel, "geom.stl");

        // The status text stays visible only for unregistered copies.
        if (isUnregistered() == false)
            statusLabel.setText("");

        // - Determine whether labels should be displayed based on their size.
        FieldStyle labelStyle = FieldStyle.parse(getSetting("geom.label3", (String)ColorUtil.defaults.get("geom.label3")));
        // Per-row labels are shown only when the configured style has both a positive width and a
        // positive height.
        if (labelStyle.width > 0 && labelStyle.height > 0)
            showLabels = true;

    }

    // - Returns the location for a hit described by the field strings.
    protected String getLocation(String[] fields)
    {
        // Returns null when nothing is selected or the array has no stored hit.
        return getResultValue(fields, "location");
    }

    /**
     * Looks the hit up by the exact record array; a null array or an unknown one gives null,
     * otherwise the hit's value for key, cast to String.
     */
    protected String getResultValue(String[] fields, String key)
    {
        if (fields == null)
            return null;

        VariableStore hit = (VariableStore)resultsByKey.get(fields);
        if (hit == null)
            return null;

        return (String)hit.get(key);
    }

    /**
     * Packs the arguments into a new GridBagConstraints in the order gridx, gridy, gridwidth,
     * gridheight, weights, anchor, fill, insets, padding.
     */
    protected GridBagConstraints makeConstraints(int x, int y, int w, int h, double weightx, double weighty, int anchor, int fill, Insets i, int ipadx, int ipady)
    {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.gridheight = h;
        c.fill = fill;
        c.ipadx = ipadx;
        c.ipady = ipady;
        c.insets = i;
        c.anchor = anchor;
        c.weightx = weightx;
        c.weighty = weighty;

        return c;
    }

    /**
     * In the AWT 1.0 event model, action events are routed by target, and list selection updates
     * the message, the View button and the description.
     */
    public boolean handleEvent(java.awt.Event evt)
    {
        boolean handled = false;

        if (evt.id == java.awt.Event.ACTION_EVENT)
        {
            // - Start or stop searching.
            if (evt.target == searchButton)
            {
                // One button both starts and stops: whether a search thread exists decides which.
                if (this.getSearchThread() == null)
                    startSearch();
                else
                    cancelSearch();

                handled = true;

                // - Clear...
            }
            else if (evt.target == clearButton)
            {
                this.resetSearch();
                handled = true;

                // - Show result...
            }
            else if (evt.target == showButton)
            {
                openResult();
                handled = true;

                // - Add a row to criteria
            }
            else if (evt.target == moreButton)
            {
                addCriteriaRow();
                handled = true;

                // - Remove row from criteria
            }
            else if (evt.target == fewerButton)
            {
                removeCriteriaRow();
                handled = true;

                // - Switch collection.
            }
            else if (evt.target == collectionChoice)
            {
                // Opening the collection rebuilds field choices and columns; validate then re-lays
                // out the changed grid.
                openCollection(collectionChoice.getSelectedIndex());
                this.validate();
                handled = true;

            }
            else if (evt.target == resultsList)
            {
                // handled stays false here, so the event is still passed to the superclass.
                this.openResult();

            }
            else
            {
                // - Search fields equivalent to button.
                Enumeration e = queryFields.elements();
                while (e.hasMoreElements())
                {
                    if (evt.target == e.nextElement())
                    {
                        if (this.getSearchThread() == null)
                        {
                            handled = true;
                            this.startSearch();
                        }
                        break;
                    }
                }
            }

        }
        else if (evt.id == java.awt.Event.LIST_SELECT)
        {
            // Shows the selected hit's location (with prefix applied) in the message label.
            showError(applyPrefix(this.getLocation(resultsList.getSelection())));
            showButton.enable();
            if (descriptionVisible)
            {
                // Line breaks are replaced by spaces so the description shows on the label's lines
                // without hard breaks.
                String s = this.getResultValue(resultsList.getSelection(), "description");
                if (s != null)
                    s = s.replace('\n', ' ').replace('\r', ' ');
                else
                    s = "";
                descriptionLabel.setText(s);
            }
        }

        // Events not consumed above go to the superclass.
        if (handled == false)
            super.handleEvent(evt);

        // Always returns false, so AWT keeps passing the event on even when it was handled here.
        return false;
    }

    protected void openResult()
    {
        // Ignored while a search is running, since the table is being refilled.
        if (searchState == 2)
            return;

        String location = applyPrefix(getLocation(resultsList.getSelection()));
        // Target comes from the "target" setting, defaulting to "_self"; the new-window box
        // overrides it.
        String target = getSetting("target", "_self");

        if (newWindowBox.getState())
            target = "_blank";

        settings.showDocument(location, target);
    }

    /**
     * Order matters: result components leave first so rows can be removed, then every row goes,
     * then the text is cleared in all cached fields, hidden ones included. One fresh row is added
     * and the results are laid out below it.
     */
    protected void resetSearch()
    {
        this.showError("");
        removeResultComponents();
        while (criteriaCount > 0)
            deleteCriteriaRow();

        Enumeration e = queryFields.elements();
        while (e.hasMoreElements())
        {
            TextField field = (TextField)e.nextElement();
            field.setText("");
        }

        appendCriteriaRow();
        layoutResultComponents();

        resultsList.reset();
        descriptionLabel.setText("");
        this.validate();
    }

    /**
     * Does nothing if a search is already running. The hit map is replaced before the search runs
     * so onSearchDone fills a fresh table.
     */
    protected synchronized void startSearch()
    {
        if (getSearchThread() != null)
            return;

        resultsByKey = new Hashtable();
        resultsList.reset();
        resultsList.repaint();
        descriptionLabel.setText("");
        runSearch();
    }

    /**
     * Only stops when a search thread exists.
     */
    protected synchronized void cancelSearch()
    {
        if (getSearchThread() == null)
            return;

        stopSearch();
    }

    /**
     * At maxCriteria nothing changes. Result components are taken out and re-added so their grid
     * rows move down one row.
     */
    protected synchronized void addCriteriaRow()
    {
        if (criteriaCount == maxCriteria)
            return;

        removeResultComponents();
        appendCriteriaRow();
        layoutResultComponents();
        this.validate();

    }

    /**
     * At least one row always remains; removing one shifts the result components up.
     */
    protected synchronized void removeCriteriaRow()
    {
        if (criteriaCount == 1)
            return;

        removeResultComponents();
        deleteCriteriaRow();
        layoutResultComponents();
        this.validate();
    }

    /**
     * The new row's grid row equals the new count; criteria start at grid row 1 because row 0
     * holds the collection controls.
     */
    protected synchronized void appendCriteriaRow()
    {
        criteriaCount += 1;
        int row = criteriaCount;

        Choice andOr = null;
        Choice field = null;
        Choice contains = null;
        Label label = null;
        TextField fld = null;

        // Cached controls exist for this index when a row was deleted earlier; they are reused
        // with their previous selections and text.
        if (queryFields.size() >= criteriaCount)
        {
            // - Use cached one.
            andOr = (Choice)andOrChoices.elementAt(criteriaCount - 1);
            field = (Choice)fieldChoices.elementAt(criteriaCount - 1);
            contains = (Choice)containsChoices.elementAt(criteriaCount - 1);
            label = (Label)criteriaLabels.elementAt(criteriaCount - 1);
            fld = (TextField)queryFields.elementAt(criteriaCount - 1);

        }
        else
        {
            // - Make new ones.
            andOr = new Choice();
            field = new Choice();
            contains = new Choice();
            label = new Label();
            fld = new TextField();
            // New field choices list the fields of the currently selected collection.
            fillFieldChoice(field, this.getSelectedCollection());

            ColorUtil.applyGeometry(field, "geom.field_choice");
            ColorUtil.applyGeometry(fld, "geom.qbox");
            ColorUtil.applyGeometry(label, "geom.label3");

            ColorUtil.applyGeometry(andOr, "geom.and_or_choice");
            // Default items are added only if the geometry setting supplied none; index 0 is "and"
            // and index 1 "or", which createQuery relies on.
            if (andOr.countItems() == 0)
            {
                andOr.addItem("and");
                andOr.addItem("or");
            }

            // Index 1 must mean the negated case, since createQuery tests getSelectedIndex() == 1.
            ColorUtil.applyGeometry(contains, "geom.contains_choice");
            if (contains.countItems() == 0)
            {
                contains.addItem("contains");
                contains.addItem("doesn't contain");
            }

            // - Store in vectors so arrays don't have to be "rebuilt"
            // - for removal.
            andOrChoices.addElement(andOr);
            fieldChoices.addElement(field);
            containsChoices.addElement(contains);
            criteriaLabels.addElement(label);
            queryFields.addElement(fld);
        }

        // Rows after the first show their and/or choice in column 0; the first shows firstLabel
        // instead, since it has no earlier row to join.
        if (criteriaCount != 1)
        {
            gridBag.setConstraints(andOr, makeConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 2), 0, 0));
            add(andOr);
        }
        else
        {
            gridBag.setConstraints(firstLabel, makeConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 2, 0, 1), 0, 0));
            add(firstLabel);
        }

        // - Only add label when necessary
        if (showLabels)
        {
            gridBag.setConstraints(label, makeConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            add(label);
        }

        gridBag.setConstraints(field, makeConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(field);

        gridBag.setConstraints(contains, makeConstraints(3, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(contains);

        // The text field spans columns 4–5 and takes all horizontal slack (weightx 1.0), with 60
        // pixels of extra width.
        gridBag.setConstraints(fld, makeConstraints(4, row, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 60, 0));
        add(fld);

        // Refreshes More/Fewer for the new count.
        updateButtons();
    }

    protected synchronized void deleteCriteriaRow()
    {
        // After the decrement, criteriaCount is the vector index of the last visible row. Its
        // controls leave the panel but stay in the vectors for reuse.
        criteriaCount -= 1;

        remove((Component)andOrChoices.elementAt(criteriaCount));
        remove((Component)fieldChoices.elementAt(criteriaCount));
        remove((Component)containsChoices.elementAt(criteriaCount));
        remove((Component)criteriaLabels.elementAt(criteriaCount));
        remove((Component)queryFields.elementAt(criteriaCount));

        // firstLabel goes only when no rows remain, as in resetSearch and onCollectionOpened.
        if (criteriaCount == 0)
            remove(firstLabel);

        updateButtons();
    }

    protected synchronized void removeResultComponents()
    {
        // descriptionLabel is removed only if it is currently laid out. The caller must remove
        // before changing descriptionVisible, which onCollectionOpened does.
        remove(statusLabel);
        remove(listPanel);
        remove(messageLabel);
        remove(moreFewerPanel);
        remove(maxHitsPanel);
        if (descriptionVisible)
            remove(descriptionLabel);

    }

    protected synchronized void layoutResultComponents()
    {
        // Starts on the grid row just below the last criteria row. With 2 rows, More/Fewer and max
        // hits go on row 3; the detailed layout puts the message on 4, the list on 5, the
        // description on 6 if visible and the status after that.
        int i = criteriaCount + 1;

        gridBag.setConstraints(moreFewerPanel, makeConstraints(1, i, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(moreFewerPanel);

        gridBag.setConstraints(maxHitsPanel, makeConstraints(3, i, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(maxHitsPanel);

        i++;

        // Only the detailed and simple layouts place the message label, above or below the list;
        // other values leave it out.
        if (layout == LAYOUT_DETAILED)
        {
            // - Message label:
            gridBag.setConstraints(messageLabel, makeConstraints(0, i, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
            add(messageLabel);
            i++;
        }

        // The list is the only component with weighty 1.0, so it takes all extra vertical space.
        gridBag.setConstraints(listPanel, makeConstraints(0, i, 7, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
        add(listPanel);
        i++;

        if (layout == LAYOUT_SIMPLE)
        {
            // - Message label
            gridBag.setConstraints(messageLabel, makeConstraints(0, i, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
            add(messageLabel);
            i++;

        }

        if (descriptionVisible)
        {
        gridBag.setConstraints(descriptionLabel, makeConstraints(0, i, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
        add(descriptionLabel);
        i++;
        }

        // - Search completion bar
        gridBag.setConstraints(statusLabel, makeConstraints(0, i, 7, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 0), 0, 0));
        add(statusLabel);
        i++;

    }

    protected synchronized String getFieldKey(int criteriaIndex)
    {
        // Maps the description selected in this row's field choice back to its key(s) in the
        // current collection's table.
        return (String)fieldKeys[this.getSelectedCollection()].get( ((Choice)fieldChoices.elementAt(criteriaIndex)).getSelectedItem() );
    }

    /**
     * Joins non-blank rows left to right without precedence: rows A, or B, and C give ((A or B)
     * and C). A row's and/or choice joins it to everything before it. A blank row is skipped, and
     * its choice with it. Returns null if every row is blank.
     */
    public synchronized ResultSet createQuery() throws FormatException
    {
        ResultSet setRes = null;
        ResultSet fieldRes = null;
        TextField query = null;
        Choice choice = null;
        String textToFind;
        String keys;

        for (int i = 0; i < criteriaCount; i++)
        {
            query = (TextField)queryFields.elementAt(i);
            textToFind = query.getText().trim();

            if (textToFind.length() == 0)
                continue;

            fieldRes = null;
            keys = this.getFieldKey(i);

            // A key containing "|" names several fields; the text is parsed for each and the parts
            // are joined pairwise with MergedSource.
            if (keys.indexOf("|") != -1)
            {
                StringTokenizer tokens = new StringTokenizer(keys, "|");

                while (tokens.hasMoreTokens())
                {
                    ResultSet nextSearch = getSearch().parseQueryOptions(textToFind, tokens.nextToken(), false);
                    if (fieldRes == null)
                        fieldRes = nextSearch;
                    else
                        fieldRes = getSearch().unionResults(nextSearch, fieldRes, new MergedSource(nextSearch.getStore(), fieldRes.getStore()));
                }
            }
            else
                fieldRes = getSearch().parseQueryOptions(textToFind, keys, false);

            // "doesn't contain" wraps the row's store in ComplementSource along with the index
            // creation value.
            if (((Choice)containsChoices.elementAt(i)).getSelectedIndex() == 1)
                fieldRes.setStore(new ComplementSource(fieldRes.getStore(), getIndex().getCreatedAt()));

            // The first non-blank row seeds the result, so its and/or choice is never read.
            if (setRes == null)
                setRes = fieldRes;
            else
            {
                choice = (Choice)andOrChoices.elementAt(i);
                // Index 0 ("and") joins with CombinedResults; index 1 ("or") with MergedSource,
                // the same wrapper used for multi-field keys.
                if (choice.getSelectedIndex() == 0)
                    setRes = getSearch().unionResults(setRes, fieldRes, new CombinedResults(setRes.getStore(), fieldRes.getStore()));
                else
                    setRes = getSearch().unionResults(setRes, fieldRes, new MergedSource(setRes.getStore(), fieldRes.getStore()));
            }
        }

        if (setRes == null)
            return null;

        // - Now to dump out a final ordering
        setRes.setStore(getSearch().wrapResult(setRes.getStore()));
        setRes.setCapacity(Integer.parseInt(maxHitsChoice.getSelectedItem()));

        return setRes;
    }

    protected synchronized int getSelectedCollection()
    {
        // -1 when nothing is selected; fillFieldChoice returns early for that value.
        return collectionChoice.getSelectedIndex();
    }

    protected synchronized void onCollectionOpened(int collection)
    {
        collectionChoice.select(collection);

// Settings use 1-based names: collection index 0 reads "collection1.*".
String collectionKey = "collection" + (collection + 1);

        // - Clear all criteria fields.
        if (criteriaCount > 0)
        {
            removeResultComponents();

            while (criteriaCount > 0)
                deleteCriteriaRow();

            // - Dump field choice values into new collection
            Choice field = null;
            // Every cached row, hidden ones included, gets a newly filled field choice, so reused
            // rows list the new collection's fields. The and/or, contains and text controls keep
            // their state.
            for (int i = 0; i < fieldChoices.size(); i++)
            {
                field = new Choice();
                fillFieldChoice(field, this.getSelectedCollection());
                fieldChoices.setElementAt(field, i);
            }

            // Description visibility and minimum lines are re-read for this collection; a bad row
            // count falls back to 3.
            if (getSetting(collectionKey + ".description.visible", "false").equalsIgnoreCase("true"))
            {
                descriptionVisible = true;
                String rowsText = getSetting(collectionKey + ".description.rows", "3");
                int rows = 3;
                try
                {
                    rows = Integer.parseInt(rowsText);

                }
                catch (NumberFormatException e)
                {
                }

                descriptionLabel.setMinLines(rows);
            }
            else
            {
                descriptionVisible = false;
            }

            appendCriteriaRow();

            layoutResultComponents();
            fewerButton.disable();

        }

        // - Clear list of results...
        resultsList.setFrozen(true);
        resultsList.clear();
        descriptionLabel.setText("");

        // - How do we configure header lines?
        columnNames = new Vector();
        boolean displayHeader = true;
        // Without column_order, a single "title" column is shown and the header is hidden, unless
        // listheader.visible says otherwise.
        String listOrder = getSetting(collectionKey + ".column_order");
        if (listOrder == null || listOrder.length() == 0)
        {
            displayHeader = false;
            listOrder = "title";
        }

        // - Display header?
        String headerVisible = getSetting(collectionKey + ".listheader.visible");
        // An explicit listheader.visible overrides the default: "false" in any case hides the
        // header, any other value shows it.
        if (headerVisible != null)
        {
            if (headerVisible.equalsIgnoreCase("false"))
                displayHeader = false;
            else
                displayHeader = true;
        }

        if (displayHeader == false)
            resultsList.setHeaderVisible(false);
        else if (resultsList.getHeaderComponent().isVisible() == false)
            resultsList.setHeaderVisible(true);

        // Column keys are split on commas and spaces; each key is also stored in columnNames for
        // onSearchDone.
        StringTokenizer keys = new StringTokenizer(listOrder, ", ");
        String key = null;
        FieldStyle style = null;
        while(keys.hasMoreTokens())
        {
            key = keys.nextToken();
            columnNames.addElement(key);

            style = FieldStyle.fromProperties(collectionKey + ".column." + key, settings);

            // A column without a configured description uses its key as the title.
            if (style.description == null)
                style.description = key;

            TextStyle ts = new TextStyle(style.description);

            // - Unset values are -1 or null and keep the defaults.
            if (style.width != -1)
                ts.setWidth(style.width);

            if (style.color != null)
                ts.setForeground(style.color);

            if (style.align != -1)
                ts.setAlignment(style.align);

            if (style.titleAlign != -1)
                ts.setTitleAlignment(style.titleAlign);

            if (style.type != -1)
                ts.setValueType(style.type);

            if (style.fontSize != -1)
                ts.setFontSize(style.fontSize);

            if (style.fontStyle != -1)
                ts.setFontStyle(style.fontStyle);

            if (style.font != null)
                ts.setFont(style.font);

            resultsList.addColumn(ts);
        }

        resultsList.setFrozen(false);
        showError("");
        descriptionLabel.setText("");
        this.validate();
    }

    // - Fill a choice with field descriptions for the given collection
    // - and update the field information properly.
    protected void fillFieldChoice(java.awt.Choice choice, int collection)
    {
        if (collection < 0)
            return;

        Hashtable keys = fieldKeys[collection];
        boolean first = false;

        if (keys.size() == 0)
            first = true;

        // - Determine the field order, if given by the config file
        String listOrder = getSetting("collection" + (collection + 1) + ".field_order");

        Enumeration e;
        // field_order is split only on commas and spaces, so a token such as "title|body" stays
        // whole and becomes a multi-field key for createQuery.
        if (listOrder != null)
            e = new StringTokenizer(listOrder, ", ");
        else
            e = getIndex().getEntryNames();

        String key, description;
        while (e.hasMoreElements())
        {
            key = (String)e.nextElement();
            description = this.getFieldDescription(collection, key);

            if (description != null)
            {
                choice.addItem(description);

                // A description maps to its key; if two keys share a description, the later key
                // wins.
                if (first)
                    keys.put(this.getFieldDescription(collection, key), key);
            }
        }
    }

    protected String getFieldDescription(int collection, String key)
    {
        // Description comes from "collectionN.field.KEY.desc", defaulting to the key itself.
        return getSetting("collection" + (collection + 1) + ".field." + key + ".desc", key);
    }

    public void showError (String msg)
    {
        messageLabel.setText(msg);
    }

    protected void onSearchStarting()
    {
        // Switches to the searching state: criteria and View disabled, search button given stop
        // geometry.
        this.showError(ColorUtil.getMessage("wait"));
        setSearchState(2);
    }

    protected void onSearchFinished()
    {
        // Returns to the waiting state after a stop.
        this.showError(ColorUtil.getMessage("stopped"));
        setSearchState(1);
    }

    /**
     * A reported error is rethrown so the same catch blocks handle it. The column-to-field mapping
     * comes from the first hit and is reused for every later hit.
     */
    protected synchronized void onSearchDone(Enumeration results, Exception error)
    {
        try
        {
            if (error != null)
                throw error;

            VariableStore hit;

            int order[] = null;
            long relevanceColumn = -1;

            resultsList.setFrozen(true);

            int count = 0;
            while(results.hasMoreElements())
            {
                hit = (VariableStore)results.nextElement();
                count += 1;

                String[] hitFields = null;

                if (columnNames != null)
                {
                    if (count == 1)
                    {
                        order = new int[columnNames.size()];

                        for (int i = 0; i < order.length; i++)
                        {
                            String name = (String)columnNames.elementAt(i);
                            // A "relevance" column reads the hit's "weight" position; its value is
                            // then shown as computePercent of hit.getTime() with a "%" suffix.
                            if (name.equalsIgnoreCase("relevance"))
                            {
                                order[i] = hit.indexOf("weight");
                                relevanceColumn = i;
                            }
                            else
                                order[i] = hit.indexOf(name);
                        }
                    }

                    hitFields = new String[columnNames.size()];
                    for (int i = 0; i < order.length; i++)
                    {
                        // A column whose name the first hit lacks is filled with an empty string
                        // for every hit.
                        if (order[i] == -1)
                            hitFields[i] = "";
                        else if (i == relevanceColumn)
                            hitFields[i] = this.computePercent(hit.getTime()) + "%";
                        else
                            hitFields[i] = (String)hit.get(order[i]);
                    }

                    resultsList.addRecord(hitFields);
                }

                // The record array itself is the map key, so getResultValue finds the hit only
                // through the same array the table holds.
                this.resultsByKey.put(hitFields, hit);
            }
            resultsList.setFrozen(false);

            // Shows "no matches" for zero hits, otherwise the hit-count message followed by the
            // count.
            if (count == 0)
                showError(ColorUtil.getMessage("no_matches"));
            else
                showError(ColorUtil.getMessage("hit_count") + count);
        }
        catch(QuestFileException qfe)
        {
            // Index file errors show the error and expired messages together.
            showError(ColorUtil.getMessage("error") + " " + ColorUtil.getMessage("expired"));
        }
        catch(QuerySyntaxException qse)
        {
            showError(ColorUtil.getMessage("bad_query") + " " + qse.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            showError(ColorUtil.getMessage("error"));
        }
        finally
        {
            // The waiting state is restored whatever happened.
            setSearchState(1);
        }

        // Wakes any thread waiting on this panel's monitor once the results are in.
        notifyAll();
    }

    /**
     * Only 1 (waiting) and 2 (searching) are handled; any other value changes nothing.
     */
    synchronized void setSearchState(int state)
    {
        switch (state)
        {
            case 1:
                setCriteriaEnabled(true);
                ColorUtil.applyGeometry(searchButton, "geom.search_button");
                searchState = state;
                break;

            case 2:
                setCriteriaEnabled(false);
                // View is disabled because the current selection is discarded when the new results
                // arrive.
                showButton.disable();
                ColorUtil.applyGeometry(searchButton, "geom.stop_button");
                searchState = state;
                break;
        }
    }

    protected void updateButtons()
    {
        // At maxCriteria only Fewer works, at one row only More; in between both work. If
        // maxCriteria were 1, the first branch would win.
        if (criteriaCount == maxCriteria)
        {
            moreButton.disable();
            fewerButton.enable();
        }
        else if (criteriaCount == 1)
        {
            moreButton.enable();
            fewerButton.disable();
        }
        else
        {
            moreButton.enable();
            fewerButton.enable();
        }
    }

    /**
     * Disabling turns off More/Fewer and every cached row's controls, hidden ones included;
     * enabling restores More/Fewer from the row count through updateButtons.
     */
    protected synchronized void setCriteriaEnabled(boolean enabled)
    {
        Component andOrChoice, fieldChoice, containsChoice, queryField;

        if (enabled)
            updateButtons();
        else
        {
            moreButton.disable();
            fewerButton.disable();
        }

        for (int i = 0; i < queryFields.size(); i++)
        {
            andOrChoice = (Component)andOrChoices.elementAt(i);
            fieldChoice = (Component)fieldChoices.elementAt(i);
            containsChoice = (Component)containsChoices.elementAt(i);
            queryField = (Component)queryFields.elementAt(i);

            if (enabled)
            {
                andOrChoice.enable();
                fieldChoice.enable();
                containsChoice.enable();
                queryField.enable();
            }
            else
            {
                andOrChoice.disable();
                fieldChoice.disable();
                containsChoice.disable();
                queryField.disable();
            }
        }
    }
}
