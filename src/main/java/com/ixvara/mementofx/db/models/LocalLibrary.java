package com.ixvara.mementofx.db.models;

import java.util.*;

public class LocalLibrary {
    private String uuid = UUID.randomUUID().toString();
    private String title;
    private boolean deleted;
    private List<FieldTemplate> fields = new ArrayList<>();
    private Map<String, Entry> entries = new LinkedHashMap<>();

    // Gson calls this, so a library read from a template or the cloud gets a new uuid.
    private LocalLibrary() {}

    public LocalLibrary(String title) { this.title = title; }

    public String getUuid() { return uuid; }
    public String getTitle() { return title; }
    public boolean isDeleted() { return deleted; }
    public List<FieldTemplate> getFields() { return fields; }
    public Map<String, Entry> getEntries() { return entries; }

    @Override
    public String toString() { return title; }
}
