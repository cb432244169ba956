package com.galrolia.graph.javafx.impl;

/**
 * Gesture handlers read this mode on every event, so switching it needs no re-registration.
 */
public enum GraphEditMode {
	READ_ONLY, // Display only parameters
	EDIT_PARAMETER, // Edit node parameters only
	MOVE_CELL, // Edit node parameters, allow node moving
	DRAW_LINE_EDGE, // Edit node parameters, allow node moving and edge creation as lines
	DRAW_POLYLINE_EDGE, // Edit node parameters, allow node moving and edge creation as polylines
	
	// Selection stuff
	SELECT_CELL; 
}
