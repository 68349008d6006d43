/*
 * Callback that ButtonMorphAnimator calls once its whole morph animation set has ended.
 */
package com.jaltelio.QDReader.framework.widget.progressbutton;

public interface AnimationEndListener {

    void onAnimationEnd();
}
