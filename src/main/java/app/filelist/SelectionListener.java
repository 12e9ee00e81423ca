/*
 * Declares an empty interface with no methods.
 */
package app.filelist;

public interface SelectionListener {
}
