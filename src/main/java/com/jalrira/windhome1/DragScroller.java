/*
 * Two callbacks asking the implementer to scroll left or right.
 */
package com.jalrira.windhome1;

public interface DragScroller {
    void scrollLeft();
    void scrollRight();
}
