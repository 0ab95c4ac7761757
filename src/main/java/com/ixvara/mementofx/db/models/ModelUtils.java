/*
 * Lookups into Database.DB by library uuid. A null or unknown uuid gives an empty map or null.
 */
package com.ixvara.mementofx.db.models;

import com.ixvara.mementofx.db.Database;

import java.util.*;

public class ModelUtils {
    // The library's fields by title, in order; empty for an unknown library.
    public static Map<String, FieldTemplate> getFieldsMap(String libUUID) {
        Map<String, FieldTemplate> fields = new LinkedHashMap<>();
        LocalLibrary library = Database.DB.libraries().get(libUUID);
        if (library != null) {
            // A repeated title keeps the position of its first occurrence but holds the later
            // template.
            library.getFields().forEach(f -> fields.put(f.getTitle(), f));
        }
        return fields;
    }

    public static Entry getEntry(String libUUID, String uuid) {
        return Database.DB.entries(libUUID).get(uuid);
    }
}
