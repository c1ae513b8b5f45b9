/*
 * Hands out request ids as decimal strings counting from 1 under a class-wide lock.
 */
package itm.nr.search;

public class RequestIdGenerator {
	private static int automaticRequestId = 0;

	public synchronized static String nextId() {
		automaticRequestId++;
		// On reaching Integer.MAX_VALUE the counter resets and "0" is returned.
		if (automaticRequestId == Integer.MAX_VALUE )
			automaticRequestId = 0;
		return String.valueOf(automaticRequestId);
	}
	
}
