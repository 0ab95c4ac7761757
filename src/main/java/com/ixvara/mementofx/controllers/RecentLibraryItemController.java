/*
 * Fills one recent-library row: the link shows the library's title and, when clicked, opens that
 * library through the main controller.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.db.models.LocalLibrary;

import javafx.scene.control.Hyperlink;

public class RecentLibraryItemController {
    public Hyperlink libraryLink;

    public void init(LocalLibrary library, MainController mainController) {
        libraryLink.setText(library.getTitle());
        libraryLink.setOnAction(event -> mainController.openLibrary(library));
    }
}
