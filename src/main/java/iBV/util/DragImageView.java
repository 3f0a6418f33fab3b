/*
 * Turns a drag on the live picture into one pan-tilt command. onTouchEvent stores where the finger
 * went down; on lift, a move beyond the touch slop goes to rotateCamera. rotateCamera checks
 * through the shared C state that the current camera is a connected M3S, scales the drag with
 * toPercent and calls the home page. Until setmActivity has been called, drags do nothing.
 */
package iBV.util;

import andon.common.C;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import iBV.camera.act.Act4_1_Homepage;
import iBV.database.CameraInfo;

/**
 * The live picture on the home page. Dragging across it turns an M3S camera (pan-tilt): when the
 * finger is lifted, the drag becomes one Act4_1_Homepage.cameraRotate(h, v) call, where h and v
 * are the horizontal and vertical lengths of the drag in percent of the picture area's width and
 * height (screen_W, screen_H), from -100 to 100. Positive h is a drag to the right, positive v a
 * drag downwards. A tap, or a drag while no M3S camera is connected, turns nothing.
 */
public class DragImageView extends ImageView {

	/**
	 * Compared with the camera's type, ignoring case.
	 */
	private static final String M3S = "m3s";

	/** Width and height of the picture area, set by the home page before every frame. */
	private int screen_W;
	private int screen_H;

	private Act4_1_Homepage mActivity;

	private float downX;
	private float downY;
	/**
	 * Distance in pixels, scaled by the system, that a finger may move before it counts as a drag
	 * rather than a tap.
	 */
	private int touchSlop;

	public DragImageView(Context context) {
		super(context);
		init(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void setmActivity(Act4_1_Homepage mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Consuming the down is what makes the view receive the matching up.
			return true;

		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			// Either axis past the slop is enough, so a mostly vertical drag still sends a small
			// horizontal value.
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				rotateCamera(dx, dy);
			}
			return true;

		// Moves are consumed but ignored; only the start and end points matter.
		default:
			return true;
		}
	}

	/**
	 * Sends the drag to the camera when the current camera is a connected M3S.
	 */
	private void rotateCamera(float dx, float dy) {
		if (mActivity == null || !C.isConnectSuccess || C.cameraInfoList == null
				|| C.currentCameraMac == null) {
			return;
		}
		CameraInfo cameraInfo = C.cameraInfoList.get(C.currentCameraMac);
		if (cameraInfo == null || cameraInfo.getCamtype() == null
				|| !M3S.equalsIgnoreCase(cameraInfo.getCamtype())) {
			return;
		}
		// Falls back to the view's own size while the home page has not set one.
		int width = screen_W > 0 ? screen_W : getWidth();
		int height = screen_H > 0 ? screen_H : getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		int horizontal = toPercent(dx, width);
		int vertical = toPercent(dy, height);
		mActivity.cameraRotate(horizontal, vertical);
	}

	/**
	 * Rounds length as a percent of size and clamps it to -100..100. Example: 100 px on a 400 px
	 * width gives 25, while -600 px gives -150, clamped to -100.
	 */
	private static int toPercent(float length, int size) {
		int percent = Math.round(length * 100 / size);
		return Math.max(-100, Math.min(100, percent));
	}
}
