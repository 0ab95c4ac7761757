/*
 * A context menu for a RichTextFX CodeArea. Its items call the area's own undo, redo, clipboard
 * and select-all methods, grouped by two separators.
 */
package com.ixvara.mementofx.script;

import com.ixvara.resources.CommonStrings;

import javafx.scene.control.*;

import org.fxmisc.richtext.CodeArea;

// The usual edit items of a code area.
public class CodeAreaContextMenu extends ContextMenu {
    public CodeAreaContextMenu(CodeArea codeArea) {
        getItems().addAll(item("code.undo", codeArea::undo), item("code.redo", codeArea::redo), new SeparatorMenuItem(),
                item("code.cut", codeArea::cut), item("code.copy", codeArea::copy), item("code.paste", codeArea::paste),
                new SeparatorMenuItem(), item("code.select_all", codeArea::selectAll));
    }

    private static MenuItem item(String key, Runnable action) {
        // Labels come from the string bundle, and an unknown key throws MissingResourceException.
        MenuItem item = new MenuItem(CommonStrings.getString(key));
        item.setOnAction(event -> action.run());
        return item;
    }
}
