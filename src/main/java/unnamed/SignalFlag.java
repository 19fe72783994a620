/*
 * Holds a boolean guarded by a private lock object. awaitSignal blocks on the flag's own monitor
 * until it is set, and signal sets it and wakes one waiter. Waiting never resets it.
 */
package unnamed;

public final class SignalFlag {
	
	private Object lock;
	private boolean signaled;
	
	public SignalFlag(boolean initialFlag) {
		this.lock = new Object();
		this.signaled = initialFlag;
	}
	
	public final void setSignaled(boolean newFlag) {
		synchronized(this.lock) {
			this.signaled = newFlag;
		}
	}
	
	public final boolean isSignaled() {
		synchronized(this.lock) {
			return this.signaled;
		}
	}
	
	public static void awaitSignal(SignalFlag flag) {
		synchronized(flag) {
			while(true) {
				if(flag.isSignaled()) {
					break;
				}
				
				try {
					// Interrupts are swallowed and the loop checks the flag again.
					flag.wait();
				}catch(Exception e) {
				}
			}
			
		}
	}
	
	public static void signal(SignalFlag signal) {
		synchronized(signal) {
			signal.setSignaled(true);
			signal.notify();
		}
	}
}
