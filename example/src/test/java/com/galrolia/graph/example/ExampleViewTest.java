/*
 * Opens a fresh GraphExample window before each test and drives it with real robot mouse and key
 * input through Fx, then checks the model, the view and the scene graph. Helpers find a cell by
 * its data, its view node, a port's screen centre, or a point of the graph area in screen
 * coordinates. All scene reads go through call, so they run on the FX thread. After each test
 * every window is hidden, and the test fails if the FX thread threw anything. Several tests begin
 * with createPatternOfAAndB, which groups A and B into a pattern through the selection, the global
 * context menu and the creator dialog.
 */
package com.galrolia.graph.example;

import static com.galrolia.graph.example.Fx.*;
import static org.junit.jupiter.api.Assertions.*;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.Edge;
import com.galrolia.graph.PatternCell;
import com.galrolia.graph.javafx.impl.ArrowEdgeView;
import com.galrolia.graph.javafx.impl.GraphEditMode;
import com.galrolia.graph.javafx.impl.PatternCellView;
import com.galrolia.utils.math.PointXY;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The view jobs, tried in the example's window with real mouse input.
 */
class ExampleViewTest {
	GraphExample app;
	Stage stage;

	@BeforeEach
	void open() {
		// Only the first call to start launches the platform. Errors are cleared afterwards, so
		// only this test's errors are counted.
		start();
		FX_ERRORS.clear();
		stage = call(() -> {
			app = new GraphExample();
			Stage s = new Stage();
			app.start(s);
			s.setX(0);
			s.setY(0);
			return s;
		});
		// Lets the new window show and lay out before the first robot event.
		pause();
	}

	@AfterEach
	void close() {
		// Hiding a window removes it from Window.getWindows, so the loop iterates over a copy of
		// that list.
		run(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
		// Comparing with an empty list makes a failure print the collected throwables.
		assertEquals(List.of(), FX_ERRORS);
	}

	Cell<String, String> cell(String name) {
		// Returns the first cell whose data equals the name. If there is none, for example after
		// the cell was deleted, orElseThrow fails the test.
		return app.model.getCells().stream().filter(c -> name.equals(c.getData())).findFirst().orElseThrow();
	}

	Node node(String name) {
		return app.view.getCell(cell(name)).getNode();
	}

	Node container() {
		// Graph-area coordinates are the local coordinates of this .graphElemContainer node.
		return app.view.lookup(".graphElemContainer");
	}

	/** A point of the graph area, in screen coordinates. */
	Point2D at(double x, double y) {
		return screen(container(), x, y);
	}

	Point2D port(String name, boolean input) {
		// Takes the first input or output port inside the cell's node. Each example cell has one
		// of each.
		return center(node(name).lookup(input ? ".graphCellInputElem" : ".graphCellOutputElem"));
	}

	void mode(GraphEditMode mode) {
		// Selects by ordinal, which works only because GraphExample fills the combo box with
		// GraphEditMode.values() in their declared order. The lookup returns the scene's first
		// .combo-box, the toolbar's only one.
		run(() -> ((ComboBox<?>) stage.getScene().lookup(".combo-box")).getSelectionModel().select(mode.ordinal()));
	}

	Edge<String, String> link(String from, String to) {
		// Built the same way as in GraphExample.start: the direction is set before the ends. The
		// model is changed on the FX thread because the view reacts to it.
		Edge<String, String> edge = new Edge<>(app.model.getDataManager());
		edge.setDirection1To2Available(true);
		edge.setCellAndInOutId1(cell(from), GraphExample.OUT);
		edge.setCellAndInOutId2(cell(to), GraphExample.IN);
		run(() -> app.model.addEdge(edge));
		return edge;
	}

	Set<String> pseudo(Node node) {
		// Returns the bare pseudo-class names, such as "selected", "cellError" or an edit mode's
		// name.
		return node.getPseudoClassStates().stream().map(PseudoClass::getPseudoClassName).collect(Collectors.toSet());
	}

	Point2D position(String name) {
		// Model coordinates, not screen coordinates.
		return new Point2D(cell(name).getX(), cell(name).getY());
	}

	void clickButton(Window window, String text) {
		// The lookup also returns hidden buttons, so only a button with every node up to its root
		// visible is clicked.
		click(center(call(() -> window.getScene().getRoot().lookupAll(".button").stream()
				.filter(b -> text.equals(((Button) b).getText()) && shown(b)).findFirst().orElseThrow())));
	}

	static boolean shown(Node node) {
		// The recursion ends at the root's null parent with true.
		return node == null || node.isVisible() && shown(node.getParent());
	}

	PatternCell<String, String> createPatternOfAAndB() {
		mode(GraphEditMode.SELECT_CELL);
		// Clicking A selects it, and Control-clicking B adds B. A right-click on the empty point
		// (800, 550) opens the global menu.
		click(center(node("A")));
		key(KeyCode.CONTROL, true);
		click(center(node("B")));
		key(KeyCode.CONTROL, false);
		click(at(800, 550), MouseButton.SECONDARY);
		click(center(menuItem("Create Pattern")));
		// Context menus are popup windows, not Stages, so the only match is the pattern dialog.
		Window dialog = call(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && w != stage).findFirst().orElseThrow());
		// A click on empty space clears the selection; the dialog still groups the cells it shows.
		click(at(880, 20));
		assertEquals(List.of(), selected());
		clickButton(dialog, "Confirm");
		// Returns null if A ended up in no pattern.
		return cell("A").getPattern();
	}

