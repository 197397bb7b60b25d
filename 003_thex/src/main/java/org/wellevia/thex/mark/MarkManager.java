package org.wellevia.thex.mark;

/**
 * Marks a range of a document by its MarkRules. HexEditor keeps them by name; none is registered
 * yet.
 */
public class MarkManager {
}
