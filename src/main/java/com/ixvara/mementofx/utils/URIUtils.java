package com.ixvara.mementofx.utils;

import com.ixvara.mementofx.MementoApp;

public class URIUtils {
    // Opens the address in the system browser.
    public static void openURI(String uri) {
        MementoApp.app.getHostServices().showDocument(uri);
    }
}
