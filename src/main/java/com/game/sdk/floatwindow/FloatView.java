/*
 * Shows a draggable floating ball in an application-level window and moves it sideways with a
 * Rebound spring. A drag moves wmParams directly, and release calls free(), which springs the ball
 * to the nearer side edge. The spring listener then posts message 5 so that floatScale() tucks the
 * ball half off that edge after 3 s, and once it is tucked handleAlpha dims it after 1.5 s.
 * FLOAT_SCALE_STATE is shared by the touch listener, spring listener and both handlers, and every
 * delayed step checks it first. Any touch resets it to SCALE_INIT, so tucks and dims already
 * posted do nothing.
 */
package com.game.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.game.sdk.util.MResource;

import java.lang.reflect.Field;

/**
 * Floating ball kept in a WindowManager window: it is dragged, springs to the nearest side edge,
 * tucks half off-screen after idle delays and fades, and a tap at either edge toggles
 * FloatRightView or FloatLeftView. The layout, WindowManager and params are static, so a second
 * instance replaces the window state of the first and removes its ball.
 */
public class FloatView {
    protected static final String TAG = "FloatActivity";
    /**
     * Static, so every instance shares one ball layout together with mWindowManager and wmParams.
     */
    private static LinearLayout mFloatLayout;
    private ImageView mFloatView;
    private static WindowManager mWindowManager;
    public static WindowManager.LayoutParams wmParams;
    private Context mContext;
    /**
     * True while mFloatLayout is attached; updateViewLayout is only called when it is set.
     */
    private boolean isAddFloatView = false;
    private boolean isShow = false;
    /**
     * Movement threshold for a single MOVE event, capped at 15 px in init.
     */
    private int mTouchSlop;
    private SpringSystem springSystem;
    /**
     * Replaced by free() and floatScale(), and destroyed when a drag starts so an unfinished
     * settle stops moving the window.
     */
    private Spring spring;
    boolean isOne = true;
    private final int SCALE_INIT = 0;
    private final int SCALE_START = 1;
    private final int SCALE_ING = 2;
    private final int SCALE_END = 3;
    /**
     * SCALE_START means resting at an edge and awaiting a tuck, SCALE_ING means moving, SCALE_END
     * means tucked and awaiting the dim, and SCALE_INIT means touched.
     */
    private int FLOAT_SCALE_STATE = SCALE_INIT;

    /**
     * 获取凑悬浮框的长宽
     */
    public static int floatLayoutWidth = 0;
    /**
     * Both are set from the ball's measured size in initWidget and stay 0 until an instance is
     * built.
     */
    public static int floatLayoutHeight = 0;

    /**
     * Each frame is sorted by its integer x. With a 1080 px display and a 120 px ball, 0 or 960
     * means the ball rests at an edge and a tuck is scheduled. -60 or 1020 means it is tucked, and
     * the dim is scheduled. Values beyond either edge only mark SCALE_ING.
     */
    SimpleSpringListener springListener = new SimpleSpringListener() {
	public void onSpringUpdate(Spring spring) {

	    double value = spring.getCurrentValue();
	    if (value == 0) {
		FLOAT_SCALE_STATE = SCALE_START;
		Message msg = new Message();
		msg.what = 5;
		hendler.sendMessageDelayed(msg, 3000);
	    } else if ((int) value == mWindowManager.getDefaultDisplay()
		    .getWidth()
		    - mFloatView.getMeasuredWidth()) {
		FLOAT_SCALE_STATE = SCALE_START;
		Message msg = new Message();
		msg.what = 5;
		hendler.sendMessageDelayed(msg, 3000);
	    } else if ((int) value == -mFloatView.getMeasuredWidth() / 2
		    || (int) value == mWindowManager.getDefaultDisplay()
			    .getWidth() - mFloatView.getMeasuredWidth() / 2) {
		FLOAT_SCALE_STATE = SCALE_END;
		Message ms = new Message();
		ms.what = 4;
		handleAlpha.sendMessageDelayed(ms, 1500);
	    } else {
		if ((int) value < 0) {
		    FLOAT_SCALE_STATE = SCALE_ING;
		} else if ((int) value > mWindowManager.getDefaultDisplay()
			.getWidth() - mFloatView.getMeasuredWidth()) {
		    FLOAT_SCALE_STATE = SCALE_ING;
		}
	    }

	    // Every frame writes the spring value into the shared params, whether or not the window is
	    // attached.
	    wmParams.x = (int) value;
	    if (isAddFloatView)
		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	}

    };

    public FloatView(Context context) {
	init(context);
    }

