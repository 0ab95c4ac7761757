/*
 * Runs a user-written SQL query and shows the returned rows in a table. init connects an
 * SQLQueryService to two result handlers and sets up a highlighted, line-numbered editor whose
 * context menu inserts quoted field column names. It also binds the error text, the table and the
 * spinner so that at most one of them is visible. run sends the editor text to the service.
 * onQueryResult then builds columns from the first row and fills the items, and onQueryError shows
 * the root-cause message. Other code reads the outcome through getCode, getResult, getFieldColumns
 * and the two boolean bindings.
 */
package com.ixvara.mementofx.controllers;

import com.google.common.base.Throwables;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.client.LibraryAccessManager;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.Entry;
import com.ixvara.mementofx.db.models.FieldTemplate;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.db.models.ModelUtils;
import com.ixvara.mementofx.db.models.SQLEntry;
import com.ixvara.mementofx.script.CodeAreaContextMenu;
import com.ixvara.mementofx.sql.SQLHighlighting;
import com.ixvara.mementofx.sql.SQLQueryService;
import com.ixvara.mementofx.sql.ShadowDatabase;
import com.ixvara.resources.CommonStrings;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.FXCollections;
import javafx.concurrent.WorkerStateEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.LineNumberFactory;
import org.fxmisc.richtext.util.UndoUtils;
import org.kordamp.ikonli.javafx.FontIcon;

public class SQLExplorerTabController {
    public TableView<Entry> resultTable;
    public CodeArea codeArea;
    public TextArea errorLabel;
    public ProgressIndicator progress;
    public VBox resultPane;
    public Label queryResultTitle;

    private final SQLQueryService queryService = new SQLQueryService();
    private LocalLibrary library;

    /**
     * Must run before run, since it registers the result handlers. library is stored first because
     * createContextMenu reads library.getUuid().
     */
    public void init(LocalLibrary library, String sql){
        this.library = library;

        queryService.setOnSucceeded(this::onQueryResult);
        queryService.setOnFailed(this::onQueryError);

        codeArea.setParagraphGraphicFactory(LineNumberFactory.get(codeArea));
        codeArea.setUndoManager(UndoUtils.plainTextUndoManager(codeArea));
        // A change whose inserted and removed content are equal is style-only, like the one
        // setStyleSpans itself emits. The filter keeps highlighting from re-triggering itself, and
        // every real edit re-highlights the whole text from offset 0.
        codeArea.richChanges()
                .filter(ch -> !ch.getInserted().equals(ch.getRemoved()))
                .subscribe(change -> {
                    codeArea.setStyleSpans(0, SQLHighlighting.computeHighlighting(codeArea.getText()));
                });
        // The text is appended after the subscription, so the initial SQL gets highlighted too.
        codeArea.appendText(sql);
        codeArea.setContextMenu(createContextMenu());

        // The error text shows only when it is non-empty and no query is running; setting it to
        // null in onQueryResult hides it.
        errorLabel.visibleProperty().bind(Bindings.and(errorLabel.textProperty().isNotEmpty(), progress.visibleProperty().not()));
        // The table shows only when it has columns, no error is shown and nothing is running. An
        // empty result keeps it hidden, because onQueryResult clears the columns and adds none.
        resultTable.visibleProperty().bind(
                Bindings.and(Bindings.isNotEmpty(resultTable.getColumns()),
                        Bindings.and(errorLabel.visibleProperty().not(), progress.visibleProperty().not())
                ));

        resultTable.setTableMenuButtonVisible(true);
        resultTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        resultTable.setItems(FXCollections.observableArrayList());

        progress.visibleProperty().bind(queryService.runningProperty());
    }

    /**
     * The submenu lists only fields whose controller gives a shadow type, in FieldTemplate's
     * natural order. It goes at index 0 with a separator at index 1, ahead of
     * CodeAreaContextMenu's own items.
     */
    private ContextMenu createContextMenu(){
        CodeAreaContextMenu contextMenu = new CodeAreaContextMenu(codeArea);

        List<MenuItem> insertFieldItems = ModelUtils.getFieldsMap(library.getUuid()).values().stream()
                .filter(f -> f.getController().getShadowType(f) != null)
                .sorted().map(t -> {
                    MenuItem menuItem = new MenuItem(t.getTitle());
                    menuItem.setGraphic(new FontIcon(t.getController().getIconId()));
                    menuItem.setOnAction(event -> {
                        insertField(t);
                    });
                    return menuItem;
                }).toList();
        Menu insertFieldMenu = new Menu(CommonStrings.getString("code.insert.field"));
        insertFieldMenu.getItems().addAll(insertFieldItems);
        contextMenu.getItems().add(0, insertFieldMenu);

        contextMenu.getItems().add(1, new SeparatorMenuItem());

        return contextMenu;
    }

    /**
     * Replaces the selection, or inserts at the caret when nothing is selected, with the field's
     * shadow column title quoted by ShadowDatabase.
     */
    public void insertField(FieldTemplate template){
        codeArea.replaceSelection(ShadowDatabase.quoteName(ShadowDatabase.getShadowColumnTitle(template)));
    }

