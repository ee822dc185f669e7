// Compile-only stand-in for an emoji-metadata entry cursor of a library, named by HapticsController.
package emoji;

public final class IndexedIteratorBase {
    public final Object owner;
    public final int index;
    public IndexedIteratorBase(Object owner, int index) { this.owner = owner; this.index = index; }
    public com.google.android.gms.internal.mlkit_acceleration.FlatTable current() { return null; }
}
