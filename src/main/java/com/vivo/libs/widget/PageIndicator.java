package com.vivo.libs.widget;

/**
 * Shows which page of a PagedView is current.
 */
public interface PageIndicator {
    /** Called with 0 when the pager has no pages. */
    void setLevel(int index);

    /**
     * Takes the page count along with the index of the current page.
     */
    void setLevel(int count, int index);
}
