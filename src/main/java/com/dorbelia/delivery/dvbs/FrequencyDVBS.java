/*
 * Keeps an in-memory table of satellites and their transponders and turns a stored transponder
 * into the tuning values a receiver core needs. The AddSatInfo and AddTpInfo overloads fill the
 * two lists and reject out-of-range or duplicate ids. GetSatIndex and GetTpIndex return list
 * positions, and those positions are what GetIFFrequency, Get22Khz, GetPolarization and
 * GetTpParams take. A transponder is linked to its satellite by satid, and the satellite's
 * lnb_freq either picks a pair from the LNB frequency tables or is used directly to work out the
 * IF and the 22kHz tone; Clear empties both lists, so positions fetched before it no longer hold.
 */
package com.dorbelia.delivery.dvbs;

import android.util.Log;

import java.util.ArrayList;

public class FrequencyDVBS
{
	private static final String TAG = "FrequencyDVBS";
	/**
	 * Satellites in insertion order; a position in this list is the sat index that GetSatIndex
	 * returns and the getters use internally.
	 */
	public ArrayList<SSAT_INFO> virtual_sat = null;
	/**
	 * Transponders of all satellites share one list, each linked to its satellite by satid; a
	 * position here is the tp_index taken by GetIFFrequency, Get22Khz, GetPolarization and
	 * GetTpParams.
	 */
	public ArrayList<STP_INFO>  virtual_tp  = null;
	
	/**
	 * Low and high LNB frequencies, paired by position with the next array and indexed by the
	 * LNBTYPE_ constants; a satellite's lnb_freq below the table length picks a pair, while any
	 * larger value is used as both low and high.
	 */
	private final int[] mLnbTypeFreqLow = { 9750,  9750,  9750,  9750, 5150, 10000,  9550, 12930, 12650, 12976 };
	private final int[] mLnbTypeFreqHi  = { 10550, 10600, 10700, 10750, 5750, 10450, 9925, 9830, 13035, 12647  };

	// LNB type indices into mLnbTypeFreqLow / mLnbTypeFreqHi
	private final int LNBTYPE_UNIV1   = 0;
	private final int LNBTYPE_UNIV2   = 1;
	private final int LNBTYPE_UNIV3   = 2;
	private final int LNBTYPE_UNIV4   = 3;
	private final int LNBTYPE_CSINGLE = 4;
	private final int LNBTYPE_MDU1    = 5;
	private final int LNBTYPE_MDU2    = 6;
	private final int LNBTYPE_MDU3    = 7;
	private final int LNBTYPE_MDU4    = 8;
	private final int LNBTYPE_MDU5    = 9;
	
	public FrequencyDVBS()
	{
		virtual_sat = new ArrayList<SSAT_INFO>();
		virtual_tp = new ArrayList<STP_INFO>();
	}
	
