package app.typecast;

/**
 * Member container with annotations that also has a key, a label and a match test.
 */
public abstract interface Described extends MemberContainer, AnnotatedElement  {
    public abstract String getKey();
    public abstract String getLabel();
    public abstract boolean matches(Object value);
}