	@Test
	void showsModelStyledWithModePseudoClass() {
		// A's centre matches the 150, 150 set in start, within 1 px.
		Bounds a = call(() -> node("A").getBoundsInParent());
		assertEquals(150, a.getCenterX(), 1);
		assertEquals(150, a.getCenterY(), 1);
		Edge<String, String> edge = app.model.getEdges().get(0);
		ArrowEdgeView<?, ?> edgeView = (ArrowEdgeView<?, ?>) app.view.getEdge(edge);
		assertEquals(1, call(() -> edgeView.lookupAll(".arrow").size()));
		assertEquals(Color.web("#2b2d33"), call(() -> app.view.getBackground().getFills().get(0).getFill()));
		// The view starts in MOVE_CELL and carries the current mode's name as a pseudo-class.
		// Switching modes replaces it rather than adding to it.
		assertTrue(pseudo(app.view).contains("MOVE_CELL"));
		mode(GraphEditMode.SELECT_CELL);
		assertTrue(pseudo(app.view).contains("SELECT_CELL"));
		assertFalse(pseudo(app.view).contains("MOVE_CELL"));
	}

	@Test
	void pansZoomsAndFits() {
		// A middle-button drag by (50, 20) moves the viewport by the same 50 and 20.
		drag(at(700, 300), at(750, 320), MouseButton.MIDDLE);
		assertEquals(50, app.view.getViewportX(), 1);
		assertEquals(20, app.view.getViewportY(), 1);

		// Records the graph point under (700, 300) before the wheel turn. Zooming is expected to
		// keep that point under the same screen spot, within 1 unit.
		Point2D real = call(() -> new Point2D(app.view.toRealPosition(700, 300).getX(), app.view.toRealPosition(700, 300).getY()));
		scroll(at(700, 300), -1);
		assertNotEquals(1, app.view.getViewportZoom(), 0.01);
		assertEquals(real.getX(), app.view.toRealPosition(700, 300).getX(), 1);
		assertEquals(real.getY(), app.view.toRealPosition(700, 300).getY(), 1);

		// Both clicks are sent inside one FX runnable with no pause, so they arrive as a double
		// click. Afterwards every cell's bounds must lie inside the area.
		move(at(700, 300));
		run(() -> {
			Fx.robotDoubleClick(MouseButton.MIDDLE);
		});
		pause();
		Bounds area = call(() -> container().getLayoutBounds());
		for (String name : List.of("A", "B", "C", "D")) {
			Bounds b = call(() -> node(name).getBoundsInParent());
			assertTrue(area.contains(b), name + " " + b);
		}
		double fitZoom = app.view.getViewportZoom();
		// From a zoom of 0.2, fitting again gives back the same zoom to within 1e-6, so the fit
		// depends only on the content and the area.
		run(() -> app.view.setViewportZoom(0.2));
		run(() -> app.view.requestFitToContent());
		pause();
		assertEquals(fitZoom, app.view.getViewportZoom(), 1e-6);
	}

