/*
 * Draws one cell of a sprite-sheet bitmap per frame, centred on the sprite's position and scaled
 * to zoomW by zoomH. Named actions (SpriteAction) pick the cell and advance by time, while named
 * motion groups (SpriteMotion) move the sprite. Each frame, drawSelf first fires onExit and
 * onEnter for motion changes, then runs the current motion and steps its group, then advances the
 * action unless the motion controls frames. Groups and actions chain to one another through finish
 * targets, and moveTo also moves follower sprites and notifies one move listener.
 */
package com.ixvator.view.dynamic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ixvator.net.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 精灵，就是一个动画。有多个帧画面组成。
 * 
 */
public class Sprite extends Layer {
	private static final String TAG = Sprite.class.getSimpleName();
	/**
	 * The drawn size is w and h times the zoom rates, truncated to whole pixels wherever it is
	 * recomputed.
	 */
	protected float zoomW=0, zoomH=0;
	protected float zoomWRate = 1, zoomHRate = 1;
	/**
	 * The walls bound the area that motions check against. drawSelf fills right and bottom from
	 * the view while wallRight is still 0.
	 */
	protected float wallLeft = 0, wallTop = 0, wallRight = 0, wallBottom = 0;
	protected float offsetX = 0, offsetY = 0;
	private Hashtable<String, SpriteAction> mActions;
	private SpriteAction mCurAction;
	private Hashtable<String, SpriteMotion> mMotions;
	private ArrayList<Sprite> mFollowMoveSprites = new ArrayList<Sprite>();
	public static final int DIR_NEXT = 0;
	public static final int DIR_PREV = 1;
	private OnMoveListener mOnMoveListener=null;
	
	public Sprite() {
		initVar();
	}

	public Sprite(Bitmap bitmap, int w, int h) {
		super(bitmap, w, h);
		initVar();
	}
	
	public Sprite(Bitmap bitmap, int w, int h, int startX, int startY) {
		super(bitmap, w, h, startX, startY);
		initVar();
	}

	private void initVar() {
		mActions = new Hashtable<String, SpriteAction>();
		mMotions = new Hashtable<String, SpriteMotion>();
		zoomW = (int) (w * zoomWRate);
		zoomH = (int) (h * zoomHRate);
	}

	
	public float getLeft() {
		return x - zoomW / 2 + offsetX;
	}
	
	public float getRight() {
		return getLeft() + zoomW;
	}
	
	public float getTop() {
		return y - zoomH / 2 + offsetY;
	}
	
