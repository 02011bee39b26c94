/*
 * Turns an iterator into a Sequence that can be iterated only once.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.Sequence;

public class IteratorSequencesKt {
   public static final <T> Sequence<T> asSequence(final Iterator<? extends T> iterator) {
      Sequence sequence = new IteratorSequence(iterator);
      // An IteratorSequence is never a ConstrainedOnceSequence, so it is always wrapped, and a
      // second iteration throws IllegalStateException.
      return !(sequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence<>(sequence) : sequence;
   }
}