    /**
     * Guava's getRootCause unwraps nested exceptions, so the message shown comes from the
     * innermost cause.
     */
    private void onQueryError(WorkerStateEvent workerStateEvent) {
        Throwable rootCause = Throwables.getRootCause(queryService.getException());
        errorLabel.setText(rootCause.getMessage());

        // Items are cleared but the previous columns stay; once error text is set, the binding in
        // init hides the table.
        resultTable.getItems().clear();
        queryResultTitle.setText(CommonStrings.getString("query.result.error"));
    }

    /**
     * Clears the error and every column first, then derives all columns from the first row alone,
     * so later rows are shown through that row's fields.
     */
    private void onQueryResult(WorkerStateEvent workerStateEvent) {
        errorLabel.setText(null);
        resultTable.getColumns().clear();

        if (queryService.getValue().isEmpty()){
            resultTable.getItems().clear();
            queryResultTitle.setText(CommonStrings.getString("query.result.empty"));
            return;
        }

        List<Entry> entries = queryService.getValue().stream().map(SQLEntry::item).toList();
        if (!entries.isEmpty()){
            Entry firstRow = entries.get(0);
            // The open column is added only when the first row's UUID is among the stored entries
            // of its library. It goes at index 0, which is where isHaveEntriesResult looks for it.
            if (Database.DB.entries(firstRow.getLibUUID()).containsKey(firstRow.getUUID())) {
                resultTable.getColumns().add(createOpenEntryColumn());
            }

            // This local library shadows the field. When the row's library is not found, lac is
            // null, every field of the first row gets a column, and createColumn falls back to the
            // tab's own library.
            LocalLibrary library = Database.DB.libraries().get(firstRow.getLibUUID());
            LibraryAccessManager lac = library != null ? new LibraryAccessManager(library) : null;
            firstRow.getFields().stream()
                    .filter(f -> lac == null || lac.isFieldVisible(f.getTemplate(), true))
                    .forEach(f -> resultTable.getColumns().add(createColumn(library, f.getTemplate())));
        }
        resultTable.getItems().setAll(entries);

        queryResultTitle.setText(String.format(CommonStrings.getString("query.result.success"), entries.size(), queryService.getQueryTime()));
    }

    /**
     * Reads each template back from its column's user data, in display order; the open-entry
     * column has no user data and is dropped.
     */
    public List<FieldTemplate> getFieldColumns(){
        return resultTable.getColumns().stream()
                .map(tableColumn -> {
                    Object userData = tableColumn.getUserData();
                    return (userData instanceof FieldTemplate t) ? t : null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private TableColumn<Entry, ?> createColumn(LocalLibrary fieldLibrary, FieldTemplate field) {
        TableColumn<Entry, ?> column = field.getController().createTableColumn(field, fieldLibrary != null ? fieldLibrary : library);
        column.setUserData(field);
        column.setSortable(field.getController().isSorted());
        return column;
    }

    /**
     * Its id is the literal that isHaveEntriesResult compares, so the two must change together.
     */
    private TableColumn<Entry, ?> createOpenEntryColumn(){
        TableColumn<Entry, Void> column = new TableColumn<>(CommonStrings.getString("query.result.open_column"));
        column.setSortable(false);
        column.setCellFactory(param -> new ButtonFieldTableCell());
        column.setId("open_entry_column");
        return column;
    }

    /**
     * A cell of the Void open column carries no value, so the button finds its row entry by the
     * cell's index in the table's items. It then opens that entry re-fetched through ModelUtils.
     */
    public static class ButtonFieldTableCell extends TableCell<Entry, Void> {
        private final Button button = new Button();

        public ButtonFieldTableCell() {
            button.setGraphic(new FontIcon("fth-external-link"));
            button.getStyleClass().add("flat");
            button.setFocusTraversable(false);
            button.setOnAction(e -> {
                Entry rowEntry = getCurrentItem();
                MementoApp.app.openViewEntry(Database.DB.libraries().get(rowEntry.getLibUUID()),
                        ModelUtils.getEntry(rowEntry.getLibUUID(), rowEntry.getUUID()));
            });
        }

        public Entry getCurrentItem() {
            return getTableView().getItems().get(getIndex());
        }

        @Override
        public void updateItem(Void item, boolean empty) {
            super.updateItem(item, empty);

            // Empty filler rows get no button, so only rows that hold an entry can be clicked.
            if (empty) {
                setGraphic(null);
            } else {
                setGraphic(button);
            }
        }
    }

    /**
     * Shows the result pane and the running title, then starts the service with the current editor
     * text; the outcome arrives later through onQueryResult or onQueryError.
     */
    public void run() {
        resultPane.setVisible(true);
        queryResultTitle.setText(CommonStrings.getString("query.running"));
        queryService.search(getCode());
    }

    public String getCode(){
        return codeArea.getText();
    }

    public List<Entry> getResult(){
        return resultTable.getItems();
    }

    /**
     * Observes the items list, which every result clears or refills in place.
     */
    public BooleanBinding isHaveResult() {
        return Bindings.isNotEmpty(resultTable.getItems());
    }

    /**
     * Recomputed whenever the columns list changes; it is true only when the first column is the
     * open-entry column.
     */
    public BooleanBinding isHaveEntriesResult() {
        return Bindings.createBooleanBinding(
                () -> !resultTable.getColumns().isEmpty() && "open_entry_column".equals(resultTable.getColumns().get(0).getId()),
                resultTable.getColumns()
        );
    }
}
