/*
 * Holds one entry's values keyed by field title and lists them as Field pairs. It uses the
 * templates it was given for a query row or, when none were given, its library's current fields.
 */
package com.ixvara.mementofx.db.models;

import java.util.*;

public class Entry {
    private String libUUID;
    private String uuid;
    private Map<String, Object> values = new HashMap<>(); // by field title
    // A query row has its own columns; a stored entry has its library's fields.
    private transient List<FieldTemplate> templates;

    public Entry(String libUUID, String uuid, List<FieldTemplate> templates) {
        this.libUUID = libUUID;
        this.uuid = uuid;
        this.templates = templates;
    }

    public String getLibUUID() { return libUUID; }
    public String getUUID() { return uuid; }
    public Object getValue(FieldTemplate field) { return values.get(field.getTitle()); }
    public void setValue(FieldTemplate field, Object value) { values.put(field.getTitle(), value); }

    public List<Field> getFields() {
        Collection<FieldTemplate> fields = templates != null ? templates : ModelUtils.getFieldsMap(libUUID).values();
        // Each call builds a new list with the values of that moment. An entry with no templates
        // that belongs to an unknown library gives an empty list.
        return fields.stream().map(f -> new Field(f, getValue(f))).toList();
    }

    public record Field(FieldTemplate template, Object value) {
        public FieldTemplate getTemplate() { return template; }
    }
}
