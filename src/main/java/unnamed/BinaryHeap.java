/*
 * Array-backed min-heap of DelayedTask ordered by compareTo, with the smallest task at index 0.
 * The size is held in a volatile field written through Unsafe at a precomputed offset. Each task
 * records its owning heap and its current heapIndex, and swap keeps heapIndex in step with the
 * array. offer appends a task and sifts it up. removeAt moves the last task into the hole,
 * restores order in whichever direction is needed, and detaches the removed task.
 */
package unnamed;

import java.util.Arrays;

public abstract class BinaryHeap {
   /**
    * Resolved once in the static initializer; a lookup failure is rethrown unchecked from class
    * initialization.
    */
   public static final long sizeOffset;
   private volatile int _size$volatile;
   public DelayedTask[] queue;

   static {
      try {
         sizeOffset = UnsafeAccess.unsafe.objectFieldOffset(BinaryHeap.class.getDeclaredField("_size$volatile"));
      } catch(Throwable failure) {
         throw sneakyThrow(failure);
      }
   }

   public BinaryHeap() {
      super();
   }

   public final void offer(DelayedTask node) {
      node.setHeap(((HeapOwner)this));
      DelayedTask[] tasks = this.queue;
      if(tasks == null) {
         // Initial capacity is 4 and doubles when full, so a fifth offer copies the array into 8
         // slots.
         tasks = new DelayedTask[4];
         this.queue = tasks;
      } else if(this.size() >= tasks.length) {
         tasks = Arrays.copyOf(tasks, this.size() * 2);
         this.queue = tasks;
      }

      int size = this.size();
      UnsafeAccess.unsafe.putIntVolatile(this, BinaryHeap.sizeOffset, size + 1);
      // The new task takes the old last position and is then sifted up toward the root.
      tasks[size] = node;
      node.heapIndex = size;
      this.siftUp(size);
   }

   public final int size() {
      return UnsafeAccess.unsafe.getIntVolatile(this, BinaryHeap.sizeOffset);
   }

   /**
    * Decrements size first, so size() afterwards is the index of the last task. Example with keys
    * [1,3,2,5] and removeAt(1): size becomes 3, and the swap gives [1,5,2,3]. Key 5 is not smaller
    * than its parent 1, and child index 3 is not below size 3, so the loop stops. Key 3 is
    * detached, leaving [1,5,2].
    */
   public final DelayedTask removeAt(int index) {
      boolean movedUp;
      DelayedTask current;
      DelayedTask[] tasks = this.queue;
      tasks.getClass();
      UnsafeAccess.unsafe.putIntVolatile(this, BinaryHeap.sizeOffset, this.size() - 1);
      // When removing the last task nothing is moved; it is detached directly.
      if(index < this.size()) {
         this.swap(index, this.size());
         int parent = (index - 1) / 2;
         if(index > 0) {
            current = tasks[index];
            current.getClass();
            DelayedTask parentTask = tasks[parent];
            parentTask.getClass();
            // The moved task can be smaller than its new parent, in which case it must go up, not
            // down.
            movedUp = current.compareTo(parentTask) < 0;
         } else {
            movedUp = false;
         }

         if(movedUp) {
            this.swap(index, parent);
            this.siftUp(parent);
         } else {
            while(true) {
               int child = index * 2 + 1;
               if(child >= this.size()) {
                  break;
               }

               DelayedTask[] current_tasks = this.queue;
               current_tasks.getClass();
               int right = index * 2 + 2;
               if(right < this.size()) {
                  current = current_tasks[right];
                  current.getClass();
                  DelayedTask leftTask = current_tasks[child];
                  leftTask.getClass();
                  // Picks the smaller child, so the task sinks below the smaller one and heap
                  // order holds for both subtrees.
                  if(current.compareTo(leftTask) < 0) {
                     child = right;
                  }
               }

               current = current_tasks[index];
               current.getClass();
               DelayedTask childTask = current_tasks[child];
               childTask.getClass();
               // Equal keys stop the descent, which avoids needless swaps.
               if(current.compareTo(childTask) <= 0) {
                  break;
               }

               this.swap(index, child);
               index = child;
            }
         }
      }

      // After the swaps, the removed task sits at the old last index. It is unlinked from this
      // heap, its heapIndex is set to -1, and the slot is cleared so the array no longer holds it.
      current = tasks[this.size()];
      current.getClass();
      current.setHeap(null);
      current.heapIndex = -1;
      tasks[this.size()] = null;
      return current;
   }

   public final void siftUp(int index) {
      while(index > 0) {
         DelayedTask[] tasks = this.queue;
         tasks.getClass();
         int parent = (index - 1) / 2;
         DelayedTask parentTask = tasks[parent];
         parentTask.getClass();
         DelayedTask current = tasks[index];
         current.getClass();
         // Swaps only while the parent is strictly greater; ties stay in place.
         if(parentTask.compareTo(current) > 0) {
            this.swap(index, parent);
            index = parent;
            continue;
         }

         break;
      }
   }

   public final void swap(int i, int j) {
      DelayedTask[] tasks = this.queue;
      tasks.getClass();
      DelayedTask first = tasks[j];
      first.getClass();
      DelayedTask second = tasks[i];
      second.getClass();
      tasks[i] = first;
      tasks[j] = second;
      // Updates both tasks' positions, because removeAt callers locate tasks by heapIndex.
      first.heapIndex = i;
      second.heapIndex = j;
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
