/*
 * Named list of view elements that describes how a pattern cell is drawn. The JSON constructor and
 * toJson convert it to and from JSON. The pattern template is held on the side and is not written
 * to JSON.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellBase;
import com.galrolia.graph.PatternCell;
import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PatternCellViewParameter<C, E> {
	private static final String PARAM_ELEMS_KEY = "ParamElems";
	private static final String NAME_KEY = "Name";
	
	private String name;
	private PatternCell<C, E> patternTemplate;
	/**
	 * Both constructors overwrite this initial list.
	 */
	private List<PatternCellViewParameterElem> elems = new ArrayList<>();
	
	
	public PatternCellViewParameter(String name, List<PatternCellViewParameterElem> elems) {
		super();
		this.name = name;
		// The caller's list is stored as is, so later changes to it show here.
		this.elems = elems;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<PatternCellViewParameterElem> getElems() {
		return elems;
	}
	public void setElems(List<PatternCellViewParameterElem> elems) {
		this.elems = elems;
	}
	
	public void setPatternTemplate(PatternCell<C, E> patternTemplate) {
		this.patternTemplate = patternTemplate;
	}
	public PatternCell<C, E> getPatternTemplate(){
		return patternTemplate;
	}

	/**
	 * org.json getters throw JSONException when Name or ParamElems is missing. patternTemplate
	 * stays null after this constructor.
	 */
	public PatternCellViewParameter(JSONObject json, Map<Integer, CellBase<C, E>> cellMap) {
		super();
		this.name = json.getString(NAME_KEY);
		this.elems = JsonConvertible.getList(json.getJSONArray(PARAM_ELEMS_KEY), PatternCellViewParameterElem::new);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(NAME_KEY, name);
		json.put(PARAM_ELEMS_KEY, JsonConvertible.toJsonArray(elems, elem -> elem.toJson()));
		return json;
	}
	
	
}
