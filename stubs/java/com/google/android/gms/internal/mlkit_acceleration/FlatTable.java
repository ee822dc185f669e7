// Compile-only stand-in for a FlatBuffers table of a library, named by HapticsController.
package com.google.android.gms.internal.mlkit_acceleration;

public class FlatTable {
    public Object buffer;
    public int position;
    public int offset(int field) { return 0; }
}
