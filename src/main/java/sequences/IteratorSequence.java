/*
 * Wraps one existing iterator as a Kotlin Sequence; every iterator() call returns that same
 * iterator.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IteratorSequence implements Sequence {
   public final Iterator iterator;

   public IteratorSequence(Iterator iterator) {
      this.iterator = iterator;
  }

   @Override
   public Iterator iterator() {
      return this.iterator;
  }
}
