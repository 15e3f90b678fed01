/*
 * Yields each line of a CharSequence as a String without its break, treating \r\n as one break.
 * hasNext locates the next line end and caches it in state, lineEnd and nextStart; next returns
 * that line and moves cursor past the break. A trailing break yields a final empty line, and empty
 * text yields one empty line.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates the lines of a character sequence, splitting on \n, \r or \r\n. */
public final class LinesIterator implements Iterator {
    /**
     * 0 means the next line is not yet located, 1 located and unread, 2 iteration ended.
     */
    public byte state;
    public final CharSequence text;
    public int cursor;
    public int lineEnd;
    /**
     * Holds the length of the break after the located line, 1 or 2, or -1 after the last line,
     * which ends iteration on the next hasNext.
     */
    public int nextStart;

    public LinesIterator(CharSequence text) {
        this.text = text;
    }

    @Override
    public boolean hasNext() {
        byte s = state;
        if (s != 0) return s == 1;
        int start = nextStart;
        // length of the line break found; -1 when the last line has no break
        int delimiterLength = 2;
        if (start < 0) {
            state = 2;
            return false;
        }
        int end = text.length();
        int currentIndex = this.cursor;
        int length = text.length();
        while (true) {
            if (currentIndex >= length) {
                delimiterLength = -1;
                break;
            }
            char ch = text.charAt(currentIndex);
            if (ch != '\n' && ch != '\r') {
                currentIndex++;
                continue;
            }
            int after;
            // A \n, a lone \r, or \r at the very end is a one-character break; \r followed by \n
            // keeps length 2. For "a\r\nb" the first line is "a" and cursor moves to 3.
            if (ch != '\r' || (after = currentIndex + 1) >= text.length() || text.charAt(after) != '\n') {
                delimiterLength = 1;
            }
            end = currentIndex;
            break;
        }
        state = 1;
        nextStart = delimiterLength;
        lineEnd = end;
        return true;
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        state = 0;
        int end = lineEnd;
        int start = cursor;
        cursor = end + nextStart;
        return text.subSequence(start, end).toString();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

}
