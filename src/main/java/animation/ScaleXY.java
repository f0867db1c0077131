/*
 * Mutable pair of x and y scale factors, defaulting to 1 by 1, meaning no scaling.
 */
package animation;

public class ScaleXY {
    private float scaleX;
    private float scaleY;

    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public ScaleXY() {
        this(1f, 1f);
    }

    public boolean equalsScale(float scaleX, float scaleY) {
        // Exact float comparison, so 1.0 and 0.99999 count as different.
        return this.scaleX == scaleX && this.scaleY == scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override public String toString() {
        return getScaleX() + "x" + getScaleY();
    }
}
