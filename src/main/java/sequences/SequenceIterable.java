/*
 * Adapts a Kotlin Sequence to Iterable for for-each loops, asking the sequence for a fresh
 * iterator on each call.
 */
package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class SequenceIterable implements Iterable {
   public final Sequence sequence;

   public SequenceIterable(Sequence sequence) {
    this.sequence = sequence;
  }

   @Override
   public Iterator iterator() {
      return this.sequence.iterator();
  }
}
