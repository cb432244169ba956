/*
 * Supplies the cell and edge views that the GraphView base class asks for through createCellView
 * and createEdgeView. Each cell becomes an HBox with a column of input ports, a label with the
 * cell's data, and a column of output ports. Each edge becomes an ArrowEdgeView. A CellView builds
 * its whole node in its constructor and passes it to setDataView, together with two lists that
 * pair each connector id with the port node drawn for it.
 */
package com.galrolia.graph.example;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellInOut;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphModel;
import com.galrolia.graph.javafx.impl.ArrowEdgeView;
import com.galrolia.graph.javafx.impl.GraphCellContainerView;
import com.galrolia.graph.javafx.impl.GraphCellJavafxView;
import com.galrolia.graph.javafx.impl.GraphCellParamView;
import com.galrolia.graph.javafx.impl.GraphEdgeJavafxView;
import com.galrolia.graph.javafx.impl.GraphView;
import com.galrolia.utils.lang.Pair;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * The caller's part of a GraphView: a cell is drawn as its name between a column of input ports
 * (left) and a column of output ports (right); edges are arrows.
 */
public class ExampleGraphView extends GraphView<String, String> {

	public ExampleGraphView(GraphModel<String, String> model) {
		super(model);
	}

	@Override
	protected GraphCellJavafxView<String, String> createCellView(Cell<String, String> cell) {
		return new CellView(this, cell);
	}

	/**
	 * Builds its node once, from the connectors the cell has when the view is created.
	 */
	private static class CellView extends GraphCellContainerView<String, String> {

		CellView(GraphView<String, String> view, Cell<String, String> cell) {
			super(view, cell);
			// Each list pairs a connector id with its port Region, in the same order as the ports
			// appear in the matching VBox.
			ObservableList<Pair<CellInOutId, Node>> inputs = FXCollections.observableArrayList();
			ObservableList<Pair<CellInOutId, Node>> outputs = FXCollections.observableArrayList();
			VBox inputBox = new VBox(4);
			VBox outputBox = new VBox(4);
			// Every connector lands on exactly one side, chosen by isInConnection: true goes to
			// the input column, false to the output column. The port's fill is chosen by the same
			// flag.
			for (CellInOut inOut : cell.getCellInOut()) {
				Region port = new Region();
				// An empty Region has no content to size it, so the port gets a fixed 14 by 14
				// size.
				port.setPrefSize(14, 14);
				port.setStyle(inOut.isInConnection() ? "-fx-background-color: #4caf50;" : "-fx-background-color: #2196f3;");
				if (inOut.isInConnection()) {
					inputs.add(new Pair<>(inOut.getId(), port));
					inputBox.getChildren().add(port);
				} else {
					outputs.add(new Pair<>(inOut.getId(), port));
					outputBox.getChildren().add(port);
				}
			}
			// There are 8 px between the input column, the label and the output column, and 4 px
			// between the ports in a column.
			HBox node = new HBox(8, inputBox, new Label(cell.getData()), outputBox);
			node.setAlignment(Pos.CENTER);
			node.setStyle("-fx-background-color: #e8eef7; -fx-padding: 6;");
			// Each getter returns the same node or list instance built above, on every call.
			setDataView(new GraphCellParamView() {
				@Override
				public Node getNode() {
					return node;
				}

				@Override
				public ObservableList<Pair<CellInOutId, Node>> getInputNodes() {
					return inputs;
				}

				@Override
				public ObservableList<Pair<CellInOutId, Node>> getOutputNodes() {
					return outputs;
				}
			});
		}
	}

	@Override
	protected GraphEdgeJavafxView<String, String> createEdgeView(Edge<String, String> edge) {
		return new ArrowEdgeView<>(this, edge);
	}
}
