/*
 * Holds one broadcast channel's identifiers, tuning data, user flags and stream PIDs, and can
 * start out as a partial record holding little more than the channel id. The getters for network
 * id, modulation, transponder parameters, stream counts, PIDs, audio type and description check
 * complete_level. While it is still COMP_LEVEL_SKIN, they fetch a full record through
 * DTVChInfoQueryBuffer.getInstance().query and copy it in with setSelf. updateInfo writes name,
 * lock, hidden and favorite changes into the object and back through the same buffer. The buffer's
 * activity call must have run before either path reaches the content provider.
 */
package com.dorbelia.delivery.dvbs;

import android.util.Log;

/**
 * ChannelInfo <BR>
 * Object containing Channel Information.
 */
public class ChannelInfo {
	
	private static final String TAG = "ChannelInfo";
	
	/**
	 * complete_level starts at COMP_LEVEL_SKIN and becomes COMP_LEVEL_COMPLETE once setSelf has
	 * copied a non-null record; only the skin value makes a getter load lazily.
	 */
	static final int COMP_LEVEL_SKIN=0;
	static final int COMP_LEVEL_COMPLETE=5;
	
	/**
	 * mChannelId alone decides equals and hashCode, and it is the key passed to the lazy query.
	 */
	private int mChannelId;			// Indexes in the database.
	private int mSatId;
	private int mTpId;
	private int mServiceId;
	private int mNetworkId;
	private int mTransportId;
	private String mServiceName="";
	private int mServiceType;
	private boolean mFavorite;
	private boolean mUserLock;
	private int mResolution;
	private boolean mCaMode;
	private boolean mUserHidden;
	private int mFreq;
	private String mTpParam="";
	private String mModulation="";
	private String mDesc="";
	private int mCntVideo;
	private int mCntAudio;
	private int mCntSubTitle;
	private int mCntTtx;
	private int mAudioType;
	/**
	 * The PIDs default to 8191, the largest value a 13-bit transport stream PID field can hold,
	 * until a constructor or setSelf sets them.
	 */
	private int vpid=8191;
	private int apid=8191;
	private int pcrpid=8191;
	
	int complete_level=COMP_LEVEL_SKIN;
	/**
	 * setSelf never touches mChannelNumber or _index, so a lazy load keeps them; only the copy
	 * constructor carries them over.
	 */
	int mChannelNumber=0;
	int _index=0;
		
	
	/**
	 * Two objects are equal when their channel ids match, whatever their other fields hold, which
	 * agrees with hashCode returning the id.
	 */
	@Override
	public boolean equals(Object o) {
		// unique id is channel id
		if(o==null){
			return false;
		}
		else{
			return (mChannelId == ((ChannelInfo)o).mChannelId);
		}
	}	

	@Override
	public int hashCode() {
		return mChannelId;
	}

	// Constructor
	protected ChannelInfo(int _Channel_id){
		mChannelId=_Channel_id;
	}

	/**
	 * Leaves complete_level at COMP_LEVEL_SKIN and leaves mUserHidden and mAudioType at false and
	 * 0. An integer flag counts as true only when it is above zero: _Favorite 2 gives true, while
	 * 0 or -1 gives false.
	 */
	protected ChannelInfo(int _Channel_id, int _Sat_id, int _Tp_id, int _Service_id,
			int _Network_id, int _Transport_id, String _Service_name,
			int _Service_type, int _Frequency, int _Favorite, int _User_lock, 
			int _Resolution, int _Ca_mode,
			int nVideo, int nAudio, int nSub,int nTtx,
			String _mod,String _TpParam, 
			int _vpid, int _apid, int _pcrpid,
			String _Desc) 
	{
		mChannelId = _Channel_id;
		mSatId=_Sat_id;
		mTpId=_Tp_id;
		mServiceId = _Service_id;
		mNetworkId = _Network_id;
		mTransportId = _Transport_id;
		mServiceName = _Service_name;
		mServiceType = _Service_type;
		mFavorite  = _Favorite>0;
		mUserLock  = _User_lock>0;
		mResolution = _Resolution;
		mCaMode  = _Ca_mode>0;
		mFreq = _Frequency;
		
		mCntVideo=nVideo;
		mCntAudio=nAudio;
		mCntSubTitle=nSub;
		mCntTtx=nTtx;
		mModulation=_mod;

		mTpParam = _TpParam;
		vpid=_vpid;
		apid=_apid;
		pcrpid=_pcrpid;
		mDesc=_Desc;
	}

