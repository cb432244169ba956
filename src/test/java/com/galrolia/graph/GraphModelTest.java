/*
 * Shared fixtures and tests for the graph model: a model factory whose cells carry one input and
 * one output connector, helpers to link cells and build chains, and a formatter for a cell's
 * errors, which the other test classes reuse through static imports. The tests check view
 * notifications on add, remove and clear, connector limits and data errors, deep copying with
 * edges bound to the copied cells, and directed reachability distances.
 */
package com.galrolia.graph;

import static org.junit.jupiter.api.Assertions.*;

import com.galrolia.utils.lang.Triple;
import com.galrolia.utils.math.PointXY;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GraphModelTest {

	/**
	 * The two connector ids that every cell built by model() gets, so tests can tell which end of
	 * an edge sits on which connector.
	 */
	static final CellInOutId IN = new CellInOutId("in", 0, 0);
	static final CellInOutId OUT = new CellInOutId("out", 0, 1);

	/** A model whose cells all have one input (min 1, max 1) and one output (min 1, max 2). */
	static GraphModel<String, String> model(CellDataManager<String, String> manager) {
		// Overrides createCell(String) so each named cell gets both connectors and its name as
		// data; IN allows 1 to 1 links and OUT 1 to 2, so a second link into one cell or a third
		// out of one breaks a rule.
		return new GraphModel<>(manager) {
			@Override
			public Cell<String, String> createCell(String name) {
				Cell<String, String> cell = createCell();
				cell.setCellInOuts(List.of(new CellInOut(IN, 1, 1, true, false), new CellInOut(OUT, 1, 2, false, true)));
				cell.setData(name);
				return cell;
			}
		};
	}

	/**
	 * Builds an edge from OUT of from to IN of to, with only the 1-to-2 direction allowed, and
	 * returns what addEdge gives back so callers can keep setting it; nothing here checks that the
	 * connectors are still free, so over-limit links are made and show up as errors.
	 */
	static Edge<String, String> link(GraphModel<String, String> model, Cell<String, String> from, Cell<String, String> to) {
		// The direction goes first: setting the ends is what rechecks the cells' rules.
		Edge<String, String> edge = new Edge<>(model.getDataManager());
		edge.setDirection1To2Available(true);
		edge.setCellAndInOutId1(from, OUT);
		edge.setCellAndInOutId2(to, IN);
		return model.addEdge(edge);
	}

	/** Cells of these names, each linked to the next. */
	static List<Cell<String, String>> chain(GraphModel<String, String> model, String... names) {
		List<Cell<String, String>> cells = new ArrayList<>();
		for (String name : names) {
			cells.add(model.addCell(name));
			// Each cell after the first is linked from the one before it, so "A", "B", "C" gives A
			// -> B -> C.
			if (cells.size() > 1) {
				link(model, cells.get(cells.size() - 2), cells.get(cells.size() - 1));
			}
		}
		return cells;
	}

	/**
	 * Flattens a cell's errors into "ERROR message" strings, leaving out the connector id, and
	 * sorts them so the result does not depend on the order getErrors yields them.
	 */
	static String errors(Cell<?, ?> cell) {
		List<String> res = new ArrayList<>();
		for (Triple<CellError, CellInOutId, String> error : cell.getErrors()) {
			res.add(error.getFirst() + " " + error.getThird());
		}
		// A null comparator sorts by natural String order.
		res.sort(null);
		return String.join(", ", res);
	}

	@Test
	void buildGraphNotifiesViews() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		// One entry per notification, counting removed edges, removed cells, added edges and added
		// cells; patterns are not counted.
		List<String> told = new ArrayList<>();
		model.addView(new GraphViewI<>() {
			@Override
			public void onModelStructureChanged(Collection<Edge<String, String>> removedEdges, Collection<Cell<String, String>> removedCells,
					Collection<PatternCell<String, String>> removedPatterns, Collection<Edge<String, String>> addedEdges,
					Collection<Cell<String, String>> addedCells, Collection<PatternCell<String, String>> addedPatterns) {
				told.add("-" + removedEdges.size() + "e-" + removedCells.size() + "c+" + addedEdges.size() + "e+" + addedCells.size() + "c");
				// A removed edge is still attached to its cells while the views are told.
				removedEdges.forEach(edge -> assertTrue(edge.getCell1().getEdges().contains(edge) && edge.getCell2().getEdges().contains(edge)));
			}

			@Override
			public GraphModel<String, String> getGraphModel() {
				return model;
			}
		});
		Cell<String, String> a = model.addCell("A");
		Cell<String, String> b = model.addCell("B");
		Cell<String, String> c = model.addCell("C");
		Edge<String, String> ab = link(model, a, b);
		link(model, b, c);
		model.removeCell(a);
		assertEquals(List.of(b, c), model.getCells());
		assertEquals(1, model.getEdges().size());
		assertFalse(b.getEdges().contains(ab));
		model.removeEdge(model.getEdges().get(0));
		assertTrue(c.getEdges().isEmpty());
		model.addCell("D");
		model.clear();
		assertTrue(model.getCells().isEmpty());
		// The all-zero first entry comes when the view is added; then come three cell adds, two
		// edge adds, removing A, which takes edge A -> B with it, removing B -> C, adding D, and
		// clear removing the three cells left, which have no edges.
		assertEquals(List.of("-0e-0c+0e+0c", "-0e-0c+0e+1c", "-0e-0c+0e+1c", "-0e-0c+0e+1c", "-0e-0c+1e+0c",
				"-0e-0c+1e+0c", "-1e-1c+0e+0c", "-1e-0c+0e+0c", "-0e-0c+0e+1c", "-0e-3c+0e+0c"), told);
	}

	@Test
	void connectorRulesReportErrorsAndAvailability() {
		List<GraphModel<String, String>> validated = new ArrayList<>();
		GraphModel<String, String> model = model(new CellDataNoManager<>() {
			@Override
			public Set<Triple<CellError, CellInOutId, String>> getDataErrors(String data) {
				return "bad".equals(data) ? Set.of(new Triple<>(CellError.INVALID_DATA, null, "bad data")) : Set.of();
			}

			@Override
			public void validateGraph(GraphModel<String, String> graph) {
				validated.add(graph);
			}
		});
		// A fresh cell has no edges, so it lacks its one required input and its one required
		// output.
		Cell<String, String> a = model.addCell("A");
		Cell<String, String> b = model.addCell("B");
		assertEquals("NOT_ENOUGH_INPUT Expected : 1; Actual : 0, NOT_ENOUGH_OUTPUT Expected : 1; Actual : 0", errors(a));

		link(model, a, b);
		link(model, a, b);
		// After two links, A has used both of its outputs and B has two inputs against a limit of
		// 1.
		assertTrue(a.isNodeHasOutputAvailable(OUT) == false && !b.isNodeHasInputAvailable(IN));
		assertEquals("NOT_ENOUGH_OUTPUT Expected : 1; Actual : 0, TOO_MANY_INPUTS Expected : 1; Actual : 2", errors(b));
		link(model, a, b);
		// The third link gives A 3 outputs against a maximum of 2.
		assertTrue(errors(a).contains("TOO_MANY_OUTPUTS Expected : 2; Actual : 3"));
		// Wrong direction or unknown connector: never available.
		assertFalse(a.isNodeHasInputAvailable(OUT));
		assertFalse(a.isNodeHasOutputAvailable(new CellInOutId(9, 9)));

		// Data errors come from the manager's getDataErrors, which flags only "bad".
		a.setData("bad");
		assertTrue(a.containsError(CellError.INVALID_DATA));
		assertTrue(errors(a).contains("INVALID_DATA bad data"));
		// validateGraph hands the model itself to the manager.
		model.validateGraph();
		assertEquals(List.of(model), validated);
	}

	@Test
	void cloneReattachesEdgesToCopies() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		Cell<String, String> a = model.addCell("A");
		Cell<String, String> b = model.addCell("B");
		a.setXY(10, 20);
		Edge<String, String> ab = link(model, a, b);
		ab.setColor("rgb(1, 2, 3)");
		ab.setExtraPoints(new ArrayList<>(List.of(new PointXY(15, 0))));
		ab.setFirstPointAnchor(new ExtraPointAnchor(ExtraPointAnchor.Endpoint.CELL_1, 5, ExtraPointAnchor.Endpoint.NONE, 0));
		// The copy must hold new cells and edges that point at each other, and leave the
		// original's edges as they were.
		GraphModel<String, String> copy = model.clone();
		Cell<String, String> a2 = copy.getCells().get(0);
		Edge<String, String> edge = copy.getEdges().get(0);
		assertNotSame(a, a2);
		assertEquals("A", a2.getData());
		assertEquals(20, a2.getY());
		assertSame(a2, edge.getCell1());
		assertSame(copy.getCells().get(1), edge.getCell2());
		assertEquals("rgb(1, 2, 3)", edge.getColor());
		assertEquals(OUT, edge.getInOutIdCell1());
		assertTrue(a2.getEdges().contains(edge));
		assertTrue(a.getEdges().size() == 1 && !a.getEdges().contains(edge));
		// The copy's anchored point follows the copied cell, and the original's stays.
		a2.setX(100);
		assertEquals(105, edge.getExtraPoints().get(0).getX());
		assertEquals(15, ab.getExtraPoints().get(0).getX());
	}

	@Test
	void accessibilityFollowsEdgeDirections() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		List<Cell<String, String>> abc = chain(model, "A", "B", "C");
		Cell<String, String> a = abc.get(0);
		Cell<String, String> b = abc.get(1);
		Cell<String, String> c = abc.get(2);
		link(model, model.addCell("D"), a);
		// The map holds each cell reachable from A along allowed edge directions, with its number
		// of steps; D is missing because its edge only leads into A.
		Map<Cell<String, String>, Integer> map = GraphModelUtils.getCellAccessibilityMap(a);
		assertEquals(Map.of(a, 0, b, 1, c, 2), map);
		// C, first reached through B, keeps the shorter way A -> C.
		link(model, a, c);
		assertEquals(Map.of(a, 0, b, 1, c, 1), GraphModelUtils.getCellAccessibilityMap(a));
		link(model, c, a).setDirection2To1Available(true);
		// From B, C is one step away and A two, through the new C -> A edge; D still cannot be
		// reached.
		assertEquals(Map.of(b, 0, c, 1, a, 2), GraphModelUtils.getCellAccessibilityMap(b));
	}

	@Test
	void versionInfo() {
		assertEquals("1.3.1", Version.VERSION);
		assertEquals(40, Version.COMMIT.length());
		assertNull(Version.getPatch());
	}
}
