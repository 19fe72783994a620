/*
 * Mutable boxed int. sameValue compares the unboxed values of two holders.
 */
package unnamed;

public final class IntHolder {
	
	public Integer value = null;
	
	public IntHolder(int value) {
		this.value = new Integer(value);
	}
	
	public final boolean sameValue(IntHolder other) {
		return this.value.intValue() == other.value.intValue();
	}
}
