/*
 * Splits SQL text into styled and unstyled runs that together cover the whole text, for a
 * RichTextFX area.
 */
package com.ixvara.mementofx.sql;

import java.util.*;
import java.util.regex.*;

import org.fxmisc.richtext.model.*;

// Style classes for SQL text, which /css/sql.css colours.
public class SQLHighlighting {
    /**
     * At each position the alternatives are tried left to right, so a keyword inside a comment or
     * a quoted string keeps that style. A doubled '' stays inside its string, and keywords match
     * in any case.
     */
    private static final Pattern PATTERN = Pattern.compile("(?<comment>--[^\n]*|/\\*[\\s\\S]*?\\*/)|(?<string>'(?:[^']|'')*')"
            + "|(?<number>\\b\\d+(?:\\.\\d+)?\\b)|(?<keyword>(?i)\\b(?:select|distinct|from|where|and|or|not|in|is|null|like|as"
            + "|join|on|group|order|by)\\b)");

    public static StyleSpans<Collection<String>> computeHighlighting(String text) {
        Matcher matcher = PATTERN.matcher(text);
        StyleSpansBuilder<Collection<String>> spans = new StyleSpansBuilder<>();
        int end = 0;
        while (matcher.find()) {
            String style = matcher.group("comment") != null ? "comment" : matcher.group("string") != null ? "string"
                    : matcher.group("number") != null ? "number" : "keyword";
            // For "select 1" this gives a keyword run of 6, a gap of 1, a number run of 1, and
            // then a closing gap of 0.
            spans.add(List.of(), matcher.start() - end);
            spans.add(List.of(style), matcher.end() - matcher.start());
            end = matcher.end();
        }
        spans.add(List.of(), text.length() - end);
        return spans.create();
    }
}