	public float getBottom() {
		return getTop() + zoomH;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/**
	 * Non-positive sizes and rates within 0.001 of zero keep their current values, so callers can
	 * pass 0 to change only some fields.
	 */
	public void setSize(float startX, float startY, float w, float h, float rateW, float rateH) {
		this.startX = startX;
		this.startY = startY;
		if(w > 0){
			this.w = (int)w;
		}
		if(h > 0){
			this.h = (int)h;
		}
		if(Math.abs(rateW) > 0.001){
			this.zoomWRate = rateW;
		}
		if(Math.abs(rateH) > 0.001){
			this.zoomHRate = rateH;
		}
		zoomW = (int) ((float)(this.w) * zoomWRate);
		zoomH = (int) ((float)(this.h) * zoomHRate);
	}

	public void setZoom(float rateW, float rateH) {
		this.zoomWRate = rateW;
		this.zoomHRate = rateH;
		this.zoomW = (int) ((float)w * zoomWRate);
		this.zoomH = (int) ((float)h * zoomHRate);
	}

	/**
	 * Adds to the drawn size without touching the rates, so recoverZoom goes back to w and h times
	 * the rates.
	 */
	public void zoom(float centerX, float centerY, float dw, float dh) {
		this.x = centerX;
		this.y = centerY;
		zoomW += dw;
		zoomH += dh;
	}
	
	public void recoverZoom() {
		zoomW = (int) (w * zoomWRate);
		zoomH = (int) (h * zoomHRate);
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void addFollowMoveSprite(Sprite followSprite) {
		mFollowMoveSprites.add(followSprite);
	}

	public void removeFollowMoveSprite(Sprite followSprite) {
		mFollowMoveSprites.remove(followSprite);
	}

	@Override
	public void drawSelf(View drawInView, Canvas canvas, Paint paint) {
		// A wallRight of 0 means no walls are set yet, so the view's width and height are taken at
		// draw time.
		if (wallRight == 0) {
			wallRight = drawInView.getWidth();
			wallBottom = drawInView.getHeight();
		}
		
		boolean motionCtrlFrame=false;
		// Enter and exit hooks run before exec, so a new motion's onEnter is always called before
		// its first exec.
		checkEnterAndExit();
		if(mCurMotions != null) {
			Motion sm = mCurMotions.getMotion();
			sm.exec(this);
			motionCtrlFrame = sm.isCtrlFrame();
			mCurMotions.nextMotion();
		}
		
		// The frame number is read before the action advances, so the cell drawn is the one chosen
		// on the previous frame.
		int frameNum = 0;
		if(mCurAction != null){
			frameNum = mCurAction.getFrameNum();
			if(!motionCtrlFrame){
				mCurAction.nextFrameByTime();
			}
		}
		
		drawFrame(canvas, paint, frameNum);
	}

	private void drawFrame(Canvas canvas, Paint paint, int frameNum) {
		// Cells are laid out row by row in col columns. With col 4, frame 6 is column 2, row 1, so
		// the source starts at startX + 2w, startY + h.
		src.left = (int) (startX + (frameNum % col) * w);
		src.top = (int) (startY + (frameNum / col) * h);
		src.right = src.left + w;
		src.bottom = src.top + h;
		dst.left = (int) (x - zoomW / 2 + offsetX);
		dst.top = (int) (y - zoomH / 2 + offsetY);
		dst.right = (int) (dst.left + zoomW);
		dst.bottom = (int) (dst.top + zoomH);

		if ((bitmap != null) && (visiblity)) {
			canvas.drawBitmap(bitmap, src, dst, paint);
		}
	}
	
	public void move(float dx, float dy) {
		moveTo(x + dx, y + dy);
	}
	
	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x, y);
		
		//处理跟随关系
		for(Sprite s : mFollowMoveSprites) {
			s.moveTo(x, y);
		}
		
		if(mOnMoveListener != null) {
			mOnMoveListener.onMoveTo(this, x, y, lastX, lastY);
		}
	}
	
	/**
	 * 监听该精灵移动
	 * @param listener
	 */
	public void setOnMoveListener(OnMoveListener listener) {
		this.mOnMoveListener=listener;
	}
	
	public OnMoveListener getOnMoveListener() {
		return this.mOnMoveListener;
	}
	
	
	/**
	 * 帧画面
	 * @param name 画面名称
	 * @param frames 每帧名称和帧画面的关联
	 * @param frameTime 每一帧所需要的显示时间
	 */
	public void addAction(String name, int frames[], int[] frameTime) {
		addAction(name, frames, frameTime, 0);
	}

	/**
	 * 帧画面
	 * @param name 画面名称
	 * @param frames 每帧名称和帧画面的关联
	 * @param frameTime 每一帧所需要的显示时间
	 * @param repeatAt 循环帧
	 * @return 
	 */
	public SpriteAction addAction(String name, int[] frames, int[] frameTime, int repeatAt) {
		SpriteAction sp = new SpriteAction(frames, frameTime);
		sp.name = name;
		sp.repeatAt = repeatAt;
		mActions.put(name, sp);
		return sp;
	}

	/**
	 * The old action's end show and hide lists are applied before switching. An unknown name
	 * leaves no current action, so drawSelf then draws frame 0.
	 */
	public void setAction(String actionName) {
		if(layerManager != null && mCurAction != null) {
			layerManager.showSprite(mCurAction.endShowSpriteName, true);
			layerManager.showSprite(mCurAction.endHideSpriteName, false);
		}
		
		mCurAction = mActions.get(actionName);

		if (mCurAction != null) {
			mCurAction.frameIdx = 0;
			
			if(layerManager != null) {
				layerManager.showSprite(mCurAction.startShowSpriteName, true);
				layerManager.showSprite(mCurAction.startHideSpriteName, false);
			}
			
			if(mCurAction.duration > 0) {
				mCurAction.stopTime = mCurAction.duration
						+ System.currentTimeMillis();
			}
			
		} else {
			LogUtil.d(TAG, "setAction(" + actionName + ") = null");
		}
	}

