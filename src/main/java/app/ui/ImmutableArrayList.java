package app.ui;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Immutable implementation of List interface backed by an array.
 * Provides efficient random access and fixed-size collection functionality.
 *
 * @param <E> the type of elements in this list
 */
final class ImmutableArrayList<E> extends AbstractList<E> implements RandomAccess {

    /**
     * Array storage for list elements.
     */
    private final Object[] elements;

    /**
     * Constructs a new ImmutableArrayList with the specified array of elements.
     * The array reference is stored directly (no defensive copy).
     *
     * @param array the source array to be used as backing storage
     */
    ImmutableArrayList(Object[] array) {
        // The caller's array is kept as is, so later writes to it show through this list. add, set
        // and remove are inherited from AbstractList and throw UnsupportedOperationException.
        elements = array;
    }

    /**
     * Checks if this list holds the given object, compared by identity.
     *
     * @param object the object to look for
     * @return true if the same instance is present in this list
     */
    @Override
    public boolean contains(Object object) {
        Object element;
        Object[] storedElements = this.elements;
        int length = storedElements.length;
        int index = 0;
        while (index < length) {
            element = storedElements[index];
            // Compares with ==, so a distinct but equal object such as a second equal String is
            // not found, and a null argument matches a null slot. indexOf, inherited from
            // AbstractList, still uses equals.
            if (element == object) {
                return true;
            }
            ++index;
        }
        return false;
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index the index of the element to return
     * @return the element at the specified position
     * @throws ArrayIndexOutOfBoundsException if index is out of range
     */
    @Override
    public E get(int index) {
        // Unchecked cast, so a wrongly typed element fails where the caller uses it. An index
        // below 0 or at least size() throws ArrayIndexOutOfBoundsException.
        return (E)this.elements[index];
    }

    /**
     * Returns the number of elements in this list.
     *
     * @return the number of elements
     */
    @Override
    public int size() {
        return this.elements.length;
    }

}
