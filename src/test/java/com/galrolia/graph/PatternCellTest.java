/*
 * Checks how a pattern wraps cells: its position, the links from cells to their pattern, and the
 * two-way mapping between each inner cell's connectors and the pattern's own connector ids, also
 * when patterns nest. It also checks that copying a pattern copies its cells and the edges between
 * them, but not the edges leaving it.
 */
package com.galrolia.graph;

import static com.galrolia.graph.GraphModelTest.IN;
import static com.galrolia.graph.GraphModelTest.OUT;
import static com.galrolia.graph.GraphModelTest.chain;
import static com.galrolia.graph.GraphModelTest.link;
import static com.galrolia.graph.GraphModelTest.model;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class PatternCellTest {

	@Test
	void patternWrapsConnectorsAndMapsIds() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		Cell<String, String> a = model.addCell("A");
		Cell<String, String> b = model.addCell("B");
		a.setXY(0, 0);
		b.setXY(100, 50);
		link(model, a, b);
		PatternCell<String, String> pattern = model.addPattern(model.createPattern(List.of(a, b), 0));

		// The pattern sits at (50, 25), halfway between A at (0, 0) and B at (100, 50).
		assertEquals(50, pattern.getX());
		assertEquals(25, pattern.getY());
		assertSame(pattern, a.getPattern());
		assertSame(pattern, b.getMainCell());
		// Four connectors: IN and OUT of each of the two cells.
		assertEquals(4, pattern.getCellInOut().size());
		// getId maps a cell's connector to the pattern's id for it and getCell maps it back; the
		// pattern's ids carry type id -1, and an unknown id gives null.
		CellInOutId bOut = pattern.getId(b, OUT);
		assertEquals(-1, bOut.getTypeId());
		assertTrue(pattern.getCellInOut(bOut).isOutConnection());
		assertEquals(b, pattern.getCell(bOut).getFirst());
		assertEquals(OUT, pattern.getCell(bOut).getSecond());
		assertEquals(bOut, b.getParentCell(OUT).getSecond());
		assertNull(pattern.getCell(new CellInOutId(-1, 99)));

		// Nested: the outer pattern unwraps down to the plain cell.
		PatternCell<String, String> outer = model.createPattern(List.of(pattern), 1);
		// After nesting, getParentCell answers with the outermost pattern, whose ids map straight
		// to B's connector.
		CellInOutId outerId = b.getParentCell(IN).getSecond();
		assertSame(outer, b.getParentCell(IN).getFirst());
		assertEquals(b, outer.getCell(outerId).getFirst());
		assertEquals(IN, outer.getCell(outerId).getSecond());
	}

	@Test
	void copyConstructorCopiesCellsAndInternalEdges() {
		GraphModel<String, String> model = model(new CellDataNoManager<>());
		List<Cell<String, String>> abc = chain(model, "A", "B", "C");
		Cell<String, String> a = abc.get(0);
		PatternCell<String, String> pattern = model.createPattern(List.of(a, abc.get(1)), 4);
		pattern.setPatternId(9);

		// The copy keeps the pattern id set on the original.
		PatternCell<String, String> copy = new PatternCell<>(model.getDataManager(), pattern);
		assertEquals(9, copy.getPatternId());
		assertEquals(2, copy.getInternalCells().size());
		Cell<String, String> a2 = (Cell<String, String>) copy.getInternalCells().get(0);
		Cell<String, String> b2 = (Cell<String, String>) copy.getInternalCells().get(1);
		assertNotSame(a, a2);
		assertSame(copy, a2.getPattern());
		assertEquals(1, copy.getInternalEdges().size());
		Edge<String, String> edge = copy.getInternalEdges().iterator().next();
		assertSame(a2, edge.getCell1());
		assertSame(b2, edge.getCell2());
		// The edge leaving the pattern is not copied.
		assertEquals(1, b2.getEdges().size());
		assertEquals(4, copy.getCellInOut().size());
		// Connector ids on the copy map to the copied cells, not to the originals.
		assertEquals(b2, copy.getCell(copy.getId(b2, OUT)).getFirst());

		// A copied nested pattern's cells belong to the nested copy.
		PatternCell<String, String> outer = model.createPattern(List.of(pattern, abc.get(2)), 5);
		PatternCell<String, String> outerCopy = new PatternCell<>(model.getDataManager(), outer);
		PatternCell<String, String> innerCopy = (PatternCell<String, String>) outerCopy.getInternalCells().get(0);
		// In a copied nested pattern, each cell's getPattern is its direct pattern copy, while
		// getParentCell gives the outermost copy.
		assertSame(outerCopy, innerCopy.getPattern());
		CellBase<String, String> a3 = innerCopy.getInternalCells().get(0);
		assertSame(innerCopy, a3.getPattern());
		assertSame(outerCopy, a3.getParentCell(IN).getFirst());
	}
}