	public SpriteAction getCurAction() {
		return mCurAction;
	}
	
	public void addMotions(Hashtable<String, SpriteMotion> motionArrays) {
		if (motionArrays != null) {
			mMotions = motionArrays;
		} else {
			new IllegalArgumentException("motionArrays can not be null!");
		}
	}

	/**
	 * 添加移动动作
	 * @param motionGroup 动作组，一般由多个motion组成成一段动画
	 */
	public void addMotions(String name, SpriteMotion motionGroup) {
		mMotions.put(name, motionGroup);
	}

	public void addMotions(String name, Motion[] motions, int[] delayTime) {
		addMotions(name, new SpriteMotion(motions, delayTime));
	}
	
	/**
	 * 设置当前的运动方式
	 * @param motionName 运动的名字
	 */
	public void setMotion(String motionName) {
		// A null or unknown name clears the current group. Otherwise every motion in the group is
		// reset and its bound action, if any, is started.
		mCurMotions = (motionName == null ? null : mMotions.get(motionName));
		if(mCurMotions != null) {
			//重置动作相关数据
			mCurMotions.reset();
			if(Utils.isNotEmpty(mCurMotions.bindActionName)) {
				setAction(mCurMotions.bindActionName);
			}
		}
	}

	public void onRepeatAction(String actionName, int repeatCnt, int dir) {
		
	}
	
	private void checkEnterAndExit() {
		// A group change exits the last motion of the old group and enters the current motion of
		// the new one. Within one group, a change of motion exits the old motion and enters the
		// new one.
		if(mCurMotions != mLastMotions) {
			if(mLastMotions != null){
				mLastMotion.onExit(this);
			}
			if(mCurMotions != null){
				mLastMotion = mCurMotions.getMotion();
				mLastMotion.onEnter(this);
			}
			mLastMotions = mCurMotions;
		}else if(mCurMotions != null){
			Motion curMotion = mCurMotions.getMotion();
			if(curMotion != mLastMotion) {
				if(mLastMotion != null){
					mLastMotion.onExit(this);
				}
				if(curMotion != null){
					curMotion.onEnter(this);
				}
				mLastMotion = curMotion;
			}
		}
	}
	
	class SpriteAction {

		private int frameIdx;
		private long updateTime;
		public String name = "";
		public int repeatAt = 0;
		public int repeatCnt = 0;
		public String[] startShowSpriteName = null;
		public String[] startHideSpriteName = null;
		public String[] endShowSpriteName = null;
		public String[] endHideSpriteName = null;
		String finishToAction = "";
		String finishToMotion = "";
		long duration = 0;
		long stopTime=0;
		
		public int[] frames;
		public int[] frameTime;

		public SpriteAction(int[] frames, int[] frameTime) {
			this.frames = frames;
			this.frameTime = frameTime;
		}

		public int getFrameNum() {
			return frames[frameIdx];
		}

		public void reset() {
			this.repeatCnt = 0;
		}

		public void nextFrameByTime() {
			if(checkStop()) {
				return;
			}

			// updateTime holds when the current frame ends. After advancing, the new frame's own
			// time from frameTime is added.
			if (System.currentTimeMillis() > updateTime) {
				nextFrame();
				updateTime = System.currentTimeMillis() + frameTime[frameIdx];
			}
		}
		
		boolean checkStop(){
			//to handle the action
			if(duration > 0 && System.currentTimeMillis() > stopTime) {
				boolean isSet = false;
				if(Utils.isNotEmpty(finishToAction)) {
					setAction(finishToAction);
					isSet = true;
				}
				if(Utils.isNotEmpty(finishToMotion)) {
					setMotion(finishToMotion);
					isSet = true;
				}
				if(isSet) {
					return true;
				}
			}
			return false;
		}

