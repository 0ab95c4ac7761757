/*
 * Fills the welcome screen with up to five recently opened libraries and the favorite libraries,
 * each built from the recent_library_item view. It also shows the user's name, storage plan and
 * storage use. The other handlers forward to MainController or open help pages in the browser.
 * setMainController must be called before init, because init reads the storage from mainController
 * and passes it to every library item.
 */
package com.ixvara.mementofx.controllers;

import atlantafx.base.controls.CustomTextField;
import atlantafx.base.controls.Popover;

import com.ixvara.memento.client3.model.UserProfileModel3;
import com.ixvara.memento.client3.model.UserStorageModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.client.MementoAPI;
import com.ixvara.mementofx.db.Database;
import com.ixvara.mementofx.db.models.LocalLibrary;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;
import com.ixvara.mementofx.utils.URIUtils;
import com.ixvara.resources.CommonStrings;

import java.util.Objects;

import javafx.event.ActionEvent;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.io.FileUtils;

public class WelcomeController implements MainController.IMainControllerChildren {

    public HBox fromAndroidHowTo;
    public Hyperlink fromAndroidHowToLink;

    public VBox recentContentLayout;
    public VBox favoritesContentLayout;

    public HBox newLibraryBox;

    public VBox helpBox;

    public Label welcome_user_label;
    public Label welcome_user_plan;
    public ProgressBar storage_progress_bar;
    public Label storage_size;
    public CustomTextField searchTextField;

    private MainController mainController;

    /**
     * The library lists are filled only when haveLibraries is true, but the user and storage
     * labels are always set.
     */
    public void init(boolean haveLibraries){

        if ( haveLibraries ){
            // Sorted newest access time first. Libraries missing from the database or not active
            // are dropped before limit(5), so up to five usable libraries are shown.
            Database.DB.librariesAccessTime().entrySet().stream()
                    .sorted((o1, o2) -> Long.compare(o2.getValue(), o1.getValue()))
                    .filter(e -> Database.DB.libraries().containsKey(e.getKey()))
                    .filter(e -> MementoApp.isActiveLibrary(e.getKey()))
                    .limit(5)
                    .forEach(e -> addRecent(e.getKey()));

            // Favorites keep the order of favoritesLibraries, skipping inactive IDs and IDs with
            // no stored library.
            Database.DB.favoritesLibraries().stream()
                    .filter(MementoApp::isActiveLibrary)
                    .map(id -> Database.DB.libraries().get(id))
                    .filter(Objects::nonNull)
                    .forEach(this::addFavorite);
        }

        // When no profile is stored for the current user name, the label falls back to "Unknown".
        UserProfileModel3 user = Database.DB.getUserProfile(MementoAPI.GET.getUserName());
        welcome_user_label.setText(String.format(CommonStrings.getString("welcome.user.label"),
                user != null ? user.getDisplayName() : "Unknown"
            ));

        UserStorageModel3 storage = mainController.getStorage();
        welcome_user_plan.setText(String.format(CommonStrings.getString("upgrade.current_plan"),
                CommonStrings.getString("cloud.plan."+storage.getPlan())
        ));

        // Integer division truncates: 250 of 1000 bytes gives 25, and 999 of 1000 gives 99, not
        // 100.
        long storageUsePercent = (storage.getUsed() * 100L) / storage.getMax();
        storage_size.setText(String.format(CommonStrings.getString("cloud_storage_space"),
                FileUtils.byteCountToDisplaySize(storage.getUsed()),
                storageUsePercent+"%",
                FileUtils.byteCountToDisplaySize(storage.getMax())
        ));
        // The percent is scaled back to the 0..1 range, so 25 becomes a progress of 0.25.
        storage_progress_bar.setProgress(storageUsePercent/100f);
    }

    private void addFavorite(LocalLibrary library) {
        FXMLLoaderHelper<RecentLibraryItemController> loader = new FXMLLoaderHelper<>("/views/recent_library_item.fxml");
        loader.getController().init(library, mainController);
        favoritesContentLayout.getChildren().add(loader.getLayout());
    }
    /**
     * Looks the library up again by UUID; callers in init only pass IDs already checked to exist
     * in the database.
     */
    private void addRecent(String libUUID) {
        FXMLLoaderHelper<RecentLibraryItemController> loader = new FXMLLoaderHelper<>("/views/recent_library_item.fxml");
        LocalLibrary lib = Database.DB.libraries().get(libUUID);
        loader.getController().init(lib, mainController);
        recentContentLayout.getChildren().add(loader.getLayout());
    }

    public void onCreateNewLibrary(ActionEvent actionEvent) {
        mainController.onNewLibrary(actionEvent);
    }

    /**
     * A new popover holding the how-to image is created on each click and anchored to the how-to
     * link.
     */
    public void onHowUploadToCloud(ActionEvent actionEvent) {
        ImageView image = new ImageView("/images/ui/how_upload_to_cloud.png");
        Popover popOver = new Popover(image);
        popOver.show(fromAndroidHowToLink);
    }

    @Override
    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public void onFullVersion(ActionEvent actionEvent) {
        mainController.openUpgrade();
    }

    public void onHelpGettingStarted(ActionEvent actionEvent) {
        URIUtils.openURI("http://help.dbapp.example/?ht_kb_category=getting-started");
    }

    public void onHelpWorkLibraries(ActionEvent actionEvent) {
        URIUtils.openURI("http://help.dbapp.example/?ht_kb_category=working-with-libraries");
    }

    public void onHelpWorkData(ActionEvent actionEvent) {
        URIUtils.openURI("http://help.dbapp.example/?ht_kb_category=working-with-data");
    }

    public void onHelpReports(ActionEvent actionEvent) {
        URIUtils.openURI("http://help.dbapp.example/?ht_kb_category=reports");
    }

    public void onHelpTeamwork(ActionEvent actionEvent) {
        URIUtils.openURI("http://help.dbapp.example/?ht_kb_category=teamwork");
    }

    public void onHelpWiki(ActionEvent actionEvent) {
        URIUtils.openURI("http://wiki.dbapp.example");
    }

    public void onHelpForum(ActionEvent actionEvent) {
        URIUtils.openURI("https://groups.google.com/forum/#!forum/dbapp");
    }

    /**
     * Does the same as onCreateNewLibrary: both forward to MainController.onNewLibrary.
     */
    public void onClickNewBlankLibrary(ActionEvent actionEvent) {
        mainController.onNewLibrary(actionEvent);
    }

    public void onClickNewTemplatesLibrary(ActionEvent actionEvent) {
        mainController.onNewLibraryTemplates(actionEvent);
    }

    public void onClickNewAILibrary(ActionEvent actionEvent) {
        mainController.onNewLibraryAI(actionEvent);
    }

    /**
     * Hands the raw text field contents to MainController.openSearch.
     */
    public void onSearchEntries(ActionEvent actionEvent) {
        mainController.openSearch(searchTextField.getText());
    }
}
