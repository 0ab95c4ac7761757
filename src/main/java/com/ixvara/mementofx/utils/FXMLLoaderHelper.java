/*
 * Wraps one FXMLLoader that loads in the constructor, so getController and getLayout are ready at
 * once. %key texts in the FXML come from CommonStrings.
 */
package com.ixvara.mementofx.utils;

import com.ixvara.resources.CommonStrings;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

// Loads a view at once, with the CommonStrings bundle.
public class FXMLLoaderHelper<T> {
    private final FXMLLoader loader;

    public FXMLLoaderHelper(String path) {
        loader = new FXMLLoader(FXMLLoaderHelper.class.getResource(path), CommonStrings.BUNDLE);
        try {
            loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * T is unchecked, so a wrong T fails at the caller.
     */
    public T getController() { return loader.getController(); }

    public Parent getLayout() { return loader.getRoot(); }
}
