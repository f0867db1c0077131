/*
 * Mutable holder for one styled text run: content, font, size, alignment, spacing and colors; both
 * constructors and set assign the fields directly with no validation.
 */
package lottie.model;

public class TextDocument {
  public enum Justification {
    LEFT_ALIGN,
    RIGHT_ALIGN,
    CENTER
  }

  public String text;
  public String fontFamily;
  public float size;
  public Justification justification;
  public int tracking;
  public float lineHeight;
  public float baselineShift;
  public int fillColor;
  public int strokeColor;
  public float strokeWidth;
  public boolean fill;

  public TextDocument(String text, String fontFamily, float size, Justification justification,
      int tracking, float lineHeight, float baselineShift, int fillColor, int strokeColor, float strokeWidth,
      boolean fill) {
    set(text, fontFamily, size, justification, tracking, lineHeight, baselineShift,
        fillColor, strokeColor, strokeWidth, fill);
  }

  public TextDocument() {
  }

  /**
   * Overwrites every field at once, so one instance can be refilled instead of allocating a new
   * one.
   */
  public void set(String text, String fontFamily, float size, Justification justification, int tracking,
      float lineHeight, float baselineShift, int fillColor, int strokeColor, float strokeWidth, boolean fill) {
    this.text = text;
    this.fontFamily = fontFamily;
    this.size = size;
    this.justification = justification;
    this.tracking = tracking;
    this.lineHeight = lineHeight;
    this.baselineShift = baselineShift;
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
    this.fill = fill;
  }

  @Override
  public int hashCode() {
    // text, fontFamily and justification must be non-null here or a NullPointerException is
    // thrown; baselineShift, strokeColor, strokeWidth and fill do not affect the hash.
    int result = text.hashCode();
    result = 31 * result + fontFamily.hashCode();
    // The sum is computed in float arithmetic because size is a float, then cast back to int.
    result = (int) (31 * result + size);
    result = 31 * result + justification.ordinal();
    result = 31 * result + tracking;
    // lineHeight's raw bits are widened to long and folded with their upper half, so its exact bit
    // pattern is mixed into the hash.
    long temp = Float.floatToRawIntBits(lineHeight);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + fillColor;
    return result;
  }

}
