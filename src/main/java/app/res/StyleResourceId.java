/*
 * Exposes one fixed int as a compile-time constant, which is inlined into its callers.
 */
package app.res;

public abstract class StyleResourceId {

    public static final int value = 2131689472;

}
