/*
 * Shows a picture layout in a floating window that the user can drag and tap. Touch events move
 * the window by rewriting the LayoutParams handed in through setParams, so setParams must be
 * called before the first drag. A tap without movement lowers the view's alpha for a stored number
 * of seconds. initParams, run from the constructor, reads stored settings and sets the window size
 * from the size mode and the picture's aspect ratio.
 */
package com.bralebex.floatpicture.v;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.storehelp;
import com.bralebex.floatpicture.tools.picProvider;
import com.bralebex.floatpicture.windowuntil;
import com.bralebex.floatpicture.words.settingName;

public class floatpic extends FrameLayout implements settingName {

	/**
	 * This field is static, so every instance shares it, and each construction overwrites it.
	 */
	private static int statusBarHeight;// 状态栏的高度

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	private float xInView,xDownScreen, yDownScreen, xInScreen, yInScreen, yInView;// Float记录view被触摸的位置

	private Handler mHandler = new Handler();
	private boolean isTransparent;

	private float alpha;// 透明度
	private long alphaLong;// 持续时常
	private int sizelimitmode;// 定义当前图片的显示模式

	public int viewWidth, viewHeight;
	private storehelp storeHelper;

	public floatpic(Context context) {
		super(context);

		initParams();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater.from(context).inflate(R.layout.floatw, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The touch offset inside the view keeps the window under the finger at the same
			// relative point while dragging.
			xInView = event.getX();// 这个两个是为了移动悬浮框）
			xDownScreen = event.getRawX();
			yInView = event.getY();
			yDownScreen = event.getRawY() - statusBarHeight;
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - statusBarHeight;
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - statusBarHeight;
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			// A tap needs exact equality with the down point, so any move, unless it ends at
			// exactly the start, prevents the fade.
			if (xInScreen == xDownScreen && yInScreen == yDownScreen) {
				transparent();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void updatePosition() {
		// A touch at view x 40 with the finger at screen x 300 places the window at x 260.
		layoutParams.x = (int) (xInScreen - xInView);
		layoutParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * 
	 * 根据显示模式计算悬浮框的宽高
	 * 
	 */
	public void updateSize() {
		float[] size = picProvider.getInstance().getsize();
		// In width mode, the height follows the picture ratio: a 400×300 picture with width 200
		// gives height 150.
		if (sizelimitmode == SIZELIMIT_W) {
			// 以宽度为准
			viewWidth = (int) storeHelper.getF(SETTING_W);
			viewHeight = (int) ((size[1] / size[0]) * viewWidth);
		} else if (sizelimitmode == SIZELIMIT_H) {
			// 以长度为准
			viewHeight = (int) storeHelper.getF(SETTING_L);
			viewWidth = (int) ((size[0] / size[1]) * viewHeight);
		} else {
			viewWidth = (int) storeHelper.getF(SETTING_W);
			viewHeight = (int) storeHelper.getF(SETTING_L);
		}
	}

	private void transparent() {
		// While already faded, taps are ignored, so restore callbacks never stack.
		if (!isTransparent) {
			setAlpha(alpha);
			isTransparent = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setAlpha(1.0f);
					isTransparent = false;
				}
			}, alphaLong);
		}
	}

	private void initParams() {
		storeHelper = new storehelp(getContext(), "main");

		statusBarHeight = windowuntil.getStatusBarHeight();
		isTransparent = false;
		alpha = storeHelper.getF(SETTING_ALPHA);
		// The stored value is in seconds, so 1.5 becomes 1500 ms.
		alphaLong = (long) (storeHelper.getF(SETTING_ALPHALONG) * 1000);
		sizelimitmode = storeHelper.getInt(SETTING_SIZEMODE);

		// This call needs storeHelper and sizelimitmode, which are set above.
		updateSize();

	}

	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}
}
