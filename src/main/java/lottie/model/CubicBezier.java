/*
 * Holds three mutable PointF values for one path vertex and its in and out control points; the
 * setters overwrite coordinates in place rather than replacing the objects.
 */
package lottie.model;

import android.graphics.PointF;

/**
 * Model class for a single bezier vertex and its two control points.
 */
public class CubicBezier {
  private final PointF inTangent;
  private final PointF outTangent;
  private final PointF vertex;

  public CubicBezier() {
    inTangent = new PointF();
    outTangent = new PointF();
    vertex = new PointF();
  }

  public CubicBezier(PointF inTangent, PointF outTangent, PointF vertex) {
    // The passed points are stored as given, so the setters below write into the caller's PointF
    // objects.
    this.inTangent = inTangent;
    this.outTangent = outTangent;
    this.vertex = vertex;
  }

  public PointF getInTangent() {
    return inTangent;
  }

  public PointF getOutTangent() {
    return outTangent;
  }

  public PointF getVertex() {
    return vertex;
  }

  public void setInTangent(float x, float y) {
    inTangent.set(x, y);
  }

  public void setOutTangent(float x, float y) {
    outTangent.set(x, y);
  }

  public void setVertex(float x, float y) {
    vertex.set(x, y);
  }

  @Override
  public String toString() {
    // Each coordinate is printed with two decimals, e.g. vertex (1, 2.5) gives "v=1.00,2.50".
    return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f", vertex.x, vertex.y,
        inTangent.x, inTangent.y, outTangent.x, outTangent.y);
  }
}
