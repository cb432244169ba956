/*
 * Attaches mouse handlers to a cell view's node and to its input and output sub-nodes, turning
 * presses, clicks and drags into selection changes, cell moves and edge creation, each gated on
 * the graph view's edit mode at the moment of the event. The move handlers share one drag offset
 * and the dragged flag, so press, drag and click must arrive in that order for a click after a
 * move to leave selection alone. Each input or output node carries its CellInOutId in its
 * properties under a private key, which the shared handlers read back from the event source.
 * Output nodes start an edge and input nodes set, clear or end its destination. The remove methods
 * detach the same handler instances held in fields, which is what lets them undo the add methods.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.math.PointXY;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;

public class CellGestures<C, E> {

	/**
	 * Offset from the mouse's screen position at press to the cell's center in parent coordinates,
	 * added back on every drag to find the new center.
	 */
	private final DragContext dragContext = new DragContext();
	/**
	 * Plain Object keys can only be matched by these exact instances, so these property entries
	 * cannot clash with other keys on the same node.
	 */
	private static final Object OUTPUT_KEY = new Object();
	private static final Object INPUT_KEY = new Object();

	private GraphCellJavafxView<C, E> cellView;
	/**
	 * Set false on press and true on any drag event, even one that does not move the cell; read by
	 * the click filter in MOVE_CELL mode.
	 */
	private boolean dragged;

	public CellGestures(GraphCellJavafxView<C, E> cellView) {
		this.cellView = cellView;
	}

	/**
	 * Click is a filter so single clicks can be consumed on the way down, before child nodes see
	 * them. Press and drag are bubbling handlers, so the consume filters on input and output
	 * sub-nodes can stop them from reaching this node.
	 */
	public void addCellMoveGesture(Node node) {
		node.addEventHandler(MouseEvent.MOUSE_PRESSED, onMousePressedHandler);
		node.addEventFilter(MouseEvent.MOUSE_CLICKED, onMouseClickedEventHandler);
		node.addEventHandler(MouseEvent.MOUSE_DRAGGED, onMouseDraggedEventHandler);
	}

	/**
	 * When suppressCellMove is true, primary presses and drags are consumed here during capture,
	 * so the cell's bubbling move handlers never run for this node.
	 */
	public void addEdgeInputEventFilter(CellInOutId inOutId, Node node, boolean suppressCellMove) {
		// Handlers are shared by all input nodes, so the id travels with the node and is read back
		// from the event source.
		node.getProperties().put(INPUT_KEY, inOutId);
		node.getStyleClass().add("graphCellInputElem");
		if (suppressCellMove) {
			// To suppress drag & drop movement consume an event at this point (filter !)
			node.addEventFilter(MouseEvent.MOUSE_PRESSED, onInOutConsumeFilter);
			node.addEventFilter(MouseEvent.MOUSE_DRAGGED, onInOutConsumeFilter);
		}
		// MOUSE_DRAG_* events only arrive during a full press-drag-release gesture, which
		// onDragDetectedEventHandler starts on an output node.
		node.addEventFilter(MouseDragEvent.MOUSE_DRAG_ENTERED, onDragEnteredEventHandler);
		node.addEventFilter(MouseDragEvent.MOUSE_DRAG_OVER, onDragOverEventHandler);
		node.addEventFilter(MouseDragEvent.MOUSE_DRAG_EXITED, onDragExitedEventHandler);
		node.addEventFilter(MouseDragEvent.MOUSE_DRAG_RELEASED, onReleasedEventHandler);

		node.addEventFilter(MouseEvent.MOUSE_CLICKED, onClickedEndPolylineHandler);
		
		node.addEventFilter(MouseEvent.MOUSE_ENTERED, onMouseEnteredEventHandler);
		node.addEventFilter(MouseEvent.MOUSE_MOVED, onMouseMovedEventHandler);
		node.addEventFilter(MouseEvent.MOUSE_EXITED, onMouseExitedEventHandler);
	}

	/**
	 * Line edges start from DRAG_DETECTED here and end on release, whether over the source or an
	 * input node; polyline edges start from a click.
	 */
	public void addEdgeOutputEventFilter(CellInOutId inOutId, Node node, boolean suppressCellMove) {
		node.getStyleClass().add("graphCellOutputElem");
		node.getProperties().put(OUTPUT_KEY, inOutId);
		if (suppressCellMove) {
			// To suppress drag & drop movement consume an event at this point (filter !)
			node.addEventFilter(MouseEvent.MOUSE_PRESSED, onInOutConsumeFilter);
			node.addEventFilter(MouseEvent.MOUSE_DRAGGED, onInOutConsumeFilter);
		}
		node.addEventFilter(MouseEvent.DRAG_DETECTED, onDragDetectedEventHandler);
		node.addEventFilter(MouseEvent.MOUSE_RELEASED, onReleasedEventHandler);

		node.addEventFilter(MouseEvent.MOUSE_CLICKED, onClickedStartPolylineHandler);
	}

	public void removeCellMoveGesture(Node node) {
		node.removeEventHandler(MouseEvent.MOUSE_PRESSED, onMousePressedHandler);
		node.removeEventFilter(MouseEvent.MOUSE_CLICKED, onMouseClickedEventHandler);
		node.removeEventHandler(MouseEvent.MOUSE_DRAGGED, onMouseDraggedEventHandler);
	}

	/**
	 * Removes the consume filters whether or not they were added; JavaFX ignores removal of a
	 * handler that is not registered.
	 */
	public void removeEdgeInputEventFilter(Node node) {
		node.removeEventFilter(MouseEvent.MOUSE_PRESSED, onInOutConsumeFilter);
		node.removeEventFilter(MouseEvent.MOUSE_DRAGGED, onInOutConsumeFilter);

		node.removeEventFilter(MouseDragEvent.MOUSE_DRAG_ENTERED, onDragEnteredEventHandler);
		node.removeEventFilter(MouseDragEvent.MOUSE_DRAG_OVER, onDragOverEventHandler);
		node.removeEventFilter(MouseDragEvent.MOUSE_DRAG_EXITED, onDragExitedEventHandler);
		node.removeEventFilter(MouseDragEvent.MOUSE_DRAG_RELEASED, onReleasedEventHandler);

		node.removeEventFilter(MouseEvent.MOUSE_CLICKED, onClickedEndPolylineHandler);

		node.removeEventFilter(MouseEvent.MOUSE_ENTERED, onMouseEnteredEventHandler);
		node.removeEventFilter(MouseEvent.MOUSE_MOVED, onMouseMovedEventHandler);
		node.removeEventFilter(MouseEvent.MOUSE_EXITED, onMouseExitedEventHandler);
	}
	
	public void removeEdgeOutputEventFilter(Node node) {
		node.removeEventFilter(MouseEvent.MOUSE_PRESSED, onInOutConsumeFilter);
		node.removeEventFilter(MouseEvent.MOUSE_DRAGGED, onInOutConsumeFilter);

		node.removeEventFilter(MouseEvent.DRAG_DETECTED, onDragDetectedEventHandler);
		node.removeEventFilter(MouseEvent.MOUSE_RELEASED, onReleasedEventHandler);

		node.removeEventFilter(MouseEvent.MOUSE_CLICKED, onClickedStartPolylineHandler);
	}

	/**
	 * Example: bounds minX 100 and maxX 140 give center 120; with screenX 500 the offset is -380,
	 * so a drag at screenX 510 gives center 130.
	 */
	private final EventHandler<MouseEvent> onMousePressedHandler = e -> {
		dragged = false;

		Bounds boundsInParent = cellView.getNode().getBoundsInParent();
		dragContext.x = (boundsInParent.getMinX() + boundsInParent.getMaxX()) / 2.0 - e.getScreenX();
		dragContext.y = (boundsInParent.getMinY() + boundsInParent.getMaxY()) / 2.0 - e.getScreenY();

		// A primary press without Ctrl on an unselected cell makes it the only selection, so the
		// drag that follows moves just this cell; pressing an already selected cell keeps the
		// group so it moves together.
		if (e.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.MOVE_CELL && !e.isControlDown()
				&& !cellView.getGraphView().getSelectedCells().contains(cellView)) {
			cellView.getGraphView().setSelection(cellView);
		}
	};

	/**
	 * In both selection modes, Ctrl toggles this cell and a plain click makes it the sole
	 * selection.
	 */
	private final EventHandler<MouseEvent> onMouseClickedEventHandler = event -> {
		if (getEditMode() == GraphEditMode.SELECT_CELL) {
			// Select
			if (event.isControlDown()) {
				cellView.getGraphView().toggleSelection(cellView);
			} else {
				cellView.getGraphView().setSelection(cellView);
			}
			// double clicks are not consumed so they can reach the parameter view
			if (event.getClickCount() < 2) {
				event.consume();
			}
		} else if (getEditMode() == GraphEditMode.MOVE_CELL) {
			// Skipped after a drag, so releasing a moved group does not collapse the selection to
			// this cell.
			if (!dragged) {
				if (event.isControlDown()) {
					cellView.getGraphView().toggleSelection(cellView);
				} else {
					cellView.getGraphView().setSelection(cellView);
				}
			}
			// double clicks are not consumed so they can reach the parameter view
			if (event.getClickCount() < 2) {
				event.consume();
			}
		}
	};

	// Move
	private final EventHandler<MouseEvent> onMouseDraggedEventHandler = (MouseEvent event) -> {
		// Marked before the button and mode checks, so even a non-primary drag suppresses
		// selection on the following click.
		dragged = true;
		if (event.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.MOVE_CELL
				&& cellView.getCell().isMoveable()) {

			double x = event.getScreenX() + dragContext.x;
			double y = event.getScreenY() + dragContext.y;
			PointXY point;
			// Shift bypasses grid alignment and uses the raw position.
			if (event.isShiftDown()) {
				point = new PointXY(x, y);
			} else {
				// Move node to align grid
				GraphView.AlignResult result = cellView.getGraphView().alignPoint(cellView.getNode(), x, y);
				point = result.toPointXY();
			}

			// Example: point x 130, zoom 2, viewportX 10 gives newX 130 / 2 - 10 = 55; with the
			// cell at x 50 the offset is 5.
			double zoom = cellView.getGraphView().getViewportZoom();
			double newX = point.getX() / zoom - cellView.getGraphView().getViewportX();
			double newY = point.getY() / zoom - cellView.getGraphView().getViewportY();
			double xOffset = newX - cellView.getCell().getX();
			double yOffset = newY - cellView.getCell().getY();

			// Every selected cell is shifted by the same offset so the group keeps its shape; an
			// unselected cell is placed alone.
			if (cellView.getGraphView().getSelectedCells().contains(cellView)) {
				for (GraphCellJavafxView<C, E> sel : cellView.getGraphView().getSelectedCells()) {
					sel.getCell().setXY(sel.getCell().getX() + xOffset, sel.getCell().getY() + yOffset);
				}
			} else {
				cellView.getCell().setXY(newX, newY);
			}

			event.consume();
		}
	};

	// Consume if primary button to avoid drag move
	private final EventHandler<MouseEvent> onInOutConsumeFilter = event -> {
		// Other buttons pass through, so a secondary-button gesture still reaches the cell's own
		// handlers.
		if (event.getButton() == MouseButton.PRIMARY) {
			// Invoked by filter
			event.consume();
		}
	};

	/**
	 * startFullDrag makes other nodes, such as input nodes, receive MOUSE_DRAG_ENTERED, EXITED and
	 * RELEASED while the button stays down.
	 */
	private final EventHandler<MouseEvent> onDragDetectedEventHandler = (MouseEvent event) -> {
		Node node = (Node) event.getSource();
		Object prop = node.getProperties().get(OUTPUT_KEY);
		if (event.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.DRAW_LINE_EDGE
				&& prop instanceof CellInOutId inOutId) {
			cellView.startEdgeCreation(inOutId);
			node.startFullDrag();
			event.consume();
		}
	};

	/**
	 * Shared by MOUSE_RELEASED on output nodes and MOUSE_DRAG_RELEASED on input nodes.
	 */
	private final EventHandler<MouseEvent> onReleasedEventHandler = event -> {
		if (event.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.DRAW_LINE_EDGE) {
			cellView.endEdgeCreation();
			event.consume();
		}
	};

	/**
	 * Entering an input during a full drag makes it the pending edge destination.
	 */
	private final EventHandler<MouseEvent> onDragEnteredEventHandler = (MouseEvent event) -> {
		Node node = (Node) event.getSource();
		Object prop = node.getProperties().get(INPUT_KEY);
		if (event.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.DRAW_LINE_EDGE
				&& prop instanceof CellInOutId inOutId) {
			cellView.onEdgeCreationDraggedEntered(inOutId);
			event.consume();
		}
	};

	private final EventHandler<MouseEvent> onDragOverEventHandler = event -> {
		if (event.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.DRAW_LINE_EDGE) {
			event.consume();
		}
	};

	/**
	 * Leaving an input clears the pending destination with nulls.
	 */
	private final EventHandler<MouseEvent> onDragExitedEventHandler = event -> {
		if (event.getButton() == MouseButton.PRIMARY && getEditMode() == GraphEditMode.DRAW_LINE_EDGE) {
			cellView.onEdgeCreationDraggedExited();
			event.consume();
		}
	};
	
	
	/**
	 * Ends a polyline edge on a primary click on an input node, only while the graph view reports
	 * an edge in progress.
	 */
	private EventHandler<MouseEvent> onClickedEndPolylineHandler = event -> {
		if (cellView.getGraphView().isDrawingEdge() && !event.isConsumed() && event.getButton() == MouseButton.PRIMARY
				&& getEditMode() == GraphEditMode.DRAW_POLYLINE_EDGE) {
			cellView.endEdgeCreation();
			event.consume();
		}
	};

	/**
	 * Starts a polyline edge from an output node; the isDrawingEdge check keeps a click during an
	 * edge in progress from restarting it.
	 */
	private EventHandler<MouseEvent> onClickedStartPolylineHandler = event -> {
		Node node = (Node) event.getSource();
		Object prop = node.getProperties().get(OUTPUT_KEY);
		if (!event.isConsumed() && !cellView.getGraphView().isDrawingEdge() && event.getButton() == MouseButton.PRIMARY
				&& getEditMode() == GraphEditMode.DRAW_POLYLINE_EDGE && prop instanceof CellInOutId inOutId) {
			cellView.startEdgeCreation(inOutId);
			event.consume();
		}
	};
	
	/**
	 * No button check here, since hovering in polyline mode happens with no button held.
	 */
	private final EventHandler<MouseEvent> onMouseEnteredEventHandler = (MouseEvent event) -> {
		Node node = (Node) event.getSource();
		Object prop = node.getProperties().get(INPUT_KEY);
		if (getEditMode() == GraphEditMode.DRAW_POLYLINE_EDGE
				&& prop instanceof CellInOutId inOutId) {
			cellView.onEdgeCreationDraggedEntered(inOutId);
			event.consume();
		}
	};
	
	private final EventHandler<MouseEvent> onMouseMovedEventHandler = event -> {
		if (getEditMode() == GraphEditMode.DRAW_POLYLINE_EDGE) {
			event.consume();
		}
	};

	private final EventHandler<MouseEvent> onMouseExitedEventHandler = event -> {
		if (getEditMode() == GraphEditMode.DRAW_POLYLINE_EDGE) {
			cellView.onEdgeCreationDraggedExited();
			event.consume();
		}
	};

	/**
	 * Read at event time, so a mode change applies to handlers already installed without
	 * reinstalling them.
	 */
	private GraphEditMode getEditMode() {
		return cellView.getGraphView().getEditMode();
	}

	private static class DragContext {
		double x;
		double y;
	}

}
