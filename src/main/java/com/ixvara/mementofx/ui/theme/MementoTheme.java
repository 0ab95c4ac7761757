/*
 * Chooses between the AtlantaFX Primer light and dark stylesheets for the whole application.
 */
package com.ixvara.mementofx.ui.theme;

import atlantafx.base.theme.PrimerDark;
import atlantafx.base.theme.PrimerLight;

import javafx.application.Application;

public class MementoTheme {
    // The setting memento.dark picks the dark theme.
    public static boolean isDark() {
        // This is true only when memento.dark equals "true", ignoring case.
        return Boolean.getBoolean("memento.dark");
    }

    public static void apply() {
        Application.setUserAgentStylesheet((isDark() ? new PrimerDark() : new PrimerLight()).getUserAgentStylesheet());
    }
}
