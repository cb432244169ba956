/*
 * Identifies a connection point by type id and index, with an optional display name. It converts
 * to and from JSON.
 */
package com.galrolia.graph;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CellInOutId {

	private final String name;
	private final int typeId;
	private final int index;
	
	
	public CellInOutId(String name, int typeId, int index) {
		super();
		this.typeId = typeId;
		this.index = index;
		this.name = name;
	}
	
	public CellInOutId(int typeId, int index) {
		this(null, typeId, index);
	}
	
	public CellInOutId(JSONObject json) throws JSONException {
		typeId = json.getInt("TypeId");
		index = json.getInt("Index");
		name = json.optString("Name");
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("TypeId", typeId);
		json.put("Index", index);
		// A null name leaves no Name key, since org.json removes a key when given null.
		json.put("Name", name);
		return json;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getIndex() {
		return index;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "[name= " + name + ", typeId=" + typeId + ", index=" + index + "]";
	}

	/**
	 * Name is excluded from equality and hashing: ("a", 1, 0) equals ("b", 1, 0), so both select
	 * the same connection point in maps.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(index, typeId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CellInOutId other = (CellInOutId) obj;
		return index == other.index && typeId == other.typeId;
	}
	
	
}
