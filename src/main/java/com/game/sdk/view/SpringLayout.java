/*
 * Gives its first child a horizontal rubber-band effect: while that child reports it is at an
 * edge, horizontal drags shift this layout's scroll offset by a damped amount, and on release the
 * offset steps back to zero. dispatchTouchEvent adds the drag to pullLeftX (dragging right, kept
 * at zero or above) or to pullRightX (dragging left, kept at zero or below). setChildLayout turns
 * their sum into a scrollTo. On release MyTimer posts to updateHandler every 5 ms, and the handler
 * shrinks the pull until both values are zero. The first child must implement Pullable, because
 * each move casts it.
 */
package com.game.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SpringLayout extends LinearLayout {

	private float pullX;
	/**
	 * X of the previous event; each ACTION_MOVE applies only the change since this value and then
	 * updates it.
	 */
	private float lastX;
	private float pullLeftX = 0;
	private float pullRightX = 0;
	private View pullableView;//截获触摸事件的view
	private boolean canPullDown = true;
	private boolean canPullUp = true;
	private float ratio = 2;// 阻尼系数，越大难拉动     
	/**
	 * 0 while one finger drags; -1 once a second pointer goes down or up, which blocks pulling
	 * until the next ACTION_DOWN resets it.
	 */
	private int mEvents; //多点触控时置为-1，停止拉动
	private MyTimer timer;
	public float moveSpeed=8; 
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			
			// Speed grows with the remaining pull: 8 + 5·tan(π/2 · pull / width); with width 1000
			// and pull 500 the angle is π/4 and tan is 1, so each tick moves 13 px.
			moveSpeed=(float) (8+5*Math.tan(Math.PI/2/getMeasuredWidth()*(pullLeftX+Math.abs(pullRightX))));  
	        if (pullLeftX > 0){  
	        	pullLeftX -= moveSpeed;  
	        }else if (pullRightX < 0)  {
	        	pullRightX += moveSpeed; 
	        }
	        
	        // A step can overshoot zero, e.g. pullLeftX 6 minus speed 8 gives -2, so it is clamped
	        // to zero and the task stopped.
	        if (pullLeftX < 0) {
				pullLeftX = 0;
				timer.cancel();
				setChildLayout();
			}
			
		    if (pullRightX > 0) {
		    	pullRightX = 0;
				timer.cancel(); 
				setChildLayout();
			}

	        //刷新布局
	        setChildLayout();  
	        // Also stops ticks when a release happened with no pull at all.
	        if (pullLeftX+Math.abs(pullRightX) == 0){  
	                timer.cancel(); 
	        }  
        }

    };
	
	public SpringLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SpringLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SpringLayout(Context context) {
		super(context);
		init();
	}	
	
	
	private void springBack(){
        timer.schedule(5);  
	} 	
	
	private void init(){  
        timer = new MyTimer(updateHandler);
    }
	
	@Override
	protected void onDetachedFromWindow() {
		// 视图移除时结束定时线程，再回弹时 schedule 重建
		if (timer.timer != null) timer.timer.cancel();
		// A cancelled java.util.Timer rejects new tasks, so nulling the field makes
		// MyTimer.schedule build a fresh one.
		timer.timer = null;
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	    // The first child is looked up on the first event and cached.
	    if (pullableView == null){  
	        pullableView = getChildAt(0);  
	    }  
	    switch (ev.getActionMasked()) {  
		    case MotionEvent.ACTION_POINTER_DOWN:  
		    case MotionEvent.ACTION_POINTER_UP:  
		        mEvents = -1;  
		        break;  
		    case MotionEvent.ACTION_DOWN:  
		        pullX = ev.getX();  
		        lastX = pullX;  
		        mEvents = 0;  
		        //按下时恢复两个方向的拉动  
		        releasePull();  
		        break;  
		    case MotionEvent.ACTION_UP:  
		        //松手后回弹  
		        springBack();  
		        break;  
		    case MotionEvent.ACTION_MOVE:  
		        if (mEvents == 0) {  
		            // The left pull wins while the child allows it and it is still enabled;
		            // dividing by ratio damps the drag, e.g. a 20 px move at ratio 2 adds 10 px.
		            if (((Pullable) pullableView).canPullDown() && canPullDown ) {  
		                float offset = (ev.getX() - lastX) / ratio;  
		                pullLeftX = pullLeftX + offset;  
		                // Dragging back past zero clamps the pull and swaps the enabled direction,
		                // so further leftward moves feed pullRightX instead.
		                if (pullLeftX < 0) {  
		                    pullLeftX = 0;  
		                    canPullDown = false;  
		                    canPullUp = true;  
		                }  
		            } else if (((Pullable) pullableView).canPullUp() &&canPullUp ) {  
		                float offset = (ev.getX() - lastX) / ratio;  
		                pullRightX = pullRightX + offset;  
		                if (pullRightX > 0) {  
		                    pullRightX = 0;  
		                    canPullDown = true;  
		                    canPullUp = false;  
		                }  
		            } else  {
		                releasePull();  
		            }
		        } else {
		            mEvents = -1;  
		        }  
		      //不断改变阻尼系数,效果滑动一段距离后变得非常不好移动  
		        lastX = ev.getX();  
		        // Damping is 2 + 2·tan(π/2 · pull / width): 2 with no pull and 4 at half the
		        // width, so the drag gets harder the farther it goes.
		        ratio = (float) (2+2*Math.tan(Math.PI/2/getMeasuredWidth()*(pullLeftX+Math.abs(pullRightX))));  
		        setChildLayout();  
		        break;  
	    }  
	    //已被拉动超过3像素时不再分发给子控件  
	    if(pullLeftX > 3 ||pullRightX < -3){
	    	// Returning false reports the event to the parent as not consumed.
	    	return false;
	    }
	    //事件分发交给父类  
	    return super.dispatchTouchEvent(ev);  
	}  
	
	/** 
     * 按拉动距离滚动布局 
     */  
    private void setChildLayout() {  
           //滚动距离为左右拉动距离之和  
                this.scrollTo((int)-(pullLeftX+pullRightX),0);    
    }  
  
    // 自由拉动
    private void releasePull() {
		canPullDown = true;
		canPullUp = true;
	}
    
    /**
     * Holds one java.util.Timer and at most one current task; each tick only posts an empty
     * message to the handler.
     */
    class MyTimer {  
        private Handler handler;  
        private Timer timer;  
        private MyTask mTask;  
        public MyTimer(Handler handler) {  
            this.handler = handler;  
            timer = new Timer();  
        }  
        /**
         * Zero initial delay, then a fixed delay of period ms between runs; any earlier task is
         * cancelled first, so ticks never double.
         */
        public void schedule(long period) {  
            if (mTask != null) {  
                mTask.cancel(); 
                mTask = null;  
            }  
            mTask = new MyTask(handler);  
            if (timer == null) timer = new Timer();
            timer.schedule(mTask, 0, period);  
        }  
        /**
         * Cancels only the task; the Timer thread stays for later schedules.
         */
        public void cancel() {  
            if (mTask != null) {  
                mTask.cancel(); 
                mTask = null;  
            }  
        }
        class MyTask extends TimerTask {  
            private Handler handler;  
            public MyTask(Handler handler) {  
                this.handler = handler;  
            }  
            @Override  
            public void run() {  
                handler.obtainMessage().sendToTarget();  
            }  
        } 
        
    } 
}
