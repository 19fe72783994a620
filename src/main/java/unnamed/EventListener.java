/*
 * Single callback through which a screen reports events: a source, an integer type and optional
 * data.
 */
package unnamed;

public interface EventListener {
	
	void onEvent(Object source, int type, Object data);
}