	@Test
	void selectsByClickCtrlClickAndRectangle() {
		mode(GraphEditMode.SELECT_CELL);
		// A plain click selects A only. Control-clicking B adds it, and Control-clicking A again
		// removes A, which leaves only B.
		click(center(node("A")));
		assertEquals(List.of(node("A")), selected());
		assertTrue(pseudo(node("A")).contains("selected"));
		key(KeyCode.CONTROL, true);
		click(center(node("B")));
		click(center(node("A")));
		key(KeyCode.CONTROL, false);
		assertEquals(List.of(node("B")), selected());
		assertFalse(pseudo(node("A")).contains("selected"));

		// The rectangle runs from (60, 330) to (560, 460), so it covers C at (150, 400) and D at
		// (450, 400) but neither A nor B. The result is compared as a set because the order is not
		// checked.
		drag(at(60, 330), at(560, 460), MouseButton.PRIMARY);
		assertEquals(Set.of(node("C"), node("D")), Set.copyOf(selected()));
		click(at(800, 550));
		assertEquals(List.of(), selected());
	}

	List<Node> selected() {
		return call(() -> app.view.getSelectedCells().stream().map(c -> c.getNode()).toList());
	}

	@Test
	void movesCellsWithSnapping() {
		// From A at (150, 150), a drag by (100, 60) leaves it at (250, 210).
		drag(center(node("A")), center(node("A")).add(100, 60), MouseButton.PRIMARY);
		assertEquals(250, cell("A").getX(), 1);
		assertEquals(210, cell("A").getY(), 1);
		// 3 px from B's centre: snapped onto it; with Shift: left where dropped.
		drag(center(node("A")), center(node("A")).add(197, 0), MouseButton.PRIMARY);
		assertEquals(450, cell("A").getX());
		key(KeyCode.SHIFT, true);
		// Starting from 450, a move of −3 gives 447, and it stays there because Shift is held.
		drag(center(node("A")), center(node("A")).add(-3, 0), MouseButton.PRIMARY);
		key(KeyCode.SHIFT, false);
		assertEquals(447, cell("A").getX(), 1);

		// A selection moves together.
		click(center(node("C")));
		key(KeyCode.CONTROL, true);
		click(center(node("D")));
		key(KeyCode.CONTROL, false);
		// D's position is stored before the drag. C goes from 150 to 190, and D must move by the
		// same (40, 80).
		Point2D d = position("D");
		drag(center(node("C")), center(node("C")).add(40, 80), MouseButton.PRIMARY);
		assertEquals(190, cell("C").getX(), 1);
		assertEquals(d.add(40, 80).getX(), cell("D").getX(), 1);
		assertEquals(d.add(40, 80).getY(), cell("D").getY(), 1);
	}

