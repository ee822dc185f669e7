// Compile-only stand-in for an emoji-metadata index of a library, named by HapticsController.
package emoji;

public final class FieldIntTag {
    public FieldIntTag(int capacity) {}
    public void insert(IndexedIteratorBase item, int start, int end) {}
}
