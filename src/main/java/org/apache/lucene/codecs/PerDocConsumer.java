package org.apache.lucene.codecs;

import java.io.Closeable;
import java.io.IOException;

import org.apache.lucene.index.AtomicReader;
import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.MergeState;

/**
 * Abstract API that consumes per-document values.
 * {@link PerDocConsumer} are always used in a consumer
 * per field pattern. Each consumer is associated with a
 * {@link FieldInfo} instance.
 */
public abstract class PerDocConsumer implements Closeable {
  /** Returns a consumer for the given field's doc values. */
  public abstract DocValuesConsumer a(DocValues.Type type, FieldInfo field);

  public abstract void a();

  protected DocValues a(AtomicReader r, FieldInfo fi) {
    return r.b(fi.a);
  }

  /** Whether the given field's doc values take part in a merge. */
  protected boolean a(FieldInfo fi) {
    return fi.b();
  }

  protected DocValues.Type b(FieldInfo fi) {
    return fi.c();
  }

  protected PerDocConsumer() {
  }

  public void a(MergeState mergeState) throws IOException {
    // There is one slot per reader in mergeState.c, so slot i always holds reader i's values.
    DocValues[] docValues = new DocValues[mergeState.c.size()];
  
    for (FieldInfo fieldInfo : mergeState.b) {
      // The current field is set before its consumer is created and stays on the last field after
      // the loop.
      mergeState.h = fieldInfo;
      // Fields rejected here get no consumer at all.
      if (a(fieldInfo)) {
        // The array is shared across fields, and every slot is overwritten for each field.
        for (int i = 0; i < docValues.length; i++) {
          docValues[i] = a(mergeState.c.get(i), fieldInfo);
        }
        DocValues.Type docValuesType = b(fieldInfo);
        assert docValuesType != null;
        DocValuesConsumer docValuesConsumer = a(docValuesType, fieldInfo);
        assert docValuesConsumer != null;
        docValuesConsumer.a(mergeState, docValues);
      }
    }
  }
}
