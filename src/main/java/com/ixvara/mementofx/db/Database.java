/*
 * Holds all local data in one object that is read from and written to the JSON file named by
 * memento.db, which defaults to memento.json in the user's home. DB is loaded when the class is
 * first used and may be replaced, as the tests do. The getters hand out the live collections, so
 * callers change them and then call save.
 */
package com.ixvara.mementofx.db;

import com.google.gson.*;
import com.ixvara.memento.client3.model.UserProfileModel3;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.LocalLibrary;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.*;
import java.util.*;

// The local data, in the JSON file that memento.db names
public class Database {
    /**
     * Under this policy, untyped numbers such as entry values read back as Long when whole and as
     * Double otherwise: 1965 gives a Long and 4.5 gives a Double.
     */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    public static Database DB = load(Path.of(System.getProperty("memento.db", System.getProperty("user.home") + "/memento.json")));

    private transient Path file;
    private Map<String, LocalLibrary> libraries = new LinkedHashMap<>();
    private Map<String, Long> accessTime = new LinkedHashMap<>();
    private List<String> favorites = new ArrayList<>();
    private Map<String, UserProfileModel3> profiles = new HashMap<>();

    public static Database load(Path file) {
        try {
            // A missing file gives an empty database, and nothing is written until save.
            Database db = Files.exists(file) ? GSON.fromJson(Files.readString(file), Database.class) : new Database();
            // file is transient, so Gson neither writes nor reads it, and it is set here after
            // reading.
            db.file = file;
            return db;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        try {
            Files.writeString(file, GSON.toJson(this));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Map<String, LocalLibrary> libraries() { return libraries; }

    public Map<String, Entry> entries(String libUUID) {
        LocalLibrary library = libraries.get(libUUID);
        return library != null ? library.getEntries() : Collections.emptyMap();
    }

    public Map<String, Long> librariesAccessTime() { return accessTime; }

    public List<String> favoritesLibraries() { return favorites; }

    public UserProfileModel3 getUserProfile(String userName) { return profiles.get(userName); }
}
