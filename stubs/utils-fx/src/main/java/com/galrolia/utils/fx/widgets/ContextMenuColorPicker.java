// Stand-in for the maker's com.galrolia.utils.fx library: only the members the graph library calls.
package com.galrolia.utils.fx.widgets;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * A row of colour swatches meant as the graphic of a MenuItem. Releasing the mouse on a swatch
 * sets the value before the event reaches the menu item, so the item's action reads the colour
 * just picked.
 */
public class ContextMenuColorPicker extends HBox {
	private static final Color[] PALETTE = { Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, Color.ORANGE,
			Color.YELLOW, Color.LIMEGREEN, Color.CYAN, Color.DODGERBLUE, Color.MAGENTA };

	private final ObjectProperty<Color> value = new SimpleObjectProperty<>(Color.WHITE);

	public ContextMenuColorPicker() {
		super(2);
		getStyleClass().add("contextMenuColorPicker");
		for (Color color : PALETTE) {
			Rectangle swatch = new Rectangle(14, 14, color);
			swatch.setStroke(Color.DARKGRAY);
			// Not consumed: the release goes on to the menu item, which fires its action.
			swatch.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> value.set(color));
			getChildren().add(swatch);
		}
	}

	public Color getValue() {
		return value.get();
	}

	public void setValue(Color color) {
		value.set(color);
	}

	public ObjectProperty<Color> valueProperty() {
		return value;
	}
}
