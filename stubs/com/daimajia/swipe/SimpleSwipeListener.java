// Stand-in for AndroidSwipeLayout's com.daimajia.swipe.SimpleSwipeListener (the library is not
// served by any registry): a SwipeLayout listener whose methods do nothing unless overridden.
package com.daimajia.swipe;

public class SimpleSwipeListener {

    /** Called when layout changes from closed to open. */
    public void onOpen(SwipeLayout layout) {
    }

    /** Called when layout changes from open to closed. */
    public void onClose(SwipeLayout layout) {
    }
}
