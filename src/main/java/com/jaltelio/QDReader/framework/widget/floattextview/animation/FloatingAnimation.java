/*
 * Contract for starting a floating text's motion; each implementation runs its own animation and
 * decides when the view goes away.
 */
package com.jaltelio.QDReader.framework.widget.floattextview.animation;

import com.jaltelio.QDReader.framework.widget.floattextview.FloatingTextView;

/**
 * Animates a floating text once it is attached to its anchor.
 */
public interface FloatingAnimation {
    void attach(FloatingTextView view);
}
