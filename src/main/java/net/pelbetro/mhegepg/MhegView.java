/*
 * Surface view that hosts the Skia-based MHEG engine. Creating the surface shows a placeholder,
 * prepares the video window and starts a thread that runs the engine until it returns, after which
 * the UI handler is told to quit. Drawing happens on demand through inval, which copies the
 * engine's output into a dirty rectangle. Destroying the surface terminates the engine and waits
 * for the thread to end.
 */
package net.pelbetro.mhegepg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.jallevik.SkiaApi;

public class MhegView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
	private Handler uiHandler;
	private int mCarousel;
	private MhegThread mhegThread;
	private MhegBackend mBackend;

	SkiaApi skia;

	private Bitmap mBitmap;

	public MhegView(Context context, Handler handler, int carousel, SkiaApi skia, MhegBackend backend) {
		super(context);

		uiHandler = handler;
		this.skia = skia;
		mHolder = getHolder();
        mHolder.addCallback(this);

		mCarousel = carousel;
		mBackend = backend;
		mhegThread = new MhegThread();
		skia.attach(this);

		setFocusable(true);
		Log.i("Done Create MhegView");
	}

	public void finish() {
		uiHandler.sendEmptyMessage(MainActivity.WHAT_QUIT);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Canvas canvas = null;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		try {
			canvas = holder.lockCanvas();
			canvas.drawText("Loading...", 300, 280, paint);
	    } catch (Exception e) {
			 e.printStackTrace();
	    } finally {
	    	if (canvas != null) {
	    		holder.unlockCanvasAndPost(canvas);
	    	}
	    }
		
		// A Thread can be started once, so a surface created again gets a new engine thread.
		if (mhegThread.getState() != Thread.State.NEW)
			mhegThread = new MhegThread();
		mhegThread.start();
		mBackend.videoPrepare(652, 56, 434, 223);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// term() is called before the join, and the loop keeps joining through interrupts, so this
		// method returns only once the engine thread has ended.
		term();

		while (retry) {
			try {
				mhegThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	public void inval(int l, int t, int r, int b) {
		Canvas c = null;

		Rect rect = new Rect();
		rect.set(l, t, r, b);

		try {
			// Only the given rectangle is locked; if locking throws, c stays null and nothing is
			// posted.
			c = mHolder.lockCanvas(rect);
			doDraw(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				mHolder.unlockCanvasAndPost(c);
			}
		}
	}

	private void doDraw(Canvas c) {
		skia.drawToCanvas(c);
	}

	public void term() {
		skia.term();
	}

	class MhegThread extends Thread {
		public void run() {
			StringArgument argvString;
			Log.i("MhegThread start");
			// Carousel 4 loads the epgdth start file and any other carousel loads the epg file,
			// e.g. DATA_DIRECTORY + "/cache/4/00-0000/epgdth".
			if (mCarousel == 4) {
				argvString = new StringArgument();
				argvString.add(DsmccSystem.DATA_DIRECTORY + "/cache/" + mCarousel + "/00-0000/epgdth");
			} else {
				argvString = new StringArgument();
				argvString.add(DsmccSystem.DATA_DIRECTORY + "/cache/" + mCarousel + "/00-0000/epg");
			}
			// Blocks for the whole engine run, so finish() is reached only when engineStart
			// returns.
			skia.engineStart(argvString.resultOut());

			Log.i("MhegThread stopped");
			finish();
		}
	}
}
