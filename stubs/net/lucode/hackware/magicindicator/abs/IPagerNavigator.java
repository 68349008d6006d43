package net.lucode.hackware.magicindicator.abs;

/**
 * Stand-in for the MagicIndicator library (not on Maven Central): what a navigator shown inside a
 * MagicIndicator receives from the pager.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Lacks onDetachFromMagicIndicator and notifyDataSetChanged, which the library's interface
     * also declares.
     */
    void onAttachToMagicIndicator();
}
