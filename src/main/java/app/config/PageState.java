/*
 * Mutable holder for a page's index, total, name and size.
 */
package app.config;

public final class PageState {
    public int index;
    public int total;
    public String name = "";
    public int size = 0;
}
