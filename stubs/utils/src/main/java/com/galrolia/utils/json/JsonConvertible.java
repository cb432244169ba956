// Stand-in for the maker's com.galrolia.utils library: only the members the graph library calls.
package com.galrolia.utils.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that can write itself as JSON, with helpers to convert collections both ways.
 */
public interface JsonConvertible {

	JSONObject toJson() throws JSONException;

	/**
	 * Builds a value from its JSON object, e.g. a constructor reference.
	 */
	@FunctionalInterface
	interface FunctionFromJson<T> {
		T convert(JSONObject json) throws JSONException;
	}

	/**
	 * Turns a value into anything a JSONObject or JSONArray accepts.
	 */
	@FunctionalInterface
	interface FunctionToJson<T> {
		Object convert(T value) throws JSONException;
	}

	static JSONArray toJsonArray(Collection<? extends JsonConvertible> values) throws JSONException {
		return toJsonArray(values, JsonConvertible::toJson);
	}

	static <T> JSONArray toJsonArray(Collection<? extends T> values, FunctionToJson<? super T> converter) throws JSONException {
		JSONArray array = new JSONArray();
		for (T value : values) {
			array.put(converter.convert(value));
		}
		return array;
	}

	/**
	 * The list returned is a new modifiable list.
	 */
	static <T> List<T> getList(JSONArray array, FunctionFromJson<? extends T> converter) throws JSONException {
		List<T> list = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			list.add(converter.convert(array.getJSONObject(i)));
		}
		return list;
	}
}
