package sequences;

import java.util.Iterator;

import collections.CollectionUtils;

public class IteratorSequencesKt extends CollectionUtils {
   public static final <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
      Sequence sequence = new IteratorSequence(iterator);
      return !(sequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence<>(sequence) : sequence;
   }
}
