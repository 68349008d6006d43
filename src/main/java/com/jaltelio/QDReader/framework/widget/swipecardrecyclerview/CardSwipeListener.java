/*
 * Callbacks fired when the top card is swiped off to the left or to the right.
 */
package com.jaltelio.QDReader.framework.widget.swipecardrecyclerview;

public interface CardSwipeListener {
    void onSwipedLeft();
    void onSwipedRight();
}