    /**
     * Any exception from addView is swallowed and leaves isAddFloatView false.
     */
    public void showView() {
	if (!isAddFloatView) {
	    try {
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatLayout.setVisibility(View.VISIBLE);
		isAddFloatView = true;
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Open panels are closed before the ball is detached, and the flag is cleared only if
     * removeView succeeds.
     */
    public void hideView() {
	if (FloatRightView.isShowing) {
	    FloatRightView.getInstance(mContext).hideView();
	}
	if (FloatLeftView.isShowing) {
	    FloatLeftView.getInstance(mContext).hideView();
	}
	try {
	    mWindowManager.removeView(mFloatLayout);
	    mFloatLayout.setVisibility(View.GONE);
	    isAddFloatView = false;
	} catch (Exception e) {
	}
    }

    /**
     * Called when a drag ends. With width 1080, ball size 120 and x=400: 1080-400-60=620 > 400, so
     * the ball springs to 0. At x=600, 420 < 600, so it springs to 960.
     */
    public void free() {
	// 创建弹簧系统
	springSystem = SpringSystem.create();
	// 添加一个弹簧到弹簧系统
	this.spring = springSystem.createSpring();
	// 设置弹簧的张力和摩擦力
	this.spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(
		10, 7));

	// 添加弹簧监听器。每当弹簧更新后，这个回调就会被执行。这是用来同步的弹簧状态更新，
	this.spring.addListener(springListener);
	int x = wmParams.x;
	int width = mWindowManager.getDefaultDisplay().getWidth();
	if ((width - x - mFloatView.getMeasuredHeight() / 2) > x) {
	    this.spring.setCurrentValue(x).setEndValue(0);
	} else {
	    this.spring.setCurrentValue(x).setEndValue(
		    width - mFloatView.getMeasuredHeight());
	}
    }

    /**
     * Runs only when neither panel is open and the state is SCALE_START. The spring starts one
     * pixel past the edge so its first frame is not read as resting at the edge again. If x is at
     * neither edge, the new spring gets no values and nothing moves.
     */
    private void floatScale() {
	if (!FloatRightView.isShowing)
	    if (!FloatLeftView.isShowing)
		if (FLOAT_SCALE_STATE == SCALE_START) {
		    if (this.spring != null) {
			this.spring.destroy();
		    }
		    FLOAT_SCALE_STATE = SCALE_ING;
		    // 创建弹簧系统
		    springSystem = SpringSystem.create();
		    // 添加一个弹簧到弹簧系统
		    this.spring = springSystem.createSpring();
		    // 设置弹簧的张力和摩擦力
		    this.spring.setSpringConfig(SpringConfig
			    .fromOrigamiTensionAndFriction(20, 10));
		    // 添加弹簧监听器。每当弹簧更新后，这个回调就会被执行。这是用来同步的弹簧状态更新，
		    this.spring.addListener(springListener);
		    int x = wmParams.x;
		    // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edge so it can sit half
		    // off-screen. A touch drops this flag again.
		    wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		    int width = mWindowManager.getDefaultDisplay().getWidth();
		    if (x == 0) {
			this.spring.setCurrentValue(x - 1).setEndValue(
				-(mFloatView.getMeasuredHeight() / 2));
		    } else if (x == width - mFloatView.getMeasuredHeight()) {
			this.spring.setCurrentValue(x + 1).setEndValue(
				width - mFloatView.getMeasuredHeight() / 2);
		    }
		}
    }

    /**
     * The ball is attached at once, and a tuck is attempted 3 s later.
     */
    protected void init(Context context) {
	mContext = context;
	createSdkFloatView();
	final ViewConfiguration configuration = ViewConfiguration
		.get(mContext);
	mTouchSlop = configuration.getScaledTouchSlop();
	if (mTouchSlop > 15) {
	    mTouchSlop = 15;
	}
	new View(mContext).postDelayed(new Runnable() {
	    @Override
	    public void run() {
		floatScale();
	    }
	}, 3000);
    }

    private void createSdkFloatView() {
	// Replaces the shared params, so the ball starts at (0, 100) from the top-left.
	wmParams = new WindowManager.LayoutParams();
	mWindowManager = (WindowManager) mContext
		.getSystemService(Context.WINDOW_SERVICE);
	wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
	wmParams.format = PixelFormat.RGBA_8888;// 图片格式
	wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 子窗口可点触摸
	wmParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗显示的停靠位置为左侧置顶
	wmParams.x = 0;
	wmParams.y = 100;

	// 设置悬浮窗口长宽数据
	wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

	LayoutInflater inflater = LayoutInflater.from(mContext);
	LinearLayout stale = mFloatLayout;
        mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "float_lay"), null);
	// Removes the ball an earlier FloatView left attached, which the static fields no longer reach
	// once replaced. The exception when there is none, or it was never attached, is expected and
	// ignored.
	try {
	    mWindowManager.removeViewImmediate(stale);
	} catch (Exception e) {
	}
	// Unlike showView, this addView is not wrapped, so a failure propagates out of the
	// constructor.
	mWindowManager.addView(mFloatLayout, wmParams);// 创建悬浮球控件
	isAddFloatView = true;
	initWidget();
    }