	/**
	 * setSelf marks the copy complete, then the source's complete_level, channel number and list
	 * index overwrite that, so a skin source gives a skin copy.
	 */
	protected ChannelInfo(ChannelInfo ch){
		setSelf(ch);
		complete_level=ch.complete_level;
		mChannelNumber=ch.mChannelNumber;
		_index=ch._index;
	}
	/**
	 * Overwrites every database-backed field from ref, including the name and user flags, then
	 * marks the object complete. A null ref only logs, which leaves complete_level at skin so the
	 * next lazy getter queries again.
	 */
	private void setSelf(ChannelInfo ref){
		if(ref==null){
			Log.e(TAG,"Channel Info Read Fail!!!!!");
			return;
		}
		mChannelId = ref.mChannelId;
		mSatId=ref.mSatId;
		mTpId=ref.mTpId;
		mServiceId = ref.mServiceId;
		mNetworkId = ref.mNetworkId;
		mTransportId = ref.mTransportId;
		
		mServiceName = ref.mServiceName;
		mServiceType = ref.mServiceType;
		mFavorite  = ref.mFavorite;
		mUserLock  = ref.mUserLock;
		mResolution = ref.mResolution;
		mCaMode  = ref.mCaMode;
		mUserHidden=ref.mUserHidden;
		mFreq = ref.mFreq;
		
		mTpParam = ref.mTpParam;
		mCntVideo=ref.mCntVideo;
		mCntAudio=ref.mCntAudio;
		mCntSubTitle=ref.mCntSubTitle;
		mCntTtx=ref.mCntTtx;
		mAudioType=ref.mAudioType;
		mModulation=ref.mModulation;
		vpid=ref.vpid;
		apid=ref.apid;
		pcrpid=ref.pcrpid;
		
		mDesc=ref.mDesc;
		complete_level=COMP_LEVEL_COMPLETE;
	}

