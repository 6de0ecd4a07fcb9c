/*
 * Pairs an elementary stream PID with a carousel id, both starting at 0.
 */
package net.pelbetro.mhegepg;

class ElementStream {
	int	es_pid = 0;
	int	carousel_id = 0;
}