	@Test
	void drawsLineEdgeFromOutputToInput() {
		mode(GraphEditMode.DRAW_LINE_EDGE);
		// Released on empty space at (700, 550): no edge is added, so the count stays at the
		// start's single edge and D still lacks an input.
		drag(port("C", false), at(700, 550), MouseButton.PRIMARY);
		assertEquals(1, app.model.getEdges().size());
		assertTrue(cell("D").containsError(com.galrolia.graph.CellError.NOT_ENOUGH_INPUT));

		// The new edge is the second in the model. It runs from C's output to D's IN, which clears
		// both cells' errors.
		drag(port("C", false), port("D", true), MouseButton.PRIMARY);
		assertEquals(2, app.model.getEdges().size());
		Edge<String, String> edge = app.model.getEdges().get(1);
		assertSame(cell("C"), edge.getCell1());
		assertSame(cell("D"), edge.getCell2());
		assertEquals(GraphExample.IN, edge.getInOutIdCell2());
		assertFalse(cell("D").containsError(com.galrolia.graph.CellError.NOT_ENOUGH_INPUT));
		assertFalse(cell("C").containsError(com.galrolia.graph.CellError.NOT_ENOUGH_OUTPUT));
		assertNotNull(app.view.getEdge(edge));
	}

	@Test
	void drawsPolylineEdgeByClicks() {
		mode(GraphEditMode.DRAW_POLYLINE_EDGE);
		// The first click starts at C's output, each click on empty space adds a bend, and the
		// click on D's input ends the edge. That gives two bends: (650, 200), then (700, 550).
		click(port("C", false));
		move(at(500, 300));
		click(at(650, 200));
		move(at(700, 350));
		click(at(700, 550));
		click(port("D", true));
		assertEquals(2, app.model.getEdges().size());
		Edge<String, String> edge = app.model.getEdges().get(1);
		assertSame(cell("D"), edge.getCell2());
		assertEquals(2, edge.getExtraPoints().size());
		assertEquals(650, edge.getExtraPoints().get(0).getX(), 1);
		assertEquals(550, edge.getExtraPoints().get(1).getY(), 1);

		// A click before any move (once the double-click time is over) fixes a bend where it is.
		Point2D cOut = port("C", false);
		// The click on C's output starts the edge. After a second's wait, the plain press and
		// release at that same spot add a bend there, converted to graph coordinates, and A's
		// input then ends the edge.
		click(cOut);
		sleep(1000);
		press(MouseButton.PRIMARY);
		release(MouseButton.PRIMARY);
		click(port("A", true));
		Edge<String, String> bent = app.model.getEdges().get(2);
		assertSame(cell("A"), bent.getCell2());
		assertEquals(1, bent.getExtraPoints().size());
		assertEquals(call(() -> container().screenToLocal(cOut).getX()), bent.getExtraPoints().get(0).getX(), 1);

		// The ports of a deleted cell start and end no edge.
		Node dIn = call(() -> node("D").lookup(".graphCellInputElem"));
		Node dOut = call(() -> node("D").lookup(".graphCellOutputElem"));
		run(() -> app.model.removeCell(cell("D")));
		// The removed nodes are off screen, so the events are fired at them directly rather than
		// through the robot.
		fire(dOut, MouseEvent.MOUSE_CLICKED);
		assertFalse(app.view.isDrawingEdge());
		// Drawing starts from A's output. Entering and clicking D's removed input must leave the
		// edge unfinished.
		click(port("A", false));
		fire(dIn, MouseEvent.MOUSE_ENTERED);
		fire(dIn, MouseEvent.MOUSE_CLICKED);
		assertTrue(app.view.isDrawingEdge());
	}

