/*
 * Base for per-document value producers whose DocValues are held in a field-name map supplied by
 * the subclass. Field lookup and close both go through that map. The loader walks the FieldInfos
 * and, for each field whose b() check passes, builds an id of the form segment_fieldNumber. It
 * asks the subclass to open that field's values and collects them in a TreeMap sorted by field
 * name.
 */
package org.apache.lucene.codecs;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IOContext;
import org.apache.lucene.util.BytesRef;

/**
 * abstract base class for {@link PerDocProducer} implementations 
 */
public abstract class PerDocProducerBase extends PerDocProducer {

  @Override
  public void close() throws IOException {
    a(a().values());
  }

  @Override
  public DocValues a(String field) {
    // A field with no entry in the map yields null.
    return a().get(field);
  }

  public Comparator<BytesRef> b() {
    return BytesRef.c();
  }

  protected abstract Map<String, DocValues> a();

  /**
   * Loads all {@link DocValues} instances for this segment and codec.
   */
  protected TreeMap<String, DocValues> a(final FieldInfos infos,
      final String segment, final int maxDoc, final Directory dir,
      final IOContext ctx) throws IOException {
    boolean success = false;
    final TreeMap<String, DocValues> values = new TreeMap<String, DocValues>();
    try {
      for (FieldInfo fieldInfo : infos) {
        if (a(fieldInfo)) {
          final String field = fieldInfo.a;
          // For example, segment "_0" and field number 3 give the id "_0_3".
          final String id = a(segment, fieldInfo.b);
          values.put(field, a(maxDoc, dir, id,
              b(fieldInfo), ctx));
        }
      }
      // The flag is set only after every field opened, so the finally block closes partial results
      // only when an open threw.
      success = true;
      return values;
    } finally {
      if (!success) {
        // Close errors are swallowed so that the exception from the failed open is the one that
        // propagates.
        try {
          a(values.values());
        } catch (Throwable t) {
          // keep our original exception
        }
      }
    }
  }

  protected abstract DocValues a(int maxDoc,
      Directory dir, String id, DocValues.Type type, IOContext context) throws IOException;

  protected abstract void a(Collection<? extends Closeable> values)
      throws IOException;

  public static String a(String segment, int fieldNumber) {
    return segment + "_" + fieldNumber;
  }

  protected boolean a(FieldInfo info) {
    return info.b();
  }

  protected DocValues.Type b(FieldInfo info) {
    return info.c();
  }

  protected boolean a(FieldInfos infos) {
    return infos.e();
  }

  protected PerDocProducerBase() {}
}
