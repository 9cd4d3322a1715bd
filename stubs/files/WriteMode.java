/* Stands in for com.dropbox.core.v2.files.WriteMode: ADD keeps an existing file, OVERWRITE replaces it. */
package files;

public enum WriteMode {
    ADD, OVERWRITE
}
