/*
 * Default JavaFX behavior for a cell view: place and scale its node from cell coordinates through
 * the graph view, forward edge creation steps after resolving an in/out id through the cell, and
 * fall back to a single node for in/out lookups.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.GraphCellViewI;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointXY;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;

public interface GraphCellJavafxView<C, E> extends GraphCellViewI<C, E> {

	public GraphView<C, E> getGraphView();

	@Override
	public default void onLayoutChanged() {

		// Get viewport zoom and translation
		GraphView<C, E> graphView = getGraphView();
		// Example: display position (200, 100) with layout size 80 by 40 gives translate (160,
		// 80), putting the node's center on the cell.
		PointXY displayPosition = graphView.toDisplayPosition(getCell().getX(), getCell().getY());

		Node node = getNode();
		node.setTranslateX(displayPosition.getX() - node.getLayoutBounds().getWidth() / 2d);
		node.setTranslateY(displayPosition.getY() - node.getLayoutBounds().getHeight() / 2d);

		// Scale
		double zoom = graphView.getViewportZoom();
		// JavaFX scales about the center of the node's bounds, so zoom keeps the node centered on
		// the cell.
		node.setScaleX(zoom);
		node.setScaleY(zoom);
	}

	public default void startParamEdition(CellInOutId inOutId) {
	}

	public default void startEdgeCreation(CellInOutId cellInOutId) {
		// A null pair means the id resolves to no cell, and nothing happens.
		Pair<Cell<C, E>, CellInOutId> pair = getCell().getCell(cellInOutId);
		if (pair != null) {
			getGraphView().startEdgeCreation(pair.getFirst(), pair.getSecond());
		}
	}

	public default void onEdgeCreationDraggedEntered(CellInOutId cellInOutId) {
		Pair<Cell<C, E>, CellInOutId> pair = getCell().getCell(cellInOutId);
		if (pair != null) {
			getGraphView().setEdgeCreatingDestination(pair.getFirst(), pair.getSecond());
		}
	}

	public default void onEdgeCreationDraggedExited() {
		getGraphView().setEdgeCreatingDestination(null, null);
	}

	public default void endEdgeCreation() {
		getGraphView().endEdgeCreation();
	}

	// I/O Nodes interface

	public default Node getNode(CellInOutId id) {
		return getNode();
	}

	public default Node getAnchorNode(CellInOutId id) {
		return getNode(id);
	}

	public default Collection<Node> getAllNodes() {
		return Collections.singleton(getNode());
	}

	public default Collection<CellInOutId> getAllCellInOutIds() {
		return Collections.emptyList();
	}

}
