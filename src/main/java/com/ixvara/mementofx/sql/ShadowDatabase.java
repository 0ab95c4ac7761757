/*
 * Builds the copy in the constructor and drops it on close. tables maps each table name, which is
 * the library title, back to its library, so SQLQueryService can tell where result columns came
 * from. The URL names no database, so each instance has its own private in-memory H2 database.
 */
package com.ixvara.mementofx.sql;

import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.*;

import java.sql.*;
import java.util.*;

// An in-memory H2 copy of the active libraries: a table per library with an id (entry uuid) column
// and a column per field that has a shadow type.
public class ShadowDatabase implements AutoCloseable {
    public static final String ID_COLUMN = "id";

    private final Connection connection;
    private final Map<String, LocalLibrary> tables = new HashMap<>();

    public ShadowDatabase() throws SQLException {
        // Names match regardless of case, so `select * from contacts` finds "Contacts".
        connection = DriverManager.getConnection("jdbc:h2:mem:;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        for (LocalLibrary library : Database.DB.libraries().values()) {
            if (MementoApp.isActiveLibrary(library.getUuid())) {
                // If two active libraries have the same title, the second CREATE TABLE fails and
                // the constructor throws.
                createTable(library);
            }
        }
    }

    private void createTable(LocalLibrary library) throws SQLException {
        List<FieldTemplate> fields = library.getFields().stream().filter(f -> f.getController().getShadowType(f) != null).toList();
        String table = quoteName(library.getTitle());
        StringBuilder columns = new StringBuilder(ID_COLUMN + " VARCHAR");
        fields.forEach(f -> columns.append(", ").append(quoteName(getShadowColumnTitle(f))).append(' ').append(f.getController().getShadowType(f)));
        connection.createStatement().execute("CREATE TABLE " + table + " (" + columns + ")");
        // There is one placeholder for id plus one per field, so five fields give VALUES (?, ?, ?,
        // ?, ?, ?).
        PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table + " VALUES (?" + ", ?".repeat(fields.size()) + ")");
        for (Entry entry : library.getEntries().values()) {
            insert.setString(1, entry.getUUID());
            for (int i = 0; i < fields.size(); i++) {
                // The parameter index is i + 2 because id takes index 1 and JDBC counts from 1.
                insert.setObject(i + 2, entry.getValue(fields.get(i)));
            }
            insert.executeUpdate();
        }
        tables.put(library.getTitle(), library);
    }

    public ResultSet query(String sql) throws SQLException {
        // The statement stays open with the connection, so rows must be read before close.
        return connection.createStatement().executeQuery(sql);
    }

    public LocalLibrary getLibrary(String table) {
        return tables.get(table);
    }

    @Override
    public void close() throws SQLException {
        connection.close();
    }

    public static String quoteName(String name) {
        // Embedded quotes are doubled: a"b becomes "a""b", so any title stays a single identifier.
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    public static String getShadowColumnTitle(FieldTemplate field) {
        return field.getTitle();
    }
}
