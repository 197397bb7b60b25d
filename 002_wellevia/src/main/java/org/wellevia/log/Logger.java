package org.wellevia.log;

/**
 * Writes messages and exceptions to standard error.
 */
public final class Logger {

    private Logger() {
    }

    public static void print(String message) {
        System.err.println(message);
    }

    public static void printException(Exception ex) {
        ex.printStackTrace();
    }
}
