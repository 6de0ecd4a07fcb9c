/*
 * Drives MainActivity end to end under Robolectric against the DTVService held by AndroidPart.
 * setUp passes the platform check, sets the box properties, starts the EPG service and stores
 * channel 5 as the last channel. start feeds a stream built with TsBuilder, creates the activity
 * and flushes the main looper. Each test then reads back what the app asked of the DTV service,
 * what it wrote under DsmccSystem.CACHE_DIRECTORY, which views it shows and what ShadowSkiaApi
 * recorded. tearDown ends whichever activity start built.
 */
package net.pelbetro.mhegepg;

import static net.pelbetro.mhegepg.TsBuilder.ddbs;
import static net.pelbetro.mhegepg.TsBuilder.dii;
import static net.pelbetro.mhegepg.TsBuilder.dir;
import static net.pelbetro.mhegepg.TsBuilder.file;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ect.dtv.DTVMsg;
import android.innoapi.InnoControlApi;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;

import com.dorbelia.delivery.dvbs.ChannelInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSkiaApi.class)
public class MainActivityTest {
	/**
	 * Carousel 9 rides on PID 0x300 in program 0x55, which is also channel 5's service id, so the
	 * PMT in these streams belongs to the tuned channel.
	 */
	static final int CAROUSEL = 9, DSMCC_PID = 0x300, PROGRAM = 0x55;
	AndroidPart part;
	ExternMheg5EpgService epg;

	@Before
	public void setUp() {
		// 10203 is the answer the check accepts; refusedPlatformShowsNothing shows that 0, or
		// another ro.buyer.name, leaves the activity without its top layer.
		InnoControlApi.answer(10203, true);
		ShadowSystemProperties.override("ro.support.lcn", "1");
		ShadowSystemProperties.override("ro.support.externepg", "1");
		ShadowSystemProperties.override("ro.buyer.name", "asoft");
		part = new AndroidPart();
		epg = part.startEpgService();
		part.addChannel(5, 3, 18, PROGRAM, "One", 1);
		// The activity opens this channel at start, as the first LEGACY_OPEN with program id 5
		// shows.
		part.dtv.values.put("dtv_last_channel", "5");
	}

	/** A carousel: the srg binds epg, a directory in module 1 that binds startup, a file in module 2. */
	static byte[] carouselStream(int carousel) {
		return carouselStream(carousel, 1, "startup scene");
	}

	/** The same, with module 2 at the given version and content; names that may not be bound are skipped. */
	static byte[] carouselStream(int carousel, int version2, String content) {
		// Module 1 holds the srg, which binds epg to directory d1, and d1 itself, which binds
		// startup to file f1 in module 2; the .. and a/b bindings must not show up in the cache.
		byte[] mod1 = TsBuilder.concat(dir("srg", "s0", carousel, new String[] { "epg", "dir", "1", "d1" }),
				dir("dir", "d1", carousel, new String[] { "startup", "fil", "2", "f1" },
						new String[] { "..", "fil", "2", "f1" }, new String[] { "a/b", "fil", "2", "f1" }));
		byte[] mod2 = file("f1", content);
		// Module 2 travels zlib-compressed, so its DII entry gives the plain size plus the
		// compressed length; module 1 goes plain with a compressed size of 0.
		byte[] mod2z = TsBuilder.zlib(mod2);
		TsBuilder ts = new TsBuilder().add(0, TsBuilder.pat(PROGRAM, 0x200)).add(0x200, TsBuilder.pmt(PROGRAM, DSMCC_PID, carousel));
		byte[] diiSection = dii(new int[] { 1, mod1.length, 1, 0 }, new int[] { 2, mod2.length, version2, mod2z.length });
		ts.add(DSMCC_PID, diiSection);
		byte[][] blocks = ddbs(2, version2, mod2z, 16);
		// Block 1 of module 2 comes twice before block 0, and then every block comes again, so
		// collection has to take blocks out of order and repeated.
		ts.add(DSMCC_PID, blocks[1]).add(DSMCC_PID, blocks[1]);
		for (byte[] s : blocks)
			ts.add(DSMCC_PID, s);
		for (byte[] s : ddbs(1, 1, mod1, 100))
			ts.add(DSMCC_PID, s);
		return ts.add(DSMCC_PID, diiSection).toByteArray();
	}

	ActivityController<MainActivity> c;

	ActivityController<MainActivity> start(byte[] stream) {
		part.dtv.setTransportStream(stream);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		// setup has run create, start and resume; idle then runs what the activity posted to the
		// main looper before the test looks.
		AndroidPart.idle();
		return c;
	}

	@After
	public void tearDown() {
		// c stays null in tests that build their activities themselves.
		if (c != null)
			c.pause().stop().destroy();
		AndroidPart.idle();
	}

