/*
 * Holds three fixed int constants; the abstract class has no other members.
 */
package app.resids;

public abstract class ResourceIdsTriple {
    public static final int firstId = 2131558406;
    public static final int secondId = 2131558407;
    public static final int thirdId = 2131558408;
}
