/*
 * Image filter that ANDs each pixel's ARGB value with a mask, 0xFFAFAFAF unless given, and may
 * filter index color models directly.
 */
package com.lanbera.quest;

import java.awt.image.RGBImageFilter;

class ColorMaskFilter extends RGBImageFilter {
    private int mask = 0xFFAFAFAF;           
    public ColorMaskFilter() 
	{canFilterIndexColorModel = true;}
    public ColorMaskFilter(int value)
	{
		this();
		mask = value;
	}
    public int filterRGB(int x, int y, int rgb) 
	{return rgb & mask;}

}
