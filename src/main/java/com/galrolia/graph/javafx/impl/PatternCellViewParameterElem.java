/*
 * Describes one labelled box in a pattern cell's view. It holds which internal cell (by index) and
 * which in/out the box anchors, its text and offset, its border and background colours, its corner
 * radius and its border width. The cell index and in/out are fixed at construction; all other
 * fields can change and start at zero or null. toJson and the JSON constructor use the same
 * thirteen keys, so an element written with its text set reads back with equal fields.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellInOutId;

import org.json.JSONObject;

public class PatternCellViewParameterElem {
	/**
	 * Index into the pattern's internal cell list, as PatternCellView reads it.
	 */
	private final int cellIdx;
	private final CellInOutId inOut;
	private String text;
	/**
	 * Offset applied as a translation inside the pattern view.
	 */
	private double x;
	private double y;
	/**
	 * Channels are passed to JavaFX Color, which needs values from 0 to 1. The zero defaults give
	 * black.
	 */
	private double borderColorRed;
	private double borderColorGreen;
	private double borderColorBlue;
	private double backgroundColorRed;
	private double backgroundColorGreen;
	private double backgroundColorBlue;
	/**
	 * Both default to zero: square corners and a zero-width border.
	 */
	private double radius;
	private double borderWidth;
	
	public PatternCellViewParameterElem(int cellIdx, CellInOutId inOut) {
		super();
		this.cellIdx = cellIdx;
		this.inOut = inOut;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public double getBorderColorRed() {
		return borderColorRed;
	}

	public double getBorderColorGreen() {
		return borderColorGreen;
	}

	public double getBorderColorBlue() {
		return borderColorBlue;
	}

	/**
	 * No range check is made here; an out-of-range channel fails only when the view builds its
	 * Color.
	 */
	public void setBorderColor(double r, double g, double b) {
		this.borderColorRed = r;
		this.borderColorGreen = g;
		this.borderColorBlue = b;
	}
	
	public double getBackgroundColorRed() {
		return backgroundColorRed;
	}

	public double getBackgroundColorGreen() {
		return backgroundColorGreen;
	}

	public double getBackgroundColorBlue() {
		return backgroundColorBlue;
	}

	public void setBackgroundColor(double r, double g, double b) {
		this.backgroundColorRed = r;
		this.backgroundColorGreen = g;
		this.backgroundColorBlue = b;
	}
	
	public double getRadius() {
		return radius;
	}
	public void setRadius(double radius) {
		this.radius = radius;
	}
	
	public double getBorderWidth() {
		return borderWidth;
	}
	public void setBorderWidth(double borderWidth) {
		this.borderWidth = borderWidth;
	}
	public int getCellIndex() {
		return cellIdx;
	}
	public CellInOutId getInOut() {
		return inOut;
	}
	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * Sets both coordinates together.
	 */
	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	private static final String CELL_INDEX_KEY = "CellIndex";
	private static final String IN_OUT_KEY = "InOut";
	private static final String TEXT_KEY = "Text";
	private static final String X_KEY = "X";
	private static final String Y_KEY = "Y";
	private static final String BORDER_COLOR_RED_KEY = "BorderColorRed";
	private static final String BORDER_COLOR_GREEN_KEY = "BorderColorGreen";
	private static final String BORDER_COLOR_BLUE_KEY = "BorderColorBlue";
	private static final String BACKGROUND_COLOR_RED_KEY = "BackgroundColorRed";
	private static final String BACKGROUND_COLOR_GREEN_KEY = "BackgroundColorGreen";
	private static final String BACKGROUND_COLOR_BLUE_KEY = "BackgroundColorBlue";
	private static final String RADIUS_KEY = "Radius";
	private static final String BORDER_WIDTH_KEY = "BorderWidth";
	
	
	public PatternCellViewParameterElem(JSONObject json) {
		super();
		// getInt and getDouble throw JSONException when a key is missing or not numeric.
		this.cellIdx = json.getInt(CELL_INDEX_KEY);
		// The in/out is a nested object, parsed by CellInOutId's JSON constructor.
		this.inOut = new CellInOutId(json.getJSONObject(IN_OUT_KEY));
		this.text = json.getString(TEXT_KEY);
		this.x = json.getDouble(X_KEY);
		this.y = json.getDouble(Y_KEY);
		this.borderColorRed = json.getDouble(BORDER_COLOR_RED_KEY);
		this.borderColorGreen = json.getDouble(BORDER_COLOR_GREEN_KEY);
		this.borderColorBlue = json.getDouble(BORDER_COLOR_BLUE_KEY);
		this.backgroundColorRed = json.getDouble(BACKGROUND_COLOR_RED_KEY);
		this.backgroundColorGreen = json.getDouble(BACKGROUND_COLOR_GREEN_KEY);
		this.backgroundColorBlue = json.getDouble(BACKGROUND_COLOR_BLUE_KEY);
		this.radius = json.getDouble(RADIUS_KEY);
		this.borderWidth = json.getDouble(BORDER_WIDTH_KEY);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(CELL_INDEX_KEY, cellIdx);
		json.put(IN_OUT_KEY, inOut.toJson());
		// org.json's put with a null value removes the key, so an element whose text was never set
		// is written without Text, and the JSON constructor then throws on it.
		json.put(TEXT_KEY, text);
		json.put(X_KEY, x);
		json.put(Y_KEY, y);
		json.put(BORDER_COLOR_RED_KEY, borderColorRed);
		json.put(BORDER_COLOR_GREEN_KEY, borderColorGreen);
		json.put(BORDER_COLOR_BLUE_KEY, borderColorBlue);
		json.put(BACKGROUND_COLOR_RED_KEY, backgroundColorRed);
		json.put(BACKGROUND_COLOR_GREEN_KEY, backgroundColorGreen);
		json.put(BACKGROUND_COLOR_BLUE_KEY, backgroundColorBlue);
		json.put(RADIUS_KEY, radius);
		json.put(BORDER_WIDTH_KEY, borderWidth);
		return json;
	}
	
	
	
}
