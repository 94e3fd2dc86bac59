/*
 * Holds one drawn mark, either a single point or a path, with its color, width and erase flag.
 */
package org.ixmelia.zimjh.painter;

import android.graphics.Path;
import android.graphics.Point;

public class Stroke {
    public Path path;
    public Point point;
    public int color;
    public float width;
    public boolean erase;

    public Stroke(Point point, int color, float width, boolean erase) {
        this.point = point;
        path = null;
        this.color = color;
        this.width = width;
        this.erase = erase;
    }

    public Stroke(Path path, int color, float width, boolean erase) {
        this.path = path;
        point = null;
        this.color = color;
        this.width = width;
        this.erase = erase;
    }

    /**
     * Each constructor sets only one of path or point. A stroke built with a null path therefore
     * reports false here.
     */
    public boolean isPath() {
        return path != null;
    }
}
