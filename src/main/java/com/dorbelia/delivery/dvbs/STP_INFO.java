/*
 * Mutable holder for one transponder record, with satellite and transponder ids, frequency, symbol
 * rate, and string-coded polarization, transmission, modulation, FEC and pilot, each with a plain
 * getter and setter.
 */
package com.dorbelia.delivery.dvbs;

public class STP_INFO {
	/**
	 * Fields are package-private, so other classes in this package can read or write them directly
	 * as well as through the accessors.
	 */
	int satid;
	int tpid;
	int frequency;
	int symbolrate;
	String polarization;
	String transmission;
	String modulation;
	String fec;
	String pilot;

	/**
	 * Defaults give a placeholder record: both ids 0, frequency and symbol rate both 1000,
	 * polarization "V", DVBS, QPSK, FEC AUTO and pilot OFF.
	 */
	public STP_INFO() {
		satid = 0;
		tpid = 0;
		frequency = 1000;
		symbolrate = 1000;
		polarization = "V";
		transmission = "DVBS";
		modulation = "QPSK";
		fec = "AUTO";
		pilot = "OFF";
	}

	/**
	 * Stores each argument as given, with no range or null checks; SatTpResolver.getDBforTpInfo
	 * builds instances this way from one cursor row.
	 */
	public STP_INFO(int _satid, int _tpid, int _freqency, int _symbolrate,
			String _polarization, String _transmision, String _modulation,
			String _fec, String _pilot) {
		satid = _satid;
		tpid = _tpid;
		frequency = _freqency;
		symbolrate = _symbolrate;
		polarization = _polarization;
		transmission = _transmision;
		modulation = _modulation;
		fec = _fec;
		pilot = _pilot;
	}

	public int getSatid() {
		return satid;
	}

	public int getTpid() {
		return tpid;
	}

	public int getFreq() {
		return frequency;
	}

	public int getSymbolRate() {
		return symbolrate;
	}

	public String getPolarization() {
		return polarization;
	}

	public String getTransmission() {
		return transmission;
	}

	public String getModulation() {
		return modulation;
	}

	public String getFEC() {
		return fec;
	}

	public String getPilot() {
		return pilot;
	}

	public void setSatid(int _satid) {
		satid = _satid;
	}

	public void setTpid(int _tpid) {
		tpid = _tpid;
	}

	public void setFreq(int _freqency) {
		frequency = _freqency;
	}

	public void setSymbolRate(int _symbolrate) {
		symbolrate = _symbolrate;
	}

	public void setPolarization(String _polorization) {
		polarization = _polorization;
	}

	public void setTransmission(String _transmission) {
		transmission = _transmission;
	}

	public void setModulation(String _modulation) {
		modulation = _modulation;
	}

	public void setFEC(String _fec) {
		fec = _fec;
	}

	public void setPilot(String _pilot) {
		pilot = _pilot;
	}
}
