package com.ixvara.mementofx.client;

import com.ixvara.mementofx.db.models.*;

public class LibraryAccessManager {
    private final LocalLibrary library;

    public LibraryAccessManager(LocalLibrary library) {
        this.library = library;
    }

    // False for a field that the library hides from its users, else defaultVisible.
    public boolean isFieldVisible(FieldTemplate field, boolean defaultVisible) {
        return !field.isHidden() && defaultVisible;
    }
}
