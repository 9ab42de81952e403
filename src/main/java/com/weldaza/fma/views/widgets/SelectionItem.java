/*
 * Holds one option for a selection list: a display name, an optional nested list of child options,
 * and an arbitrary value returned when it is chosen. The name drives both sorting and display,
 * since toString returns it.
 */
package com.weldaza.fma.views.widgets;

import java.util.Comparator;
import java.util.List;

public class SelectionItem {
    private String name;
    private List<SelectionItem> children;
    private Object value;

    public SelectionItem(String name, List<SelectionItem> children, Object value) {
        this.name = name;
        // Stored as passed, with no copy and no null check, so callers must handle null children
        // themselves.
        this.children = children;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public List<SelectionItem> getChildren() {
        return children;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Orders by String.compareTo, which is case-sensitive, so "Zumba" sorts before "ballet"; an
     * item with a null name throws.
     */
    public static Comparator<SelectionItem> comparatorByName() {
        return new Comparator<SelectionItem>() {
            @Override
            public int compare(SelectionItem o1, SelectionItem o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(SelectionItem o1, SelectionItem o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };
    }

    @Override
    public String toString() {
        // Lets adapters that display toString show the name directly.
        return name;
    }
}
