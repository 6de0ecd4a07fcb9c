/*
 * Keeps one shared Carousel with a reference count. attach creates a fresh instance when the count
 * is zero, and dettach drops the instance once the count returns to zero.
 */
package net.pelbetro.mhegepg;

public class Carousel {
	private static int refCnt = 0;
	
	private static Carousel instance = null;
	
	public static Carousel attach() {
		if (refCnt == 0) {
			instance = new Carousel();
		}
		refCnt++;
		
		return instance;
	}
	
	public static void dettach() {
		refCnt--;
		
		if ( refCnt == 0 ) {
			instance = null;
		}
	}
	
	int	carousel_id = 0;
	boolean	got_dsi = false;
	int	modulesCnt = 0;
}
