/*
 * Walks tables stored in a ByteBuffer and fills a String-to-String map with the pairs it selects.
 * Each call reads the table's slot-4 string, looks up a search value for it in the map, and picks
 * child entries from the slot-8 vector, either by comparing against each child or by a binary
 * search on raw buffer bytes. It then writes every pair those entries hold and recurses into their
 * nested tables. The map is both input and output: keys written at one level decide which nested
 * tables match at the next.
 */
package app.encoding;

import com.google.android.gms.internal.mlkit_acceleration.a1_2;
import com.google.android.gms.internal.mlkit_acceleration.b1_2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FlatBufferMapReader {
    // Looks up the entries selected by the map's value for this table's key (a range scan or a
    // binary search by key), copies their key/value pairs into the map and recurses into nested tables.
    public static void populateMap(a1_2 table, HashMap map) {
        // A zero from d(4) is treated as an absent field and gives a null key; the method returns
        // early unless the map already holds that key.
        int fieldOffset = table.d(4);
        String key = fieldOffset != 0 ? table.g(table.T + fieldOffset) : null;
        if(!map.containsKey(key)) {
            return;
        }
        fieldOffset = table.d(4);
        String key1 = fieldOffset != 0 ? table.g(table.T + fieldOffset) : null;
        // The search value is the map's current entry for the key: with {"model": "x1"}, a table
        // keyed "model" searches for "x1".
        key1 = (String)map.get(((Object)key1));
        List matchedEntries = new ArrayList();
        fieldOffset = table.d(6);
        // A zero or absent slot-6 byte selects the exact binary search; 1 keeps children at or
        // below the search value, and any other nonzero byte keeps children at or above it.
        boolean isRange = (fieldOffset != 0 ? ((ByteBuffer)table.U).get(table.T + fieldOffset) : (byte) 0) != 0;
        if(isRange) {
            int i = 0;
            while(true) {
                fieldOffset = table.d(8);
                int elementCount = fieldOffset != 0 ? table.f(fieldOffset) : 0;
                if(i >= elementCount) {
                    break;
                }

                b1_2 childTable = new b1_2(0);
                int fieldOffset2 = table.d(8);
                if(fieldOffset2 != 0) {
                    // Elements lie 4 bytes apart from the position e returns, and each stored int
                    // is relative to its own position, so the child starts at offset plus that
                    // int.
                    int offset = table.e(fieldOffset2) + 4 * i;
                    childTable.h(((ByteBuffer)table.U).getInt(offset) + offset, ((ByteBuffer)table.U));
                }
                else {
                    childTable = null;
                }

                int fieldOffset3 = table.d(6);
                if((fieldOffset3 != 0 ? ((ByteBuffer)table.U).get(table.T + fieldOffset3) : (byte) 0) == 1) {
                    fieldOffset3 = childTable.d(4);
                    // String.compareTo orders by UTF-16 code units: with "b" searched, children
                    // "a" and "b" pass here but "c" does not.
                    if(key1.compareTo(fieldOffset3 != 0 ? childTable.g(fieldOffset3 + childTable.T) : null) >= 0) {
                        matchedEntries.add(childTable);
                    }
                }
                else {
                    fieldOffset3 = childTable.d(4);
                    if(key1.compareTo(fieldOffset3 != 0 ? childTable.g(fieldOffset3 + childTable.T) : null) <= 0) {
                        matchedEntries.add(childTable);
                    }
                }

                ++i;
            }
        }
        else {
            b1_2 matchingChild = null;
            fieldOffset = table.d(8);
            if(fieldOffset != 0) {
                int vecStart = table.e(fieldOffset);
                ByteBuffer buffer = (ByteBuffer)table.U;
                byte[] searchKey = key1.getBytes(StandardCharsets.UTF_8);
                // The vector's element count is stored in the 4 bytes just before its first
                // element.
                int size = buffer.getInt(vecStart - 4);
                int seenCount = 0;
                // seenCount is the first index still in range and size is how many remain. With
                // size 5, index 2 is probed; a smaller stored key narrows to 3..4 (seenCount 3,
                // size 2), and a larger one narrows to 0..1.
                while(size != 0) {
                    int idx = size / 2;
                    int elementOffset = (seenCount + idx) * 4 + vecStart;
                    int tableOffset = buffer.getInt(elementOffset) + elementOffset;
                    int fromEnd = buffer.capacity() - tableOffset;
                    int tablePos = buffer.capacity() - fromEnd;
                    // The table's first int is a signed distance back to its vtable, and the short
                    // 4 bytes into the vtable is the first field's offset; each searched element
                    // must carry that key field.
                    int keyField = buffer.getShort(tablePos + 4 - buffer.getInt(tablePos)) + tablePos;
                    int keyStart = buffer.getInt(keyField) + keyField;

                    // Compares the stored key bytes with the searched key.
                    int cmp;
                    int thisLen = buffer.getInt(keyStart);
                    int otherLen = searchKey.length;
                    int minLen = Math.min(thisLen, otherLen);
                    int pos = 0;
                    while(true) {
                        if(pos >= minLen) {
                            // A shared prefix ranks the shorter string first: stored "ab" against
                            // searched "abc" gives 2 - 3 = -1.
                            cmp = thisLen - otherLen;
                            break;
                        }

                        int srcFrom = keyStart + 4 + pos;
                        if(buffer.get(srcFrom) != searchKey[pos]) {
                            // Java bytes are signed, so bytes of 0x80 and above compare below
                            // ASCII; the vector must be sorted by this same order for a key to be
                            // found.
                            cmp = buffer.get(srcFrom) - searchKey[pos];
                            break;
                        }

                        ++pos;
                    }

                    if(cmp <= 0) {
                        if(cmp < 0) {
                            ++idx;
                            seenCount += idx;
                            size -= idx;
                            continue;
                        }

                        matchingChild = new b1_2(0);
                        matchingChild.h(tableOffset, buffer);
                        break;
                    }

                    size = idx;
                }
            }

            if(matchingChild != null) {
                matchedEntries.add(matchingChild);
            }
        }

        for(Object entry : matchedEntries) {
            b1_2 entryTable = (b1_2)entry;
            int i = 0;
            while(true) {
                // All pairs are written before any recursion, and a later put with the same key
                // replaces the earlier one, so the last pair read for a key wins.
                int fieldOffset2 = entryTable.d(8);
                int elementCount = fieldOffset2 != 0 ? entryTable.f(fieldOffset2) : 0;
                if(i >= elementCount) {
                    break;
                }

                a1_2 childTable = new a1_2(0);
                int fieldOffset3 = entryTable.d(8);
                if(fieldOffset3 != 0) {
                    int offset2 = entryTable.e(fieldOffset3) + 4 * i;
                    childTable.h(((ByteBuffer)entryTable.U).getInt(offset2) + offset2, ((ByteBuffer)entryTable.U));
                }
                else {
                    childTable = null;
                }

                int fieldOffset4 = childTable.d(4);
                String kkey = fieldOffset4 != 0 ? childTable.g(childTable.T + fieldOffset4) : null;
                int fieldOffset5 = childTable.d(6);
                String value = fieldOffset5 != 0 ? childTable.g(childTable.T + fieldOffset5) : null;
                map.put(kkey, value);
                ++i;
            }

            int i2 = 0;
            while(true) {
                int fieldOffset4 = entryTable.d(6);
                int elementCount = fieldOffset4 != 0 ? entryTable.f(fieldOffset4) : 0;
                if(i2 >= elementCount) {
                    break;
                }

                a1_2 childTable = new a1_2(0);
                int fieldOffset5 = entryTable.d(6);
                if(fieldOffset5 != 0) {
                    int offset2 = entryTable.e(fieldOffset5) + 4 * i2;
                    childTable.h(((ByteBuffer)entryTable.U).getInt(offset2) + offset2, ((ByteBuffer)entryTable.U));
                }
                else {
                    childTable = null;
                }

                // The nested call sees the pairs just written, so a nested table whose key was
                // added above can now match.
                populateMap(childTable, map);
                ++i2;
            }
        }
    }
}
