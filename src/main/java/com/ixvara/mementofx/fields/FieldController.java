/*
 * Each constant pairs an H2 column type, which ShadowDatabase uses to build its tables, with an
 * icon id. Both are fixed for each constant, so getShadowType ignores its field argument.
 */
package com.ixvara.mementofx.fields;

import com.ixvara.mementofx.db.models.*;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;

// One per field type, as the data file names them.
public enum FieldController {
    TEXT("VARCHAR", "fth-type"),
    INTEGER("BIGINT", "fth-hash"),
    REAL("DOUBLE PRECISION", "fth-percent"),
    BOOLEAN("BOOLEAN", "fth-check-square");

    private final String shadowType;
    private final String iconId;

    FieldController(String shadowType, String iconId) {
        this.shadowType = shadowType;
        this.iconId = iconId;
    }

    public String getShadowType(FieldTemplate field) { return shadowType; }

    public String getIconId() { return iconId; }

    public boolean isSorted() { return true; }

    public TableColumn<Entry, Object> createTableColumn(FieldTemplate field, LocalLibrary library) {
        TableColumn<Entry, Object> column = new TableColumn<>(field.getTitle());
        // The cell reads the value by field title, so the same column works for stored entries and
        // query rows alike.
        column.setCellValueFactory(cell -> new SimpleObjectProperty<>(cell.getValue().getValue(field)));
        return column;
    }
}
