/*
 * Table-based editor that lists the parameter rows of several graph elements in one TableView.
 * Each element maps to its own list of row objects, and refreshItems flattens those lists into the
 * table, ordered by accessibilityMap when one is set. Subclasses build columns with addColumn or
 * addExpendableColumn and supply rows with setItems. Removing or clearing elements calls clear on
 * their rows.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphElem;
import com.galrolia.graph.MultiGraphElemParamEditorView;
import com.galrolia.graph.ParamEditionFields;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.controlsfx.control.table.TableRowExpanderColumn;

public abstract class MultiGraphElemParamEditorTableView<T, U extends ParamEditionFields> extends GraphElemParamEditorViewImpl<T> implements MultiGraphElemParamEditorView<T> {
	/**
	 * A HashMap, so without an order map the element groups appear in hash iteration order, not in
	 * the order they were added.
	 */
	private Map<GraphElem<T>, List<U>> graphElems = new HashMap<>();
	private TableView<U> tableView = new TableView<>();
	/**
	 * Rank per element, lower first; null leaves groups unsorted.
	 */
	private Map<Cell<T, U>, Integer> accessibilityMap;
		
	protected MultiGraphElemParamEditorTableView() {
		this(null);
	}
	protected MultiGraphElemParamEditorTableView(ExternalParameterViewContainer parameterContainer) {
		super(parameterContainer);
		getStyleClass().add("graphParamEditorTableView");
		showTableView();
	}
	
	protected void showTableView() {
		setRoot(tableView);
	}
	
	protected TableView<U> getTableView(){
		return tableView;
	}
	
	protected final <R> TableColumn<U, R> addColumn(String name, Function<U, R> valueProvider, String ... styles){
		TableColumn<U, R> column = new TableColumn<>(name);
		// A new property is built from the provider's result each time the factory runs, so a cell
		// shows the value taken at that moment.
		column.setCellValueFactory(cellData -> new SimpleObjectProperty<>( valueProvider.apply(cellData.getValue()) ));
		column.getStyleClass().addAll(styles);
		// With sorting off, the user cannot reorder rows away from the grouping that refreshItems
		// builds.
		column.setSortable(false);
		tableView.getColumns().add(column);
		return column;
	}
	protected final void addColumn(TableColumn<U, ?> column){
		tableView.getColumns().add(column);
	}
	protected final void removeColumn(TableColumn<U, ?> column){
		tableView.getColumns().remove(column);
	}

	protected TableColumn<U, ?> addExpendableColumn(String name, Function<U, Node> nodeProvider, String ... styles) {
		// The expander asks nodeProvider for the detail node of a row's item when that row is
		// expanded.
		TableRowExpanderColumn<U> expander = new TableRowExpanderColumn<>(param -> nodeProvider.apply(param.getValue()));
		expander.setText(name);
		// The default toggle cell is replaced by ToggleCell, which shows a +/- button.
		expander.setCellFactory( param -> new ToggleCell<>(expander) );
		expander.getStyleClass().addAll(styles);
		expander.setSortable(false);
		tableView.getColumns().add(expander);
		return expander;
	}
	
	protected List<U> getItems(GraphElem<T> graphElem){
		// Returns null for an element never added.
		return graphElems.get(graphElem);
	}
	protected void setItems(GraphElem<T> graphElem, List<U> items) {
		// put also registers an element not yet added, and it replaces any earlier list without
		// calling clear on the old rows.
		graphElems.put(graphElem, items);
		refreshItems();
	}
	
	
	@Override
	public void addGraphElem(GraphElem<T> elem) {
		MultiGraphElemParamEditorView.super.addGraphElem(elem);
		// Adding an element already present replaces its rows with an empty list.
		graphElems.put(elem, new ArrayList<>());
		refreshLocalData();
	}
	@Override
	public void removeGraphElem(GraphElem<T> elem) {
		MultiGraphElemParamEditorView.super.removeGraphElem(elem);
		List<U> removed = graphElems.remove(elem);
		// Null when the element was never registered.
		if (removed != null) {
			for (U u : removed) {
				u.clear();
			}
		}
		refreshLocalData();
	}
	@Override
	public Collection<GraphElem<T>> getGraphElems() {
		// The read-only view is backed by the key set, so it reflects later adds and removes.
		return Collections.unmodifiableCollection(graphElems.keySet());
	}
	@Override
	public void clear() {
		MultiGraphElemParamEditorView.super.clear();
		for(List<U> elems : graphElems.values()) {
			for (U u : elems) {
				u.clear();
			}
		}
		graphElems.clear();
		// The order is dropped too, so a new set of elements starts unsorted.
		accessibilityMap = null;
	}

	public void setOrder(Map<Cell<T, U>, Integer> accessibilityMap) {
		this.accessibilityMap = accessibilityMap;
        refreshItems();
	}
	
	private void refreshItems() {
		List<Map.Entry<GraphElem<T>, List<U>>> sortedList = new ArrayList<>(graphElems.entrySet());
        if (accessibilityMap != null) {
			// Elements absent from the map rank Integer.MAX_VALUE and go last. Example: ranks
			// {A:2, B:0} and C unranked give B, A, C. The sort is stable, so ties keep map order.
			sortedList.sort((e1, e2) -> Integer.compare(
					accessibilityMap.getOrDefault(e1.getKey(), Integer.MAX_VALUE),
					accessibilityMap.getOrDefault(e2.getKey(), Integer.MAX_VALUE)));
        }
        // The table is rebuilt from scratch on every call.
        tableView.getItems().clear();
        for(Map.Entry<GraphElem<T>, List<U>> elem : sortedList)
        	tableView.getItems().addAll(elem.getValue());
	}

	/**
	 * Returns whatever element is seen at the top of the view, that controls global data among
	 * all elems or whatever
	 */
	public Node getHeader() {
		return null;
	}
	
	
    private final class ToggleCell<S> extends TableCell<S, Boolean> {
    	
        private Button button = new Button();

        public ToggleCell(TableRowExpanderColumn<S> expander) {
        	button.getStyleClass().add("button-secondary");
        	button.setFocusTraversable(false);
        	// getIndex is read at click time, so the button toggles whichever row the reused cell
        	// shows then.
        	button.setOnAction(event -> expander.toggleExpanded(getIndex()));
        }

        @Override
        protected void updateItem(Boolean expanded, boolean empty) {
        	super.updateItem(expanded, empty);
            // Empty rows, or rows with no expansion state, show no button.
            if (expanded == null || empty) {
                setGraphic(null);
                return;
            }else {
                button.setText(expanded ? "-" : "+");
                setGraphic(button);
            }
        }
    }

}
