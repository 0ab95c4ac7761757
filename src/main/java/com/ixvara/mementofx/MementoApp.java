/*
 * Starts the JavaFX window and offers app-wide helpers. start stores this instance in the static
 * app field, which other classes call through, and then loads the main view into a 1100 by 750
 * scene. isActiveLibrary is the filter that search and the H2 copy use to skip unknown or deleted
 * libraries. openViewEntry shows one entry in a window owned by the main stage.
 */
package com.ixvara.mementofx;

import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.*;
import com.ixvara.mementofx.ui.theme.MementoTheme;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.resources.CommonStrings;

import java.util.Objects;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class MementoApp extends Application {
    public static MementoApp app;

    private Stage stage;

    @Override
    public void start(Stage stage) {
        app = this;
        this.stage = stage;
        // Settings may come as --name=value arguments too.
        getParameters().getNamed().forEach(System::setProperty);
        MementoTheme.apply();
        stage.setScene(new Scene(new FXMLLoaderHelper<>("/views/main.fxml").getLayout(), 1100, 750));
        stage.setTitle(CommonStrings.getString("app.title"));
        stage.show();
    }

    public static boolean isActiveLibrary(String uuid) {
        LocalLibrary library = Database.DB.libraries().get(uuid);
        return library != null && !library.isDeleted();
    }

    public void openViewEntry(LocalLibrary library, Entry entry) {
        GridPane grid = new GridPane();
        grid.setHgap(16);
        // Each field gives one row of title and value, and a null value shows as an empty label.
        entry.getFields().forEach(f -> grid.addRow(grid.getRowCount(), new Label(f.getTemplate().getTitle()), new Label(Objects.toString(f.value(), ""))));
        Stage window = new Stage();
        window.initOwner(stage);
        window.setTitle(library.getTitle());
        window.setScene(new Scene(grid));
        window.show();
    }

    // Analytics stand-in: the event goes to the log, not over the network.
    public void gaEventHit(String category, String action, String label) {
        Logger.getLogger("analytics").info(category + " " + action + " " + label);
    }
}
