/*
 * Callback taking a notification sink and returning an int result.
 */
package net.pelbetro.mhegepg;

interface IFunction<T> {
	public int execute(T notifySink);
}
