/*
 * Collects a DSM-CC object carousel from the current DTV service and then runs an MHEG view over
 * it. The DTV service connects first, and mHandler handles that on the UI thread: it tunes the
 * current channel and starts a section filter. Each section goes to parse_dsmcc, which reads the
 * module list from DownloadInfoIndication and the block data from DownloadDataBlock. Once a whole
 * module arrives, its BIOP file and directory objects are written to the carousel cache. When the
 * module list shows nothing left to fetch, WHAT_ONCOMPLETE builds the MhegBackend and MhegView,
 * and key events then go to the SkiaApi engine.
 */
package net.pelbetro.mhegepg;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.innoapi.InnoControlApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbelia.delivery.dvbs.ChannelInfo;
import com.dorbelia.delivery.dvbs.DTVFunction;
import com.dorbelia.delivery.dvbs.DTVListener;
import com.dorbelia.delivery.dvbs.ProgramInfo;
import com.dorbelia.delivery.dvbs.STP_INFO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import net.jallevik.SkiaApi;

public class MainActivity extends Activity {	
	
	protected static final String TAG = "MHEG5EPG";
	
	/**
	 * Every 188-byte packet that packetize_to_ts builds starts with this MPEG-TS sync byte.
	 */
	private static final byte SYNC_BYTE = 0x47;
	
    /**
     * These are message codes for mHandler; mHandler is also handed to MhegView, so other classes
     * can post WHAT_QUIT to close the activity.
     */
    protected static final int WHAT_ONCOMPLETE = 88;
    
    protected static final int WHAT_ONCONNECTED = 87;

	protected static final int WHAT_SHOW_PROGRESS = 90;
	
	/**
	 * These pick where the readyDsmcc section callback sends each section.
	 */
	protected static final int OUTPUT_TS_DUMP = 0;
	
	protected static final int OUTPUT_SECTION_DUMP = 1;
	
	protected static final int OUTPUT_FILE_SYSTEM = 2;
	

		
	public static final int WHAT_QUIT = 49;
	
	
	// Key Code
	private static final int KEY_RED = 0xBE;
	private static final int KEY_GREEN = 0xBF;
	private static final int KEY_YELLOW = 0xC0;
	private static final int KEY_BLUE = 0xC1;
	private static final int KEY_EPG = 0xC2;

	private static final int KEY_PLUS = 0x95;
	private static final int KEY_OK = 0xE8;
	/**
	 * These are scancodes, not Android key codes: KEY_1 to KEY_9 are consecutive and KEY_0 comes
	 * after KEY_9, so don't assume digit order when mapping them.
	 */
	private static final int KEY_0 = 11;
	private static final int KEY_1 = 2;
	private static final int KEY_2 = 3;
	private static final int KEY_3 = 4;
	private static final int KEY_4 = 5;
	private static final int KEY_5 = 6;
	private static final int KEY_6 = 7;
	private static final int KEY_7 = 8;
	private static final int KEY_8 = 9;
	private static final int KEY_9 = 10;

	private static final int KEY_UP = 103;
	private static final int KEY_DOWN = 108;
	private static final int KEY_LEFT = 105;
	private static final int KEY_RIGHT = 106;
	
	/**
	 * dispatchKeyEvent consumes these volume scancodes on both actions and sends them to mDtvApi,
	 * so the MHEG engine never sees them.
	 */
	static private final int KEY_VOLUME_MUTE = 0x71;
	static private final int KEY_VOLUME_DOWN = 0x72;
	static private final int KEY_VOLUME_UP = 0x73;

	static private final int KEY_BACK = 0x9e;

	
	/**
	 * process_biop_ior matches profile tags against these; only TAG_BIOP gives carousel, module
	 * and key, and every profile is skipped by its own length whatever its tag.
	 */
	private static final int TAG_BIOP = 0x49534F06;
	private static final int TAG_LITE_OPTIONS = 0x49534F05;

	
	private DTVFunction mDtvApi = null;
	/**
	 * Set from the service whenever a carousel is created. first is the key for every
	 * DsmccCarouselManager call and goes where process_biop_dir expects carousel_id; second goes
	 * where it expects pid.
	 */
	private Pair<Integer, Integer> mDsmccEs; 


	/**
	 * These are the filter arguments for the channel list that WHAT_ONCONNECTED loads before
	 * tuning.
	 */
	private int mSortScheme = DTVFunction.FilterScheme.CH_FILTER_SCHEME_DEFAULT;
	private int mSortSatID = DTVFunction.FilterScheme.SAT_SELECT_ALL;
	private int mSortModeTVRADIO = DTVFunction.FilterScheme.CH_FILTER_SCHEME_MODE_TVRADIO;
	protected ArrayList<ChannelInfo> mListChannelInfo;	
	/**
	 * Static, so the channel list scheme saved at connect time outlives this instance.
	 */
	protected static DTVFunction.FilterScheme mOrgFilter = null;
	
	/**
	 * mInnoApi only sets the cursor mode in onPause and onResume. mInnoContApi is created in
	 * complete_dsmcc_all only, which is why onDestroy checks it for null.
	 */
	private InnoControlApi mInnoApi;
	private InnoControlApi mInnoContApi;

    /**
     * Created in readyDsmcc and shown one second later through WHAT_SHOW_PROGRESS, unless
     * collection finishes first.
     */
    private CustomProgressDialog mProgressDialog = null;
    
    private static final String DUMP_FILE_NAME = "dump.dat";
    /**
     * The dump writers write only while this is non-null; they close and null it after their
     * packet limit or on an IOException.
     */
    private FileOutputStream mDumpOut;
    private int mDumpCnt;
    
    private File mDsmccRoot;
    
