/*
 * Base for read-only collections: add, addAll, remove, removeAll, retainAll and clear are final
 * and throw UnsupportedOperationException. Subclasses supply size and iteration plus fillArray,
 * and may also expose a backing array range that toArray copies directly.
 */
package app.encoding;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;

public abstract class ReadOnlyArrayList extends AbstractCollection implements Serializable {
    public static final Object[] EMPTY_ARRAY = new Object[0];

    @Override  // java.util.AbstractCollection
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override  // java.util.AbstractCollection
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override  // java.util.AbstractCollection
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    public abstract int fillArray(Object[] target);

    public int getEnd() {
        throw new UnsupportedOperationException();
    }

    /**
     * A null here sends toArray down the fillArray path; a subclass that returns an array must
     * also override getStart and getEnd, which throw by default.
     */
    public Object[] getBackingArray() {
        return null;
    }

    public int getStart() {
        throw new UnsupportedOperationException();
    }

    @Override  // java.util.AbstractCollection
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override  // java.util.AbstractCollection
    public final boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override  // java.util.AbstractCollection
    public final boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override  // java.util.AbstractCollection
    public final Spliterator spliterator() {
        return Spliterators.spliterator(((Collection)this), 1296);
    }

    @Override  // java.util.AbstractCollection
    public final Object[] toArray() {
        // With the shared empty array as the target, a non-empty collection gets a new array of
        // exactly its size, while an empty one gets that shared array back.
        return this.toArray(ReadOnlyArrayList.EMPTY_ARRAY);
    }

    @Override  // java.util.AbstractCollection
    public final Object[] toArray(Object[] a) {
        int size = this.size();
        if(a.length < size) {
            Object[] backingArray = this.getBackingArray();
            if(backingArray != null) {
                return Arrays.copyOfRange(backingArray, this.getStart(), this.getEnd(), a.getClass());
            }

            // Shrinking to length 0 first means the resized copy keeps a's component type but
            // carries none of a's old elements, leaving all slots null for fillArray.
            if(a.length != 0) {
                a = Arrays.copyOf(a, 0);
            }

            a = Arrays.copyOf(a, size);
        }
        else if(a.length > size) {
            // The slot just after the last element is nulled: size 3 in a length-5 array clears
            // index 3 and leaves index 4 alone.
            a[size] = null;
        }

        this.fillArray(a);
        return a;
    }
}
