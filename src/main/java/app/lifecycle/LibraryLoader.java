/*
 * Callback type that loads a library identified by its name string.
 */
package app.lifecycle;

public interface LibraryLoader {
    void loadLibrary(String name);
}
