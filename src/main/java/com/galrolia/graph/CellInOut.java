/*
 * Immutable connection point of a cell. It sets the allowed edge-count range and whether incoming
 * and outgoing edges may attach.
 */
package com.galrolia.graph;

public class CellInOut {
	
	private final CellInOutId id;

	/**
	 * Inclusive bounds. The same bounds apply separately to the input count and the output count.
	 */
	private final int minEdgeNb;
	private final int maxEdgeNb;

	private final boolean inConnection;
	private final boolean outConnection;
	
	
	public CellInOut(CellInOutId id, int minEdgeNb, int maxEdgeNb, boolean inConnection, boolean outConnection) {
		super();
		this.id = id;
		this.minEdgeNb = minEdgeNb;
		this.maxEdgeNb = maxEdgeNb;
		this.inConnection = inConnection;
		this.outConnection = outConnection;
	}
	
	public CellInOutId getId() {
		return id;
	}

	public int getMinEdgeNb() {
		return minEdgeNb;
	}

	public int getMaxEdgeNb() {
		return maxEdgeNb;
	}

	public boolean isInConnection() {
		return inConnection;
	}

	public boolean isOutConnection() {
		return outConnection;
	}

}
