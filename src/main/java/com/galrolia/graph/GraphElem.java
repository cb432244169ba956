/*
 * Base for graph cells and edges: it holds one data value of type T, a set of error entries and a
 * list of views. Each protected on-method sends one event to every registered view, and subclasses
 * call these after changing state. Subclasses also fill the error set in their own checkErrors.
 */
package com.galrolia.graph;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Triple;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GraphElem<T> {

    private T data;
    protected final Set<Triple<CellError, CellInOutId, String>> errors = new HashSet<>();
    private final List<GraphElemViewI<T>> views = new ArrayList<>();

    protected GraphElem() {
    }

    /**
     * Data is replaced only when a converter is given and the JSON has a Data key; otherwise the
     * current value stays.
     */
    protected void update(JSONObject json, JsonConvertible.FunctionFromJson<T> dataConverter) throws JSONException {
        if (dataConverter != null) {
            if (json.has("Data")) {
                this.setData(dataConverter.convert(json.getJSONObject("Data")));
            }
        }
    }

    public JSONObject toJson(JsonConvertible.FunctionToJson<T> dataConverter) throws JSONException {
        JSONObject json = new JSONObject();
        if (dataConverter != null) {
            json.put("Data", dataConverter.convert(data));
        }
        return json;
    }

    public T getData() {
        return data;
    }

    /**
     * Views are notified even when the same value is set again.
     */
    public void setData(T data) {
        this.data = data;
        this.onDataChanged();
    }

    /**
     * Null is ignored, but duplicates are kept, so a view added twice is notified twice and needs
     * two removeView calls.
     */
    public void addView(GraphElemViewI<T> view) {
        if(view != null) {
            views.add(view);
        }
    }

    public void removeView(GraphElemViewI<T> view) {
        views.remove(view);
    }

    protected List<GraphElemViewI<T>> getViews() {
        return views;
    }

    protected void onDataChanged() {
        for(GraphElemViewI<T> v : views) {
            v.onDataChanged(this);
        }
    }

    protected void onLayoutChanged() {
        for(GraphElemViewI<T> v : views) {
            v.onLayoutChanged();
        }
    }

    protected void onErrorStatusChanged() {
        for(GraphElemViewI<T> v : views) {
            v.onErrorStatusChange();
        }
    }

    public Set<Triple<CellError, CellInOutId, String>> getErrors() {
        return errors;
    }

    /**
     * Matches on the error kind alone, by reference, ignoring the in/out id and the text.
     */
    public boolean containsError(CellError error) {
        for (Triple<CellError, CellInOutId, String> pair : errors) {
            if (pair.getFirst() == error) {
                return true;
            }
        }
        return false;
    }

    /**
     * The base version only empties the set and sends no error notice.
     */
    public void checkErrors() {
        errors.clear();
    }

    /**
     * Drops the data without telling views.
     */
    public void clear() {
        this.data = null;
    }
}
