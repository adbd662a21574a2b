/*
 * Moves a sprite by a velocity that shrinks by a fixed fraction each frame and bounces off the
 * walls reported by Utils.checkHitAndMove. It expires when both speed components drop below 0.5,
 * when the optional duration runs out, or on the first hit if stopIfHit is set. Speeds given as a
 * speedXY string are resolved against the sprite at the first init.
 */
package com.ixvator.view.dynamic;

/**
 * 由速度和减速度计算出位置信息，如果有碰撞，则反弹。可用于在平板游戏中刻画小球的运动
 * 
 */
public class SpeedMotion extends Motion {
	private static final String TAG = SpeedMotion.class.getSimpleName();
	private float startSpeedX, startSpeedY;		//开始播放时的速度
	private float speedX, speedY;		//当前的速度
	private float resistance;			//速度惯变
	protected boolean stopIfHit = false;
	private long mDuration = 0;
	private long mStopTime = 0;
	private String speedXY = null;
	private boolean checkFlag = false;

	public SpeedMotion(float speedX, float speedY, float resistance) {
		this.startSpeedX=speedX;
		this.startSpeedY=speedY;
		this.speedX = speedX;
		this.speedY = speedY;
		this.resistance = resistance;
	}

	/**
	 * An empty or non-numeric resistance falls back to 0.02. The speeds stay unset until checkVar
	 * resolves speedXY.
	 */
	public SpeedMotion(String speedXY, String resistance) {
		this.speedXY = speedXY;
		try {
			this.resistance = Float.valueOf(resistance);
		}catch (NumberFormatException e) {
			e.printStackTrace();
			this.resistance=0.02f;
		}
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	private void decSpeed() {
		speedX *= 1 - resistance;
		speedY *= 1 - resistance;
	}

	private void checkVar(Sprite sprite) {
		// checkFlag is never cleared, so speedXY is resolved and the stop time fixed only on the
		// first init. After that, reset just restores these start speeds.
		if (speedXY != null && !checkFlag) {
			startSpeedX = Utils.parseVal(sprite, speedXY, 0);
			startSpeedY = Utils.parseVal(sprite, speedXY, 1);
			startSpeedX = startSpeedX == VAL_NOT_SET ? 0 : startSpeedX;
			startSpeedY = startSpeedY == VAL_NOT_SET ? 0 : startSpeedY;
			speedX = startSpeedX;
			speedY = startSpeedY;
			checkFlag = true;

			if (mDuration > 0) {
				mStopTime = System.currentTimeMillis() + mDuration;
			}
		}
	}

	@Override
	protected void init(Sprite sprite) {
		super.init(sprite);
		checkVar(sprite);
	}

	@Override
	public void reset() {
		super.reset();
		speedX = startSpeedX;
		speedY = startSpeedY;
	}

	@Override
	public void exec(Sprite sprite) {
		if (isExpire()) {
			return;
		}

		if (mStopTime > 0 && System.currentTimeMillis() > mStopTime) {
			setExpire(true);
			return;
		}

		init(sprite);
		moveBySpeed(sprite);
	}

	private void moveBySpeed(Sprite sprite) {
		// Speeds are cast to int here, so a component below 1 in magnitude moves the sprite by 0
		// while it keeps decaying.
		int hit = Utils.checkHitAndMove(sprite, (int) speedX, (int) speedY);
		decSpeed();

		if (hit != 0) {
			decSpeed(); //减速快点
		}

		// Each wall bit turns the speed away from that wall rather than negating it, so a sprite
		// still touching the wall on the next frame is not sent back into it.
		if ((hit & Utils.POS_LEFT) > 0) {
			speedX = speedX < 0 ? -speedX : speedX;
		}

		if ((hit & Utils.POS_RIGHT) > 0) {
			speedX = speedX > 0 ? -speedX : speedX;
		}

		if ((hit & Utils.POS_TOP) > 0) {
			speedY = speedY < 0 ? -speedY : speedY;

		}

		if ((hit & Utils.POS_BOTTOM) > 0) {
			speedY = speedY > 0 ? -speedY : speedY;
		}

		if (Math.abs(speedX) < 0.5 && Math.abs(speedY) < 0.5) {
			setExpire(true);
		}

		if (stopIfHit && hit != 0) {
			setExpire(true);
		}
	}

}
