/*
 * Walks an IndexedSequence by index in both directions; add and set throw
 * UnsupportedOperationException. The cursor sits between elements, so next returns the element at
 * the cursor and then advances, while previous steps back first and returns the element it lands
 * on.
 */
package app.encoding;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ReadOnlyListIterator extends IndexedIteratorBase implements ListIterator {
    public int cursor;
    public final IndexedSequence source;
    public final int size;

    public ReadOnlyListIterator(IndexedSequence collection, int index) {
        super(0);
        int size = collection.size();
        // The start index is checked against the size before any field is assigned.
        Preconditions.checkPositionIndex(index, size);
        // The size is captured once, so hasNext never sees later growth or shrinkage of the
        // source.
        this.size = size;
        this.cursor = index;
        this.source = collection;
    }

    public final Object elementAt(int index) {
        return this.source.get(index);
    }

    @Override  // java.util.ListIterator
    public final void add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override  // java.util.ListIterator
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override  // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override  // java.util.ListIterator
    public final Object next() {
        if(this.hasNext()) {
            // With cursor 0 over three elements, next returns element 0 and leaves the cursor at
            // 1; a following previous returns element 0 again.
            return this.elementAt(this.cursor++);
        }

        throw new NoSuchElementException();
    }

    @Override  // java.util.ListIterator
    public final int nextIndex() {
        return this.cursor;
    }

    @Override  // java.util.ListIterator
    public final Object previous() {
        if(this.hasPrevious()) {
            return this.elementAt(--this.cursor);
        }

        throw new NoSuchElementException();
    }

    @Override  // java.util.ListIterator
    public final int previousIndex() {
        // With the cursor at 0 this returns -1.
        return this.cursor - 1;
    }

    @Override  // java.util.ListIterator
    public final void set(Object element) {
        throw new UnsupportedOperationException();
    }
}
