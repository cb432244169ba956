/*
 * Graph cell view for a PatternCell whose body is drawn from parameter elements. Each element
 * becomes a bordered text box at a given offset. The box is listed as an input anchor, an output
 * anchor or both, by the connection kind of the in/out it points to. The constructor builds this
 * body once and passes it to setDataView.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellInOut;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.PatternCell;
import com.galrolia.utils.lang.Pair;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class PatternCellView<C, E> extends GraphCellBaseContainerView<C, E> {
	private PatternCell<C, E> pattern;
	
	private final class PatternParamView extends Group implements GraphCellParamView {
        ObservableList<Pair<CellInOutId, Node>> inputNodes = FXCollections.observableArrayList();
        ObservableList<Pair<CellInOutId, Node>> outputNodes = FXCollections.observableArrayList();
        public PatternParamView(PatternCell<C, E> pattern, List<PatternCellViewParameterElem> list) {
			super();
			for(PatternCellViewParameterElem param : list) {
				// The element's cell index selects an internal cell of the pattern, and its in/out
				// is resolved on that cell. An index out of range throws from List.get.
				CellInOutId inOutId = pattern.getId(pattern.getInternalCells().get(param.getCellIndex()), param.getInOut());
				CellInOut inOut = pattern.getCellInOut(inOutId);
				StackPane pane = new StackPane(new Text(param.getText()));
				// JavaFX Color takes channels from 0 to 1 and throws IllegalArgumentException
				// outside that range.
				pane.setBorder(new Border(new BorderStroke(
						new Color(param.getBorderColorRed(), param.getBorderColorGreen(), param.getBorderColorBlue(), 1.0D),
						BorderStrokeStyle.SOLID, new CornerRadii(param.getRadius()), new BorderWidths(param.getBorderWidth()))));
				pane.setBackground(new Background(new BackgroundFill(
						new Color(param.getBackgroundColorRed(), param.getBackgroundColorGreen(), param.getBackgroundColorBlue(), 1.0D),
						new CornerRadii(param.getRadius()), Insets.EMPTY)));
				// A Group does not lay out its children, so the translation alone places each box,
				// relative to the group's origin.
				pane.setTranslateX(param.getX());
				pane.setTranslateY(param.getY());
				// Both checks run independently, so an in/out that is both input and output adds
				// the same pane to both lists.
				if(inOut.isInConnection())
					inputNodes.add(new Pair<>(inOut.getId(), pane));
				if(inOut.isOutConnection())
					outputNodes.add(new Pair<>(inOut.getId(), pane));
				getChildren().add(pane);
			}
		}
		@Override
		public Node getNode() {
			return this;
		}
		@Override
		public ObservableList<Pair<CellInOutId, Node>> getInputNodes() {
			return inputNodes;
		}
		@Override
		public ObservableList<Pair<CellInOutId, Node>> getOutputNodes() {
			return outputNodes;
		}
	}
	
	public PatternCellView(GraphView<C, E> graphView, PatternCell<C, E> pattern, PatternCellViewParameter<C, E> parameter) {
		super(graphView, pattern);
		// Kept with its PatternCell type so that getCell can return the narrower type.
		this.pattern = pattern;
		setDataView(new PatternParamView(pattern, parameter.getElems()));
	}
	
	@Override
	public PatternCell<C, E> getCell() {
		return pattern;
	}
	
			
}
