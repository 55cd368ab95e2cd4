// Stand-in for the video decoder and renderer (outside code): see README.md, "Stand-ins".
package com.geniatech.dvbcodec.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the video decoder and renderer: a plain, solid video area that draws no video.
 * ChangeChannel(1, ...) opens a pipe in the DVBCodec stand-in and returns its writing end; the
 * tuner writes the playing service's picture size into it, and this view reports it to its
 * listener on the main thread, as the renderer does when the first picture is decoded: the size,
 * then the same size as the picture's aspect.
 */
public class VideoGLSurfaceView extends View {

	public interface OnSizeEventListener {
		void onSize(int width, int height, int picNum, int picDen);
	}

	private static int sWriteFd = -1;
	private OnSizeEventListener mListener;
	private int mPictureSize;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public VideoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(16, 16, 48));
	}

	public void setEventListener(OnSizeEventListener listener) {
		mListener = listener;
	}

	/**
	 * 0 fits the picture to the area, 1 shows it at its own, smaller size.
	 */
	public void TestPictureSize(int mode) {
		mPictureSize = mode;
	}

	/**
	 * start 1 opens a new pipe and returns its writing end; start 0 closes the one in use and
	 * returns 0. hardDecode picks the hardware decoder, which the stand-in does not tell apart.
	 */
	public static int ChangeChannel(int start, final VideoGLSurfaceView view, int hardDecode) {
		if (sWriteFd >= 0) {
			nativeClose(sWriteFd);
			sWriteFd = -1;
		}
		if (start == 0)
			return 0;
		final int[] fds = nativeOpen();
		sWriteFd = fds[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] picture;
				while ((picture = nativeRead(fds[0])) != null) {
					final int[] p = picture;
					view.mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (view.mListener != null)
								view.mListener.onSize(p[0], p[1], p[0], p[1]);
						}
					});
				}
				nativeClose(fds[0]);
			}
		}, "VideoGLSurfaceView").start();
		return sWriteFd;
	}

	/** Returns {reading end, writing end}. */
	private static native int[] nativeOpen();

	/** Blocks for the next {width, height}; null once the writing end is closed. */
	private static native int[] nativeRead(int fd);

	private static native void nativeClose(int fd);
}
