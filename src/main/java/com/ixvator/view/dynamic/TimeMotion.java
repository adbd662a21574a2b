/*
 * Animates a sprite from a start point to a target point over a duration, driven by repeated exec
 * calls. The first exec stamps the start time, resolves the endpoints once, from the numeric
 * constructor values or, when a duration string was given, from strings parsed through
 * Utils.parseVal, and puts the sprite at the start. Each later exec places the sprite by the
 * interpolator's output for the elapsed fraction, and marks the motion expired once that fraction
 * reaches 1. reset clears the start time and the resolved flag so the next exec starts over.
 */
package com.ixvator.view.dynamic;

/**
 * 当没有设置fromXY时, 以元素的当前坐标作为起始坐标
 * 当没有设置toXY时, 若deltaXY不为0, 目标坐标为起始坐标加deltaXY, 否则以元素当前坐标作为目标坐标
 * 当toXY也设置时, 以toXY为准
 */

public class TimeMotion extends Motion {

    private static final String TAG = TimeMotion.class.getSimpleName();
    /**
     * Milliseconds; 1000 unless setDuration or a duration string changes it.
     */
    private long mDuration = 1000;
    /**
     * -1 means not started.
     */
    private long mStartTime = -1;

    private float fromX;
    private float fromY;
    private float toX;
    private float toY;
    private float dX;
    private float dY;
    private String fromXY;
    private String toXY;
    private String deltaXY;
    private String duration = null;
    /**
     * True once the endpoints have been resolved against a sprite.
     */
    private boolean mCheckFlag = false;

    /**
     * Example: with the sprite at (10, 20), TimeMotion(30, 0) runs from (10, 20) to (40, 20),
     * since a zero delta keeps that axis at the sprite's coordinate.
     */
    public TimeMotion(int dX, int dY) {
        initVar();
        this.dX = dX;
        this.dY = dY;
    }

    public TimeMotion(int fromX, int fromY, int toX, int toY) {
        initVar();
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    public TimeMotion(String fromXY, String toXY, String deltaXY, String duration) {
        initVar();
        this.fromXY = fromXY;
        this.toXY = toXY;
        this.deltaXY = deltaXY;
        this.duration = duration;
    }

    // VAL_NOT_SET marks a coordinate that has not been set
    private void initVar() {
        fromX = VAL_NOT_SET;
        fromY = VAL_NOT_SET;
        toX = VAL_NOT_SET;
        toY = VAL_NOT_SET;
        dX = 0;
        dY = 0;
    }

    @Override
    protected void init(Sprite sprite) {
        super.init(sprite);
        // Keeps the first start time across calls until reset puts -1 back.
        if (mStartTime < 0) {
            mStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void reset() {
        super.reset();
        mStartTime = -1;
        mCheckFlag = false;
    }

    /**
     * @param millis 单位是ms
     */
    public Motion setDuration(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("motion duration cannot be negative");
        }
        mDuration = millis;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    public float getInterpolatedTime() {
        // Example: 250 ms into a 1000 ms motion gives 0.25; the value keeps growing past 1 after
        // the duration.
        return (float) (System.currentTimeMillis() - mStartTime) / (float) mDuration;
    }

    protected void checkValStr(Sprite sprite) {
        // A null duration means a numeric constructor was used, and checkVal resolves those values
        // instead.
        if (!mCheckFlag && duration != null) {
            fromX = Utils.parseVal(sprite, this.fromXY, 0);
            fromY = Utils.parseVal(sprite, this.fromXY, 1);
            toX = Utils.parseVal(sprite, this.toXY, 0);
            toY = Utils.parseVal(sprite, this.toXY, 1);
            dX = Utils.parseVal(sprite, this.deltaXY, 0);
            dY = Utils.parseVal(sprite, this.deltaXY, 1);
            // The parsed duration overrides any value set through setDuration.
            mDuration = (long) (Utils.parseVal(sprite, this.duration));
            check(sprite);
            mCheckFlag = true;
        }
    }

    private void check(Sprite sprite) {
        fromX = fromX == VAL_NOT_SET ? sprite.x : fromX;
        fromY = fromY == VAL_NOT_SET ? sprite.y : fromY;

        // Example: fromX 50, sprite.x 10, dX 0 and toX unset give toX 10, so the sprite moves from
        // 50 back to 10.
        toX = toX == VAL_NOT_SET ? (dX == 0 || dX == VAL_NOT_SET ? sprite.x : fromX + dX) : toX;
        toY = toY == VAL_NOT_SET ? (dY == 0 || dY == VAL_NOT_SET ? sprite.y : fromY + dY) : toY;
        // The sprite jumps to the start point before the first interpolated step.
        sprite.x = fromX;
        sprite.y = fromY;
    }

    protected void checkVal(Sprite sprite) {
        checkValStr(sprite);
        if (!this.mCheckFlag) {
            check(sprite);
            this.mCheckFlag = true;
        }
    }

    @Override
    public void exec(Sprite sprite) {
        if (!isExpire()) {
            init(sprite);
            checkVal(sprite);
            moveByTime(sprite);
        }
    }

    private void moveByTime(Sprite sprite) {
        float normalizedTime = getInterpolatedTime();
        // Clamping makes the last frame land exactly on the target.
        if (normalizedTime > 1.0f) {
            normalizedTime = 1.0f;
        }
        float interpolatedTime = getInterpolator().getInterpolation(normalizedTime);
        int stepX = (int) ((toX - fromX) * interpolatedTime);

        float curTime = interpolatedTime;
        // A 2D interpolator gives the Y axis its own curve; otherwise Y uses the same curve as X.
        if (getInterpolator() instanceof Interpolator2D) {
            curTime = ((Interpolator2D) getInterpolator()).getInterpolation2(normalizedTime);
        }
        int stepY = (int) ((toY - fromY) * curTime);

        sprite.moveTo((int) fromX + stepX, (int) fromY + stepY);
        if (normalizedTime >= 1.0f) {
            setExpire(true);
        }
    }

}
