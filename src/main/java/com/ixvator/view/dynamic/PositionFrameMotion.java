package com.ixvator.view.dynamic;

/**
 * 位置帧控制，将帧动画的播放，和精灵的移动结合起来
 * 要求：
 * 1、该帧动作必须有帧数限制，或循环播放，否则可能出现闪现
 * 2、该帧动作必须狠快，否则会出现停顿现象
 */
public class PositionFrameMotion extends Motion{
	private int sumDistance=0;
	private Sprite.OnMoveListener mOnMoveListener;
	private Sprite.OnMoveListener mOnMoveListenerOld;
	private float mGate;
	
	/**
	 * Ties frame playback to distance moved. Each time the accumulated distance reaches the gate,
	 * the current action steps one frame.
	 */
	public PositionFrameMotion() {
		mOnMoveListener=new Sprite.OnMoveListener() {
			
			@Override
			public void onMoveTo(Sprite sprite, float toX, float toY, float fromX,
					float fromY) {
				float dx=toX-fromX;
				float dy=toY-fromY;
				float d=Utils.distance(dx, dy);
				sumDistance+=d;
				
				// The gate given, else wallRight/30: wallRight must then be at least 30, or gate
				// is 0 and the integer division throws. Example: wallRight 600 gives gate 20, so
				// one frame step per 20 pixels.
				int gate=mGate > 0 ? (int) mGate : (int) sprite.wallRight/30;
				if(sumDistance/gate>0) {
					sumDistance=sumDistance%gate;
					sumDistance=0;
					// Compares signed dx and dy. A larger positive component steps forward,
					// otherwise backward.
					float dm=dx>dy?dx:dy;
					if(dm>0) {
						sprite.getCurAction().nextFrame();
					}else {
						sprite.getCurAction().prevFrame();
					}
				}
			}
		};
	}
	public PositionFrameMotion(float gate) {
		this();
		this.mGate=gate;
	}
	
	@Override
	public boolean isCtrlFrame() {
		return true;
	}

	@Override
	public void exec(Sprite sprite) {
		if(isExpire()) {
			return;
		}
		init(sprite);
	}
	
	@Override
	public void onEnter(Sprite sprite) {
		super.onEnter(sprite);
		sumDistance=0;
		// The sprite has a single listener slot. The previous listener is kept here and restored
		// in onExit.
		mOnMoveListenerOld=sprite.getOnMoveListener();
		sprite.setOnMoveListener(mOnMoveListener);
	}
	
	@Override
	public void onExit(Sprite sprite) {
		super.onExit(sprite);
		sprite.setOnMoveListener(mOnMoveListenerOld);
	}

}
