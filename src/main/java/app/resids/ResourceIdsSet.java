/*
 * Holds two fixed int constants; the abstract class has no other members.
 */
package app.resids;

public abstract class ResourceIdsSet {
    public static final int firstId = 2131492938;
    public static final int secondId = 2131492940;
}
