/*
 * A library field's title, type and hidden flag. hidden stays false unless the data sets it,
 * because the constructor never does.
 */
package com.ixvara.mementofx.db.models;

import com.ixvara.mementofx.fields.FieldController;

public class FieldTemplate implements Comparable<FieldTemplate> {
    private String title;
    private FieldController type;
    private boolean hidden; // kept from the library's users

    public FieldTemplate(String title, FieldController type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() { return title; }
    public FieldController getController() { return type; }
    public boolean isHidden() { return hidden; }

    /**
     * Ordering is case-sensitive, so "Year" sorts before "author".
     */
    @Override
    public int compareTo(FieldTemplate o) { return title.compareTo(o.title); }
}
