/*
 * Walks a HashArrayMap by position and serves as the Map.Entry for the current position itself.
 * next() advances the index and marks the entry valid, and the entry methods read or change the
 * map at that index. remove() deletes it and steps both the index and the last index back. Because
 * next() always returns the same object, an entry is only meaningful until the following next() or
 * remove().
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapIterator implements Iterator, Map.Entry {
   // Set after next() so the current entry may be read, changed or removed.
   public boolean entryValid;
   public final HashArrayMap map;
   public int end;
   public int index;

   public MapIterator(HashArrayMap map) {
      this.map = map;
      // end is the last valid position. For an empty map it is -1, which with index -1 makes
      // hasNext false at once.
      this.end = map.size - 1;
      this.index = -1;
   }

   @Override
   public final boolean equals(Object other) {
      if (this.entryValid) {
         if (other instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry)other;
            // Keys and values are compared through Checks.areEqual, which is also how a null key or
            // value is handled.
            if (Checks.areEqual(entry.getKey(), this.map.keyAt(this.index))) {
               Object otherValue = entry.getValue();
               HashArrayMap map = this.map;
               if (Checks.areEqual(otherValue, map.valueAt(this.index))) {
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      } else {
         // The entry is invalid before the first next() and right after remove(), so entry methods
         // called then fail here.
         Preconditions.throwIllegalState("This container does not support retaining Map.Entry objects");
         return false;
      }
   }

   @Override
   public final Object getKey() {
      if (this.entryValid) {
         return this.map.keyAt(this.index);
      } else {
         Preconditions.throwIllegalState("This container does not support retaining Map.Entry objects");
         return null;
      }
   }

   @Override
   public final Object getValue() {
      if (this.entryValid) {
         return this.map.valueAt(this.index);
      } else {
         Preconditions.throwIllegalState("This container does not support retaining Map.Entry objects");
         return null;
      }
   }

   @Override
   public final boolean hasNext() {
      // For a map of size 3, end is 2, so next() yields indexes 0, 1 and 2, and then 2 < 2 stops
      // the walk.
      return this.index < this.end;
   }

   @Override
   public final int hashCode() {
      if (this.entryValid) {
         Object item = this.map.keyAt(this.index);
         int valueHash = 0;
         int keyHash;
         if (item == null) {
            keyHash = 0;
         } else {
            keyHash = item.hashCode();
         }

         HashArrayMap map = this.map;
         item = map.valueAt(this.index);
         if (item != null) {
            valueHash = item.hashCode();
         }

         // Key hash XOR value hash, with null counted as 0.
         return keyHash ^ valueHash;
      } else {
         Preconditions.throwIllegalState("This container does not support retaining Map.Entry objects");
         return 0;
      }
   }

   @Override
   public final Object next() {
      if (this.hasNext()) {
         ++this.index;
         this.entryValid = true;
         return this;
      } else {
         throw new NoSuchElementException();
      }
   }

   @Override
   public final void remove() {
      if (this.entryValid) {
         HashArrayMap map = this.map;
         int position = this.index;
         map.removeAt(position);
         // Stepping back keeps the walk aligned. For size 3 and a removal at index 1, index
         // becomes 0 and end becomes 1, so the next call lands on position 1 again and the walk
         // still ends at the new last index.
         this.index--;
         --this.end;
         // Clearing the flag makes a second remove() without next() throw IllegalStateException.
         this.entryValid = false;
      } else {
         throw new IllegalStateException();
      }
   }

   @Override
   public final Object setValue(Object value) {
      if (this.entryValid) {
         HashArrayMap map = this.map;
         int position = this.index;
         // Returns whatever setValueAt returns for that position.
         return map.setValueAt(position, value);
      } else {
         Preconditions.throwIllegalState("This container does not support retaining Map.Entry objects");
         return null;
      }
   }

   @Override
   public final String toString() {
      // Like the other entry methods, this fails if called while no entry is valid.
      return this.getKey() + "=" + this.getValue();
   }
}
