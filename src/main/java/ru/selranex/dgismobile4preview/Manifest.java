/*
 * Exposes the application's custom permission name as a constant under Manifest.permission.
 */
package ru.selranex.dgismobile4preview;

final public class Manifest {

    final public static class permission {
        /** Permission for receiving GCM messages */
        final public static String C2D_MESSAGE = "ru.selranex.dgismobile4preview.permission.C2D_MESSAGE";
    }

}
