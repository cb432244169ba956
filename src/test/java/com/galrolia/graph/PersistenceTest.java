/*
 * Round-trips a graph through JSON: save writes each cell's data as an object with a "Name" key,
 * and load reads it back into a fresh model built the same way. The tests check that cells, edges
 * with their directions, points, anchor and colour, and patterns come back, that a file without a
 * version is rescaled, and that a pattern can be written on its own.
 */
package com.galrolia.graph;

import static com.galrolia.graph.GraphModelTest.IN;
import static com.galrolia.graph.GraphModelTest.OUT;
import static com.galrolia.graph.GraphModelTest.chain;
import static com.galrolia.graph.GraphModelTest.link;
import static com.galrolia.graph.GraphModelTest.model;
import static org.junit.jupiter.api.Assertions.*;

import com.galrolia.utils.math.PointXY;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PersistenceTest {

	static JSONObject save(GraphModel<String, String> model) {
		return model.toJson(name -> new JSONObject().put("Name", name), null);
	}

	static GraphModel<String, String> load(JSONObject json) {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		// The JSON goes through its text form, so the loaded model cannot share any object with
		// the saved one.
		model.importGraph(new JSONObject(json.toString()), data -> data.getString("Name"), null);
		return model;
	}

	@Test
	void saveAndLoadKeepCellsEdgesAndPatterns() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		Cell<String, String> a = model.addCell("A");
		Cell<String, String> b = model.addCell("B");
		Cell<String, String> c = model.addCell("C");
		a.setXY(10, 20);
		b.setMoveable(false);
		Edge<String, String> ab = link(model, a, b);
		ab.setExtraPoints(new ArrayList<>(List.of(new PointXY(1, 2), new PointXY(3, 4))));
		ab.setFirstPointAnchor(new ExtraPointAnchor(ExtraPointAnchor.Endpoint.CELL_1, 5, ExtraPointAnchor.Endpoint.NONE, 0));
		ab.setColor("rgb(255, 0, 0)");
		ab.setDirection2To1Available(true);
		link(model, b, c);
		model.addPattern(model.createPattern(List.of(a, b), 7));

		GraphModel<String, String> loaded = load(save(model));

		// Cells come back in saved order, so indexes 0 and 1 are A and B.
		assertEquals(List.of("A", "B", "C"), loaded.getCells().stream().map(Cell::getData).toList());
		Cell<String, String> a2 = loaded.getCells().get(0);
		Cell<String, String> b2 = loaded.getCells().get(1);
		assertEquals(20, a2.getY());
		assertFalse(b2.isMoveable());
		Edge<String, String> ab2 = loaded.getEdges().get(0);
		assertSame(a2, ab2.getCell1());
		assertSame(b2, ab2.getCell2());
		assertEquals(IN, ab2.getInOutIdCell2());
		assertTrue(ab2.isDirection1To2Available() && ab2.isDirection2To1Available());
		assertEquals(3, ab2.getExtraPoints().get(1).getX());
		assertEquals(ExtraPointAnchor.Endpoint.CELL_1, ab2.getFirstPointAnchor().getAnchorX());
		assertEquals(5, ab2.getFirstPointAnchor().getDeltaX());
		// An anchor that was never set is still null after loading.
		assertNull(ab2.getLastPointAnchor());
		assertEquals("rgb(255, 0, 0)", ab2.getColor());

		// The loaded pattern is linked and wrapped as a created one is.
		PatternCell<String, String> pattern = a2.getPattern();
		assertNotNull(pattern);
		assertSame(pattern, b2.getPattern());
		// The id passed to createPattern is the one the loaded pattern reports.
		assertEquals(7, pattern.getId());
		assertEquals(4, pattern.getCellInOut().size());
		assertEquals(List.of(a2, b2), pattern.getInternalCells());
		assertSame(pattern, b2.getParentCell(OUT).getFirst());
		assertEquals(b2, pattern.getCell(b2.getParentCell(OUT).getSecond()).getFirst());
	}

	@Test
	void fileWithoutVersionIsScaled() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		Cell<String, String> a = model.addCell("A");
		a.setXY(0.25, 0.5);
		link(model, a, model.addCell("B")).setExtraPoints(new ArrayList<>(List.of(new PointXY(0.1, 0.2))));
		JSONObject json = save(model);
		// Files written now carry Version 2; without that key, load multiplies positions by 1000,
		// so 0.25 becomes 250, 0.5 becomes 500 and the point's 0.2 becomes 200.
		assertEquals(2, json.getInt("Version"));
		json.remove("Version");

		GraphModel<String, String> loaded = load(json);
		assertEquals(250, loaded.getCells().get(0).getX());
		assertEquals(500, loaded.getCells().get(0).getY());
		// The tolerance is there because 0.2 * 1000 is not exact as a double.
		assertEquals(200, loaded.getEdges().get(0).getExtraPoints().get(0).getY(), 1e-9);
	}

	@Test
	void patternToJsonHoldsOnlyThePattern() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		List<Cell<String, String>> abc = chain(model, "A", "B", "C");
		PatternCell<String, String> pattern = model.createPattern(List.of(abc.get(1), abc.get(2)), 3);
		JSONObject json = model.patternToJson(pattern, name -> new JSONObject().put("Name", name), null);
		// Only B and C and the edge between them are written, since A -> B crosses the pattern's
		// border; SubCellIds count from 0 within this object, not by the cells' places in the
		// model.
		assertEquals(2, json.getJSONArray("Cells").length());
		assertEquals(1, json.getJSONArray("Edges").length());
		assertEquals("[0,1]", json.getJSONArray("Patterns").getJSONObject(0).getJSONArray("SubCellIds").toString());
	}
}
