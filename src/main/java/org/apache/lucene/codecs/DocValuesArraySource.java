/*
 * Maps six fixed-width numeric DocValues types to shared prototype sources and provides static
 * helpers that write numbers big-endian into a BytesRef. a(Type) looks the prototype up in an
 * unmodifiable EnumMap and returns null for any type not registered. The long and int helpers both
 * delegate to one private writer that places an int's four bytes at a given index.
 */
package org.apache.lucene.codecs;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.lucene.index.DocValues;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.util.BytesRef;

/**
 * {@link DocValuesArraySource} defines per type {@link DocValues.Source} instances for
 * array based types like int, long, double etc.
 */
public abstract class DocValuesArraySource extends DocValues.Source {

  private static final Map<DocValues.Type, DocValuesArraySource> b;

  static {
    Map<DocValues.Type, DocValuesArraySource> aMap = new EnumMap<DocValues.Type, DocValuesArraySource>(
        DocValues.Type.class);
    aMap.put(DocValues.Type.FIXED_INTS_16, new p());
    aMap.put(DocValues.Type.FIXED_INTS_32, new n());
    aMap.put(DocValues.Type.FIXED_INTS_64, new o());
    aMap.put(DocValues.Type.FIXED_INTS_8, new k());
    aMap.put(DocValues.Type.FLOAT_32, new m());
    aMap.put(DocValues.Type.FLOAT_64, new l());

    // Wrapping the map keeps callers from replacing or adding shared prototypes.
    b = Collections.unmodifiableMap(aMap);
  }

  public static DocValuesArraySource a(DocValues.Type type) {
    return b.get(type);
  }

  /**
   * Bytes per value, fixed at construction by each subtype.
   */
  protected final int a;

  DocValuesArraySource(int bytesPerValue, DocValues.Type type) {
    super(type);
    this.a = bytesPerValue;
  }
  
  @Override
  public final boolean a() {
    return true;
  }

  public abstract DocValuesArraySource a(IndexInput input, int numDocs)
      throws IOException;

  public void a(long bits, BytesRef spare) {
    a(spare, bits);
  }

  public void a(double value, BytesRef spare) {
    // The raw conversion keeps NaN payload bits unchanged instead of folding them to one canonical
    // NaN.
    a(spare, Double.doubleToRawLongBits(value));
  }

  // Writes the long big-endian into the first 8 bytes of the ref.
  public static void a(BytesRef spare, long bits) {
    // The array is reallocated only when shorter than 8, so a larger array is reused and bytes
    // past index 7 are left as they were.
    if (spare.b.length < 8) {
      spare.b = new byte[8];
    }
    // The high half goes first. For example, 0x0102030405060708L yields bytes 01 02 03 04 at 0..3
    // and 05 06 07 08 at 4..7.
    int value = (int) (bits >> 32);
    spare.c = 0;
    a(spare, value, 0);
    value = (int) (bits);
    a(spare, value, 4);
    spare.d = 8;
  }

  public static void a(BytesRef spare, int value) {
    if (spare.b.length < 4) {
      spare.b = new byte[4];
    }
    spare.c = 0;
    a(spare, value, 0);
    spare.d = 4;
  }

  public static void a(BytesRef spare, short value) {
    if (spare.b.length < 2) {
      spare.b = new byte[2];
    }
    spare.c = 0;
    // For example, 0x1234 is written as 0x12 then 0x34.
    spare.b[spare.c] = (byte) (value >> 8);
    spare.b[1 + spare.c] = (byte) (value);
    spare.d = 2;
  }

  /**
   * Indices start at the array's beginning, not at spare.c, which is why every caller sets spare.c
   * to 0 before writing.
   */
  private static void a(BytesRef spare, int value, int offset) {
    spare.b[offset] = (byte) (value >> 24);
    spare.b[offset + 1] = (byte) (value >> 16);
    spare.b[offset + 2] = (byte) (value >> 8);
    spare.b[offset + 3] = (byte) (value);
  }

}
