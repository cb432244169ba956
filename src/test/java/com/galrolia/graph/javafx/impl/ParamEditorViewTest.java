/*
 * JavaFX tests of the parameter editors: a single-element editor holding a text field, and a table
 * editor that shows one row per letter of several elements. Each test body runs on the FX thread
 * through onFx and drives the editors by firing their Confirm and Cancel buttons, then checks what
 * reached the graph elements and what the editor shows.
 */
package com.galrolia.graph.javafx.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellDataNoManager;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphElem;
import com.galrolia.graph.GraphModel;
import com.galrolia.graph.GraphModelUtils;
import com.galrolia.graph.ParamEditionFields;
import com.galrolia.graph.SingleGraphElemParamEditorViewImpl;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ParamEditorViewTest {

	@BeforeAll
	static void startFx() {
		// Platform.startup may run only once per JVM; a second call throws IllegalStateException,
		// which is ignored here.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by another test class
		}
	}

	static void onFx(Runnable runnable) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		// JavaFX nodes are used on the FX thread; the future carries any failure back so that get
		// fails the test, and get gives up after 10 seconds.
		Platform.runLater(() -> {
			try {
				runnable.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		done.get(10, TimeUnit.SECONDS);
	}

	static void press(GraphElemParamEditorViewImpl<?> view, String text) {
		// Buttons carry the "button" style class; get() throws if the view has no button with that
		// text.
		view.lookupAll(".button").stream().map(Button.class::cast).filter(b -> b.getText().equals(text)).findFirst().get().fire();
	}

	/** Edits a cell's name in a text field. */
	static class NameEditor extends SingleGraphElemParamEditorViewImpl<String> {
		final TextField field = new TextField();

		NameEditor(GraphElem<String> elem) {
			// The field is already set when refreshLocalData runs, since field initializers run
			// right after super returns, so the field starts with the element's data.
			super(elem);
			refreshLocalData();
			setRoot(field);
		}

		@Override
		public String getLocalData() {
			return field.getText();
		}

		@Override
		public void refreshLocalData() {
			field.setText(getGraphElem().getData());
		}
	}

	@Test
	void singleEditorConfirmsAndCancels() throws Exception {
		onFx(() -> {
			GraphModel<String, String> model = new GraphModel<>(new CellDataNoManager<>());
			Cell<String, String> cell = model.addCell("A");
			NameEditor editor = new NameEditor(cell);
			List<String> calls = new ArrayList<>();
			editor.setOnConfirmation(() -> calls.add("confirmed " + cell.getData()));
			editor.setOnCancellation(() -> calls.add("cancelled " + editor.getLocalData()));

			editor.field.setText("B");
			// Cancel puts the element's data back into the field, so the cancel callback reads A;
			// Confirm writes the field text to the cell before the confirm callback runs.
			press(editor, "Cancel");
			assertEquals("A", cell.getData());
			editor.field.setText("C");
			press(editor, "Confirm");
			assertEquals("C", cell.getData());
			assertEquals(List.of("cancelled A", "confirmed C"), calls);
			// A change made elsewhere reaches the editor.
			cell.setData("D");
			assertEquals("D", editor.getLocalData());
		});
	}

	/** One row per character of an elem's data. */
	static class Row implements ParamEditionFields {
		final GraphElem<String> elem;
		final String value;
		/**
		 * Set by clear, so a test can see that clearing the table reached the row.
		 */
		boolean cleared;

		Row(GraphElem<String> elem, String value) {
			this.elem = elem;
			this.value = value;
		}

		@Override
		public void clear() {
			cleared = true;
		}
	}

	static class LetterTable extends MultiGraphElemParamEditorTableView<String, Row> {
		LetterTable(ExternalParameterViewContainer container) {
			super(container);
			// Letter shows each row's value, and More builds a Text from the row's element.
			addColumn("Letter", row -> row.value);
			addExpendableColumn("More", row -> new Text("from " + row.elem.getData()));
		}

		void showDetails(Text details) {
			displayInParameterView(details);
		}

		@Override
		public void refreshLocalData() {
			// Rebuilds each element's rows from its data, one per character, so "ab" gives rows
			// "a" and "b".
			for (GraphElem<String> elem : getGraphElems()) {
				List<Row> rows = new ArrayList<>();
				for (char c : elem.getData().toCharArray()) {
					rows.add(new Row(elem, String.valueOf(c)));
				}
				setItems(elem, rows);
			}
		}

		@Override
		public Collection<Pair<GraphElem<String>, String>> getLocalData() {
			// Joins each element's rows back into one upper-cased string, so confirming writes
			// "AB" to an element whose data was "ab".
			List<Pair<GraphElem<String>, String>> res = new ArrayList<>();
			for (GraphElem<String> elem : getGraphElems()) {
				StringBuilder value = new StringBuilder();
				getItems(elem).forEach(row -> value.append(row.value.toUpperCase()));
				res.add(new Pair<>(elem, value.toString()));
			}
			return res;
		}
	}

	@Test
	void tableShowsRowsInAccessibilityOrderAndConfirms() throws Exception {
		onFx(() -> {
			GraphModel<String, Row> model = new GraphModel<>(new CellDataNoManager<>());
			Cell<String, Row> a = model.addCell("ab");
			Cell<String, Row> b = model.addCell("c");
			Cell<String, Row> c = model.addCell("de");
			for (Cell<String, Row> from : List.of(a, b)) {
				// Edges A -> B and B -> C, with no connector ids; they only give the accessibility
				// map a path from A.
				Edge<String, Row> edge = new Edge<>(model.getDataManager());
				edge.setDirection1To2Available(true);
				edge.setCell1(from);
				edge.setCell2(from == a ? b : c);
				model.addEdge(edge);
			}
			ExternalParameterViewContainer container = new ExternalParameterViewContainer();
			LetterTable table = new LetterTable(container);
			// Elements are added out of order; setOrder with distances A 0, B 1, C 2 puts their
			// rows as ab, c, de.
			table.addGraphElem(c);
			table.addGraphElem(a);
			table.addGraphElem(b);
			table.setOrder(GraphModelUtils.getCellAccessibilityMap(a));
			assertEquals("abcde", table.getTableView().getItems().stream().map(row -> row.value).reduce("", String::concat));
			assertEquals(List.of("Letter", "More"), table.getTableView().getColumns().stream().map(col -> col.getText()).toList());
			Text details = new Text("details");
			// displayInParameterView fills the external container in place of the table;
			// showTableView empties it again.
			table.showDetails(details);
			assertEquals(List.of(details), container.getChildren());
			table.showTableView();
			assertTrue(container.getChildren().isEmpty());

			// Removing B drops its rows and its element, so Confirm leaves its data "c" untouched.
			table.removeGraphElem(b);
			assertNull(table.getItems(b));
			assertEquals("abde", table.getTableView().getItems().stream().map(row -> row.value).reduce("", String::concat));
			press(table, "Confirm");
			assertEquals("AB", a.getData());
			assertEquals("c", b.getData());
			Row row = table.getItems(a).get(0);
			// clear reaches the rows, as row.cleared shows, and forgets every element.
			table.clear();
			assertTrue(row.cleared);
			assertTrue(table.getGraphElems().isEmpty());
		});
	}
}
