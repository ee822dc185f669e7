// Compile-only stand-in for a FlatBuffers metadata table of a library, named by HapticsController.
package flatdata;

public class MetadataTable {
    public Object buffer;
    public int position;
    public int offset(int field) { return 0; }
}