	@Test
	public void startsBehindTheCheckConnectsAndCollectsTheCarouselIntoTheMhegView() throws Exception {
		ActivityController<MainActivity> c = start(carouselStream(CAROUSEL));
		MainActivity activity = c.get();

		assertEquals("5", part.dtv.requests("DTV_CHANNEL_LEGACY_OPEN").get(0).dtv_player_program_id);
		assertEquals(2, part.dtv.requests("DTV_JDEMUX_START_FILTER").size());

		String cache = DsmccSystem.CACHE_DIRECTORY + "/" + CAROUSEL;
		// The srg directory's epg entry is a link, so startup is read through it from the f1
		// object unpacked from module 2.
		assertEquals("startup scene", new String(Files.readAllBytes(new File(cache + "/00-0000/epg/startup").toPath())));
		assertTrue(Files.isSymbolicLink(new File(cache + "/00-0000/epg").toPath()));
		assertEquals(1, FileCache.getModuleVers(cache, 2));
		String[] names = new File(cache).list();
		java.util.Arrays.sort(names);
		// Only the two module objects, the srg directory and one version record per module appear;
		// nothing is made for .. or a/b.
		assertEquals("[00-0000, 1-d1, 2-f1, vers-1, vers-2]", java.util.Arrays.toString(names));
		assertEquals("[startup]", java.util.Arrays.toString(new File(cache + "/1-d1").list()));

		LinearLayout top = (LinearLayout) activity.findViewById(R.id.topLayer);
		assertEquals(1, top.getChildCount());
		MhegView view = (MhegView) top.getChildAt(0);
		assertEquals(25, InnoControlApi.getKeyBlocking().size());

		// A surface made and destroyed starts the engine with the srg path under DATA_DIRECTORY,
		// and the activity then finishes.
		view.surfaceCreated(view.getHolder());
		view.surfaceDestroyed(view.getHolder());
		AndroidPart.idle();
		assertEquals(DsmccSystem.DATA_DIRECTORY + "/cache/9/00-0000/epg\n", ShadowSkiaApi.engineStarted);
		assertTrue(activity.isFinishing());
		// a surface made again on the same view starts the engine again
		ShadowSkiaApi.engineStarted = null;
		view.surfaceCreated(view.getHolder());
		view.surfaceDestroyed(view.getHolder());
		assertEquals(DsmccSystem.DATA_DIRECTORY + "/cache/9/00-0000/epg\n", ShadowSkiaApi.engineStarted);
	}

