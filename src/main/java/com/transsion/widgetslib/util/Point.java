package com.transsion.widgetslib.util;

/**
 * A dot of an animated dot figure: where it is (x, y), where it is headed (x1, y1), its radius.
 */
public class Point {
    public int x;
    public int y;
    public int x1;
    public int y1;
    public float radius;

    public Point(int x, int y, float radius) {
        this.x = x;
        this.y = y;
        this.x1 = x;
        this.y1 = y;
        this.radius = radius;
    }

    public void setDestPos(int x1, int y1) {
        this.x1 = x1;
        this.y1 = y1;
    }
}
