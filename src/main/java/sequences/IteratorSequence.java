package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IteratorSequence implements Sequence {
   public final Iterator i;

   public IteratorSequence(Iterator iterator) {
      i = iterator;
  }

   @Override
   public Iterator iterator() {
      return this.i;
  }
}