	@Test
	void insertsDragsAnchorsAndDeletesEdgePoints() {
		Edge<String, String> edge = app.model.getEdges().get(0);
		// The only edge runs straight from A at x 150 to B at x 450 along y 150. Pressing at (300,
		// 150) and dragging to (300, 250) adds one bend there.
		drag(at(300, 150), at(300, 250), MouseButton.PRIMARY);
		assertEquals(1, edge.getExtraPoints().size());
		assertEquals(300, edge.getExtraPoints().get(0).getX(), 1);
		assertEquals(250, edge.getExtraPoints().get(0).getY(), 1);

		// Dropped 4 px from B's centre: snapped and anchored to B on x (D, below B, moved aside).
		run(() -> cell("D").setXY(600, 500));
		Node point = call(() -> app.view.getEdge(edge).getExtraPointNodes().get(0));
		// Dropped at x 446, 4 px left of B's 450, the bend snaps to 450 and is anchored on x to
		// the edge's second cell, B.
		drag(center(point), at(446, 260), MouseButton.PRIMARY);
		assertEquals(450, edge.getExtraPoints().get(0).getX());
		assertEquals(com.galrolia.graph.ExtraPointAnchor.Endpoint.CELL_2, edge.getLastPointAnchor().getAnchorX());
		// Moving B to x 480 carries the anchored bend's x along to 480.
		run(() -> cell("B").setXY(480, 150));
		assertEquals(480, edge.getExtraPoints().get(0).getX());

		// A right-click on the bend opens a menu whose Delete Point removes it, which leaves the
		// list empty.
		click(center(point), MouseButton.SECONDARY);
		click(center(menuItem("Delete Point")));
		assertTrue(edge.getExtraPoints().isEmpty());

		// A press 4 px off the middle segment inserts the point between that segment's ends.
		run(() -> edge.setExtraPoints(new ArrayList<>(List.of(new PointXY(250, 300), new PointXY(350, 300)))));
		// The segments are 250 to 350 at y 300, so a click at (300, 304) inserts 300 between them,
		// giving [250, 300, 350].
		click(at(300, 304));
		assertEquals(List.of(250.0, 300.0, 350.0), edge.getExtraPoints().stream().map(PointXY::getX).toList());
		// Also on a segment drawn leftwards, near its end.
		run(() -> edge.setExtraPoints(new ArrayList<>(List.of(new PointXY(350, 300), new PointXY(250, 300)))));
		// The segment runs from 350 to 250, and a click at x 258 inserts 258 between them, giving
		// [350, 258, 250].
		click(at(258, 303));
		assertEquals(List.of(350.0, 258.0, 250.0), edge.getExtraPoints().stream().map(PointXY::getX).toList());
	}

	@Test
	void edgeMenuColoursAndDeletes() {
		Edge<String, String> edge = app.model.getEdges().get(0);
		// A right-click on the edge's middle opens the edge menu, whose colour picker shares a
		// parent with Delete Edge.
		click(at(300, 150), MouseButton.SECONDARY);
		Node delete = menuItem("Delete Edge");
		Node red = call(() -> ((HBox) delete.getParent().lookup(".contextMenuColorPicker")).getChildren().get(3));
		// The fourth swatch must set both the edge's colour string and the visible path's stroke,
		// as the checks state.
		click(center(red));
		assertEquals("rgb(255, 0, 0)", edge.getColor());
		assertEquals(Color.RED, call(() -> ((javafx.scene.shape.Path) app.view.getEdge(edge).getNode().lookup(".visiblePath")).getStroke()));

		click(at(300, 150), MouseButton.SECONDARY);
		// Deleting the edge leaves B with no input, so B reports NOT_ENOUGH_INPUT.
		click(center(menuItem("Delete Edge")));
		assertTrue(app.model.getEdges().isEmpty());
		assertTrue(cell("B").containsError(com.galrolia.graph.CellError.NOT_ENOUGH_INPUT));
	}

	@Test
	void cellMenuFollowsFlags() {
		// Link Cell switches to DRAW_LINE_EDGE and Move Cell switches back. Deleting A removes the
		// cell and its only edge, leaving 3 cells.
		click(center(node("A")), MouseButton.SECONDARY);
		click(center(menuItem("Link Cell")));
		assertEquals(GraphEditMode.DRAW_LINE_EDGE, app.view.getEditMode());
		click(center(node("A")), MouseButton.SECONDARY);
		click(center(menuItem("Move Cell")));
		assertEquals(GraphEditMode.MOVE_CELL, app.view.getEditMode());
		click(center(node("A")), MouseButton.SECONDARY);
		click(center(menuItem("Delete Cell")));
		assertEquals(3, app.model.getCells().size());
		assertTrue(app.model.getEdges().isEmpty());

		// E can be neither deleted nor linked, so its menu keeps only Move Cell. menuItem returns
		// null for the missing entries.
		run(() -> {
			Cell<String, String> e = app.model.createCell("E");
			e.setXY(700, 300);
			e.setDeletable(false);
			e.setLinkable(false);
			app.model.addCell(e);
		});
		click(center(node("E")), MouseButton.SECONDARY);
		assertNotNull(menuItem("Move Cell"));
		assertNull(menuItem("Delete Cell"));
		assertNull(menuItem("Link Cell"));
	}