	/**
	 * Satellite ids are valid from 1 to 199 inclusive; 0, negatives and 200 or more are rejected.
	 */
	private boolean CheckSatId(int _satid)
	{
		if ((_satid <= 0) || (_satid > 199)) 
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks the satellite id with the same 1..199 rule as CheckSatId and the transponder id in
	 * 1..999; both must pass.
	 */
	private boolean CheckTpId(int _satid, int _tpid)
	{
		if ((_satid <= 0) || (_satid > 199)) 
		{
			return false;
		}
		
		if ((_tpid <= 0) || (_tpid > 999)) 
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Adds a satellite only when the id passes CheckSatId and no stored satellite has the same id,
	 * returning false otherwise, so the first entry for an id wins. The shorter overloads below do
	 * the same checks and fill the missing trailing arguments with defaults.
	 */
	public boolean AddSatInfo(int _satid, String _satname, int _satpos, int _lnb_freq, int _diseqc_mode, String _diseqc_value, String _lnb_power, String _lnb_22khz)
	{
		if (CheckSatId(_satid))
		{
			for (int ni=0; ni<virtual_sat.size(); ni++)
			{
				if (virtual_sat.get(ni).satid == _satid)
				{
					return false;
				}
			}

			virtual_sat.add(new SSAT_INFO(_satid, _satname, _satpos, _lnb_freq, _diseqc_mode, _diseqc_value, _lnb_power, _lnb_22khz));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same as the full overload with the 22kHz setting defaulted to OFF.
	 */
	public boolean AddSatInfo(int _satid, String _satname, int _satpos, int _lnb_freq, int _diseqc_mode, String _diseqc_value, String _lnb_power)
	{
		if (CheckSatId(_satid))
		{
			for (int ni=0; ni<virtual_sat.size(); ni++)
			{
				if (virtual_sat.get(ni).satid == _satid)
				{
					return false;
				}
			}

			virtual_sat.add(new SSAT_INFO(_satid, _satname, _satpos, _lnb_freq, _diseqc_mode, _diseqc_value, _lnb_power, "OFF"));
			return true;
		}
		
		return false;
	}
	
	/**
	 * LNB power defaults to ON and 22kHz to OFF.
	 */
	public boolean AddSatInfo(int _satid, String _satname, int _satpos, int _lnb_freq, int _diseqc_mode, String _diseqc_value)
	{
		if (CheckSatId(_satid))
		{
			for (int ni=0; ni<virtual_sat.size(); ni++)
			{
				if (virtual_sat.get(ni).satid == _satid)
				{
					return false;
				}
			}

			virtual_sat.add(new SSAT_INFO(_satid, _satname, _satpos, _lnb_freq, _diseqc_mode, _diseqc_value, "ON", "OFF"));
			return true;
		}
		
		return false;

	}
	
	/**
	 * DiSEqC mode 0 with an empty value, LNB power ON and 22kHz OFF are filled in.
	 */
	public boolean AddSatInfo(int _satid, String _satname, int _satpos, int _lnb_freq)
	{
		if (CheckSatId(_satid))
		{
			for (int ni=0; ni<virtual_sat.size(); ni++)
			{
				if (virtual_sat.get(ni).satid == _satid)
				{
					return false;
				}
			}

			virtual_sat.add(new SSAT_INFO(_satid, _satname, _satpos, _lnb_freq, 0, "", "ON", "OFF"));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds a transponder when both ids pass CheckTpId and the pair (satid, tpid) is not yet
	 * stored; the same tpid under another satid is accepted. The satellite need not exist yet, but
	 * the getters return their empty results for this transponder until it does.
	 */
	public boolean AddTpInfo(int _satid, int _tpid, int _frequency, int _symbolrate, String _polarization, String _transmission, String _modulation, String _fec, String _pilot)
	{
		if (CheckTpId(_satid, _tpid))
		{
			for (int ni=0; ni<virtual_tp.size(); ni++)
			{
				if ((virtual_tp.get(ni).satid == _satid)&&(virtual_tp.get(ni).tpid == _tpid))
				{
					return false;
				}
			}
			
			virtual_tp.add(new STP_INFO(_satid, _tpid, _frequency, _symbolrate, _polarization, _transmission, _modulation, _fec, _pilot));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pilot defaults to OFF.
	 */
	public boolean AddTpInfo(int _satid, int _tpid, int _frequency, int _symbolrate, String _polarization, String _transmission, String _modulation, String _fec)
	{
		if (CheckTpId(_satid, _tpid))
		{
			for (int ni=0; ni<virtual_tp.size(); ni++)
			{
				if ((virtual_tp.get(ni).satid == _satid)&&(virtual_tp.get(ni).tpid == _tpid))
				{
					return false;
				}
			}
			
			virtual_tp.add(new STP_INFO(_satid, _tpid, _frequency, _symbolrate, _polarization, _transmission, _modulation, _fec, "OFF"));
			return true;
		}
		
		return false;
	}
	
	/**
	 * FEC defaults to AUTO and pilot to OFF.
	 */
	public boolean AddTpInfo(int _satid, int _tpid, int _frequency, int _symbolrate, String _polarization, String _transmission, String _modulation)
	{
		if (CheckTpId(_satid, _tpid))
		{
			for (int ni=0; ni<virtual_tp.size(); ni++)
			{
				if ((virtual_tp.get(ni).satid == _satid)&&(virtual_tp.get(ni).tpid == _tpid))
				{
					return false;
				}
			}
			
			virtual_tp.add(new STP_INFO(_satid, _tpid, _frequency, _symbolrate, _polarization, _transmission, _modulation, "AUTO", "OFF"));
			return true;
		}
		
		return false;
	}
	
	public boolean AddTpInfo(int _satid, int _tpid, int _frequency, int _symbolrate, String _polarization, String _transmission)
	{
		if (CheckTpId(_satid, _tpid))
		{
			for (int ni=0; ni<virtual_tp.size(); ni++)
			{
				if ((virtual_tp.get(ni).satid == _satid)&&(virtual_tp.get(ni).tpid == _tpid))
				{
					return false;
				}
			}
			
			// Modulation follows the transmission: dvbs2 in any case gives 8PSK, anything else
			// QPSK; a null transmission throws here.
			String modulation = _transmission.equalsIgnoreCase("dvbs2") ? "8PSK" : "QPSK";
			virtual_tp.add(new STP_INFO(_satid, _tpid, _frequency, _symbolrate, _polarization, _transmission, modulation, "AUTO", "OFF"));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the name of the first satellite with this id, or an empty string when the id is out
	 * of range or not stored.
	 */
	public String GetSatName(int satid)
	{
		if (!CheckSatId(satid))
		{
			return "";
		}
		
		if (virtual_sat!=null)
		{
			for (int ni=0; ni<virtual_sat.size(); ni++)
			{
				if (virtual_sat.get(ni).satid == satid)
				{
					return virtual_sat.get(ni).satname;
				}
			}
			
			return "";
		}
		
		return "";
	}
	
	/**
	 * Linear search for the satellite's list position; -1 for an out-of-range or missing id.
	 */
	public int GetSatIndex(int satid)
	{
		if (!CheckSatId(satid))
		{
			return -1;
		}
		
		if (virtual_sat!=null)
		{
			for (int ni=0; ni<virtual_sat.size(); ni++)
			{
				if (virtual_sat.get(ni).satid == satid)
				{
					return ni;
				}
			}
			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Finds the transponder by its id pair; -1 when CheckTpId fails or no entry matches.
	 */
	public int GetTpIndex(int satid, int tpid)
	{
		if (!CheckTpId(satid, tpid))
		{
			return -1;
		}
		
		if ((virtual_sat!=null)&&(virtual_tp!=null))
		{
			for (int ni=0; ni<virtual_tp.size(); ni++)
			{
				if ((virtual_tp.get(ni).satid == satid)&&(virtual_tp.get(ni).tpid == tpid))
				{
					return ni;
				}
			}
			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Finds the first transponder of the satellite with this exact frequency and a modulation
	 * equal ignoring case; only the satellite id range is checked here.
	 */
	public int GetTpIndex(int satid, int frequency, String modulation)
	{
		if (!CheckSatId(satid))
		{
			return -1;
		}
		
		if ((virtual_sat!=null)&&(virtual_tp!=null))
		{
			for (int ni=0; ni<virtual_tp.size(); ni++)
			{
				if ((virtual_tp.get(ni).satid == satid)&&(virtual_tp.get(ni).frequency == frequency)&&(virtual_tp.get(ni).modulation.equalsIgnoreCase(modulation)))
				{
					return ni;
				}
			}
			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Only negative positions are screened, so a position at or past the list size makes
	 * ArrayList.get throw. Returns 0 when the frequency is below 1000, the satellite is missing or
	 * its lnb_freq is negative.
	 */
	public int GetIFFrequency(int tp_index)
	{
		if ((virtual_sat!=null)&&(virtual_tp!=null))
		{
			if (tp_index < 0) return 0;
			
			int frequency = virtual_tp.get(tp_index).frequency;
			int sat_index = GetSatIndex(virtual_tp.get(tp_index).satid);
			if ((frequency >= 1000)&&(sat_index>=0))
			{
				int lnb_type = virtual_sat.get(sat_index).lnb_freq;
				if (lnb_type < 0) 
				{
					return 0;
				}
				
				// Example: lnb_freq 1 gives hi 10600 and lo 9750; lnb_freq 10600 is past the table
				// and gives 10600 for both.
				int lnb_freq_hi = (lnb_type < mLnbTypeFreqHi.length)  ? mLnbTypeFreqHi[lnb_type]  : lnb_type;
				int lnb_freq_lo = (lnb_type < mLnbTypeFreqLow.length) ? mLnbTypeFreqLow[lnb_type] : lnb_type;
				String polarization = virtual_tp.get(tp_index).polarization;
				
				// Any polarization other than h or v, in any case, becomes H, so getIfFreq takes
				// its non-vertical branches.
				if ((!polarization.equalsIgnoreCase("h"))&&(!polarization.equalsIgnoreCase("v")))
				{
					polarization = "H";
			    }
				 
				return getIfFreq(frequency, lnb_freq_hi, lnb_freq_lo, polarization, virtual_tp.get(tp_index).transmission);
			}
			
			return 0;
		}
		
		return 0;
	}
	
	/**
	 * Screens the position, frequency and satellite like GetIFFrequency, returning an empty string
	 * for each rejected case.
	 */
	public String Get22Khz(int tp_index)
	{
		if ((virtual_sat!=null)&&(virtual_tp!=null))
		{
			if (tp_index < 0) 
			{
				return "";
			}
			
			int frequency = virtual_tp.get(tp_index).frequency;
			int sat_index = GetSatIndex(virtual_tp.get(tp_index).satid);
			if ((frequency >= 1000)&&(sat_index >= 0))
			{
				int lnb_type = virtual_sat.get(sat_index).lnb_freq;
				if (lnb_type < 0) 
				{
					return "";
				}
				// MDU types, indices 5 to 9, always report the tone as OFF.
				if ((lnb_type >= LNBTYPE_MDU1) && (lnb_type <= LNBTYPE_MDU5))
				{
					return "OFF";
				}
				
				int lnb_freq_hi = (lnb_type < mLnbTypeFreqHi.length)  ? mLnbTypeFreqHi[lnb_type]  : lnb_type;
				int lnb_freq_lo = (lnb_type < mLnbTypeFreqLow.length) ? mLnbTypeFreqLow[lnb_type] : lnb_type;
				// The stored setting is normalised to ON or OFF; get22Khz keeps it for
				// non-universal types and replaces it for the four universal ones.
				String lnb_22khz = virtual_sat.get(sat_index).lnb_22khz.equalsIgnoreCase("on") ? "ON" : "OFF";
				
				return get22Khz(frequency, lnb_freq_hi, lnb_freq_lo, lnb_22khz );
			}

			return "";

		}
		
		return "";


	}
	
	/**
	 * Returns H for every MDU type regardless of the stored value, otherwise the stored
	 * polarization unchanged; empty string when the frequency is below 1000 or the satellite is
	 * missing.
	 */
	public String GetPolarization(int tp_index)
	{
		if ((virtual_sat != null)&&(virtual_tp != null))
		{
			if (tp_index < 0) 
			{
				return "";
			}
			
			int frequency = virtual_tp.get(tp_index).frequency;
			int sat_index = GetSatIndex(virtual_tp.get(tp_index).satid);
			if ((frequency >= 1000)&&(sat_index >= 0))
			{
				int lnb_type = virtual_sat.get(sat_index).lnb_freq;
				if ((lnb_type >= LNBTYPE_MDU1) && (lnb_type <= LNBTYPE_MDU5))
				{
					return "H";
				}
				
				return virtual_tp.get(tp_index).polarization;
			}

			return "";

		}
		
		return "";


	}
	
	/**
	 * Empties both lists, so lookups return their empty defaults and the Add methods fill them
	 * again.
	 */
	public void Clear()
	{
		if (virtual_sat != null)
		{
			virtual_sat.clear();
		}
		
		if (virtual_tp != null)
		{
			virtual_tp.clear();
		}
	}
	
	/**
	 * Unlike the other getters this does not check the frequency itself, but Get22Khz and
	 * GetPolarization still do and return empty strings below 1000, which getTpParams encodes as 0
	 * for the tone and 1 for polarization.
	 */
	public String GetTpParams(int tp_index)
	{
		if ((virtual_sat != null)&&(virtual_tp != null))
		{
			if (tp_index < 0) 
			{
				return "";
			}
			
			int sat_index = GetSatIndex(virtual_tp.get(tp_index).satid);
			if (sat_index < 0) 
			{
				return "";
			}
			
			int lnb_type = virtual_sat.get(sat_index).lnb_freq;
			if (lnb_type < 0)
			{
				return "";
			}
			int lnb_freq_hi = (lnb_type < mLnbTypeFreqHi.length)  ? mLnbTypeFreqHi[lnb_type]  : lnb_type;
			int lnb_freq_lo = (lnb_type < mLnbTypeFreqLow.length) ? mLnbTypeFreqLow[lnb_type] : lnb_type;
			
			String diseqc_value = virtual_sat.get(sat_index).lnb_DiSEqCValue;
			// For USALS the satellite position is put in front of the stored value, so
			// toCoreDiseqc13Str only accepts it when the stored value holds exactly two
			// colon-separated fields.
			if (virtual_sat.get(sat_index).lnb_DiSEqCMode == DTVFunctionSearch.DISEQ_MODE_USALS)
			{
				diseqc_value = String.valueOf(virtual_sat.get(sat_index).satpos) + ":" + diseqc_value;
			}
			
			// The IF here is computed from the stored polarization without the H/V normalising
			// GetIFFrequency does; getIfFreq treats anything but V, in any case, as horizontal.
			return getTpParams( virtual_sat.get(sat_index).lnb_power,
					            Get22Khz(tp_index),
					            virtual_sat.get(sat_index).lnb_DiSEqCMode,
					            diseqc_value,
					            String.valueOf(getIfFreq(virtual_tp.get(tp_index).frequency, lnb_freq_hi, lnb_freq_lo, virtual_tp.get(tp_index).polarization, virtual_tp.get(tp_index).transmission )),  
					            String.valueOf(virtual_tp.get(tp_index).symbolrate), 
					            GetPolarization(tp_index), 
					            virtual_tp.get(tp_index).transmission,
					            virtual_tp.get(tp_index).fec,
					            virtual_tp.get(tp_index).pilot);
		}
		
		return "";
	}
	
	/**
	 * Maps a position to a FEC string; any index outside 0..9 gives AUTO. These positions are not
	 * the codes getTpParams writes.
	 */
	public String GetFec(int fec_index)
	{
		String[] fecStr = new String[]{"AUTO", "1/2", "2/3", "3/4", "5/6", "7/8", "8/9", "3/5", "6/7", "9/10"};
		return ((fec_index >= 0)&&fec_index < fecStr.length) ? fecStr[fec_index] : "AUTO";
	}
	
	/**
	 * Recognises the LNB type by its exact hi/lo pair, so a raw lnb_freq outside the table falls
	 * through to the last branch and uses |tpfreq - lnbfreqhi|. Any result outside 950..2150 is
	 * returned as 0.
	 */
	private int getIfFreq(int tpfreq, int lnbfreqhi, int lnbfreqlo, String polar, String transmission)
	{
		int Iffreq = 0;
		
		//UNIV_FREQ_C-SINGLE
		if ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_CSINGLE]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_CSINGLE]))
		{
			// Vertical uses the low frequency, anything else the high one; the MDU branches below
			// follow the same rule unless the transmission is dvbs2.
			if (polar.equalsIgnoreCase("V") )
			{
				Iffreq = Math.abs(tpfreq - mLnbTypeFreqLow[LNBTYPE_CSINGLE]);
			} 
			else
			{ 
				Iffreq = Math.abs(tpfreq - mLnbTypeFreqHi[LNBTYPE_CSINGLE]);
			}
		}
		else
		if ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_MDU1]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_MDU1]))
		{
			// For MDU1 a dvbs2 transponder always gets 0, which the range check at the end keeps
			// as 0.
			if (transmission.equalsIgnoreCase("dvbs2") )
			{
				Iffreq = 0; //dvbs2
			} 
			else
			{
				if (polar.equalsIgnoreCase("V") )
				{
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqLow[LNBTYPE_MDU1]);
				} 
				else
				{
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqHi[LNBTYPE_MDU1]);
				}
			}
		}
		else
		if ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_MDU2]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_MDU2]))
		{
			if (transmission.equalsIgnoreCase("dvbs2") )
			{
				Iffreq = Math.abs(tpfreq - 9830); //dvbs2
			} 
			else
			{
				if (polar.equalsIgnoreCase("V") )
				{
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqLow[LNBTYPE_MDU2]);
				} 
				else
				{ 
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqHi[LNBTYPE_MDU2]);
				}
			}
		}
		else
		if ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_MDU3]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_MDU3]))
		{
			if (transmission.equalsIgnoreCase("dvbs2") )
			{
				Iffreq = Math.abs(tpfreq - 12930); //dvbs2
			} 
			else
			{
				if (polar.equalsIgnoreCase("V") )
				{
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqLow[LNBTYPE_MDU3]);
				} 
				else
				{
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqHi[LNBTYPE_MDU3]);
				}
			}
		}
		else
	    if ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_MDU4]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_MDU4]))
	    {
			if (transmission.equalsIgnoreCase("dvbs2") )
			{
				Iffreq = Math.abs(tpfreq - 12930); //dvbs2
			} 
			else
			{
				if (polar.equalsIgnoreCase("V") )
				{
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqLow[LNBTYPE_MDU4]);
				} 
				else
				{
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqHi[LNBTYPE_MDU4]);
				}
			}
		}
		else
	    if ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_MDU5]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_MDU5]))
	    {
			// MDU5 splits on the transponder frequency first: below 11450 a fixed value per
			// polarization is subtracted, from 11450 on the usual dvbs2 and polarization rules
			// apply.
			if (tpfreq < 11450)
			{
				if (polar.equalsIgnoreCase("V") ) 
				{
					Iffreq = Math.abs(tpfreq - 12894);
				} 
				else
				{
					Iffreq = Math.abs(tpfreq - 12584);
				}
			} 
			else
			{
				if (transmission.equalsIgnoreCase("dvbs2") )
				{
					Iffreq = Math.abs(tpfreq - mLnbTypeFreqHi[LNBTYPE_MDU5]); //dvbs2
				} 
				else
				{
					if (polar.equalsIgnoreCase("V") )
					{
						Iffreq = Math.abs(tpfreq - mLnbTypeFreqLow[LNBTYPE_MDU5]);
					} 
					else
					{
						Iffreq = Math.abs(tpfreq - mLnbTypeFreqHi[LNBTYPE_MDU5]);
					}
				}
			}
		}
	    else 
	    if (((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_UNIV1]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_UNIV1])) || //UNIV_FREQ_1 
	        ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_UNIV2]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_UNIV2])) || //UNIV_FREQ_2 
	        ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_UNIV3]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_UNIV3])) || //UNIV_FREQ_3 
	        ((lnbfreqhi == mLnbTypeFreqHi[LNBTYPE_UNIV4]) && (lnbfreqlo == mLnbTypeFreqLow[LNBTYPE_UNIV4]))) //UNIV_FREQ_4 
	    {
			// Universal types try 9750 first and switch to the high frequency when the result
			// passes the limit, 2050 for the 10750 type and 1950 for the others. Example with hi
			// 10550: 11000 gives 1250, kept; 12000 gives 2250 > 1950, so 12000 - 10550 = 1450.
			Iffreq = Math.abs(tpfreq - 9750);
			
			int IfMax = (lnbfreqhi == 10750) ? 2050 : 1950;
			
			if (Iffreq > IfMax)
			{
				Iffreq = Math.abs(tpfreq - lnbfreqhi);
			}
		}
		else
		{
			Iffreq = Math.abs(tpfreq - lnbfreqhi);
		}

		// IF outside the tuner range is reported as 0
		if ((Iffreq < 950) || (Iffreq > 2150))
		{
			Iffreq = 0;
		}
		
		return Iffreq;
	}
	
	/**
	 * Returns the given setting unchanged unless the hi/lo pair is one of the four universal
	 * pairs; then the tone is ON exactly when getIfFreq would switch to the high frequency, so
	 * tone and IF agree. Example with hi 10600: 12000 gives 2250 > 1950, ON; 11000 gives 1250,
	 * OFF.
	 */
	private String get22Khz(int tpfreq, int lnbfreqhi, int lnbfreqlo, String lnb_22khz )
	{
	    if (((lnbfreqhi == 10550) && (lnbfreqlo == 9750)) || 
	        ((lnbfreqhi == 10600) && (lnbfreqlo == 9750)) || 
	        ((lnbfreqhi == 10700) && (lnbfreqlo == 9750)) || 
	        ((lnbfreqhi == 10750) && (lnbfreqlo == 9750)))
	    {
			int Iffreq = Math.abs(tpfreq - 9750);
			int IfMax = (lnbfreqhi == 10750) ? 2050 : 1950;
			
			if (Iffreq > IfMax )
			{
				lnb_22khz = "ON";
			}
			else
			{
				lnb_22khz = "OFF";
			}
		}
		
		return lnb_22khz;
	}
	
	/**
	 * Builds the colon-separated string
	 * 0:symbolrate:IF:polarization:FEC:S2:pilot:power:22kHz:mode:value. When the IF is the string
	 * 0, the fixed pair 30000 and 2149 takes the place of symbol rate and IF.
	 */
	private String getTpParams(String _lnbpower, String _22khz, int _diseqc_mode, String _diseqc_value, String _iffrequency, String _symbolrate, String _polarization, String _transmission, String _fec, String _pilot)
	{
		String tp_params = "0";
		
		if (_iffrequency.equals("0"))
		{
			tp_params += ":" + String.valueOf(30000);
			tp_params += ":" + String.valueOf(2149);
		}
		else
		{
			tp_params += ":" + _symbolrate;
			tp_params += ":" + _iffrequency;
		}
		
		// H in any case gives 0; V and everything else, including an empty string, gives 1.
		tp_params += ":" + (_polarization.equalsIgnoreCase("H") ? "0" : "1" );
		
		// FEC string to core FEC index
		if (_fec.equalsIgnoreCase("1/2"))
		{
			tp_params += ":" + "1";
		}
		else
		if (_fec.equalsIgnoreCase("2/3"))
		{
			tp_params += ":" + "2";
		}
		else
		if (_fec.equalsIgnoreCase("3/4"))
		{
			tp_params += ":" + "3";
		}
		else
		if (_fec.equalsIgnoreCase("5/6"))
		{
			tp_params += ":" + "4";
		}
		else
		if (_fec.equalsIgnoreCase("7/8"))
		{
			tp_params += ":" + "5";
		}
		else
		if (_fec.equalsIgnoreCase("9/10"))
		{
			// 9/10 is code 6 here although GetFec lists it at position 9; 8/9, 3/5 and 6/7 have no
			// code and fall to 0 below, like AUTO.
			tp_params += ":" + "6";
		}
		else
		{
			tp_params += ":" + "0";
		}

		// Each flag is 1 only for the matching word in any case (dvbs2, on); anything else,
		// including an empty 22kHz value from Get22Khz, gives 0.
		tp_params += ":" + (_transmission.equalsIgnoreCase("dvbs2") ? "1" : "0");
		tp_params += ":" + ((_pilot.equalsIgnoreCase("on")) ? "1" : "0");
		tp_params += ":" + ((_lnbpower.equalsIgnoreCase("on")) ? "1" : "0");
		tp_params += ":" + ((_22khz.equalsIgnoreCase("on")) ? "1" : "0");
		
		// Mode and value are always appended as a pair; an unknown mode writes 0 and 0 like NONE.
		if (_diseqc_mode == DTVFunctionSearch.DISEQ_MODE_NONE)
		{
			tp_params += ":" + "0";
			tp_params += ":" + "0";
		}
		else if (_diseqc_mode == DTVFunctionSearch.DISEQ_MODE_10)//10, diseqc 1.0
		{
			tp_params += ":" + "10";
			tp_params += ":" + toCoreDiseqc10Str(_diseqc_value);
		}
		else if (_diseqc_mode == DTVFunctionSearch.DISEQ_MODE_11)//11, diseqc 1.1
		{
			tp_params += ":" + "11";
			tp_params += ":" + toCoreDiseqc11Str(_diseqc_value);
		}
		else if (_diseqc_mode == DTVFunctionSearch.DISEQ_MODE_MOTOR)//12, diseqc 1.2
		{		
			tp_params += ":" + "12";
			tp_params += ":" + toCoreDiseqc12Str(_diseqc_value);
		}
		else if (_diseqc_mode == DTVFunctionSearch.DISEQ_MODE_USALS)//13, diseqc 1.3
		{
			tp_params += ":" + "13";
			tp_params += ":" + toCoreDiseqc13Str(_diseqc_value);
		}
		else if (_diseqc_mode == DTVFunctionSearch.DISEQ_MODE_UNICABLE)//19, UniCable
		{			
			tp_params += ":" + "19";
			tp_params += ":" + toCoreDiseqcUnicableStr(_diseqc_value);
		}
		else 
		{
			tp_params += ":" + "0";
			tp_params += ":" + "0";
		}
		
		return tp_params;
	}
	
	private String toCoreDiseqc10Str(String _diseqc_value)
	{
		// Ports A to D, in any case, become 1 to 4; any other value, null included, gives 0.
		if ("a".equalsIgnoreCase(_diseqc_value)) {
			return "1";
		} else if ("b".equalsIgnoreCase(_diseqc_value)) {
			return "2";
		} else if ("c".equalsIgnoreCase(_diseqc_value)) {
			return "3";
		} else if ("d".equalsIgnoreCase(_diseqc_value)) {
			return "4";
		}
		
		return "0";
	}
	
	private String toCoreDiseqc11Str(String _diseqc_value)
	{
	    /**
	     * index from 1 to 16;
	     */
		if ("1".equalsIgnoreCase(_diseqc_value)) {
			return "1";
		} else if ("2".equalsIgnoreCase(_diseqc_value)) {
			return "2";
		} else if ("3".equalsIgnoreCase(_diseqc_value)) {
			return "3";
		} else if ("4".equalsIgnoreCase(_diseqc_value)) {
			return "4";
		} else if ("5".equalsIgnoreCase(_diseqc_value)) {
			return "5";
		} else if ("6".equalsIgnoreCase(_diseqc_value)) {
			return "6";
		} else if ("7".equalsIgnoreCase(_diseqc_value)) {
			return "7";
		} else if ("8".equalsIgnoreCase(_diseqc_value)) {
			return "8";
		} else if ("9".equalsIgnoreCase(_diseqc_value)) {
			return "9";
	    } else if ("10".equalsIgnoreCase(_diseqc_value)) {
			return "10";
	    } else if ("11".equalsIgnoreCase(_diseqc_value)) {
			return "11";
		} else if ("12".equalsIgnoreCase(_diseqc_value)) {
			return "12";
		} else if ("13".equalsIgnoreCase(_diseqc_value)) {
			return "13";
		} else if ("14".equalsIgnoreCase(_diseqc_value)) {
			return "14";
		} else if ("15".equalsIgnoreCase(_diseqc_value)) {
			return "15";
		} else if ("16".equalsIgnoreCase(_diseqc_value)) {
			return "16";
		}
		// Anything but the exact strings 1 to 16, such as 01, a padded value or null, gives 0.
		return "0";

	}
	
	/**
	 * Motor mode passes the stored value through unchanged; only null and NONE in any case become
	 * 0.
	 */
	private String toCoreDiseqc12Str(String _diseqc_value)
	{
		if (_diseqc_value == null) {
			Log.w(TAG, "diseqc value is null");
			return "0";
		}
		
		if ("NONE".equalsIgnoreCase(_diseqc_value)) {
			return "0";
		}
		
		return _diseqc_value;
	}
	

	private String toCoreDiseqc13Str(String _diseqc_value)
	{

		if (_diseqc_value == null) {
			Log.w(TAG, "diseqc value is null");
			return "0";
		}

		if ("NONE".equalsIgnoreCase(_diseqc_value)) {
			return "0";
		}

		// The value must split into exactly three fields: the satellite position, then the values
		// parsed as longitude and latitude.
		String[] str = _diseqc_value.split(":");
		if (str.length != 3) {
			Log.w(TAG, "diseqc value is wrong");
			return "0";
		}

		try {
			int tmp;
			float longitude;
			int tmpLongitude;
			int tmpLatitude;
			tmp = Integer.parseInt(str[0]);
			// Values of 10000 or more turn negative: 10195 becomes (10000 - 10195) / 10f = -19.5,
			// while 192 becomes 19.2.
			if (tmp >= 10000) {
				longitude = (10000 - tmp) / 10f;
			} else {
				longitude = (tmp / 10f);
			}
			
			tmpLongitude = Integer.parseInt(str[1]);
			// Longitude and latitude use the same rule but with integer division, which truncates
			// toward zero: 10515 gives -51 and 515 gives 51, dropping the tenth.
			if (tmpLongitude >= 10000) {
				tmpLongitude = (10000 - tmpLongitude) / 10;
			} else {
				tmpLongitude = tmpLongitude / 10;
			}

			tmpLatitude = Integer.parseInt(str[2]);
			if (tmpLatitude >= 10000) {
				tmpLatitude = (10000 - tmpLatitude) / 10;
			} else {
				tmpLatitude = tmpLatitude / 10;
			}

			return DTVFunctionSearch.getDiseqc13Value(longitude, tmpLongitude,
					tmpLatitude);
			
		} catch (Exception e) {
			// A non-numeric field or any exception from getDiseqc13Value yields 0 instead of
			// failing the whole parameter string.
			e.printStackTrace();
			return "0";
		}
	}
	
	private String toCoreDiseqcUnicableStr(String _diseqc_value)
	{
		//Unicable do not support ,default is 0
		return "0";
	}
}
