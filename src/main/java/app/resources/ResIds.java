package app.resources;

/**
 * Copies of the R ids, exposed as constants of this class.
 */
public abstract class ResIds {
    public static final int idFirst = R.id.first;
    public static final int idSecond = R.id.second;
    public static final int idThird = R.id.third;
    public static final int idFourth = R.id.fourth;
}