	/* find the index of this program in programlist*/
	public int getIndexFromList(){
		return _index;
	}
	/**
	 * Get the ID to identifying the program.
	 * @return	ID
	 */
	public int getChannelId() {
		return mChannelId;
	}
	/**
	 * Channel Number
	 * @return	Channel number
	 */
	public int getChannelNum() {
		return mChannelNumber;
	}
	public int getSatId(){
		return mSatId;
	}
	public int getTpId(){
		return mTpId;
	}
	/**
	 * Get Service ID.
	 * @return	Service ID
	 */
	public int getServiceId() {
		return mServiceId;
	}
	protected void setServiceId(int id) {
		mServiceId=id;
	}
	/**
	 * Get Network ID.
	 * @return	Network ID
	 */
	public int getNetworkId() {
		// The guard repeated in the getters below: a null query result leaves the object
		// unchanged, and the field's current value is returned.
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mNetworkId;
	}
	/**
	 * Get Transport ID.
	 * @return	Transport ID
	 */
	public int getTransportId() {
		return mTransportId;
	}
	public void setTransportId(int transportId) {
		this.mTransportId = transportId;
	}
	/**
	 * Get the Channel name.
	 * @return	Channel name
	 */
	public String getServiceName() {
		return mServiceName;
	}
	protected void setServiceName(String name) {
		mServiceName=name;
	}
	/**
	 * Get Service Type.
	 * @return	Service type
	 */
	public int getServiceType() {
		return mServiceType;
	}
	protected void setServiceType(int type) {
		mServiceType=type;
	}
	/**
	 * Favorite Program?
	 * @return	Favorite
	 */
	public boolean isFavorite() {
		return mFavorite;
	}
	protected void setFavorite(boolean b) {
		mFavorite=b;
	}
	/**
	 * User Lock?
	 * @return	User Lock
	 */
	public boolean isUserLock() {
		return mUserLock;
	}
	protected void setUserLock(boolean lock) {
		mUserLock=lock;
	}
	/**
	 * Get Resolution. <BR>
	 * @return	Resolution
	 */
	public int getResolution() {
		return mResolution;
	}
	protected void setResolution(int res) {
		mResolution=res;
	}
	/**
	 * CA Mode?
	 * @return	CA mode
	 */
	public boolean isCaMode() {
		return mCaMode;
	}
	protected void setCaMode(boolean ca) {
		mCaMode=ca;
	}
	/**
	 * Hidden Channel?
	 * @return	Hidden?
	 */
	public boolean isUserHidden() {
		return mUserHidden;
	}
	protected void setUserHidden(boolean b) {
		mUserHidden=b;
	}
	/**
	 * Get MUX Frequency info.<BR>
	 * @return Satellite id in the upper 16 bits, TP id in the lower 16 bits
	 */
	public int getFrequency() {
		return mFreq;
	}
	/**
	 * Splits the packed value the same way query does: 0x00030012 gives sat id 3 and tp id 18. The
	 * mask is needed because >> carries the sign bit into the upper bits.
	 */
	protected void setFrequency(int freq) {
		mFreq=freq;
		mSatId=(freq>>16)&0xffff;
		mTpId=freq&0xffff;
	}
	public String getModulation(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mModulation;
	}
	public String getTpParam(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mTpParam;
	}
	public int getCntVideo(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mCntVideo;
	}
	public int getCntAudio(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mCntAudio;
	}
	public int getVideoPid(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return vpid;
	}
	public int getAudioPid(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return apid;
	}
	public int getPcrPid(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return pcrpid;
	}
	public int getCntSubTitle(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mCntSubTitle;
	}
	public int getCntTtx(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mCntTtx;
	}
	public int getAudioType(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mAudioType;
	}
	public String getDesc(){
		if(complete_level==COMP_LEVEL_SKIN){
			setSelf(DTVChInfoQueryBuffer.getInstance().query(mChannelId));
		}
		return mDesc;
	}
	/**
	 * Update Program Info. <BR>
	 * @return	Always false
	 */
	public boolean updateInfo(String ch_name, boolean lock, boolean hidden, boolean fav){
		// A null name keeps the current one, while all three flags are always replaced. The buffer
		// write is skipped silently when no content resolver is set.
		if(ch_name!=null){
			mServiceName = ch_name;
		}
		mUserLock = lock;
		mUserHidden = hidden;
		mFavorite=fav;
		DTVChInfoQueryBuffer.getInstance().update(mChannelId, mServiceName, mUserLock, mUserHidden,mFavorite);
		return false;
	}
	public boolean updateInfo(String ch_name, boolean lock, boolean hidden) {
		// Keeps the current favorite flag but still writes it back along with the other fields.
		return updateInfo(ch_name,lock, hidden,mFavorite);
	}
	public boolean isHDChannel(){
		// Service type 0x19 or resolution 1 is enough on its own; neither getter triggers a lazy
		// load.
		if ( (getServiceType()==0x19) || (getResolution() == 1) ) 
			return true;
		else 
			return false;
	}
	public boolean isRadioChannel(){
		if( getServiceType() == 0x02)
			return true;
		else 
			return false;		
	}
	
	public boolean isDolby(){
		// getDesc runs first so that a lazy load fills mDesc before the direct reads. "audio-" may
		// appear anywhere, but "dolby" must sit at indexes 6 to 10. So "audio-dolby" (length 11)
		// passes, while "xaudio-dolby" has "-dolb" there and fails.
		return (getDesc().indexOf("audio-")>-1 && mDesc.length()>=11
				&& mDesc.substring(6,11).compareTo("dolby")==0);
	}
}
