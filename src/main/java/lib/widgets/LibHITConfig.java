/*
 * Constant debug flags, inlined by javac into each class that reads them.
 */
package lib.widgets;

public class LibHITConfig {
	public static final boolean DEBUG = true;
	public static final boolean DEBUG_LOG = true;
}
