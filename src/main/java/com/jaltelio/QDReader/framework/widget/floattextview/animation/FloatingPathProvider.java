/*
 * Lets callers define the route of a floating text. A subclass builds a FloatingPath for a view.
 * The path is then wrapped in a PathMeasure, which the animation samples by distance.
 */
package com.jaltelio.QDReader.framework.widget.floattextview.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;

import com.jaltelio.QDReader.framework.widget.floattextview.FloatingTextView;

/**
 * Supplies the path a floating text travels along; the animation reads it through the view's
 * path measure.
 */
public abstract class FloatingPathProvider {

    public abstract FloatingPath createPath(FloatingTextView view);

    public static class FloatingPath {
        private final Path path;

        public FloatingPath(Path path) {
            this.path = path;
        }

        public PathMeasure createMeasure() {
            // Passing false means the measure follows the path exactly as drawn and does not add a
            // closing segment back to its start.
            return new PathMeasure(path, false);
        }
    }
}
