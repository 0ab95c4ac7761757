/*
 * The strings bundle for the default locale. An unknown key throws MissingResourceException.
 */
package com.ixvara.resources;

import java.util.ResourceBundle;

public class CommonStrings {
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.ixvara.resources.strings");

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
