/*
 * Computes a value once from a Callback on the first getValue, using double-checked locking on
 * itself; UNINITIALIZED_VALUE.INSTANCE marks the not-yet-computed state.
 */
package unnamed;

import java.io.Serializable;

import kotlin.UNINITIALIZED_VALUE;

// Computes its value once, under a lock, on first access.
public final class Lazy implements Serializable {

	public Callback initializer;

	/**
	 * Volatile, so the unlocked first read sees a value that another thread published under the
	 * lock.
	 */
	public volatile Object value;

	public final Object lock;

	public Lazy(Callback initializer) {
		this.initializer = initializer;
		this.value = UNINITIALIZED_VALUE.INSTANCE;
		this.lock = this;
	}

	public final Object getValue() {
		Object result = this.value;
		if (result != UNINITIALIZED_VALUE.INSTANCE) {
			return result;
		}
		synchronized (this.lock) {
			Object value = this.value;
			// Checked again inside the lock because another thread may have computed the value
			// while this one waited.
			if (value == UNINITIALIZED_VALUE.INSTANCE) {
				result = this.initializer.getValue();
				this.value = result;
				// the initializer is no longer needed once the value exists
				this.initializer = null;
			}
			else {
				result = value;
			}
			return result;
		}
	}

	@Override
	public final String toString() {
		// Never forces computation; an uncomputed value prints the placeholder text.
		return value != UNINITIALIZED_VALUE.INSTANCE
			? String.valueOf(getValue()) : "Lazy value not initialized yet.";
	}

}