	@Test
	void globalMenuCreatesPatternAndClears() {
		// Adds an edge from C to A, bent at (60, 275), which must stay in place once A joins a
		// pattern.
		Edge<String, String> toA = link("C", "A");
		run(() -> toA.setExtraPoints(new ArrayList<>(List.of(new PointXY(60, 275)))));
		// With nothing selected, Create Pattern is shown disabled. Escape closes the menu.
		click(at(800, 550), MouseButton.SECONDARY);
		assertTrue(pseudo(menuItem("Create Pattern")).contains("disabled"));
		key(KeyCode.ESCAPE, true);
		key(KeyCode.ESCAPE, false);

		PatternCell<String, String> pattern = createPatternOfAAndB();
		assertNotNull(pattern);
		PatternCellView<?, ?> patternView = (PatternCellView<?, ?>) app.view.getCell(pattern);
		// The pattern view shows four ports, one for each connector of A and B. A's own node
		// leaves the scene, and the dialog closes, leaving only the main stage.
		assertEquals(4, call(() -> patternView.lookupAll(".graphCellInputElem").size() + patternView.lookupAll(".graphCellOutputElem").size()));
		assertNull(call(() -> node("A").getParent()));
		assertEquals(List.of(stage), call(() -> List.copyOf(Window.getWindows())));
		assertEquals(60, toA.getExtraPoints().get(0).getX());
		// The outside edge, bent, ends on the box of A's input.
		CellInOutId aIn = pattern.getId(cell("A"), GraphExample.IN);
		Bounds box = call(() -> container().sceneToLocal(patternView.getAnchorNode(aIn).localToScene(patternView.getAnchorNode(aIn).getBoundsInLocal())));
		Polygon arrow = (Polygon) call(() -> app.view.getEdge(toA).getNode().lookup(".arrow"));
		// The polygon's points alternate x and y, so the first two form one vertex. It must lie
		// within 1 px of the anchor box.
		Point2D tip = call(() -> new Point2D(arrow.getPoints().get(0), arrow.getPoints().get(1)));
		assertTrue(new javafx.geometry.BoundingBox(box.getMinX() - 1, box.getMinY() - 1, box.getWidth() + 2, box.getHeight() + 2).contains(tip), box + " " + tip);

		// With no window manager, nothing gives the window focus back after the dialog.
		run(stage::requestFocus);
		click(at(800, 550), MouseButton.SECONDARY);
		// Clear Graph empties the model, and every .graphCell node leaves the area.
		click(center(menuItem("Clear Graph")));
		assertTrue(app.model.getCells().isEmpty());
		assertTrue(call(() -> container().lookupAll(".graphCell").isEmpty()));
	}

