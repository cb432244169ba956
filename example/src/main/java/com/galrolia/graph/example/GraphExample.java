/*
 * Runs a window around an ExampleGraphView over a GraphModel of string cells. start adds cells A
 * to D and one edge from A to B, then builds a toolbar: a combo box bound both ways to the view's
 * edit mode, a check box that sets or clears a filter on cells whose data is "D", and Save and
 * Load buttons. The model and the view are fields shared by start, save and load, and the tests
 * read them directly. The model's createCell gives every cell the same two connectors, and its
 * data manager's validateGraph makes each cell check its errors. Save writes the graph and the
 * view's pattern view parameters to one JSON file, and load reads both back, parameters first.
 */
package com.galrolia.graph.example;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellDataNoManager;
import com.galrolia.graph.CellInOut;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphModel;
import com.galrolia.graph.javafx.impl.GraphCSS;
import com.galrolia.graph.javafx.impl.GraphEditMode;
import com.galrolia.graph.javafx.impl.PatternCellViewParameter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import org.json.JSONObject;

/**
 * Shows four cells, each with one input (1 edge) and one output (1 to 2 edges), in a window with
 * an edit mode chooser, a filter that hides cell D, and Save / Load to graph-example.json.
 */
public class GraphExample extends Application {
	/**
	 * Edges name the connector they end on by these ids, both in start and in the tests.
	 */
	static final CellInOutId IN = new CellInOutId("in", 0, 0);
	static final CellInOutId OUT = new CellInOutId("out", 0, 1);
	/**
	 * This is a relative path, so it resolves against the process's working directory.
	 */
	static final Path FILE = Path.of("graph-example.json");

	/**
	 * validateGraph reruns checkErrors on every cell in the model.
	 */
	final GraphModel<String, String> model = new GraphModel<>(new CellDataNoManager<>() {
		@Override
		public void validateGraph(GraphModel<String, String> graph) {
			graph.getCells().forEach(Cell::checkErrors);
		}
	}) {
		@Override
		public Cell<String, String> createCell(String name) {
			// Every cell, also one loaded from JSON, gets the same connectors, set before the data
			// so that setData checks the rules.
			Cell<String, String> cell = createCell();
			cell.setCellInOuts(List.of(new CellInOut(IN, 1, 1, true, false), new CellInOut(OUT, 1, 2, false, true)));
			cell.setData(name);
			return cell;
		}
	};
	final ExampleGraphView view = new ExampleGraphView(model);

	@Override
	public void start(Stage stage) {
		// Positions are graph coordinates, and the tests depend on them: they expect A's centre at
		// 150, 150, and C and D to lie inside a rectangle selection spanning y 330 to 460.
		Cell<String, String> a = addCell("A", 150, 150);
		Cell<String, String> b = addCell("B", 450, 150);
		addCell("C", 150, 400);
		addCell("D", 450, 400);
		// The direction goes first: setting the ends is what rechecks the cells' rules.
		Edge<String, String> edge = new Edge<>(model.getDataManager());
		edge.setDirection1To2Available(true);
		edge.setCellAndInOutId1(a, OUT);
		edge.setCellAndInOutId2(b, IN);
		// The edge is added only after both of its ends are set.
		model.addEdge(edge);

		ComboBox<GraphEditMode> mode = new ComboBox<>();
		mode.getItems().addAll(GraphEditMode.values());
		// Because the binding works both ways, a mode change made in the view, for example from a
		// cell's context menu, also shows in the combo box.
		mode.valueProperty().bindBidirectional(view.editModeProperty());
		CheckBox hideD = new CheckBox("Hide D");
		hideD.setOnAction(e -> {
			if (hideD.isSelected()) {
				// Only cells whose data is exactly "D" are hidden. Calling equals on the literal
				// keeps cells with null data visible.
				view.setCellVisibilityFilter(cell -> !"D".equals(cell.getData()));
			} else {
				view.clearCellVisibilityFilter();
			}
		});
		Button save = new Button("Save");
		save.setOnAction(e -> save());
		Button load = new Button("Load");
		load.setOnAction(e -> load());

		BorderPane root = new BorderPane(view);
		root.setTop(new HBox(8, new Label("Mode"), mode, hideD, save, load));
		Scene scene = new Scene(root, 900, 620);
		scene.getStylesheets().add(GraphCSS.GRAPH_CSS);
		stage.setTitle("Graph example");
		stage.setScene(scene);
		stage.show();
	}

	/**
	 * Coordinates are set before the cell is added. The returned value comes from model.addCell,
	 * and start uses it as an edge end.
	 */
	private Cell<String, String> addCell(String name, double x, double y) {
		Cell<String, String> cell = model.createCell(name);
		cell.setXY(x, y);
		return model.addCell(cell);
	}

	void save() {
		JSONObject patternViews = new JSONObject();
		// JSON keys are strings, so each pattern id is written with toString, and load parses it
		// back with Integer.valueOf. For example, id 3 is stored under "3" and read back as 3.
		view.getPatternViewMap().forEach((id, parameter) -> patternViews.put(id.toString(), parameter.toJson()));
		JSONObject json = new JSONObject();
		// Each cell's data is stored as an object holding only "Name". Load reads that same key
		// back.
		json.put("Graph", model.toJson(name -> new JSONObject().put("Name", name), null));
		json.put("PatternViews", patternViews);
		try {
			// The text is indented by two spaces, and any earlier file is replaced.
			Files.writeString(FILE, json.toString(2));
		} catch (IOException e) {
			// Wrapping the exception in an unchecked one lets save be called straight from the
			// button's handler.
			throw new IllegalStateException(e);
		}
	}

	void load() {
		try {
			// A missing file ends up as an IllegalStateException. A missing "PatternViews" or
			// "Graph" key makes org.json throw a JSONException.
			JSONObject json = new JSONObject(Files.readString(FILE));
			JSONObject patternViews = json.getJSONObject("PatternViews");
			for (String id : patternViews.keySet()) {
				// The pattern parameters are put into the map before importGraph runs. An entry
				// with the same id is replaced, while entries with other ids stay.
				view.getPatternViewMap().put(Integer.valueOf(id), new PatternCellViewParameter<>(patternViews.getJSONObject(id), null));
			}
			model.importGraph(json.getJSONObject("Graph"), data -> data.getString("Name"), null);
			// The edges' directions are read after their ends, so the rules are checked again.
			model.validateGraph();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		launch(args);
	}
}