	@Test
	public void aServiceOpenHeardBeforeTheStartRunsOneCarouselNotTwo() throws Exception {
		byte[] pmt = TsBuilder.pmt(PROGRAM, DSMCC_PID, CAROUSEL);
		// The service-open indication arrives before the activity exists and carries the same PMT
		// as hex text.
		part.dtv.indicate("DTV_JDEMUX_SERVICE_OPEN", "dtv_demux_name", "DEMUX_MAIN", "dtv_player_program_id", "5",
				"dtv_jcas_section_hexstr", net.pelbetro.jdemux.DtvMsgParam.byte2text(pmt, 0, pmt.length));
		AndroidPart.idle();
		MainActivity activity = start(carouselStream(CAROUSEL)).get();
		java.util.HashSet<String> running = new java.util.HashSet<String>();
		int most = 0;
		// Replays the requests in order, keeping the set of filter ids started and not yet freed;
		// a peak of 2 matches the two filters a single carousel starts in the first test.
		for (DTVMsg m : part.dtv.requests) {
			if (m.mCommandString.equals("DTV_JDEMUX_START_FILTER"))
				running.add(m.dtv_jcas_filtering_id);
			else if (m.mCommandString.equals("DTV_JDEMUX_FREE_FILTER"))
				running.remove(m.dtv_jcas_filtering_id);
			most = Math.max(most, running.size());
		}
		assertEquals(2, most);
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.topLayer)).getChildCount());
	}

	static KeyEvent key(int action, int scancode) {
		return new KeyEvent(0, 0, action, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, scancode);
	}

	@Test
	public void volumeKeysGoToTheServiceAndOthersToTheEngineFirst() throws Exception {
		MainActivity activity = start(carouselStream(CAROUSEL)).get();
		// Cleared so that only the requests these keys cause are counted.
		part.dtv.requests.clear();
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 0x71));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 0x71));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 0x72));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 0x73));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 0x73));
		// The five key events give four mute requests, and only the first of them is ON.
		assertEquals("[ON, OFF, OFF, OFF]", part.sent("DTV_SET_MUTE", "dtv_volume_mute_flag").toString());
		// the platform's last audible volume is 0 here: down sends none, up sends 1
		assertEquals("[0, 1]", part.sent("DTV_SET_VOLUME", "dtv_volume_level").toString());

		ShadowSkiaApi.keys.clear();
		// 0x9e is the one key ShadowSkiaApi reports as handled, so dispatch returns true; scan
		// codes reach the engine as key codes 158 and 2.
		assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 0x9e)));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 0x02));
		activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, 0x02));
		assertEquals("[down 158, down 2, up 2]", ShadowSkiaApi.keys.toString());
	}

	@Test
	public void backendFindsProgramsTellsTheCurrentOneSetsTheVideoAndRetunes() throws Exception {
		part.addChannel(6, 3, 19, 0x66, "Two", 2);
		MainActivity activity = start(carouselStream(CAROUSEL)).get();
		MhegBackend backend = new MhegBackend(activity, getDtv(activity));
		// Channel 6 sits on transponder 19, so transport 2019, network 2 and service 0x66 find it;
		// a transport of -1 still finds it, while 2018 gives 0.
		assertEquals(6, backend.getProgramId(2019, 2, 0x66));
		assertEquals(6, backend.getProgramId(-1, 2, 0x66));
		assertEquals(0, backend.getProgramId(2018, 2, 0x66));
		// Channel 5: transport 2000 + 18 = 2018, network 2, service 0x55 = 85.
		assertEquals("-P 5\n-n 2\n-t 2018\n-s 85\n", backend.curProgramInfo());

		part.dtv.requests.clear();
		backend.videoPrepare(652, 56, 434, 223);
		backend.videoPlay(2018, 2, 0x55);
		backend.videoStop();
		// All three calls send the rectangle doubled, so 652,56,434,223 becomes 1304,112,868,446;
		// only the layer differs.
		assertEquals("[1304,112,868,446, 1304,112,868,446, 1304,112,868,446]",
				part.sent("DTV_CHANNEL_RECONFIG_DISPLAY_SCREEN_PARAMETERS", "dtv_player_display_screen").toString());
		assertEquals("[DISPLAY_SCREEN_LAYER_MAIN, 2, DISPLAY_SCREEN_LAYER_MAIN]",
				part.sent("DTV_CHANNEL_RECONFIG_DISPLAY_SCREEN_PARAMETERS", "dtv_player_display_screen_layer").toString());

		// The retune opens channel 6, broadcasts it with reorder 0 and makes it the current
		// channel.
		backend.retune(2019, 2, 0x66);
		AndroidPart.idle();
		ArrayList<DTVMsg> opens = part.dtv.requests("DTV_CHANNEL_LEGACY_OPEN");
		assertEquals("6", opens.get(opens.size() - 1).dtv_player_program_id);
		java.util.List<Intent> all = shadowOf(part.app).getBroadcastIntents();
		Intent sent = all.get(all.size() - 1);
		assertEquals(6, sent.getIntExtra("channel", 0));
		assertEquals(0, sent.getIntExtra("reorder", 0));
		assertEquals(6, getDtv(activity).GetCurChannel().getChannelId());
	}

	@Test
	public void retuneOutsideTheFilterReordersAndUnknownServicesDoNothing() throws Exception {
		part.addChannel(7, 4, 1, 0x77, "Radio", 3);
		MainActivity activity = start(carouselStream(CAROUSEL)).get();
		MhegBackend backend = new MhegBackend(activity, getDtv(activity));
		// A static field, set after start; with this filter scheme, retuning to channel 7 on
		// satellite 4 broadcasts reorder 1.
		MainActivity.mOrgFilter = getDtv(activity).createFilterScheme(3, 0, "", 2);
		int opens = part.dtv.requests("DTV_CHANNEL_LEGACY_OPEN").size();
		backend.retune(2001, 2, 0x77);
		AndroidPart.idle();
		assertEquals("7", part.dtv.requests("DTV_CHANNEL_LEGACY_OPEN").get(opens).dtv_player_program_id);
		java.util.List<Intent> sent = shadowOf(part.app).getBroadcastIntents();
		assertEquals(1, sent.get(sent.size() - 1).getIntExtra("reorder", 0));
		// No channel has transport 1, network 1 and service 1, so no further open is sent.
		backend.retune(1, 1, 1);
		assertEquals(opens + 1, part.dtv.requests("DTV_CHANNEL_LEGACY_OPEN").size());
	}

	static com.dorbelia.delivery.dvbs.DTVFunction getDtv(MainActivity activity) throws Exception {
		// mDtvApi is private, so it is read with reflection, and this name has to follow
		// MainActivity's field.
		java.lang.reflect.Field f = MainActivity.class.getDeclaredField("mDtvApi");
		f.setAccessible(true);
		return (com.dorbelia.delivery.dvbs.DTVFunction) f.get(activity);
	}

	@Test
	public void pauseClosesChannelServiceAndFiltersAndResumeOpensThemAgain() throws Exception {
		// This stream has a PAT and PMT but no DSM-CC sections, yet pause still frees two filters.
		start(new TsBuilder().add(0, TsBuilder.pat(PROGRAM, 0x200)).add(0x200, TsBuilder.pmt(PROGRAM, DSMCC_PID, CAROUSEL))
				.toByteArray());
		part.dtv.requests.clear();
		c.pause();
		assertEquals("[STOP]", part.sent("DTV_CHANNEL_LEGACY_CLOSE", "dtv_player_stop_mode").toString());
		assertEquals(2, part.dtv.requests("DTV_JDEMUX_FREE_FILTER").size());
		assertEquals(1, part.dtv.requests("DTV_CHANNEL_LEGACY_SUSPEND").size());
		// The cursor mode is 2 while paused and back to 0 after resume.
		assertEquals(2, InnoControlApi.getCursorMode());
		c.stop();
		// After stop, Carousel.attach returns an attachment, which is released before the activity
		// restarts.
		assertNotNull(Carousel.attach());
		Carousel.dettach();
		c.start();
		part.dtv.requests.clear();
		c.resume();
		AndroidPart.idle();
		assertEquals(0, InnoControlApi.getCursorMode());
		assertEquals("5", part.dtv.requests("DTV_CHANNEL_LEGACY_OPEN").get(0).dtv_player_program_id);
	}

	@Test
	public void epgServiceTellsWhetherTheCurrentServiceHasACarousel() throws Exception {
		final IBinder stub = epg.onBind(null);
		// asInterface on a plain Binder with no local interface returns a proxy, so calls go
		// through Parcel marshalling as they would from another process.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
		ExternEpgService proxy = ExternEpgService.Stub.asInterface(remote);
		assertTrue(proxy != stub);
		// No carousel exists before the activity runs; once start has collected one, the answer
		// turns true.
		assertEquals(false, proxy.hasEpgContentInCurrent());
		start(carouselStream(CAROUSEL));
		assertEquals(true, proxy.hasEpgContentInCurrent());
	}

	@Test
	public void bootStartsTheEpgServiceOnlyWhereTheBoxHasExternEpg() {
		ShadowApplication app = shadowOf(part.app);
		// Drains the services already recorded as started, so the next one read is the one the
		// receiver starts.
		while (app.getNextStartedService() != null)
			;
		new BootReceiver().onReceive(part.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(ExternMheg5EpgService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		ShadowSystemProperties.override("ro.support.externepg", "0");
		new BootReceiver().onReceive(part.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(app.getNextStartedService());
	}

	@Test
	public void optionsMenuInflatesAndSkiaMheg5DispatchesKeys() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.getItem(0).getTitle().toString());
		SkiaMheg5 skia = Robolectric.buildActivity(SkiaMheg5.class).setup().get();
		assertEquals(false, skia.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void refusedPlatformShowsNothing() {
		InnoControlApi.answer(0, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertNull(activity.findViewById(R.id.topLayer));
		InnoControlApi.answer(10203, true);
		ShadowSystemProperties.override("ro.buyer.name", "other");
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertNull(activity.findViewById(R.id.topLayer));
	}

	@Test
	public void aLaterRunRecachesOnlyTheModuleWhoseVersionChanged() throws Exception {
		start(carouselStream(4));
		String cache = DsmccSystem.CACHE_DIRECTORY + "/4";
		File marker = new File(cache + "/1-d1/marker");
		// The marker survives only if module 1 is not cached again.
		assertTrue(marker.createNewFile());
		c.pause();
		// The new stream keeps module 1 at version 1 and moves module 2 to version 2 with new
		// content.
		part.dtv.setTransportStream(carouselStream(4, 2, "new scene"));
		c.resume();
		AndroidPart.idle();
		assertEquals("new scene", new String(Files.readAllBytes(new File(cache + "/00-0000/epg/startup").toPath())));
		// Module 2 now records version 2 and module 1 still records 1; only module 2 was replaced.
		assertEquals(2, FileCache.getModuleVers(cache, 2));
		assertEquals(1, FileCache.getModuleVers(cache, 1));
		assertTrue(marker.exists());
		LinearLayout top = (LinearLayout) c.get().findViewById(R.id.topLayer);
		assertEquals(1, top.getChildCount());
		MhegView view = (MhegView) top.getChildAt(0);
		view.surfaceCreated(view.getHolder());
		view.surfaceDestroyed(view.getHolder());
		assertEquals(DsmccSystem.DATA_DIRECTORY + "/cache/4/00-0000/epgdth\n", ShadowSkiaApi.engineStarted);
	}
}
