/*
 * Describes an integer range walked from first toward last in fixed steps. At construction last is
 * normalized to the final value the walk actually reaches, so equality, hashing and toString see
 * the real end. Iteration is handed to IntIterator with the stored bounds and step.
 */
package unnamed;

import java.util.Iterator;

public final class IntProgression implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int first, int last, int step) {
        // Zero would never advance, and MIN_VALUE cannot be negated in int arithmetic, which the
        // negative-step branch does with -step.
        if (step == 0) {
            Preconditions.throwIllegalArgument("Step must be non-zero.");
            throw null;
        }
        if (step == Integer.MIN_VALUE) {
            Preconditions.throwIllegalArgument("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
            throw null;
        }
        this.first = first;
        int adjusted;
        if (step > 0) {
            // Trims last down to the final reachable value; for first=0, last=10, step=3: m=1,
            // m2=0, x=1, so last becomes 9 (0, 3, 6, 9). The extra additions bring Java's negative
            // remainders back into range.
            if (first < last) {
                int m = last % step;
                if (m < 0) m += step;
                int m2 = first % step;
                if (m2 < 0) m2 += step;
                int x = (m - m2) % step;
                if (x < 0) x += step;
                adjusted = last - x;
            } else {
                adjusted = last;
            }
        } else if (step < 0) {
            // Mirror case: first=10, last=0, step=-3 gives pos=3, m=1, m2=0, x=1, so last becomes
            // 1 (10, 7, 4, 1).
            if (first > last) {
                int pos = -step;
                int m = first % pos;
                if (m < 0) m += pos;
                int m2 = last % pos;
                if (m2 < 0) m2 += pos;
                int x = (m - m2) % pos;
                if (x < 0) x += pos;
                adjusted = last + x;
            } else {
                adjusted = last;
            }
        } else {
            Preconditions.throwIllegalArgument("Step is zero.");
            throw null;
        }
        this.last = adjusted;
        this.step = step;
    }

    /**
     * 1..0 with step 1 has first greater than last, so isEmpty() holds.
     */
    public static final IntProgression EMPTY = new IntProgression(1, 0, 1);

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntProgression p) {
            // Any two empty progressions are equal whatever their bounds, which matches hashCode's
            // fixed -1 for empty ones.
            if (this.isEmpty() && p.isEmpty()) return true;
            return this.first == p.first && this.last == p.last && this.step == p.step;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (this.isEmpty()) return -1;
        return (this.first * 31 + this.last) * 31 + this.step;
    }

    public final boolean isEmpty() {
        return this.step > 0 ? this.first > this.last : this.first < this.last;
    }

    @Override
    public final Iterator iterator() {
        return new IntIterator(this.first, this.last, this.step);
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}