	@Test
	void patternCreatorEditsAndExportsWhatItShows() {
		// The creator is built straight from A and B and shown in its own stage, without the menu.
		var creator = call(() -> {
			var view = new com.galrolia.graph.javafx.impl.PatternCreatorView<String, String>(List.of(cell("A"), cell("B")));
			Stage dialog = new Stage();
			dialog.setScene(new javafx.scene.Scene(view));
			dialog.getScene().getStylesheets().add(com.galrolia.graph.javafx.impl.GraphCSS.GRAPH_CSS);
			dialog.setX(0);
			dialog.setY(0);
			dialog.show();
			return view;
		});
		pause();
		// There are four check boxes, one for each connector of A and B, all checked. Unchecking
		// the first drops the element count from 4 to 3, and checking it again brings it back to
		// 4.
		List<CheckBox> boxes = call(() -> creator.lookupAll(".check-box").stream().map(CheckBox.class::cast).toList());
		assertEquals(4, boxes.size());
		assertTrue(boxes.stream().allMatch(CheckBox::isSelected));
		click(center(boxes.get(0)));
		assertEquals(3, call(() -> creator.getPatternCellViewParameters().getElems().size()));
		click(center(boxes.get(0)));
		assertEquals(4, call(() -> creator.getPatternCellViewParameters().getElems().size()));

		// Edit the second row: text, cancel, then confirm.
		List<Node> editButtons = call(() -> creator.lookupAll(".button").stream().filter(b -> "Edit".equals(((Button) b).getText())).toList());
		// The fields are looked up after Edit is clicked. Field 0 holds the pattern name, and
		// field 1 is the row being edited.
		click(center(editButtons.get(1)));
		List<javafx.scene.control.TextField> fields = call(() -> creator.lookupAll(".text-field").stream().map(javafx.scene.control.TextField.class::cast).toList());
		run(() -> fields.get(1).setText("first"));
		// Cancel drops "first", and Confirm keeps "second", so exactly one element carries that
		// text.
		clickButton(creator.getScene().getWindow(), "Cancel");
		click(center(editButtons.get(1)));
		run(() -> fields.get(1).setText("second"));
		clickButton(creator.getScene().getWindow(), "Confirm");
		run(() -> fields.get(0).setText("My pattern"));

		var params = call(creator::getPatternCellViewParameters);
		assertEquals("My pattern", params.getName());
		assertEquals(1, params.getElems().stream().filter(e -> "second".equals(e.getText())).count());
		// Dragged 100 px right of another node, it is exported 100 px right of it. The nodes start
		// at random places, so they are first put in a column where none covers another.
		run(() -> {
			// Finds the preview GraphView anywhere inside the creator.
			var preview = (com.galrolia.graph.javafx.impl.GraphView<?, ?>) creator.lookupAll("*").stream()
					.filter(com.galrolia.graph.javafx.impl.GraphView.class::isInstance).findFirst().orElseThrow();
			int i = 0;
			for (var c : preview.getGraphModel().getCells()) {
				// Cells go in a column at x 50, with y at 40, 100, 160 and so on, 60 px apart.
				c.setXY(50, 40 + 60 * i++);
			}
		});
		Node moved = previewNode(creator, "A out");
		Node other = previewNode(creator, "B out");
		// As in movesCellsWithSnapping, Shift keeps the drop point from snapping.
		key(KeyCode.SHIFT, true);
		drag(center(moved), center(other).add(100, 30), MouseButton.PRIMARY);
		key(KeyCode.SHIFT, false);
		var exported = call(creator::getPatternCellViewParameters).getElems();
		var a = exported.stream().filter(e -> "A out".equals(e.getText())).findFirst().orElseThrow();
		var b = exported.stream().filter(e -> "B out".equals(e.getText())).findFirst().orElseThrow();
		// The drop puts the moved centre at the other's centre plus (100, 30), so the exported
		// offsets must be 100 and 30, within 1.5.
		assertEquals(100, a.getX() - b.getX(), 1.5);
		assertEquals(30, a.getY() - b.getY(), 1.5);
	}

	static Node previewNode(Node creator, String text) {
		// Preview cells are Panes styled .complexAcqCell, whose first child is a Text with the
		// element's label.
		return call(() -> creator.lookupAll(".complexAcqCell").stream()
				.filter(n -> text.equals(((javafx.scene.text.Text) ((javafx.scene.layout.Pane) n).getChildren().get(0)).getText())).findFirst().orElseThrow());
	}

