/*
 * Base for builders that add items one at a time, together with the growth rule for their backing
 * arrays.
 */
package unnamed;

public abstract class ArrayBuilder {
    public abstract ArrayBuilder add(Object element);

    public static int newCapacity(int oldCapacity, int minCapacity) {
        // A negative minimum means the caller's required count overflowed int.
        if (minCapacity < 0) {
            throw new AssertionError("cannot store more than MAX_VALUE elements");
        } else if (minCapacity <= oldCapacity) {
            return oldCapacity;
        } else {
            int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
            if (newCapacity < minCapacity) {
                // Growing from 4 to a minimum of 20, the candidate 7 is too small, so
                // highestOneBit(19) = 16 is doubled to 32; a minimum of 5 simply gets 7.
                newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
            }
            // When the growth overflows, the result is clamped to Integer.MAX_VALUE.
            if (newCapacity < 0) {
                return Integer.MAX_VALUE;
            }
            return newCapacity;
        }
    }
}
