package app.resources;

/**
 * Copy of the R drawable id, exposed as a constant.
 */
public abstract class DrawableResIds {
    public static final int idSingle = R.drawable.single;
}