		//dir:0,1 - forward, reverse
		public void nextFrame() {
			++frameIdx;
			// Wrapping goes to repeatAt, not 0. With 5 frames and repeatAt 2 the indexes run
			// 0,1,2,3,4,2,3,4, and a repeat is counted at each wrap.
			if (frameIdx >= frames.length) {
				frameIdx = repeatAt;
				repeatCnt++;
				onRepeatAction(name, repeatCnt, DIR_NEXT);
			}
		}

		//dir:0,1 - forward, reverse
		public void prevFrame() {
			--frameIdx;
			// Going backwards, dropping below repeatAt wraps to the last frame: with repeatAt 2
			// and 5 frames the indexes run 4,3,2,4.
			if (frameIdx < repeatAt) {
				frameIdx = frames.length-1;
				++repeatCnt;
				onRepeatAction(name, repeatCnt, DIR_PREV);
			}
		}
	}

	class SpriteMotion {

		//args.
		Motion[] motions;
		int[] delayTime;				//两个移动之间的延时（毫秒）
		int repeat = 1;					//可配置次数。0为无限循环
		String bindActionName = "";		//当有Motion接管的时候，有Motion确定
		String finishToAction = "";
		String finishToMotion = ""; //执行另外的运动
		int finishToMotionDelay = 0;

		//runtime variable.
		int idx = 0;
		int repeatCnt = 0;
		long updateTime = -1;

		public SpriteMotion(Motion[] motions, int[] delayTime) {
			this.motions = motions;
			this.delayTime = delayTime;
		}

		public Motion getMotion() {
			return motions[idx];
		}

		public void reset() {
			this.repeatCnt = 0;
			this.idx = 0;
			this.updateTime = -1;
			for (Motion sm : motions) {
				sm.reset();
			}
		}

		public void nextMotion() {
			// Nothing advances until the current motion expires. The first call after expiry
			// starts its delay, and later calls return until the delay has passed; a delay of 0
			// advances at once.
			if (getMotion().isExpire()) {
				if(updateTime < 0){
					updateTime = System.currentTimeMillis() + delayTime[idx];
				}
				if(delayTime[idx] != 0 && System.currentTimeMillis() <= updateTime){
					//延时未到
					return;
				}
				
				updateTime = -1;
				++idx;
					if(idx >= motions.length){
						idx %= motions.length;
						// With repeat 1 and two motions, the second expiry wraps idx to 0 and
						// makes repeatCnt 1, which ends the group. The finish action is set, the
						// group is dropped, and a finish motion, if named, becomes current.
						if(repeat > 0) {
							repeatCnt++;
							if(repeatCnt >= repeat) {
								if(Utils.isNotEmpty(finishToAction)) {
									setAction(finishToAction);
								}
								mCurMotions = null;
								if(Utils.isNotEmpty(finishToMotion)){
									setMotion(finishToMotion);
								}
							}
						}
					}
				Motion motion = getMotion();
				motion.reset();
				
				// The next motion's bound action starts only if this group is still current, so it
				// does not start after the group has finished.
				if(mCurMotions == this && Utils.isNotEmpty(motion.bindActionName)) {
					setAction(motion.bindActionName);
				}
			}
		}
	}

	private SpriteMotion mCurMotions = null;
	private SpriteMotion mLastMotions = null;
	private Motion mLastMotion = null;
	/**
	 * mLastMotions is kept, so checkEnterAndExit on the next draw sees the change and calls onExit
	 * on the last motion.
	 */
	public void clearMotions() {
		mMotions.clear();
		mCurMotions = null;
	}
	
	/**
	 * 监听精灵移动
	 * 
	 */
	public interface OnMoveListener {
		/**
		 * 精灵移动到fromX和fromY到toX和toY
		 * @param sprite
		 * @param toX
		 * @param toY
		 * @param fromX
		 * @param fromY
		 */
		void onMoveTo(Sprite sprite, float toX, float toY, float fromX, float fromY);
	}
}
