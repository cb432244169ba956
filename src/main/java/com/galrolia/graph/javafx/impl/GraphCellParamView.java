package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.fx.widgets.INodeContainer;
import com.galrolia.utils.lang.Pair;

import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Supplies a cell's content node and its input and output nodes, each paired with the id that
 * edges connect to.
 */
public interface GraphCellParamView extends INodeContainer {

	// CellId are used to associate same Node on different view (used to create
	// edge)
	public ObservableList<Pair<CellInOutId, Node>> getInputNodes();

	public ObservableList<Pair<CellInOutId, Node>> getOutputNodes();

	// Override to defined a sub-node to anchor the edges endpoints
	public default Node getAnchorNode(Node node) {
		return node;
	}

}
