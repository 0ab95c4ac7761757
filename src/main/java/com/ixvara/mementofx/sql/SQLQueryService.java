/*
 * Runs a query on a background Task of this JavaFX Service against a fresh ShadowDatabase, so each
 * search sees the data as it is at that moment. Result rows become Entry objects tied to the
 * library whose table supplied a column, if there is one. The id column gives each entry its uuid.
 */
package com.ixvara.mementofx.sql;

import com.ixvara.mementofx.db.models.*;
import com.ixvara.mementofx.fields.FieldController;

import java.sql.*;
import java.util.*;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Runs the SQL over a new ShadowDatabase; each row comes back as an Entry.
public class SQLQueryService extends Service<List<SQLEntry>> {
    private String sql;
    private long queryTime;

    public void search(String sql) {
        this.sql = sql;
        // restart cancels any task that is still running and starts a new one for this SQL.
        restart();
    }

    public long getQueryTime() { return queryTime; } // ms

    @Override
    protected Task<List<SQLEntry>> createTask() {
        // The SQL is copied now, so a later search does not change the SQL of this task.
        String query = sql;
        return new Task<>() {
            @Override
            protected List<SQLEntry> call() throws SQLException {
                return query(query);
            }
        };
    }

    private List<SQLEntry> query(String query) throws SQLException {
        try (ShadowDatabase db = new ShadowDatabase()) {
            // Timing starts after the tables are built, so queryTime covers only the query and the
            // reading of rows.
            long start = System.currentTimeMillis();
            ResultSet rows = db.query(query);
            ResultSetMetaData meta = rows.getMetaData();
            int count = meta.getColumnCount();
            // The rows belong to the library of the first column that comes from a table.
            LocalLibrary library = null;
            for (int i = 1; i <= count && library == null; i++) {
                // A computed column such as count(*) finds no library here. If no column finds
                // one, libUUID stays null and every column gets a new TEXT template.
                library = db.getLibrary(meta.getTableName(i));
            }
            String libUUID = library != null ? library.getUuid() : null;
            Map<String, FieldTemplate> fields = ModelUtils.getFieldsMap(libUUID);
            // A template per column; the id column gives the uuid instead.
            int idColumn = 0;
            List<FieldTemplate> templates = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                String name = meta.getColumnName(i);
                boolean isId = library != null && idColumn == 0 && name.equalsIgnoreCase(ShadowDatabase.ID_COLUMN);
                idColumn = isId ? i : idColumn;
                // Only a column whose name equals a field title exactly reuses that field. Other
                // columns become TEXT fields named by the column label.
                templates.add(isId ? null : fields.getOrDefault(name, new FieldTemplate(meta.getColumnLabel(i), FieldController.TEXT)));
            }
            List<FieldTemplate> columns = templates.stream().filter(Objects::nonNull).toList();
            List<SQLEntry> result = new ArrayList<>();
            while (rows.next()) {
                Entry entry = new Entry(libUUID, idColumn > 0 ? rows.getString(idColumn) : null, columns);
                for (int i = 1; i <= count; i++) {
                    if (i != idColumn) {
                        // templates is 0-based, while JDBC columns are 1-based.
                        entry.setValue(templates.get(i - 1), rows.getObject(i));
                    }
                }
                result.add(new SQLEntry(entry));
            }
            queryTime = System.currentTimeMillis() - start;
            return result;
        }
    }
}