    private static final String BASIC_ROOT_DIR = "dsmcc/";

  
	/**
	 * Runs on the main thread, so the DTV listener and the section parser post here instead of
	 * touching views or the dialog from their own threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			case WHAT_ONCONNECTED :
				Log.d(TAG, "On WHAT_ONCONNECTED");
				
				// The DTVFunction is built with a larger video rect in onCreate; here it shrinks
				// to 10x10 and is taken off the top z-order, so the MHEG view covers the screen.
				mDtvApi.setScreenSize(new Rect(0,0, 10, 10));

				mDtvApi.setzOrderTop(false);
				
				
				// The binder stub from onConnected links the demux wrapper to the DTV service; the
				// filters below need this link.
				ExternMheg5EpgService.getInstance().getJdemux().connectDTV((IBinder)msg.obj);
				
				
				
				// If the service already knows the DSM-CC stream, collection starts now. Otherwise
				// it waits for WHAT_ONREADY_DSMCC through the handler registered next.
				if(ExternMheg5EpgService.getInstance().hasDsmcc()) {
					mDsmccEs = ExternMheg5EpgService.getInstance().getDsmcc();
					DsmccCarouselManager.getInstance().createCarousel(mDsmccEs.first, mDsmccEs.second);
					
					readyDsmcc();
				}
				
				ExternMheg5EpgService.getInstance().getJdemux().setOnReadyHandler(mHandler);
				
				
				
			    // Save the scheme before the list is fetched with this activity's own filter
			    // values.
			    mOrgFilter = mDtvApi.getChannelInfoListScheme();
			    
			    mListChannelInfo = mDtvApi.getChannelInfoList(mSortSatID, mSortScheme, "", mSortModeTVRADIO, false);
			    mDtvApi.OpenChannel();
			    if(mListChannelInfo.size() > 0) {

			        ChannelInfo channelinfo;
			    	// GetCurChannel is only tried when the list is non-empty, and a null result
			    	// leaves the tuner on whatever OpenChannel selected.
			    	if((channelinfo = mDtvApi.GetCurChannel()) != null) {				    		
				    	mDtvApi.ChannelChange(channelinfo);
				        
				    }

			    
			    }				
			    
			    
				break;
			
			// Posted by parse_dsmcc once diffAllModule reports no module left to fetch.
			case WHAT_ONCOMPLETE:
				complete_dsmcc_all();
				
				break;
				
		    // Sets the text to 0% before the dialog first appears; later DII sections update it
		    // through displayProgress.
		    case WHAT_SHOW_PROGRESS:
				displayProgress("Progress", 0);
		        mProgressDialog.show();
		        break;
				
	
			// Runs the same carousel setup as connect time, for a DSM-CC stream that becomes known
			// later; readyDsmcc clears filters first, so running it again does not duplicate them.
			case JDemuxWrapper.WHAT_ONREADY_DSMCC :		
				if(ExternMheg5EpgService.getInstance().hasDsmcc()) {
					mDsmccEs = ExternMheg5EpgService.getInstance().getDsmcc();
					DsmccCarouselManager.getInstance().createCarousel(mDsmccEs.first, mDsmccEs.second);
					
					readyDsmcc();
				}
				
				
				break;
			
			case WHAT_QUIT:
				finish();
				break;
			
			default:
				Log.d(TAG, "Switch Default Case! = " + msg.what);
				
				break;
			}
		}
	};
	
	
	  /**
	   * Any returning sub-activity ends this activity, whatever its result.
	   */
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
		  super.onActivityResult(requestCode, resultCode, data);
	    	finish();
	    	
	    }


	
	/**
	 * A modal dialog with title and message text views. While it shows, onKeyDown swallows every
	 * key, and with setCancelable(false) Back cannot close it.
	 */
	class CustomProgressDialog extends Dialog {
		TextView mDownloadProgressText; 
		TextView mTitleText; 
		Context mContext;
		
	    public CustomProgressDialog(Context context) {
	        super(context);
	        
	        mContext = context;
	            
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.progress_dialog);
	        mDownloadProgressText = (TextView) findViewById(R.id.Text01); 
	        mTitleText = (TextView) findViewById(R.id.Text02);  
	    }
	    
	    public void setMessage(String mMessage) {
	        mDownloadProgressText.setText(mMessage);
	    }
	    
	    public void setTitle(String mTitle) {
	        mTitleText.setText(mTitle);
	    }
	    
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if(this.isShowing()) {		    		
	    		return true;
	    	}
	    	else {
	    		return super.onKeyDown(keyCode, event);
	    	}
	    }
	    
	}
	
	
	/**
	 * percent is a fraction: 0.75 gives "Progress - 75%" and 1.3 is clamped to 100%; the cast
	 * truncates, so 0.999 gives 99%.
	 */
	protected void displayProgress(String message, double percent) {
		Log.d(TAG, "Display Progress : " + message + " ," + percent);
		
		int percentage = (int)( percent * 100 );
		
		if(percentage > 100)
			percentage = 100;
		
		mProgressDialog.setMessage(message + " - " + Integer.toString(percentage) + "%" );
	}
	

	
	/**
	 * Finishes collection: stops the progress timer and dialog, detaches the demux handler and
	 * filters, then builds the MHEG backend and view once.
	 */
	private void complete_dsmcc_all() {
		
		// Removing the pending show message keeps a fast collection from popping up the dialog
		// after it has already been dismissed.
		mHandler.removeMessages(WHAT_SHOW_PROGRESS);
        
		if(mProgressDialog != null)
		mProgressDialog.dismiss();
		
		
		ExternMheg5EpgService.getInstance().getJdemux().setOnReadyHandler(null);
		
		ExternMheg5EpgService.getInstance().getJdemux().clearFilter();

		// the engine's view of an earlier collection (before a pause) goes on: no second one
		if(((LinearLayout) findViewById(R.id.topLayer)).getChildCount() > 0)
			return;
		
		// skia.init must run with this backend before MhegView and before dispatchKeyEvent sends
		// keys to skia.
		backend = new MhegBackend(MainActivity.this, mDtvApi);
		
		skia.init(backend);
		
		
		LinearLayout holder = (LinearLayout) findViewById(R.id.topLayer);

			
		// mDsmccEs.first is the carousel key MhegView uses to find the files cached by
		// process_biop_message.
		View view = new MhegView(MainActivity.this, mHandler, mDsmccEs.first, skia, backend);
		
		holder.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));


		// The scancode list matches the keys dispatchKeyEvent routes to the volume calls or to
		// skia. onDestroy passes null for the same index 0.
		mInnoContApi = new InnoControlApi(this);
		
		ArrayList<Integer> scancodeList = new ArrayList<Integer>();
		scancodeList.add(KEY_VOLUME_MUTE);
		scancodeList.add(KEY_VOLUME_DOWN);
		scancodeList.add(KEY_VOLUME_UP);
		
		scancodeList.add(KEY_RED);
		scancodeList.add(KEY_PLUS);
		scancodeList.add(KEY_BLUE);
		scancodeList.add(KEY_GREEN);
		scancodeList.add(KEY_YELLOW);
		scancodeList.add(KEY_EPG);
		
		scancodeList.add(KEY_1);
		scancodeList.add(KEY_2);
		scancodeList.add(KEY_3);
		scancodeList.add(KEY_4);
		scancodeList.add(KEY_5);
		scancodeList.add(KEY_6);
		scancodeList.add(KEY_7);
		scancodeList.add(KEY_8);
		scancodeList.add(KEY_9);
		scancodeList.add(KEY_0);
		scancodeList.add(KEY_UP);
		scancodeList.add(KEY_DOWN);
		scancodeList.add(KEY_LEFT);
		scancodeList.add(KEY_RIGHT);
		scancodeList.add(KEY_OK);
		scancodeList.add(KEY_BACK);
		
		
		
		// Only set once the view exists, so during collection these keys are not registered.
		mInnoContApi.setKeyBlocking(0, scancodeList);
		
	}
	

	@Override
    protected void onDestroy() {
		
		// mInnoContApi exists only once the MHEG view was built.
		if(mInnoContApi != null)
		mInnoContApi.setKeyBlocking(0, null);
		
		super.onDestroy();
		
	}

	
	/**
	 * Fills ts from offset up to byte 187 with 0xFF. The caller passes the first unused payload
	 * position, so nothing past the packet is touched.
	 */
	private void stuffing(byte[] ts, int offset) {
		for(int i=offset; i<188; i++) {
			ts[i] = (byte) 0xff;
		}
	}
	
	/**
	 * Splits one section into 188-byte TS packets. The first packet sets payload_unit_start and
	 * carries a zero pointer field, which leaves 183 bytes of payload; later packets carry 184.
	 * For a 300-byte section: packet 1 holds 183 bytes, packet 2 holds 117 and is stuffed from
	 * byte 121 to 187.
	 */
	private void packetize_to_ts(int pid, byte[]section, int offset, int length) {
		
		byte ts[] = new byte[188];
		
		int i = 0;
		boolean s = true;
		int cont_cnt = 0;
		int add_pos;
		int cut_len;
		
		while( (length - offset) > 0 ) {
			i = 0;
			
			// TS Header
			ts[i++] = SYNC_BYTE;
			
			// The 0x40 bit marks the start of a section, so only the first packet has it; s is
			// cleared after the first loop.
			if(s) {
				ts[i++] = (byte) ( 0x40 | ((pid >> 8) & 0x1f) );
			} else {
				ts[i++] = (byte) ( ((pid >> 8) & 0x1f) );
			}
			ts[i++] = (byte) (pid & 0xff);
			// 0x10 marks payload-only packets; the 4-bit continuity counter runs 0..15 and wraps,
			// as the next lines do.
			ts[i++] = (byte) ( 0x10 | cont_cnt);

			cont_cnt++;
			if(cont_cnt > 15) {
				cont_cnt = 0;
			}
			
			if(s) {
				// Pointer Byte
				ts[i++] = (byte) (0x00);
			}
			
			add_pos = i;
			// Takes the remaining bytes or whatever fits after the header, whichever is smaller.
			cut_len =  (length - offset) <= (188- add_pos) ? (length - offset) : (188 - add_pos);
			
			System.arraycopy(section, offset, ts, add_pos, cut_len);
			
			// Only the last, short packet needs stuffing; a section that fills the packet exactly
			// gets none.
			if((length - offset) < (188- add_pos)) {
				stuffing(ts, length - offset + add_pos);
			}

			outTsData(pid, ts);
						
			
			offset += cut_len;
			s = false;
		}
	}


	/**
	 * Appends one packet to mDumpOut. After 1001 packets the file is closed and the activity
	 * finishes, so a dump run is bounded.
	 */
	private void outTsData(int pid, byte[] ts) {
		if(mDumpOut != null) {
			try {
				Log.d(TAG, "Dump - " + mDumpCnt);
				mDumpOut.write(ts);
				mDumpCnt++;
				
				if(mDumpCnt > 1000) {
					mDumpOut.close();
					mDumpOut = null;

					finish();
				}
			} catch (IOException e) {
				mDumpOut = null;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the raw section plus 0xFF padding to mDumpOut. With the default offset of 0, the pad
	 * length is len % 184. The limit here is 101 sections before the file is closed and the
	 * activity finishes.
	 */
	private void outSectionData(int pid, byte[] section, int offset, int len) {
		
		if(mDumpOut != null) {
			try {
				Log.d(TAG, "Dump Section data ");

				mDumpOut.write(section);
				
				int stuffing_len = (len - offset ) % 184;
				
				for(int i=0; i<stuffing_len; i++) {
					mDumpOut.write(0xFF);
				}
				
				mDumpCnt++;
				
				if(mDumpCnt > 100) {
					mDumpOut.close();
					mDumpOut = null;

					finish();
				}
			} catch (IOException e) {
				mDumpOut = null;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restarts collection: clears existing filters, starts the DSM-CC section filter with a
	 * parsing callback, resets this carousel's state and arms the delayed progress dialog.
	 */
	private void readyDsmcc() {
		ExternMheg5EpgService.getInstance().getJdemux().clearFilter();
		ExternMheg5EpgService.getInstance().getJdemux().filterStartForDsmcc(new IFunction<ContentValues>() {

			@Override
			public int execute(ContentValues arg) {
				// The filter hands over pid, section_length and the section bytes in a
				// ContentValues.
				int pid = arg.getAsInteger("pid");
				int return_val = 1;
				int sec_len = arg.getAsInteger("section_length");
				byte[] section = arg.getAsByteArray("section");
				// Fixed to the file-system mode, so each section is parsed into the carousel
				// cache.
				final int out_mode = OUTPUT_FILE_SYSTEM;
				
				try {
					if(out_mode == OUTPUT_TS_DUMP) {
						packetize_to_ts(pid, section, 0, sec_len);
					}
					else if(out_mode == OUTPUT_SECTION_DUMP) {
						outSectionData(pid, section, 0, sec_len);
					}
					else {
						// OUTPUT_FILE_SYSTEM
						if(parse_dsmcc(section, 0, sec_len)) {
							return_val = 0;
						}
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				
				// 0 means the module list is complete, 1 means keep feeding sections. A section
				// too short for its own fields raises IndexOutOfBoundsException, which is logged,
				// and the result stays 1.
				return return_val;
			}
			
		});		

		// Cleared after the filter start but on the same thread; parse_dsmcc then sees an empty
		// module set for this carousel.
		DsmccCarouselManager.getInstance().clear(mDsmccEs.first);
		
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle("Collecting Data...");
        // The one-second delay keeps fast collections from flashing the dialog.
        mHandler.sendEmptyMessageDelayed(WHAT_SHOW_PROGRESS, 1000);
		
		
	}


	
	/**
	 * Parses one DSM-CC section and returns true only when a DownloadInfoIndication shows every
	 * listed module is already collected. Fields are read big-endian straight from section, with
	 * no length checks.
	 */
	private boolean parse_dsmcc(byte[] section, int offset, int sec_len) throws ArrayIndexOutOfBoundsException {
		
		boolean return_val = false;
		int table_id = (section[offset++] & 0xff);
		
		offset += 2; // section_syntax_indicator(1bit), 0(1bit), reserved(2bit), 12bit section length
		offset += 2; // table_id_extension
		offset += 1; // reserved, version_number 5bit, current_next_indicator 1bit
		offset += 1; // section_number 8bit
		offset += 1; // last_section_number 8bit
		
		

		// Only table_id 0x3B and 0x3C sections are parsed past the 8-byte section header; any
		// other section returns false.
		if((table_id == 0x3C) || (table_id == 0x3B)) {
	
			
			// message_header
			offset += 1; // protocol_discriminator 8bit
			offset += 1; // dsmcc_type 8bit
	
			int adap_len, msg_len;
			int message_id;
			// The 12-byte dsmccMessageHeader runs from protocol_discriminator to messageLength;
			// the adaptation field that follows is skipped by its own length.
			message_id = ( ( section[offset] & 0xff) << 8| (section[offset+1] & 0xff) );
			offset += 2; // message_id 16bit
			
			
			int download_id;
			// For a DownloadDataBlock this field is the downloadId, kept so it can go to the BIOP
			// directory parser.
			download_id = ( ( section[offset] & 0xff) << 24| (section[offset+1] & 0xff) << 16
			| (section[offset+2] & 0xff) <<8| (section[offset+3] & 0xff) );

			offset += 4; // download_id
			
			offset += 1; // reserved 8bit

			
			adap_len = (section[offset] & 0xff);
			offset += 1; // adaptationLength 8bit

			
			msg_len = ( ( section[offset] & 0xff) << 8| (section[offset+1] & 0xff) );
			offset += 2; // messageLength 16bit
					
			offset += adap_len;
			
			
			// 0x1002 holds the module list, 0x1003 holds module data blocks, and 0x1006 is parsed
			// only as far as its server_id and descriptors.
			switch(message_id) {
			case 0x1002:
				{
					ArrayList<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();
				// Process DownloadInfoIndication
				
				int module_cnt;
				
				// These are the fixed DownloadInfoIndication fields up to the compatibility
				// descriptor: 4+2+1+1+8 = 16 bytes, none of them used.
				offset += 4; // downloadId
				offset += 2; // blockSize
				offset += 1; // windowSize
				offset += 1; // ackPeriod
				
				offset += 8; // tCDownloadWindow, tCDownloadScenario

				int compatDescriptorLength;
				compatDescriptorLength =( ( section[offset] & 0xff) << 8| (section[offset+1] & 0xff) );
				offset += 2; // compatDescriptorLength
				offset += compatDescriptorLength; // compatDescriptor
				
				module_cnt =( ( section[offset] & 0xff) << 8| (section[offset+1] & 0xff) );
				offset += 2; // numModules
				
				// Each module entry is moduleId(2), moduleSize(4), moduleVersion(1),
				// moduleInfoLength(1), then the moduleInfo bytes.
				for(int i=0; i<module_cnt; i++) {
					int module_id;
					int module_size;
					int module_version;
					int compress_method = -1;
					int compress_size = 0;
					
					module_id =( ( section[offset] & 0xff) << 8| (section[offset+1] & 0xff) );
					offset += 2; // moduleId

					module_size =( ( section[offset] & 0xff) << 24| (section[offset+1] & 0xff) << 16
							| (section[offset+2] & 0xff) << 8| (section[offset+3] & 0xff) );
					offset +=4; // moduleSize
					module_version = (section[offset] & 0xff);
					offset += 1; // moduleVersion

					int moduleInfoLen;
					moduleInfoLen = (section[offset] & 0xff);
					offset += 1; // moduleInfoLen
					
					// Reads a descriptor length and tag at fixed positions 20 and 21 inside
					// moduleInfo. Tag 0x09 with length 7 or more gives the compression method at
					// +23 and a 32-bit size at +24; otherwise the method stays -1 and the size 0.
					if(moduleInfoLen > 21) {
						int descLen = section[offset+20] & 0xff;
						int descTag = section[offset+21] & 0xff;
						
						
						if(descTag == 0x09 && descLen >= 7) {
							
							compress_method =section[offset+23] & 0xff;
							compress_size =( ( section[offset+24] & 0xff) << 24| (section[offset+24+1] & 0xff) << 16
							| (section[offset+24+2] & 0xff) << 8| (section[offset+24+3] & 0xff) );
						}
						
						
					}
					
					offset += moduleInfoLen; // moduleInfo
					
					// Every listed module's size, version and compression are reported, so
					// collectDDB can later put the blocks together.
					DsmccCarouselManager.getInstance().reportDDI(mDsmccEs.first, module_id, module_size, module_version, compress_method, compress_size);
					
					
					
					list.add(new Pair<Integer, Integer>(module_id, module_version));
					
					
				}
				
				// res counts modules still missing against this list; the progress shown is the
				// collected fraction.
				int res = DsmccCarouselManager.getInstance().diffAllModule(mDsmccEs.first, list);
				
				// Completion is decided only when a DII arrives, so the last module's blocks
				// finish collection on the next DII after them.
				if(res == 0) {
					
					mHandler.sendEmptyMessage(WHAT_ONCOMPLETE);
					return_val = true;
				}
				
				else {
					// TODO : Normal Progress 통계 보정 필요
					displayProgress("Progress", (double)(module_cnt-res) / (module_cnt));
					return_val = false;
				}
				
				
				}// case 0x1002
				
				break;
				
			
			case 0x1003: // DownloadDataBlock
				{
					// A DownloadDataBlock header is moduleId(2), moduleVersion(1), reserved(1),
					// blockNumber(2), which is why msg_len-6 is the block's data length.
					int module_id;
					int module_version;
					int block_number;
					
					
					module_id =  ( ( section[offset] & 0xff) << 8| (section[offset+1] & 0xff));
					offset +=2; // moduleId
					
					module_version = section[offset] & 0xff;
					offset += 1 ; // moduleVersion
					
					offset += 1; // reserved

					block_number=  ( ( section[offset] & 0xff) << 8| (section[offset+1] & 0xff));
					offset +=2; // block_number
					
					
					// A result of 0 is taken as the module now being complete. The version check
					// below keeps a module already cached at this version from being parsed again.
					if(DsmccCarouselManager.getInstance().collectDDB(mDsmccEs.first, section, offset, msg_len-6, module_id, module_version, block_number) == 0) {
						if(DsmccCarouselManager.getInstance().getCachedModuleVers(mDsmccEs.first, module_id) != module_version) {
							// If a DataFormatException comes from getModule or getModuleInfo,
							// setCacheModuleVers is skipped, so the module is parsed again next
							// time it completes.
							try {
								try {
									DsmccCarouselManager.getInstance().deleteCacheModule(mDsmccEs.first, module_id);
								} catch (IOException e) {
									e.printStackTrace();
								}
								complete_dsmcc_ddb(module_id, download_id, 
										DsmccCarouselManager.getInstance().getModule(mDsmccEs.first, module_id)
										, DsmccCarouselManager.getInstance().getModuleInfo(mDsmccEs.first, module_id));
								DsmccCarouselManager.getInstance().setCacheModuleVers(mDsmccEs.first, module_id, module_version);
							} catch (DataFormatException e) {
								e.printStackTrace();
							}
						}
					}
					
					
				}
				break;
				
			// SGI
			case 0x1006:
				{
					// server_id
					int descLen;
					int pid = 0;
					
					// server_id is a fixed 20-byte field; the descriptor block after it is skipped
					// by its 16-bit length.
					byte[] server_id = new byte[20];
					System.arraycopy(section, offset, server_id, 0, 20);
					
					offset += 20; // server_id
					
					descLen = ( 	( section[offset] & 0xff) << 8| (section[offset+1] & 0xff)  );
					offset += 2;
					offset += descLen; 
					
					
					offset += 2; // reserved 16bit
					

					process_biop_sgi(pid, section, offset, sec_len);
					
				}
				break;	
				
			default:
								
				Log.e(TAG, "Unsupport DSMCC Message - " + Integer.toHexString(message_id) );
				
				break;
			}
		}

		return return_val;
		
	}
	
	

	/**
	 * A module holds BIOP messages only if it starts with the BIOP magic; the 5-byte minimum also
	 * guards the four-byte check.
	 */
	private void complete_dsmcc_ddb(int module, int download_id, byte[]data, DsmccModuleInfo minfo) {
		
		if(data == null || data.length < 5)
		{
			Log.w(TAG, "complete_dsmcc_ddb() Data is null");
			return;
		}
		
		
		if((data[0] & 0xff) == 'B' && (data[1] & 0xff) == 'I' &&
				(data[2] & 0xff) == 'O' && (data[3] & 0xff) == 'P' ) {
			
			Log.i("## BIOP - %d", module);
			
			process_biop_message(module, download_id, minfo, data, 0, data.length);
		}
		
	}
	
	
	/**
	 * Holds the object location read from a BIOP profile: where a directory entry's target lives,
	 * as carousel, module and object key.
	 */
	private class BiopIor {
		public int carousel_id;
		public int module_id;
		public byte[] key;
	}
	
	
	/**
	 * Walks the BIOP messages packed one after another in a module. It reads each header, key,
	 * kind and body length, hands the body to the handler for its kind, then moves past the body.
	 * It stops once fewer than 12 bytes remain or a body length runs past length.
	 */
	private void process_biop_message(int module, int download_id, DsmccModuleInfo minfo, byte[] data, int offset, int length) {
		int offset_top = offset;
		
		while(true) {
			
			if(offset + 12> offset_top + length)
				break;
			
			offset += 4; // Magic
			offset ++; // version major
			offset ++; // version minor
			offset ++; // Byte Order
			offset ++; // Message type
			offset += 4; // Message length
			offset += 1; // Object Keylen

			
			// offset already points past the one-byte key length, so the length is the byte just
			// before it.
			int obj_keylen = (0xff & data[offset-1]);
			byte[] key = new byte[obj_keylen];

			
			System.arraycopy(data, offset, key, 0, obj_keylen);
			offset += obj_keylen; // Object key			

			// The kind length is not read; kind is taken as 3 characters plus a terminator, which
			// the next four increments consume.
			offset += 4; // Object kindLength
			
			
			byte[] kind = new byte[3];
			
			
			offset++;
			kind[0] = (byte) (0xff & data[offset-1]);
			offset++;
			kind[1] = (byte) (0xff & data[offset-1]);
			offset++;
			kind[2] = (byte) (0xff & data[offset-1]);
			offset++; // kind terminator
			
			
			
			// The objectInfo and service context list are skipped whole; each context is a 4-byte
			// id plus a 16-bit length and its data.
			int ObjectInfoLen = ((0xff & data[offset++]) << 8) | (0xff & data[offset++]);
			offset += ObjectInfoLen;
			
			int ServiceContextCnt = (0xff & data[offset++]);
			
			for(int i=0; i<ServiceContextCnt; i++) {
				offset += 4; // context_id
				int contextDataLen = ((0xff & data[offset++]) << 8) | (0xff & data[offset++]);
				offset += contextDataLen; // context_data
			}
			
			int msg_body_length = ((0xff & data[offset++]) << 24) 
					| ((0xff & data[offset++]) << 16) 
					| ((0xff & data[offset++]) << 8) 
					| (0xff & data[offset++]);
			
			
			// Stops before any handler can read past the module buffer.
			if((offset + msg_body_length) > length) {
				Log.w(TAG, "biop message body length so long! " + msg_body_length);
				break;
			}
			
			// A file body starts with a 32-bit content length, and the content follows, hence
			// offset+4.
			if("fil".compareTo(new String(kind, 0, 3)) == 0) {
				int len = ((0xff & data[offset]) << 24) 
						| ((0xff & data[offset+1]) << 16) 
						| ((0xff & data[offset+2]) << 8) 
						| (0xff & data[offset+3]);
				
				// content
				
				DsmccCarouselManager.getInstance().getCache(mDsmccEs.first).saveFile(kind, module, key, minfo.version, data, offset + 4, len);
				
				
				process_biop_file(data, offset + 4, len); 
				
				offset += msg_body_length;
				
			}
			else if("dir".compareTo(new String(kind, 0, 3)) == 0) {
				// Directory
				File root = DsmccCarouselManager.getInstance().getCache(mDsmccEs.first).makeDir(module, key);
				// A directory is written under a folder keyed by module and object key, and each
				// binding becomes an entry under it.
				process_biop_dir(root, mDsmccEs.first, mDsmccEs.second, download_id, module, key, minfo.version, data,  offset, msg_body_length);
				offset += msg_body_length;
			}
			else if("str".compareTo(new String(kind, 0, 3)) == 0) {
				process_biop_str(data, offset, msg_body_length); 

				offset += msg_body_length;
			}
			else if("ste".compareTo(new String(kind, 0, 3)) == 0) {
				process_biop_ste(data, offset, msg_body_length); 

				offset += msg_body_length;
			}
			else if("srg".compareTo(new String(kind, 0, 3)) == 0) {
				
				// The service gateway (srg) is the root directory, so its folder is emptied and
				// rebuilt on every new version before its bindings are written.
				DsmccCarouselManager.getInstance().getCache(mDsmccEs.first).deleteSrgDir();
				File root = DsmccCarouselManager.getInstance().getCache(mDsmccEs.first).makeSrgDir();
				process_biop_dir(root, mDsmccEs.first, mDsmccEs.second, download_id, module, key, minfo.version, data,  offset, msg_body_length);
				offset += msg_body_length;
			}
			
			else {
				Log.e(TAG, "!!!!@@@@@@@@@@@@@@@@@@@@@@@ unknown type biop - " + new String(kind) + " @@@@@@@@@@@@@!!!!!!!!!");
				offset += msg_body_length;
			}
			
			
		}
	}
	

	
	private int process_biop_sgi(int es_pid, byte[] section, int offset, int sec_len) {
		return 0;
	}
	/**
	 * Parses a directory body: a 16-bit binding count, then per binding a name list, a binding
	 * type, an IOR and objectInfo. Each binding whose name passes isBindingName becomes a cache
	 * entry pointing at the IOR's carousel, module and key.
	 */
	private void process_biop_dir(File root, int carousel_id, int pid, int download_id, int module, byte[] key, int module_version, byte[] data, int offset, int length) {
		int bindingCnt;
		int bindingType;
		
		bindingCnt =  ( ( data[offset] & 0xff) << 8| (data[offset+1] & 0xff) );
		offset += 2; // BindingCnt
		
		
		for(int i=0; i<bindingCnt; i++) {
			byte[]id=null;
			byte[]kind=null;
			
			// Each name component's id and kind lengths count a trailing terminator, so length-1
			// bytes are copied while offset moves by the full length. Only the last component's id
			// and kind are kept.
			int nameCnt = (0xff & data[offset++]);
			
			for(int j =0; j<nameCnt; j++) {
				
				int idlen = (0xff& data[offset++]);
				
				id = new byte[idlen-1];
				System.arraycopy(data, offset, id, 0, idlen-1);
				offset += idlen;

				int kindlen = (0xff & data[offset++]);
				
				kind = new byte[kindlen-1];
				System.arraycopy(data, offset, kind, 0, kindlen-1);
				offset += kindlen;

			}
			
			
			bindingType = (0xff & data[offset++]);
			
			BiopIor ior = new BiopIor();
			
			// The IOR parser returns the offset just after the IOR, and this loop continues from
			// there.
			offset = process_biop_ior(ior, data, offset);
			if(offset < 0) {
				Log.e(TAG, "process_biop_dir() parsing error");
				return;
			}
			
			// A binding with no name components leaves id null and still goes to makeEntry.
			if(id != null && !isBindingName(id)) {
				Log.w(TAG, "process_biop_dir() skip binding name - " + new String(id));
			}
			else {
				DsmccCarouselManager.getInstance().getCache(carousel_id).makeEntry(root, kind, id, ior.carousel_id, ior.module_id, ior.key);
			}
			
			// Skipping objectInfo by its length keeps the next binding aligned.
			int objectInfoLen = ((0xff & data[offset++]) << 8) | (0xff & data[offset++]);
			offset += objectInfoLen;
			
		}
		
	}

	/**
	 * Allows only a single path component, so makeEntry never gets a name with '/', '\\' or NUL,
	 * or "." or "..", that could leave root; for example "a/b" and ".." are logged and skipped.
	 */
	private static boolean isBindingName(byte[] id) {
		for(byte b : id) {
			if(b == '/' || b == '\\' || b == 0) {
				return false;
			}
		}
		if(id.length == 1 && id[0] == '.') {
			return false;
		}
		if(id.length == 2 && id[0] == '.' && id[1] == '.') {
			return false;
		}
		return true;
	}

	private void process_biop_ste(byte[]data, int offset, int bodyLen) {
		
		Log.d(TAG, "########## Not yet implementation. ###########");
		
	}

	private void process_biop_str(byte[]data, int offset, int bodyLen) {
		Log.d(TAG, "########## Not yet implementation. ###########");

	}

	private void process_biop_file(byte[]data, int offset, int bodyLen) {
		Log.d(TAG, "########## Not yet implementation. ###########");

	}
	
	
	
	/**
	 * Reads an IOR: a type_id with a 32-bit length, then a 32-bit profile count, each profile with
	 * a tag and a 32-bit length. Only the BIOP profile fills ior, with its ObjectLocation fields.
	 * Each profile is skipped by profile_len through a separate cursor, so fields left unread
	 * inside it don't shift the result.
	 */
	private int process_biop_ior(BiopIor ior, byte[] data, int offset_top) {
		int offset=offset_top;
		
		
		int type_len = ( ((0xff & data[offset++]) << 24) | ((0xff & data[offset++]) << 16) | ((0xff & data[offset++]) << 8) 
				| (0xff & data[offset++])  );
		offset = offset + type_len; // type_id
		
		if(type_len > 4096) {
			Log.d(TAG, "This error");
		}
		
		int profile_cnt = ( ((0xff & data[offset++]) << 24) | ((0xff & data[offset++]) << 16) | ((0xff & data[offset++]) << 8) 
				| (0xff & data[offset++])  );
		
		for(int p=0; p<profile_cnt; p++) {
		
		int tag = ( ((0xff & data[offset++]) << 24) | ((0xff & data[offset++]) << 16) | ((0xff & data[offset++]) << 8) 
				| (0xff & data[offset++])  );
		
		int profile_len =  ( ((0xff & data[offset]) << 24) | ((0xff & data[offset+1]) << 16) | ((0xff & data[offset+2]) << 8) 
				| (0xff & data[offset+3])  );
		offset += 4; // profile_data_length
		
		int profile_off = offset;
		

		if(tag == TAG_BIOP) {
			
			int byteOrder;
			int taps_cnt;
			
			
			// In the BIOP profile, the byte order and component count come before the
			// ObjectLocation component; its tag and length are skipped, then carousel_id(4),
			// module_id(2), version(2) and the object key.
			byteOrder     = (0xff & data[profile_off++]);
			profile_off++; // lite_component_count
			
			profile_off += 4; // componentId_tag
			profile_off++; // component_data_length
			
			ior.carousel_id = ( ((0xff & data[profile_off++]) << 24) | ((0xff & data[profile_off++]) << 16) | ((0xff & data[profile_off++]) << 8) 
					| (0xff & data[profile_off++])  );
			
			ior.module_id =  ( ( data[profile_off] & 0xff) << 8| (data[profile_off+1] & 0xff));
			
			profile_off += 2; // module_id
			profile_off += 2; // version
			
			int keylen = (0xff & data[profile_off++]);
			
			ior.key = new byte[keylen];
			System.arraycopy(data, profile_off, ior.key, 0, keylen);
			profile_off += keylen;
			
			Log.d(TAG, "BIOP IOR - carousel " + ior.carousel_id + " - module " + ior.module_id + " - " + new String(ior.key));
			
			// The next component's tag and length are skipped and its tap count is read;
			// profile_off is discarded after the branch.
			profile_off += 4; // componentId_tag
			profile_off++; // component_data_length
			
			taps_cnt = (0xff & data[profile_off++]);
			
		}
		else if(tag == TAG_LITE_OPTIONS) {
			Log.w(TAG, "Skip BIOP Options TAG");
		}
		else {
			Log.w(TAG, "Unknown BIOP Dir TAG - " + tag);
			
		}
		// offset points just past the length field, so adding profile_len lands on the next
		// profile's tag.
		offset += profile_len;

		}
		
		return offset;
	}

	
	
	/**
	 * Routes keys by scancode: volume keys go to the DTV service and are consumed. Other keys go
	 * first to the skia engine, which consumes them by returning true, and otherwise to the normal
	 * Activity dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
    	
    	boolean return_val = true;
    	
    	Log.w("Scancode : %d", event.getScanCode());
    	
    	
	    // Both ACTION_DOWN and ACTION_UP of a volume key return true; only ACTION_DOWN changes the
	    // volume, so a press acts once.
	    if(event.getScanCode() == KEY_VOLUME_MUTE || event.getScanCode() == KEY_VOLUME_DOWN ||
	    		event.getScanCode() == KEY_VOLUME_UP ) {
	    	if(event.getAction() == KeyEvent.ACTION_DOWN) {
	    		if(event.getScanCode() == KEY_VOLUME_MUTE) {
	    			mDtvApi.VolumeMute();
	    			
	    		} else if(event.getScanCode() == KEY_VOLUME_DOWN) {
	    			mDtvApi.VolumeDown();
	    		} else if(event.getScanCode() == KEY_VOLUME_UP) {
	    			mDtvApi.VolumeUp();
	    		}
	    	}
	    }
	    else {

	    	
	    	if(event.getAction() == KeyEvent.ACTION_UP) {
	    		Log.d("Key Dispatch scancode %x", event.getScanCode());
	    		
	    		if(skia.handleKeyUp(event.getScanCode()))
	    			return return_val;
	    	}
	    	
	    	if(event.getAction() == KeyEvent.ACTION_DOWN) {
		    	// Key down passes the meta state too; a false result falls through to super, so
		    	// unhandled keys keep default behaviour such as Back.
		    	if(skia.handleKeyDown(event.getScanCode(), event.getMetaState())) {
		    		return return_val;
				}
	    	}
	    	
	    	// TODO : Have to block others.
			return_val = super.dispatchKeyEvent(event);
			
	    }
	         

		
		return return_val;
    }
	
	
    /**
     * Stops everything collection depends on: channel, demux callbacks, filters and the pending
     * dialog, then closes the DTV service. A view already built stays in topLayer, which is what
     * complete_dsmcc_all's child check relies on.
     */
    @Override
    protected void onPause() {
    	Log.d(TAG, "OnPause");
    	
    	super.onPause();
    	
    	mInnoApi.setCursorMode(2);
    	mDtvApi.CloseChannel();		


		ExternMheg5EpgService.getInstance().getJdemux().setOnReadyHandler(null);
		
		ExternMheg5EpgService.getInstance().getJdemux().clearFilter();

		mHandler.removeMessages(WHAT_SHOW_PROGRESS);
		if(mProgressDialog != null)
		mProgressDialog.dismiss();

		mDtvApi.CloseDTVService();
    	
    }
    
    
    /**
     * Reopens the DTV service that onPause closed; cursor mode goes back to 0 from the 2 set in
     * onPause.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	mInnoApi.setCursorMode(0);
    	mDtvApi.OpenDTVService();
    }

    
    /**
     * The Carousel attachment spans onStart to onStop; curCar is cleared on detach.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	curCar = Carousel.attach();
    }

    @Override 
    protected void onStop() {
    	Log.d(TAG, "OnStop");
    	super.onStop();
    	Carousel.dettach();    	
    	curCar = null;  	
    }
    
    
    private Carousel curCar = null;
    /**
     * Built in complete_dsmcc_all and handed to both skia.init and MhegView.
     */
    private MhegBackend backend;
 	/**
 	 * Created with the activity, so dispatchKeyEvent can call it before complete_dsmcc_all has run
 	 * skia.init.
 	 */
 	private SkiaApi skia = new SkiaApi();
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        
        
		// Platform checks: setVerify must return 10203, and several system properties must hold
		// the expected values. Any failure or exception returns before the layout, service and DTV
		// objects are set up.
		try {
			InnoControlApi mInnoControlApi = new InnoControlApi(this);
			int nRes = mInnoControlApi.setVerify();
			
			if(nRes != 10203) {
				Log.e(TAG, "@Illegal platform!");
				return;
			}

			String uiuxSys = SystemProperties.get("ro.support.lcn");
			
			if("1".compareToIgnoreCase(uiuxSys) != 0) {
	    		Log.e(TAG, "@Illegal platform!");
	    		return;
	    	}
	    	
			uiuxSys = SystemProperties.get("ro.support.externepg");
			
			if("1".compareToIgnoreCase(uiuxSys) != 0) {
	    		Log.e(TAG, "@Illegal platform!");		
	    		return;
			}
			
			uiuxSys = SystemProperties.get("ro.buyer.name");
			
	    	if(!"asoft".equals(uiuxSys)) {
	    		Log.e(TAG, "@Illegal platform!");
	    		return;
	    	}
	    	
		}
		catch (Exception e) {			
			return;
		}  

		
		
        setContentView(R.layout.main);
  
        // Starts the external EPG service by action name; the handler later reaches it through
        // ExternMheg5EpgService.getInstance().
        Intent intent = new Intent("net.pelbetro.mhegepg.ExternEpgService");
        startService(intent);
        
        
        mInnoApi = new InnoControlApi(this);	
        
        // This DTVFunction's listener starts the whole flow; the rect given here is replaced by
        // the 10x10 one on connect.
        mDtvApi = new DTVFunction(this, new Rect(596,135, 915,323));

                

        
        mDtvApi.AddListener(new DTVListener() {			

			@Override
			public void onAllTSRecorderEvent(int code) {
				
				
			}
			
			@Override
			public void onTimeUpdate() {
				
				
			}
			
			@Override
			public void onTimeShiftTime(int sec, int total) {
				
				
			}
			
			@Override
			public void onTimeShiftEvent(int code) {
				
				
			}
			
			@Override
			public void onCurProgramInfoUpdate(ArrayList<ProgramInfo> program) {
			
				
			}
			
			@Override
			public void onChannelSignalStrength(int strength, int quality) {
				
				
			}
			
			@Override
			public void onChannelSearchStatus(int satid, int tpid, int tpIndex,
					int tpTotal) {
			
				
			}
			
			@Override
			public void onChannelSearchResult(String serviceType, String major, String minor, String serviceName,
					boolean isNewChannel) {
			
				
			}
			
			@Override
			public void onChannelSearchCompleted() {
			
				
			}
			
			@Override
			public void onChannelSaveCompleted() {
				
				
			}
			
			@Override
			public void onChannelReceiveStatusAV(String vPID, String aPID) {
			
				
			}
			
			@Override
			public void onChannelReceiveStatus(int status, boolean videoScrambled, boolean audioScrambled) {
				
				
			}
			
			@Override
			public void onChannelNitSearchCompleted(ArrayList<STP_INFO> result) {
			
				
			}
			
			@Override
			public void onChannelInfoUpdate(ChannelInfo channelInfo) {
			
				
			}
			
			@Override
			public void onChannelInfoListUpdate(int listsize) {
			
				
			}
			
			@Override
			public void onChannelChangeResult(String result) {
			
				
			}
			
			
			// The callback may run off the main thread, so the binder stub goes to mHandler in a
			// WHAT_ONCONNECTED message; ok is not checked.
			@Override
			public void onConnected(boolean ok, IBinder stub) {
				Message msg = mHandler.obtainMessage();
				msg.obj = stub;
				msg.what = WHAT_ONCONNECTED;
	            mHandler.sendMessage(msg);
				
			}
						
			// Unlinks the demux wrapper from the DTV service directly on the callback's thread.
			@Override
			public void onDisconnected() {				
				ExternMheg5EpgService.getInstance().getJdemux().disconnectDTV();
			}



	        @Override 
	        public void onRecorderEvent(int state) {
	        	
	        }
	        

	        @Override 
	        public void onPVRFilePlayTime(long pastTime, long totalTime) {
	        	
	        } 
	        @Override 
	    	public void onPVRFilePlayEvent(int state) {

	    	}		
	        
	        @Override 
	        public void onMotorMoveStart() {

	        }
	        
	        
	        @Override 
	        public void onConnectedSetting(boolean freezeMode, boolean menuLockMode,
	        		boolean channelLockMode, boolean editLockMode,
	        		boolean hideLockChannel) {
	        	
	        }
	        
	        
	        
		});
 
 
        // Runs last in onCreate, after the layout, service start and DTV listener are set up.
        DsmccSystem.init(this);
               
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		

        
		return true;
	}
}
