/*
 * Holds one satellite's settings: id, name, position, LNB frequency, power and 22 kHz switching,
 * and a DiSEqC mode with its value, read and written through plain getters and setters. Equality
 * and hash code use satid alone, so records with the same id but different settings count as one
 * entry in a set or as one map key.
 */
package com.dorbelia.delivery.dvbs;

import android.util.Pair;

public class SSAT_INFO {

	int satid;
	String satname;
	int satpos;
	int lnb_freq;
	String lnb_power;
	String lnb_22khz;
	int lnb_DiSEqCMode;
	String lnb_DiSEqCValue;
	
	/**
	 * Defaults: power "ON", 22 kHz "OFF", DiSEqC mode 0 with an empty value, and a null name.
	 */
	public SSAT_INFO() {
		this.satid = 0;
		this.satname = null;
		this.satpos = 0;
		this.lnb_freq = 0;
		this.lnb_power = "ON";
		this.lnb_22khz = "OFF";
		this.lnb_DiSEqCMode = 0;
		this.lnb_DiSEqCValue = "";
	};

	/**
	 * The parameter order differs from the field order: the DiSEqC mode and value come before
	 * power and 22 kHz.
	 */
	public SSAT_INFO(int _satid, String _satname, int _satpos, int _lnb_freq,
			int _lnb_DiSEqCMode, String _lnb_DiSEqCValue, String _lnb_power, String _lnb_22khz) {
		this.satid = _satid;
		this.satname = _satname;
		this.satpos = _satpos;
		this.lnb_freq = _lnb_freq;
		this.lnb_DiSEqCMode = _lnb_DiSEqCMode;
		this.lnb_DiSEqCValue = _lnb_DiSEqCValue;
		this.lnb_power = _lnb_power;
		this.lnb_22khz = _lnb_22khz;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (satid == ((SSAT_INFO) o).satid)
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return satid;
	}

	public int getSatid() {
		return satid;
	}

	public String getSatName() {
		return satname;
	}

	public int getSatPos() {
		return satpos;
	}

	public int getlnbFreq() {
		return lnb_freq;
	}

	public String getlnbPower() {
		return lnb_power;
	}

	public String getlnb22khz() {
		return lnb_22khz;
	}

	/**
	 * Returns a new Pair on each call, so changes to the DiSEqC settings must go through
	 * setDiseqC.
	 */
	public Pair<Integer, String> getDiseqC() {
		return new Pair<Integer, String>(lnb_DiSEqCMode, lnb_DiSEqCValue);
	}

	public void setSatid(int satid) {
		this.satid = satid;
	}

	public void setSatName(String satname) {
		this.satname = satname;
	}

	public void setSatPos(int satpos) {
		this.satpos = satpos;
	}

	public void setlnbFreq(int lnb_freq) {
		this.lnb_freq = lnb_freq;
	}

	public void setlnbPower(String lnb_power) {
		this.lnb_power = lnb_power;
	}

	public void setlnb22khz(String lnb_22khz) {
		this.lnb_22khz = lnb_22khz;
	}

	public void setDiseqC(int mode, String value) {
		this.lnb_DiSEqCMode = mode;
		this.lnb_DiSEqCValue = value;
	}
}