	@Test
	void savedPatternLoadsAndShows() {
		PatternCell<String, String> pattern = createPatternOfAAndB();
		var boxesBefore = app.view.getPatternViewMap().get(pattern.getId()).getElems();
		clickButton(stage, "Save");
		// The pattern map is cleared between save and load, so the parameters checked afterwards
		// can come only from the file.
		run(() -> app.view.getPatternViewMap().clear());
		clickButton(stage, "Load");

		Cell<String, String> a = cell("A");
		// Loading imports the graph again, so A's pattern is a new object with four connectors.
		// Its third element keeps the saved x, text and connector.
		PatternCell<String, String> loaded = a.getPattern();
		assertNotNull(loaded);
		assertNotSame(pattern, loaded);
		assertEquals(4, loaded.getCellInOut().size());
		var boxes = app.view.getPatternViewMap().get(loaded.getId()).getElems();
		assertEquals(boxesBefore.get(2).getX(), boxes.get(2).getX());
		assertEquals(boxesBefore.get(2).getText(), boxes.get(2).getText());
		assertEquals(boxesBefore.get(2).getInOut(), boxes.get(2).getInOut());
		// The loaded pattern is drawn as a PatternCellView that is in the scene, while A's own
		// node stays out of it.
		assertTrue(app.view.getCell(loaded) instanceof PatternCellView);
		assertNull(call(() -> node("A").getParent()));
		assertNotNull(call(() -> app.view.getCell(loaded).getNode().getParent()));
	}

	@Test
	void filterHidesCellsAndTheirEdges() {
		Edge<String, String> toD = link("C", "D");
		CheckBox hideD = (CheckBox) call(() -> stage.getScene().lookup(".check-box"));
		// Only the C-to-D edge hides with D. The start's A-to-B edge stays visible, and unchecking
		// shows both again.
		click(center(hideD));
		assertFalse(node("D").isVisible());
		assertFalse(app.view.getEdge(toD).getNode().isVisible());
		assertTrue(app.view.getEdge(app.model.getEdges().get(0)).getNode().isVisible());
		click(center(hideD));
		assertTrue(node("D").isVisible());
		assertTrue(app.view.getEdge(toD).getNode().isVisible());

		// Cells grouped in a pattern stay out of the rectangle selection when the filter changes.
		createPatternOfAAndB();
		// Without this focus request, the check box clicks would not reach the main window after
		// the dialog.
		run(stage::requestFocus);
		click(center(hideD));
		click(center(hideD));
		// The rectangle from (20, 260) to (140, 140) covers A's old spot, yet A, now inside the
		// pattern, must not be selected.
		drag(at(20, 260), at(140, 140), MouseButton.PRIMARY);
		assertFalse(selected().contains(node("A")));
	}

	@Test
	void showsRuleErrors() {
		Node c = node("C");
		// At start, C has no edges, so it reports both errors as pseudo-classes and as tooltip
		// lines. The lines are compared as a set because their order is not checked.
		assertTrue(pseudo(c).containsAll(Set.of("cellError", "NOT_ENOUGH_INPUT", "NOT_ENOUGH_OUTPUT")));
		assertEquals(Set.of("NOT_ENOUGH_INPUT : Expected : 1; Actual : 0", "NOT_ENOUGH_OUTPUT : Expected : 1; Actual : 0"),
				Set.of(tooltip(c).split("\n")));
		// The edges from C to D and from D to C give C one input and one output, which clears both
		// the error state and the tooltip.
		link("C", "D");
		link("D", "C");
		assertFalse(pseudo(c).contains("cellError"));
		assertNull(tooltip(c));
	}

	String tooltip(Node node) {
		// Takes the first Tooltip found among the node's properties, or null when the node has
		// none.
		return call(() -> node.getProperties().values().stream().filter(v -> v instanceof Tooltip).map(v -> ((Tooltip) v).getText()).findFirst().orElse(null));
	}
}
