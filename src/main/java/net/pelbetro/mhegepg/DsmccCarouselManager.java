/*
 * Reassembles DSM-CC modules for one carousel at a time from DDB blocks and DDI size and version
 * reports. collectDDB and reportDDI may arrive in either order. Both create a DsmccModule entry on
 * first sight, and getData joins the blocks once their total length equals the reported size.
 * Every public method first checks the carousel id against the one given to createCarousel and
 * throws CarouselException on a mismatch. Version bookkeeping on disk goes through the DsmccCache
 * made by createCarousel.
 */
package net.pelbetro.mhegepg;

import android.util.Pair;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class DsmccCarouselManager {
	private final static String TAG = "MHEG5EPG";
	private int	m_carouselId;
	private DsmccCache mCache;

	/**
	 * Sorted by module id, so listModule returns the ids in ascending order.
	 */
	TreeMap<Integer, DsmccModule> moduleMap = new TreeMap<Integer, DsmccModule>();

	static DsmccCarouselManager instance = null;
	
	private DsmccCarouselManager() {
	}

	/**
	 * Created lazily on first call and shared by all callers afterwards.
	 */
	public static DsmccCarouselManager getInstance() {
		if( instance==null ) {
			instance = new DsmccCarouselManager();
		}
		return instance;
	}

	/**
	 * Forgets assembled modules only when the carousel id changes. It always builds a new
	 * DsmccCache, which can throw if the directory cannot be created.
	 */
	public boolean createCarousel(int carousel_id, int pid) {
		if( m_carouselId!=carousel_id ) {
			clear();
		}
		m_carouselId = carousel_id;
		mCache = new DsmccCache(carousel_id, pid);
		return true;
	}

	/**
	 * Returns the bytes still missing for the module. A module created here has size 0 until
	 * reportDDI arrives, so the result stays 1 until then.
	 */
	public int collectDDB(int carousel_id, byte[] section, int offset, int sec_len,
			int module_id, int moduleVers, int blockNumber)
			throws CarouselException {

		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		
		// save module
		if ( moduleMap.containsKey(module_id) ) {
			moduleMap.get(module_id).addBlock(blockNumber, section, offset, sec_len);
		} else {
			DsmccModule new_module = new DsmccModule();
			new_module.addBlock(blockNumber, section, offset, sec_len);
			
			moduleMap.put(module_id, new_module);
		}

		int retval = moduleMap.get(module_id).countRestBlock();
		Log.d( "DDB: "+module_id+" ,"+blockNumber+", rest="+retval);
		return retval;
	}
	
	public void reportDDI(int carousel_id, int moduleId, int moduleSize,
			int moduleVers, int compress_method, int decompress_size) throws CarouselException {
		Log.d("DDI: %d %d %d %d", carousel_id, moduleId, moduleSize, moduleVers);
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}

		if ( moduleMap.containsKey(moduleId) ) {
			// Module already known: keep its version if set, refresh the rest
			DsmccModule m = moduleMap.get(moduleId);
			// A version of 0 means none has been recorded yet. This happens when the entry was
			// created by collectDDB, so the first DDI fills it in, and a later DDI never changes
			// an already set version.
			if ( m.moduleVers==DsmccModule.UNKNOWN_MODULE_VER )
				m.moduleVers = moduleVers;
			m.mModuleSize = moduleSize;
			m.compressMethod = compress_method;
			m.decompressSize = decompress_size;
		} else {
			DsmccModule new_module = new DsmccModule(moduleVers);
			new_module.mModuleSize = moduleSize;
			new_module.compressMethod = compress_method;
			new_module.decompressSize = decompress_size;

			moduleMap.put(moduleId, new_module);
		}
	}
	
	public byte[] getModule(int carousel_id, int moduleId) throws DataFormatException, CarouselException {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		return 
				moduleMap.containsKey(moduleId) ?
				moduleMap.get(moduleId).getData()
				: null;
	}

	public int[] listModule(int carousel_id) {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		
		int idx = 0;
		int retval[] = new int[moduleMap.size()];
		for( Map.Entry<Integer, DsmccModule> mod : moduleMap.entrySet() ) {
			retval[idx++] = mod.getKey();
		}
		return retval;
	}
	
	public boolean isComplete(int carousel_id) throws CarouselException {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}

		// An empty map counts as incomplete. Otherwise every module must have zero remaining
		// bytes.
		if( moduleMap.size()==0 ) 
			return false;
		
		for( Map.Entry<Integer, DsmccModule> mod : moduleMap.entrySet() ) {
			if ( mod.getValue().countRestBlock() > 0 ) 
				return false;
		}

		return true;
	}
	
	private void clear() {
		moduleMap.clear();
	}

	public void clear(int carousel_id) throws CarouselException {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		clear();
	}

	/**
	 * Returns null for a module id that has not been seen.
	 */
	public DsmccModuleInfo getModuleInfo(int carousel_id, int module) {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		
		DsmccModuleInfo info = null;
		if( moduleMap.containsKey(module) ) {
			info = new DsmccModuleInfo();
			info.version = moduleMap.get(module).moduleVers;
		}
		return info;
	}
	
	public DsmccCache getCache(int carousel_id) {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		return mCache;
	}

	public int getCachedModuleVers(int carousel_id, int moduleId) {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		return mCache.getCachedModuleVers(moduleId);
	}
	
	/**
	 * Counts the (moduleId, version) pairs whose cached version differs from the given one. For
	 * example, with cached versions {1:2, 2:5} and input (1,2),(2,6), the result is 1. If the
	 * cache directory is gone, every pair counts.
	 */
	public int diffAllModule(int carousel_id, AbstractCollection<Pair<Integer, Integer>> modules) {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		
		int diffcnt = 0;
		for( Pair<Integer, Integer> m : modules ) {
			int old_vers = getCachedModuleVers(carousel_id, m.first);
			if( old_vers != m.second )
				diffcnt++;
		}
		return diffcnt;
	}
	
	public void setCacheModuleVers(int carousel_id, int moduleId, int vers) {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		mCache.setCacheModuleVers(moduleId, vers);
	}
	
	public void deleteCacheModule(int carousel_id, int moduleId) throws IOException {
		if( carousel_id!=m_carouselId ) {
			throw new CarouselException("Unknown Carousel");
		}
		mCache.deleteModule(moduleId);
	}

	class ModuleBlock {
		byte data[];
		int	blockNum;
	}
	
	class DsmccModule {
		/**
		 * Marks a version not yet reported. reportDDI replaces it on the first DDI.
		 */
		private static final int UNKNOWN_MODULE_VER = 0;
		int moduleVers;
		
		public int compressMethod;
		public int decompressSize;

		public DsmccModule() {
			moduleVers = UNKNOWN_MODULE_VER;
		}
		
		public DsmccModule(int vers) {
			moduleVers = vers;
		}

		int	mModuleSize = 0;
		ArrayList<ModuleBlock> mBlocks = new ArrayList<ModuleBlock>();

		byte completeData[] = null;

		/**
		 * A block number already stored is ignored, so repeated DDBs never inflate the byte count.
		 * The block bytes are copied because the caller's section buffer may be reused.
		 */
		void addBlock(int blockNum, byte[] block, int offset, int len) {
			
			for( ModuleBlock m : mBlocks ) {
				if(m.blockNum == blockNum ) 
					return;
			}
			
			byte[] new_block = new byte[len];
			System.arraycopy(block, offset, new_block, 0, len);

			ModuleBlock m = new ModuleBlock();
			m.data = new_block;
			m.blockNum = blockNum;

			mBlocks.add(m);
		}

		/**
		 * Returns size minus the bytes collected so far. For example, size 10000 with two blocks
		 * of 4066 bytes gives 1868. The result is 1 while the size is still unknown (0).
		 */
		public int countRestBlock() {
			if ( mModuleSize != 0 ) {
				int sumModuleSize = 0;
				for( ModuleBlock m : mBlocks ) {
					if( m != null ) 
						sumModuleSize += m.data.length;
				}
				return mModuleSize - sumModuleSize;
			}
			return 1;
		}

		/**
		 * Assembles the module only once. Later calls return the cached array, and the result is
		 * null while bytes are still missing.
		 */
		public byte[] getData() throws DataFormatException {
			if (completeData != null) {
				
				return completeData;
			} else if (countRestBlock() == 0) {
				// make complete
				// One block size is the size of block 0
				byte[] module = new byte[mModuleSize];

				// Each block's offset is blockNum times the length of block 0. For example, with
				// block 0 at 4066 bytes, block 2 starts at 8132. All blocks except the last are
				// assumed to have that length.
				int oneBlockSize = 0;
				for( ModuleBlock m : mBlocks ) {
					if ( m.blockNum == 0 )
						oneBlockSize = m.data.length;
				}
				
				for( ModuleBlock m : mBlocks ) {
					System.arraycopy(m.data, 0, module, m.blockNum * oneBlockSize, m.data.length);
				}

				byte data[] = module;
				if (compressMethod == 0x0f8) { // zlib compressed module
					data = new byte[decompressSize];
					Inflater inf = new Inflater();
					inf.setInput(module);
					try {
						// Accepts the result only if the inflated length equals decompressSize.
						// end() in finally frees the native inflater even when the check throws.
						if (inf.inflate(data) != decompressSize)
							throw new DataFormatException("Decompress Size not matched");
					} finally {
						inf.end();
					}
				}
				completeData = data;
				return data;
			} else {
				return null;
			}
		}
	}
}
