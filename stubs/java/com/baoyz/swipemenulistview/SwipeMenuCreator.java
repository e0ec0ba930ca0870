/* Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry serves. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
