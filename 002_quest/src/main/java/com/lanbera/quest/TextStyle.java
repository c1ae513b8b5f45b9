/*
 * Holds text display settings: label text, a font with optional size and style overrides, widths,
 * a foreground with derived contrast colour, alignments and a value type. Fonts and colours are
 * adjusted when they are set, not when they are read, so the order of setter calls matters.
 */
package com.lanbera.quest;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Class used to describe styles for the text
 */
public class TextStyle {
    protected String text;
    protected FontMetrics metrics;
    protected Font font;
    /**
     * -1 means no override; setFont applies size and style only when they are set, so set them
     * before calling setFont.
     */
    protected int fontSize = -1;
    protected int fontStyle = -1;
    protected int defaultWidth;
    /**
     * setWidth sets both fields, so getWidth falls back to defaultWidth (0) only before any
     * setWidth call.
     */
    protected int width = -1;
    protected Color foreground;
    protected Color contrastColor;
    protected int alignment = ALIGN_LEFT;
    protected int titleAlignment = ALIGN_LEFT;
    protected int valueType = 0;
    
    /**
     * String alignement constants
     */
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT = 3;
    
    /**
     * String style constants
     */
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    
    public TextStyle(String text) {
        this.text = text;
    }
    
    public void setText(String textArg) {
        text = textArg;
    }
    
    public String getText() {
        return text;
    }
    
    public void setFontSize(int fontSizeArg) {
        fontSize = fontSizeArg;
    }
    
    public void setFontStyle(int fontStyleArg) {
        fontStyle = fontStyleArg;
    }

    /**
     * Example: with fontSize 14 and fontStyle STYLE_BOLD, a plain 12-point font becomes a bold
     * 14-point font of the same name; a null font is stored as null.
     */
    public void setFont(Font fontArg) {
        if(fontArg != null && fontSize != -1) {
            fontArg = new Font(fontArg.getName(), fontArg.getStyle(), fontSize);
        }
        if(fontArg != null && fontStyle != -1) {
            fontArg = new Font(fontArg.getName(), fontStyle, fontArg.getSize());
        }
        font = fontArg;
    }
    
    public Font getFont() {
        return font;
    }
    
    protected void setMetrics(FontMetrics metricsArg) {
        metrics = metricsArg;
    }

    protected FontMetrics getMetrics() {
        return metrics;
    }
    
    public void setWidth(int widthArg) {
        defaultWidth = widthArg;
        width = widthArg;
    }
    
    public int getWidth() {
        if(width != -1) {
            return width;
        }
        return defaultWidth;
    }
    
    /**
     * Also overwrites contrastColor with DataTable.invertColor of the foreground, so a custom
     * contrast colour must be set afterwards.
     */
    public void setForeground(Color foregroundArg) {
        foreground = foregroundArg;
        contrastColor = DataTable.invertColor(foreground);
    }
    
    public Color getForeground() {
        return foreground;
    }

    public void setContrastColor(Color contrastColorArg) {
        contrastColor = contrastColorArg;
    }
    
    public Color getContrastColor() {
        return contrastColor;
    }
    
    public void setAlignment(int alignmentArg) {
        alignment = alignmentArg;
    }
    
    public int getAlignment() {
        return alignment;
    }
    
    public void setTitleAlignment(int titleAlignmentArg) {
        titleAlignment = titleAlignmentArg;
    }
    
    public int getTitleAlignment() {
        return titleAlignment;
    }
    
    public void setValueType(int valueTypeArg) {
        valueType = valueTypeArg;
    }
    
    public int getValueType() {
        return valueType;
    }
}
