/*
 * Plain holder for one programme guide event; fields start at zero or empty strings, so a fresh
 * instance has no null title or synopsis.
 */
package com.dorbelia.delivery.dvbs;

public class ProgramInfo {

/////////////////////////////////////////////////////////////////////////////////////
//   
//  Public API 
//
/////////////////////////////////////////////////////////////////////////////////////
	public ProgramInfo() {
		
	}
	
	public int				event_id = 0;
	public long				start_time = 0;
	public long				end_time = 0;
	public long				duration = 0;
	public String			title = "";
	public String			synopsis = "";

	
}
