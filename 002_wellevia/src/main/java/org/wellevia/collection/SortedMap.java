package org.wellevia.collection;

import java.util.TreeMap;

/**
 * A map whose keys, the action commands of ExtActionMap, stay sorted.
 */
public class SortedMap extends TreeMap<Object, Object> {
}
