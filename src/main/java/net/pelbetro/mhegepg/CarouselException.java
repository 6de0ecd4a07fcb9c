/*
 * Unchecked, so the carousel methods that declare it do not force callers to catch it.
 */
package net.pelbetro.mhegepg;

public class CarouselException extends RuntimeException{
	private static final long serialVersionUID = 1L;

	public CarouselException(String string) {
		super(string);
	}

}
