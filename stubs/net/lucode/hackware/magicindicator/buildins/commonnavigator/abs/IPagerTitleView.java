/*
 * Unlike the library's interface, this one lacks the onEnter and onLeave scroll callbacks.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stand-in for the MagicIndicator library (not on Maven Central): a tab title that is told when
 * it becomes the selected tab or stops being it.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
