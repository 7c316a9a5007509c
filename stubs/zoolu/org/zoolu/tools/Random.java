// Small replacement for MjSIP's org.zoolu.tools.Random: outside code that no registry here serves.
package org.zoolu.tools;

public class Random {
	static java.util.Random rand = new java.util.Random();

	public static int nextInt(int n) {
		return rand.nextInt(n);
	}
}
