// Stand-in for the maker's com.galrolia.utils library: only the members the graph library calls.
package com.galrolia.utils.math;

import com.galrolia.utils.json.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable 2D point, saved as {"X": x, "Y": y}.
 */
public class PointXY implements JsonConvertible, Cloneable {
	private static final String X_KEY = "X";
	private static final String Y_KEY = "Y";

	private double x;
	private double y;

	public PointXY() {
	}

	public PointXY(double x, double y) {
		set(x, y);
	}

	public PointXY(PointXY point) {
		set(point);
	}

	public PointXY(JSONObject json) throws JSONException {
		set(json);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(PointXY point) {
		set(point.x, point.y);
	}

	public void set(JSONObject json) throws JSONException {
		set(json.getDouble(X_KEY), json.getDouble(Y_KEY));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(X_KEY, x);
		json.put(Y_KEY, y);
		return json;
	}

	@Override
	public PointXY clone() {
		return new PointXY(this);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
