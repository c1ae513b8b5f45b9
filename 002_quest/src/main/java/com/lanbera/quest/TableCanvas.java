/*
 * Draws the rows of a `DataTable` as clipped text columns and handles row selection from mouse and
 * keyboard. In threaded mode, paint requests only stamp a time and wake a background thread. That
 * thread draws into an off-screen image and then copies it to the screen. Scroll offsets come from
 * the table's scrollbars. When only one offset changed, the existing pixels are shifted with
 * `copyArea` and just the uncovered strip is redrawn. Selection is the row array itself, compared
 * by reference. Changes are reported to the table as `LIST_SELECT` and `ACTION_EVENT` events
 * carrying the row index.
 */
package com.lanbera.quest;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public class TableCanvas extends Canvas implements Runnable {
  protected DataTable table;
  protected Image buffer;
  protected boolean threaded = true;
  protected Thread thread;
  /**
   * Time of the latest repaint request; the drawing thread compares it with its own last draw
   * time.
   */
  protected long requestTime = 0l;
  protected int offsetX = 0;
  protected int offsetY = 0;
  /**
   * The row array from `table.getRecord`. It is compared with `==`, so a different array holding
   * equal strings counts as a different selection.
   */
  protected String[] selectedRow;
  protected java.awt.FontMetrics metrics;
  /**
   * Scroll state and selection at the previous draw. They start at -1 and null, so the first
   * incremental draw sees both offsets changed and repaints everything.
   */
  int prevOffsetX = -1;
  int prevOffsetY = -1;
  String[] prevSelectedRow;
  /**
   * Forces the next threaded draw to be a full repaint. It is set after a resize or after an idle
   * period.
   */
  boolean needsRedraw = false;

  public TableCanvas(DataTable table) {
    this.table = table;
  }

  /**
   * The first image is created here; later ones come from `reshape`.
   */
  public void run() {
    int count = 0;
    long lastDrawTime = 0;

    while (true) {
      Graphics g;
      if (buffer == null) buffer = createImage(size().width, size().height);
        
      Image i;
      synchronized (this) {
        // `count` is set to 1 only after an idle full redraw. The thread then blocks until
        // `requestRepaint` notifies it rather than polling every 100 ms.
        if (count != 0) {
          try {
            wait();
          }
          catch (InterruptedException e) {
          }
          count = 0;
        }

        // If lastDrawTime is >= requestTime, nothing has requested a repaint
        // since we last drew. Wait briefly for a new request; if none comes,
        // redraw everything and then sleep until notified.
        if (lastDrawTime >= requestTime) {
          try {
            long t = requestTime;
            wait(100);
            if (t == requestTime) {
              count = 1;
              needsRedraw = true;
            }
          }
          catch (InterruptedException x) {
            count = 0;
          }
        }

        // Buffer and graphics are taken under the lock because the synchronized `reshape` can
        // replace the buffer. The drawing itself runs outside the lock.
        i = buffer;
        g = buffer.getGraphics();
      }
      // so i can sleep later
      lastDrawTime = System.currentTimeMillis();

      // A pending request drawn here without an idle wait uses the incremental path, unless a
      // resize set `needsRedraw`.
      drawContents(g, needsRedraw);
      needsRedraw = false;
      g.dispose();

      g = getGraphics();
      g.drawImage(i, 0, 0, this);
      g.dispose();
    }
  }

  /**
   * Starts the drawing thread on first use, or again if it has died. It then stamps the request
   * time and wakes the thread if it is waiting.
   */
  protected void requestRepaint() {      
    if (!threaded) { repaint(); return; } 
    synchronized (this) {
      if (thread == null || !thread.isAlive()) {
        thread = new Thread(this);
        thread.start();
      }
      requestTime = System.currentTimeMillis();
      notifyAll();
    }
  }

  public synchronized void reshape(int x, int y, int w, int h) {
    super.reshape(x, y, w, h);
    updateScrollbars();
    // No buffer exists before the first threaded draw, and a zero size cannot back an image. In
    // either case the thread creates it later.
    if (buffer != null && w > 0 && h > 0) {
      buffer.flush();
      buffer = createImage(w, h);
      needsRedraw = true;
    }
  }

  /**
   * Offsets are read before the header.dragging return so drawing always uses current scrollbar
   * positions. The bottom bar compares the columns' total width with the canvas width.
   * Both maximums add 10 pixels of slack.
   */
  protected void updateScrollbars() {
    int totalWidth = totalWidth();
    int contentHeight = contentHeight();

    offsetX = table.bottomScrollbar.getValue();
    offsetY = table.rightScrollbar.getValue();

    if (table.header.dragging) return;
    int rowHeight = rowHeight();

    int srcFullWidth = this.size().width;
    if (totalWidth < srcFullWidth) {
      table.bottomScrollbar.disable();
    }
    else {
      table.bottomScrollbar.enable();
      // For example, with a 300-pixel canvas and 500 pixels of columns, the bar spans 0..510 with
      // a 300-pixel visible amount. A page step is then 280 pixels.
      table.bottomScrollbar.setValues(offsetX, srcFullWidth, 0,
        totalWidth + 10);
      table.bottomScrollbar.setLineIncrement(10);
      table.bottomScrollbar.setPageIncrement(srcFullWidth - 20);
    }

    int srcFullHeight = this.size().height;
    if (contentHeight < srcFullHeight) {
      table.rightScrollbar.disable();
    }
    else {
      table.rightScrollbar.enable();
      table.rightScrollbar.setValues(offsetY, srcFullHeight, 0,
        contentHeight + 10);
      // A line step is one row and a page step is one row less than the visible height, so one row
      // stays on screen after paging.
      table.rightScrollbar.setLineIncrement(rowHeight);
      table.rightScrollbar.setPageIncrement(srcFullHeight - rowHeight);
    }
  }

  public void paint(Graphics g) {
    if (threaded) requestRepaint(); 
    else {
      drawContents(g, true);
      needsRedraw = false;
    }
  }

  /**
   * Chooses the cheapest correct repaint by comparing the current offsets and selection with those
   * of the last draw.
   */
  public void drawContents(Graphics g, boolean redrawAll) {
    updateScrollbars();
    metrics = getFontMetrics(table.getFont());
    int rowHeight = rowHeight();

    int w = size().width;
    int h = size().height;
    
    if (redrawAll) {
      drawRows(g, 0, 0, w, h);
    }
    else {
      if (prevOffsetX == offsetX && prevOffsetY == offsetY) {
        if (prevSelectedRow != selectedRow) {
          drawSelection(g);
        }
      }
      else if (prevOffsetX == offsetX && prevOffsetY != offsetY) {
        // `dy` is the old offset minus the new one. Scrolling down from 40 to 60 gives -20, so the
        // image moves up 20 pixels and the bottom 20-pixel strip at h-20 is redrawn. Scrolling up
        // gives a positive `dy`, and the top strip at 0 is redrawn.
        int dy = prevOffsetY - offsetY;
        int srcy = 0;
        if (dy < 0) srcy = dy;
        g.copyArea(0, srcy, w, h - dy, 0, dy);
        int y = 0;
        if (dy < 0) y = h + dy;
        drawRows(g, 0, y, w, Math.abs(dy));
        if (prevSelectedRow != selectedRow) {
          drawSelection(g);
        }
      }
      else if (prevOffsetX != offsetX && prevOffsetY == offsetY) {
        int dx = prevOffsetX - offsetX;
        int srcx = 0;
        if (dx < 0) srcx = dx;
        g.copyArea(srcx, 0, w - dx, h, dx, 0);
        int x = 0;
        if (dx < 0) x = w + dx;
        drawRows(g, x, 0, Math.abs(dx), h);
        // The strip redraw fills background over part of the selected row's highlight, so the
        // whole row is drawn again.
        if (selectedRow != null) {
          drawRow(g, table.indexOfRecord(selectedRow));
        }
      }
      else {
        drawRows(g, 0, 0, w, h);
      }
    }  
    prevOffsetX = offsetX;
    prevOffsetY = offsetY;
    prevSelectedRow = selectedRow;
  }

  /**
   * Rows are drawn with `y` as the text baseline, so the row's band starts `maxAscent` above it.
   */
  protected void drawSelection(Graphics g) {
    // Unselect the previous selections and draw new selection
    if (prevSelectedRow != null) {
      int rowHeight = rowHeight();
      int lineNo = table.indexOfRecord(prevSelectedRow);
      int y = rowHeight * (lineNo + 1);

      g.setColor(table.getBackground());
      g.fillRect(0, (y - offsetY) - metrics.getMaxAscent(), size().width,
        rowHeight);
      drawRow(g, lineNo);
    }
    if (selectedRow != null) {
      drawRow(g, table.indexOfRecord(selectedRow));
    }
  }

  protected synchronized void clearSelection() {
    selectedRow = null;
    if (!table.frozen) repaint();
  }

  protected void drawRows(Graphics g, int x, int y, int w, int h) {
    g.setColor(table.getBackground());
    g.fillRect(x, y, w, h);

    int rh = rowHeight();
    // The first row is the one containing the area's top edge in content coordinates. For example,
    // with a row height of 15, `offsetY` 40 and y 0, drawing starts at row 2. `rowsFor` adds one
    // row to cover a partly visible row at the bottom.
    int firstRowToDraw = (offsetY + y) / rh;
    int rowsToDraw = rowsFor(h);
    for (int line = firstRowToDraw; line < table.getRecordCount(); ++line) {
      drawRowCells(g, line, columnAtX(offsetX + x), columnAtX(offsetX + x + w));
      if (--rowsToDraw == 0) break;
    }
  }

  protected void drawRow(Graphics g, int lineNo) {
    drawRowCells(g, lineNo, columnAtX(offsetX + 0), columnAtX(offsetX
      + size().width));
  }

  protected void drawRowCells(Graphics g, int row, int startCol, int endCol) {
    int rowHeight = rowHeight();
    int w = this.size().width;

    String[] rowValues = table.getRecord(row);
    int x = 0;
    int y = rowHeight * (row + 1);

    boolean selected = false;
    // Identity comparison: only the exact selected array gets the inverted band and the contrast
    // text color.
    if (rowValues == selectedRow) {
      selected = true;
      Color oldColor = g.getColor();
      g.setColor(DataTable.invertColor(table.getBackground()));
      int clearY = (y - offsetY) - metrics.getMaxAscent();
      int clearH = rowHeight;
      // A highlight band starting above the canvas top is trimmed so the fill starts at 0 with the
      // hidden height removed.
      if (clearY < 0) {
        clearH += clearY;
        clearY = 0;
      }

      g.fillRect(0, clearY, w, clearH);
      g.setColor(oldColor);
    }

    // An end of -1 means the area's right edge lies past the last column, so drawing runs to the
    // final column. A start of -1 draws nothing, because no column index is at least... no column
    // satisfies the range test.
    if (startCol != -1 && endCol == -1) endCol = table.getColumnCount() - 1;
    for (int col = 0; col < table.getColumnCount(); col++) {
      TextStyle columnStyle = table.getColumn(col);

      int columnWidth = columnStyle.getWidth();

      // Columns lying wholly left of the view are skipped, but `x` still advances by their width.
      if (x - offsetX + columnWidth > 0) {
        if (col >= startCol && col <= endCol) {
          if (!selected) g.setColor(columnStyle.getForeground());
          else g.setColor(columnStyle.getContrastColor());
          g.setFont(columnStyle.getFont());

          DataTable.drawClippedText(g, columnStyle.getMetrics(), rowValues[col],
            (x - offsetX), y - offsetY, columnWidth, columnStyle.getAlignment());
        }
      }
      x = x + columnWidth;
    }
  }

  /**
   * Returns the index of the column whose pixel span contains `x`. It returns -1 when `x` is
   * negative or lies past the total column width.
   */
  protected int columnAtX(int x) {
    if (x < 0) return -1;
    int start = 0;
    for (int i = 0; i < table.getColumnCount(); i++) {
      TextStyle column = table.getColumn(i);
      int columnWidth = column.getWidth();

      if (x >= start && x < start + columnWidth) {
        return i;
      }
      start = start + columnWidth;
    }
    return -1;
  }

  protected synchronized int totalWidth() {
    int ret = 0;

    for (int i = 0; i < table.getColumnCount(); i++) {
      TextStyle column = table.getColumn(i);
      int columnWidth = column.getWidth();
      ret += columnWidth;

    }
    return ret;
  }

  protected synchronized int contentHeight() {
    return rowHeight() * table.getRecordCount();
  }

  protected int rowHeight() {
    // Metrics are fetched lazily so row height is available before the first draw.
    if (metrics == null) metrics = getFontMetrics(table.getFont());
    return metrics.getHeight();
  }

  protected synchronized String[] getSelected() {
    return selectedRow;
  }

  protected synchronized int getSelectedIndex() {
    if (selectedRow == null) return -1;
    return table.indexOfRecord(selectedRow);
  }

  protected synchronized String[] rowValuesAt(int x, int y) {
    // Converts a canvas y to a content row using the current vertical scroll.
    int lineNum = (y + offsetY) / rowHeight();
    if (table.getRecordCount() < lineNum) return null;
    return table.getRecord(lineNum);
  }

  public boolean mouseDown(Event e, int x, int y) {
    String[] oldRow = selectedRow;

    selectedRow = null;
    String[] fileLine = rowValuesAt(x, y);
    if (fileLine != null) {
      selectedRow = fileLine;
      // An action event needs the second click of a double click to land on the row that was
      // already selected. Otherwise a selection event fires only if the row changed.
      if (e.clickCount >= 2 && oldRow == fileLine) {
        // Only deliver event on double click if we're on the same row
        Integer idx = new Integer(getSelectedIndex());
        deliverEvent(new Event(table, Event.ACTION_EVENT, idx));
      }
      else {
        if (oldRow != selectedRow) fireSelectionEvent(getSelectedIndex());
      }
      repaint();

    }

    return super.mouseDown(e, x, y);
  }

  public boolean keyDown(Event e, int key) {
    handleKey(e, key);
    // Returning false reports the key as unhandled, so AWT also passes it on to the parent.
    return false;
  }

  protected void handleKey(Event e, int key) {
    if (e.id == Event.KEY_ACTION) {
      if (selectedRow == null) return;
      int selIndex = getSelectedIndex();
      switch (key) {
      case Event.PGUP:
        // Page keys move by one row less than `visibleRows`. For example, with 11 visible rows and
        // row 25 selected, page up selects row 15.
        selectRow((selIndex - visibleRows()) + 1);
        if (selIndex != getSelectedIndex()) {
          fireSelectionEvent(getSelectedIndex());
        }
        break;
      case Event.PGDN:
        selectRow((selIndex + visibleRows()) - 1);
        if (selIndex != getSelectedIndex()) {
          fireSelectionEvent(getSelectedIndex());
        }
        break;
      case Event.UP:
        selectRow(selIndex - 1);
        if (selIndex != getSelectedIndex()) {
          fireSelectionEvent(getSelectedIndex());
        }
        break;
      case Event.DOWN:
        selectRow(selIndex + 1);
        if (selIndex != getSelectedIndex()) {
          fireSelectionEvent(getSelectedIndex());
        }
        break;
      case Event.LEFT: {
        int inc = table.bottomScrollbar.getLineIncrement();
        int min = table.bottomScrollbar.getMinimum();
        int val = table.bottomScrollbar.getValue();
        // Horizontal keys step by the scrollbar's line increment and stop at its minimum or
        // maximum. The header is repainted too, to follow the new offset.
        if (val - inc > min) table.bottomScrollbar.setValue(val - inc);
        else table.bottomScrollbar.setValue(min);

        repaint();
        table.header.repaint();
        break;
      }
      case Event.RIGHT: {
        int inc = table.bottomScrollbar.getLineIncrement();
        int max = table.bottomScrollbar.getMaximum();
        int val = table.bottomScrollbar.getValue();
        if (val + inc < max) table.bottomScrollbar.setValue(val + inc);
        else table.bottomScrollbar.setValue(max);

        repaint();
        table.header.repaint();
        break;
      }
      }
    }
    // Enter sends an action event even with nothing selected, in which case the index is -1.
    if (key == Event.ENTER) {
      Integer idx = new Integer(getSelectedIndex());
      deliverEvent(new Event(table, Event.ACTION_EVENT, idx));
    }
  }

  void selectRow(int lineNo) {
    // The target row is clamped into 0..recordCount-1 before scrolling and selecting.
    if (lineNo <= 0) lineNo = 0;
    else if (lineNo >= table.getRecordCount() - 1) lineNo = table
      .getRecordCount() - 1;
    scrollToRow(lineNo);
    selectedRow = table.getRecord(lineNo);
    repaint();
  }

  boolean isRowVisible(int lineNo) {
    if ((lineNo * rowHeight() - offsetY) < 0) return false;
    int firstVisibleRow = offsetY / rowHeight();
    // The last visible row is treated as not visible, since it may be only partly shown. For
    // example, with a row height of 15, an offset of 30 and 11 visible rows, rows 2 to 11 count as
    // visible.
    if ((lineNo < firstVisibleRow)
      || (lineNo >= (firstVisibleRow + visibleRows()) - 1)) return false;
    return true;
  }

  void scrollToRow(int lineNo) {
    if (isRowVisible(lineNo)) return;
    table.rightScrollbar.getValue();
    int y;
    // A row above the view is placed at the top. A row below it is placed on the last fully
    // visible line. For example, row 20 with 11 visible rows gives an offset of 11 rows.
    if (lineNo < offsetY / rowHeight()) {
      y = rowHeight() * (lineNo);
    }
    else {
      y = rowHeight() * ((lineNo - visibleRows()) + 2);
    }
    table.rightScrollbar.setValue(y);
  }

  int rowsFor(int srcHeight) {
    // The added row covers a row cut off at the bottom edge.
    return srcHeight / rowHeight() + 1;
  }

  int visibleRows() {
    return rowsFor(size().height);
  }

  void fireSelectionEvent(int row) {
    Integer idx = new Integer(row);
    deliverEvent(new Event(table, Event.LIST_SELECT, idx));
  }

}
