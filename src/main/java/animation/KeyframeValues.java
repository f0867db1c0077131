package animation;

public class KeyframeValues {
    private float startY;
    private Object endX;
    private float endX2;
    private float startX;
    private float controlX;
    private Object endY;
    private float endValue;

    /**
     * Field names do not follow the getters. By argument position, getStartY returns the 1st,
     * getEndX the 2nd, getStartValue the 3rd, getEndValue the 4th, getStartX the 5th, getEndY the
     * 6th and getControlX the 7th. It mutates and returns this.
     */
    public KeyframeValues setValues(float startY,float endX2,Object endY,Object endX,float endValue,float startX,float controlX) {
        this.startY=startY;
        this.endValue=endValue;
        this.endX=endX;
        this.endY=endY;
        this.endX2=endX2;
        this.startX=startX;
        this.controlX=controlX;
        return this;
    }

    public Object getStartValue() {
        return endY;
    }

    public Object getEndValue() {
        return endX;
    }

    public float getEndX() {
        return endX2;
    }

    public float getStartY() {
        return startY;
    }

    public float getControlX() {
        return controlX;
    }

    public float getStartX() {
        return endValue;
    }

    public float getEndY() {
        return startX;
    }

}
