/*
 * A JavaFX Group that shows a cell: it registers itself with the cell, displays a pluggable
 * parameter view's node or a text fallback, and wires move gestures on itself and edge gestures on
 * the view's input and output nodes. Two maps from CellInOutId to nodes are rebuilt whenever the
 * view's input or output lists change. They answer node and anchor lookups, falling back to the
 * whole group. Layout bound changes rerun the positioning and zoom from onLayoutChanged, and
 * setDataView or clear detach the previous view's listeners and edge filters.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellBase;
import com.galrolia.graph.CellError;
import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.lang.Triple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.collections.ListChangeListener;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public abstract class GraphCellBaseContainerView<C, E> extends Group implements GraphCellJavafxView<C, E> {

	private GraphView<C, E> graphView;
	private CellGestures<C, E> gestures;

	/**
	 * Null until setDataView gets a view; while set, its input and output lists carry
	 * inOutListener.
	 */
	private GraphCellParamView currentDataView;

	// Store all In/Out node associated to their index
	private Map<CellInOutId, Node> subPaneMap = new HashMap<>();
	// Store Anchor sub node associated to their parent to be used by connected edges
	private Map<CellInOutId, Node> anchorMap = new HashMap<>();
	// Added to the data view's input and output lists, and removed with the view.
	private final ListChangeListener<Pair<CellInOutId, Node>> inOutListener = c -> updateSubPaneMap();

	protected GraphCellBaseContainerView(GraphView<C, E> graphView, CellBase<C, E> cell) {
		cell.addView(this);
		this.graphView = graphView;
		getStyleClass().add("graphCellContainer");
		setUserData(cell);

		// The translation centers the node using its layout width and height, so any size change,
		// such as a new data view, needs repositioning.
		layoutBoundsProperty().addListener(obs -> onLayoutChanged());

		getGestures().addCellMoveGesture(this);
	}

	/**
	 * Created once and reused, so remove calls detach the same handler instances that add calls
	 * registered.
	 */
	protected CellGestures<C, E> getGestures() {
		if (gestures == null)
			gestures = new CellGestures<>(this);
		return gestures;
	}

	/**
	 * Passing null leaves the group empty and both maps empty.
	 */
	protected void setDataView(GraphCellParamView dataView) {
		// Remove all previous nodes
		getChildren().clear();
		clearCurrentView();
		currentDataView = dataView;
		if (currentDataView != null) {
			Node node = currentDataView.getNode();
			if (node != null) {
				node.getStyleClass().add("complexAcqCell");
				getChildren().add(node);
			} else {
				// Create a default text view
				C data = getCell().getData();
				// Falls back to the cell data's text, or an empty string when the data is null.
				StackPane defaultNode = new StackPane(new Text(data == null ? "" : data.toString()));
				defaultNode.getStyleClass().addAll("defaultNode", "complexAcqCell");
				getChildren().add(defaultNode);
			}

			currentDataView.getInputNodes().addListener(inOutListener);

			currentDataView.getOutputNodes().addListener(inOutListener);
		}
		updateSubPaneMap();
	}

	// Control interface

	@Override
	public Node getNode() {
		return this;
	}

	@Override
	public Node getNode(CellInOutId id) {
		// Unknown ids resolve to the whole group.
		return subPaneMap.getOrDefault(id, getNode());
	}

	@Override
	public Node getAnchorNode(CellInOutId id) {
		// An id without its own anchor uses its sub-node, and an unknown id uses the group.
		return anchorMap.getOrDefault(id, getNode(id));
	}

	@Override
	public Collection<Node> getAllNodes() {
		List<Node> nodes = new ArrayList<>(subPaneMap.values());
		nodes.add(getNode());
		return nodes;
	}

	@Override
	public GraphView<C, E> getGraphView() {
		return graphView;
	}

	@Override
	public void onErrorStatusChange() {
		// Builds one line per error as "first : third", e.g. two errors give "A : m1\nB : m2"; an
		// empty error set removes the tooltip instead.
		GraphCellJavafxView.super.onErrorStatusChange();
		Node node = getNode();
		if (node != null) {
			Set<Triple<CellError, CellInOutId, String>> errors = getCell().getErrors();
			if (errors.isEmpty()) {
				Tooltip.uninstall(node, null);
			} else {
				StringBuilder errorMessage = new StringBuilder();
				boolean first = true;
				for (Triple<CellError, CellInOutId, String> error : errors) {
					if (!first) {
						errorMessage.append('\n');
					}
					errorMessage.append(error.getFirst());
					errorMessage.append(" : ");
					errorMessage.append(error.getThird());
					first = false;
				}
				Tooltip.install(node, new Tooltip(errorMessage.toString()));
			}
		}
	}

	@Override
	public void clear() {
		GraphCellJavafxView.super.clear();
		getGestures().removeCellMoveGesture(this);
		clearCurrentView();
	}
	
	/**
	 * Detaches the list listener before the edge filters; children and maps are left for the
	 * caller to replace.
	 */
	private void clearCurrentView() {
		if (currentDataView != null) {
			currentDataView.getInputNodes().removeListener(inOutListener);
			currentDataView.getOutputNodes().removeListener(inOutListener);
			for (Pair<CellInOutId, Node> pair : currentDataView.getInputNodes()) {
				getGestures().removeEdgeInputEventFilter(pair.getSecond());
			}
			for (Pair<CellInOutId, Node> pair : currentDataView.getOutputNodes()) {
				getGestures().removeEdgeOutputEventFilter(pair.getSecond());
			}
		}
	}

	@Override
	public Collection<CellInOutId> getAllCellInOutIds() {
		return new ArrayList<>(subPaneMap.keySet());
	}

	// Implementation

	protected void updateSubPaneMap() {
		// Outputs are mapped before inputs, so an id present in both lists ends up with the
		// input's node.
		subPaneMap.clear();
		anchorMap.clear();

		if (currentDataView != null) {

			Node dataViewNode = currentDataView.getNode();
			for (Pair<CellInOutId, Node> pair : currentDataView.getOutputNodes()) {
				subPaneMap.put(pair.getFirst(), pair.getSecond());
				anchorMap.put(pair.getFirst(), currentDataView.getAnchorNode(pair.getSecond()));
				
				// Cell moves are suppressed only when the sub-node is separate from the data
				// view's own node; if they are the same node, pressing it still moves the cell.
				getGestures().addEdgeOutputEventFilter(pair.getFirst(), pair.getSecond(), pair.getSecond() != dataViewNode);
			}

			for (Pair<CellInOutId, Node> pair : currentDataView.getInputNodes()) {
				subPaneMap.put(pair.getFirst(), pair.getSecond());
				anchorMap.put(pair.getFirst(), currentDataView.getAnchorNode(pair.getSecond()));
				
				getGestures().addEdgeInputEventFilter(pair.getFirst(), pair.getSecond(), pair.getSecond() != dataViewNode);
				
			}
		}

	}

}
