/*
 * Runs the main window's tabs: a Home tab rebuilt from the cloud storage and the local libraries,
 * plus one tab for each opened library, search or upgrade page. FXML injects tabPane and homeTab
 * and then calls initialize, so the first refresh happens during loading. Changes to the libraries
 * go through addLibrary or touch, which write Database.DB to disk at once.
 */
package com.ixvara.mementofx.controllers;

import com.google.gson.Gson;
import com.ixvara.memento.client3.model.UserStorageModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.client.MementoAPI;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.*;
import com.ixvara.mementofx.sql.ShadowDatabase;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.resources.CommonStrings;

import java.io.InputStreamReader;
import java.util.*;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.*;

public class MainController {
    public TabPane tabPane;
    public Tab homeTab;

    private UserStorageModel3 storage;

    /**
     * A contract for the controllers of child views that need this controller.
     */
    public interface IMainControllerChildren {
        void setMainController(MainController mainController);
    }

    public void initialize() {
        refresh(null);
    }

    public UserStorageModel3 getStorage() {
        return storage;
    }

    // Fetches the account storage again and rebuilds Home.
    public void refresh(ActionEvent actionEvent) {
        storage = MementoAPI.GET.getStorage();
        FXMLLoaderHelper<WelcomeController> loader = new FXMLLoaderHelper<>("/views/welcome.fxml");
        loader.getController().setMainController(this);
        // This is true when any library is stored, deleted ones included, because the map is not
        // filtered.
        loader.getController().init(!Database.DB.libraries().isEmpty());
        homeTab.setContent(loader.getLayout());
    }

    // Makes it the newest recent library and shows its entries.
    public void openLibrary(LocalLibrary library) {
        // The access time is saved first, so it is on disk before the query runs.
        touch(library);
        FXMLLoaderHelper<SQLExplorerTabController> loader = new FXMLLoaderHelper<>("/views/sql_explorer_tab.fxml");
        // Quotes in a title are escaped by quoteName. Each call adds a new tab, even for a library
        // that is already open.
        loader.getController().init(library, "SELECT * FROM " + ShadowDatabase.quoteName(library.getTitle()));
        addTab(library.getTitle(), loader.getLayout());
        loader.getController().run();
    }

    public void onNewLibrary(ActionEvent actionEvent) {
        ask("library.new.name").ifPresent(name -> addLibrary(new LocalLibrary(name)));
    }

    public void onNewLibraryTemplates(ActionEvent actionEvent) {
        // The file is read anew each time, so each pick is a fresh LocalLibrary with its own uuid.
        // The file must hold at least one library, because templates[0] is the preselected choice.
        LocalLibrary[] templates = new Gson().fromJson(new InputStreamReader(getClass().getResourceAsStream("/templates.json")), LocalLibrary[].class);
        ChoiceDialog<LocalLibrary> dialog = new ChoiceDialog<>(templates[0], templates);
        dialog.setHeaderText(CommonStrings.getString("library.new.template"));
        dialog.showAndWait().ifPresent(this::addLibrary);
    }

    public void onNewLibraryAI(ActionEvent actionEvent) {
        ask("library.new.ai").ifPresent(text -> addLibrary(MementoAPI.GET.generateLibrary(text)));
    }

    private Optional<String> ask(String key) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setHeaderText(CommonStrings.getString(key));
        // Cancel, empty input and whitespace-only input all give an empty Optional, so no library
        // is made.
        return dialog.showAndWait().filter(text -> !text.isBlank());
    }

    // As if just opened, so Home lists it
    private void addLibrary(LocalLibrary library) {
        // The library is put first so that the save inside touch writes it too. refresh then
        // rebuilds Home with it included.
        Database.DB.libraries().put(library.getUuid(), library);
        touch(library);
        refresh(null);
    }

    private void touch(LocalLibrary library) {
        // Times are keyed by library uuid, in milliseconds since the epoch. save rewrites the
        // whole file on every open or add.
        Database.DB.librariesAccessTime().put(library.getUuid(), System.currentTimeMillis());
        Database.DB.save();
    }

    // Entries of active libraries with a value containing the text, ignoring case
    public void openSearch(String text) {
        // Empty text matches every entry of every active library. Null values compare as empty
        // strings, so "null" never matches a missing value.
        String lowerText = text.toLowerCase();
        List<Entry> found = new ArrayList<>();
        ListView<String> list = new ListView<>();
        for (LocalLibrary library : Database.DB.libraries().values()) {
            if (!MementoApp.isActiveLibrary(library.getUuid())) {
                continue;
            }
            for (Entry entry : library.getEntries().values()) {
                // Hidden fields are searched and listed too, because getFields does not filter
                // them.
                List<String> values = entry.getFields().stream().map(f -> Objects.toString(f.value(), "")).toList();
                if (values.stream().anyMatch(v -> v.toLowerCase().contains(lowerText))) {
                    found.add(entry);
                    // found and the list items grow together, so list row i shows found.get(i).
                    list.getItems().add(library.getTitle() + ": " + String.join(", ", values));
                }
            }
        }
        list.setOnMouseClicked(event -> {
            int index = list.getSelectionModel().getSelectedIndex();
            if (event.getClickCount() == 2 && index >= 0) {
                MementoApp.app.openViewEntry(Database.DB.libraries().get(found.get(index).getLibUUID()), found.get(index));
            }
        });
        addTab(String.format(CommonStrings.getString("search.title"), text), list);
    }

    public void openUpgrade() {
        FXMLLoaderHelper<UpgradeStorageController> loader = new FXMLLoaderHelper<>("/views/upgrade_storage.fxml");
        loader.getController().setMainController(this);
        loader.getController().init(getStorage());
        addTab(CommonStrings.getString("upgrade.title"), loader.getLayout());
    }

    private void addTab(String title, Node content) {
        Tab tab = new Tab(title, content);
        tabPane.getTabs().add(tab);
        tabPane.getSelectionModel().select(tab);
    }
}
