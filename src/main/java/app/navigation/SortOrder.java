/*
 * Sort orders for lists; only alphabetical ordering is defined.
 */
package app.navigation;

public enum SortOrder {

    ALPHABETICAL

}
