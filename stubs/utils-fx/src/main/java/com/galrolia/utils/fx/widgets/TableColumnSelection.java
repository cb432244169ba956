// Stand-in for the maker's com.galrolia.utils.fx library: only the members the graph library calls.
package com.galrolia.utils.fx.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;

/**
 * A table column showing one check box per row. A row first seen takes the state last given to
 * setAllSelected; listeners hear of every change of a row's box.
 */
public class TableColumnSelection<T> extends TableColumn<T, Node> {
	private final Map<T, CheckBox> checkBoxes = new HashMap<>();
	private final List<BiConsumer<T, Boolean>> listeners = new ArrayList<>();
	private boolean defaultSelected;

	public TableColumnSelection() {
		setSortable(false);
		setCellValueFactory(features -> new SimpleObjectProperty<>(getCellContent(features.getValue())));
	}

	public Node getCellContent(T elem) {
		return checkBoxes.computeIfAbsent(elem, e -> {
			CheckBox checkBox = new CheckBox();
			checkBox.setSelected(defaultSelected);
			checkBox.selectedProperty().addListener((obs, ov, nv) -> {
				for (BiConsumer<T, Boolean> listener : listeners) {
					listener.accept(e, nv);
				}
			});
			return checkBox;
		});
	}

	public void addSelectionListener(BiConsumer<T, Boolean> listener) {
		listeners.add(listener);
	}

	public void setAllSelected(boolean selected) {
		defaultSelected = selected;
		for (CheckBox checkBox : checkBoxes.values()) {
			checkBox.setSelected(selected);
		}
	}

	public boolean isSelected(T elem) {
		CheckBox checkBox = checkBoxes.get(elem);
		return checkBox == null ? defaultSelected : checkBox.isSelected();
	}
}
