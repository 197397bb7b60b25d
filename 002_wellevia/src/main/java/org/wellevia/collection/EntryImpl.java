package org.wellevia.collection;

import java.util.AbstractMap;

/**
 * A key and the text shown for it, as in the option combos of PreferencePane.
 */
public class EntryImpl extends AbstractMap.SimpleEntry<String, String> {

    public EntryImpl(String key, String value) {
        super(key, value);
    }

    /**
     * A combo box shows the value.
     */
    public String toString() {
        return getValue();
    }
}
