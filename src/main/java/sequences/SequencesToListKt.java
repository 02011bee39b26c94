/*
 * Copies every element of a sequence into a list, in iteration order.
 */
package sequences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

public final class SequencesToListKt extends IteratorSequencesKt {
  public static final <T> List<T> toList(Sequence<? extends T> sequence) {
    ArrayList list = new ArrayList();
    Iterator iterator = sequence.iterator();

    while(iterator.hasNext()) {
      list.add(iterator.next());
    }

    // An empty result becomes the shared empty list and a single element a singleton list; longer
    // lists are returned as built.
    return CollectionsKt.optimizeReadOnlyList(list);
  }
}
