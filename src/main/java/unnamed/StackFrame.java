/*
 * A frame of a suspended call chain that can name the frame it returns to.
 */
package unnamed;

public interface StackFrame {
    StackFrame getCallerFrame();
}
