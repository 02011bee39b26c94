package sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class SequenceIterable implements Iterable {
   public final Sequence s;

   public SequenceIterable(Sequence o) {
    s = o;
  }

   @Override
   public Iterator iterator() {
      return this.s.iterator();
  }
}