    /**
     * Removes the ball only while it is attached, so it is safe after hideView or a second call.
     */
    public void removeSdkFloatView() {
	// Both panels are hidden unconditionally, and the shared coordinates are reset to (0, 0) for
	// the next show.
	FloatLeftView.getInstance(mContext).hideView();
	FloatRightView.getInstance(mContext).hideView();

	if (isAddFloatView)
	    mWindowManager.removeView(mFloatLayout);
	// 表示已经移除
	isAddFloatView = false;
	// 恢复Xy坐标
	wmParams.x = 0;
	wmParams.y = 0;
    }

    /****
     * 设置全局悬浮框的拖动效果
     */

    @SuppressLint("ClickableViewAccessibility")
    private void initWidget() {
        // The views are measured with UNSPECIFIED specs because the window has not laid them out
        // yet. The drag code needs the ball's size from the first touch on.
        mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "iv_float"));

	/******** 设置View的宽度 *********/
	// 取得悬浮框的宽度与高度
	mFloatLayout.measure(
		View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED),
		View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED));

	int w = View.MeasureSpec.makeMeasureSpec(0,
		View.MeasureSpec.UNSPECIFIED);
	int h = View.MeasureSpec.makeMeasureSpec(0,
		View.MeasureSpec.UNSPECIFIED);
	mFloatView.measure(w, h);
	final int floatHeight = mFloatView.getMeasuredHeight();
	final int floatWidth =  mFloatView.getMeasuredWidth();
	floatLayoutWidth = floatWidth;
	floatLayoutHeight = floatHeight;
	/******** 设置View的宽度 *********/
	mFloatView.setOnTouchListener(new View.OnTouchListener() {
	    // These hold the previous raw position so each MOVE compares its own delta against the
	    // slop.
	    float mLastX, mLastY;
	    boolean ismove = false;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

		    // 无移动
		    mLastX = event.getRawX();
		    mLastY = event.getRawY();
		    // A tucked ball is clamped back on screen. Resetting flags to NOT_FOCUSABLE alone
		    // removes NO_LIMITS, and setting SCALE_INIT cancels any pending tuck or dim.
		    if (wmParams.x < 0) {
			wmParams.x = 0;
		    }
		    if (wmParams.x > mWindowManager.getDefaultDisplay()
			    .getWidth() - mFloatView.getMeasuredWidth()) {
			wmParams.x = mWindowManager.getDefaultDisplay()
				.getWidth() - mFloatView.getMeasuredWidth();
		    }
		    mFloatView.setAlpha(255);
		    ismove = false;
		    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		    if (isAddFloatView) {
			mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		    }
		    FLOAT_SCALE_STATE = SCALE_INIT;
		    break;
		case MotionEvent.ACTION_MOVE:
		    mFloatView.setAlpha(255);
		    wmParams.alpha = 10.0f;
		    int disX = (int) (event.getRawX() - mLastX);
		    int disY = (int) (event.getRawY() - mLastY);
		    mLastX = event.getRawX();
		    mLastY = event.getRawY();
		    // A drag begins once one event moves beyond the slop, and ismove stays true until the
		    // next DOWN.
		    if (mTouchSlop < Math.abs(disX)
			    || mTouchSlop < Math.abs(disY)) {
			if (spring != null) {
			    spring.destroy();
			}
			ismove = true;
			if (FloatRightView.isShowing)
			    FloatRightView.getInstance(mContext).hideView();
			if (FloatLeftView.isShowing)
			    FloatLeftView.getInstance(mContext).hideView();
		    }

		    if (ismove) {
			// Centres the ball under the finger: rawX 500 with a 120 px ball gives x=440.
			wmParams.x = (int) event.getRawX() - floatWidth / 2;

			// In portrait with a 72 px bar, rawY 800 and a 120 px ball, y=800-72-60=668. In
			// landscape the bar counts as 0 and the full height is subtracted. A y at or above the
			// bar height snaps to 0.
			if ((int) event.getRawY() - getStatusBarHeight() > 0) {
			    wmParams.y = (int) event.getRawY()
				    - getStatusBarHeight()
				    - (isScreenOriatationPortrait(mContext)?floatHeight/2:floatHeight);
			    if (wmParams.y <= getStatusBarHeight()) {
				wmParams.y = 0;
			    }
			} else if (wmParams.y <= getStatusBarHeight()) {
			    wmParams.y = 0;
			} else {
			    wmParams.y = (int) event.getRawY();
			}
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			if (isAddFloatView)
			    mWindowManager.updateViewLayout(mFloatLayout,
				    wmParams);
		    }
		    FLOAT_SCALE_STATE = SCALE_INIT;
		    break;
		case MotionEvent.ACTION_UP:
		    if (ismove) {
			free();
		    }
		    break;
		}
		// Returning true after a drag consumes the UP, so no click fires. A plain tap returns
		// false and reaches onclick.
		return ismove;

	    }
	});
	mFloatView.setOnClickListener(onclick);
	// Message 3 schedules the first tuck 3 s after creation.
	Message msg = new Message();
	msg.what = 3;
	hendler.sendMessageDelayed(msg, 3000);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    if (v.getId() == mFloatView.getId()) {
		FLOAT_SCALE_STATE = SCALE_START;
		contentViewShow();
	    }
	}

    };

    private void contentViewShow() {
	// x within 2 px of 0 toggles FloatRightView, and x within 2 px of the right rest position
	// toggles FloatLeftView. Closing a panel posts message 3 or 2 to tuck again after 5 s. Taps
	// anywhere else only restore the alpha.
	int floatX = wmParams.x;
	if (floatX > -3 && floatX < 3) {
	    if (FloatRightView.isShowing) {
		FloatRightView.getInstance(mContext).hideView();

		Message msg = new Message();
		msg.what = 3;
		hendler.sendMessageDelayed(msg, 5000);
	    } else {
		FloatRightView.getInstance(mContext).showView();
	    }
	    FloatRightView.getInstance(mContext).setFloatView(this);
	} else if (floatX > mWindowManager.getDefaultDisplay().getWidth()
		- mFloatView.getMeasuredWidth() - 3
		&& floatX < mWindowManager.getDefaultDisplay().getWidth()
			- mFloatView.getMeasuredWidth() + 3) {
	    if (FloatLeftView.isShowing) {
		FloatLeftView.getInstance(mContext).hideView();
		Message msg = new Message();
		msg.what = 2;
		hendler.sendMessageDelayed(msg, 5000);
	    } else {
		FloatLeftView.getInstance(mContext).showView();
	    }
	    FloatLeftView.getInstance(mContext).setFloatView(this);
	}
	mFloatView.setAlpha(255);
    }

    /**
     * Cached across instances. A failed lookup leaves it 0, so the lookup repeats on every call.
     */
    private static int statusBarHeight = 0;

    private int getStatusBarHeight() {
	if (statusBarHeight == 0) {
	    try {
		Class<?> c = Class.forName("com.android.internal.R$dimen");
		Object o = c.newInstance();
		Field field = c.getField("status_bar_height");
		int x = (Integer) field.get(o);
		statusBarHeight = mContext.getResources()
			.getDimensionPixelSize(x);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	// The bar height counts only in portrait, and landscape always gets 0.
	boolean isPortrait = isScreenOriatationPortrait(mContext);
	if (isPortrait) {
	    return statusBarHeight;
	} else {
	    return 0;
	}
    }

    public boolean isScreenOriatationPortrait(Context context) {
	return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * Dims the ball only if it is still tucked, meaning no touch came after the tuck finished.
     */
    @SuppressLint("HandlerLeak")
    private Handler handleAlpha = new Handler() {

	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 4:
		// 半透明逻辑
		if (FLOAT_SCALE_STATE == SCALE_END) {
		    mFloatView.setAlpha(100);
		}
		break;
	    }
	}
    };
    /**
     * Messages 3 and 2 re-tuck unless the matching panel is showing, then dim after another 3 s.
     * Message 5 comes from the spring listener and tries the tuck directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler hendler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 3:
		if (FloatRightView.isShowing) {

		} else {
		    FLOAT_SCALE_STATE = SCALE_START;
		    floatScale();

		    Message m = new Message();
		    m.what = 4;
		    handleAlpha.sendMessageDelayed(m, 3000);
		}
		break;
	    case 2:
		if (FloatLeftView.isShowing) {

		} else {
		    FLOAT_SCALE_STATE = SCALE_START;
		    floatScale();

		    Message m = new Message();
		    m.what = 4;
		    handleAlpha.sendMessageDelayed(m, 3000);
		}
		break;
	    case 5:
		floatScale();
		break;
	    }
	}
    };
}
