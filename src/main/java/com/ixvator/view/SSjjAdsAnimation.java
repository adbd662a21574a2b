/*
 * Builds, once per process, two fixed lists of paired enter and exit view animations, one for
 * moving forward and one for moving back, and hands out entries by index. The singleton
 * constructor runs initAnim. There, a translate-plus-fade family and a scale-plus-fade family each
 * append their parameter rows to both lists through AdAnim.loadTo. Each pair of rows becomes one
 * AnimItem, so list order follows the order of the loadTo calls and the row order inside each
 * family. newAnimItem then returns the entry at the requested index of the forward list, or a
 * random one.
 */
package com.ixvator.view;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.Random;

public class SSjjAdsAnimation{
    /**
     * Indices into the two-element list array built by initAnim.
     */
    public static final int ANIM_PREV = 1; 
    public static final int ANIM_NEXT = 0;
    
    /**
     * With the rows loaded in initAnim, the forward list holds four items, so 0 to 3 line up with
     * list positions: 0 slides sideways, 1 slides vertically, 2 only fades and 3 scales.
     */
    public static final int ANIM_TYPE_NONE =-1;
    public static final int ANIM_TYPE_HORIZONTAL_SWAP = 0;
    public static final int ANIM_TYPE_VERTICAL_SWAP = 1;
    public static final int ANIM_TYPE_DIM = 2;
    public static final int ANIM_TYPE_ZOOM = 3;
    /**
     * Handled by newAnimItem, which replaces it with a random position in the list.
     */
    public static final int ANIM_TYPE_RANDOM = 100000;
    
    /**
     * One enter and exit pair; paramIn and paramOut keep the rows the two animations were built
     * from, and adAnim keeps the family that built them.
     */
    protected class AnimItem{
    	public Animation inAnim, outAnim;
    	AdAnim adAnim;
    	float[] paramIn, paramOut;
    }
    
    /**
     * Base for an animation family: subclasses supply parameter tables and turn one row into an
     * Animation, and dur is the length in milliseconds that the tables copy into their rows.
     */
    private abstract class AdAnim{
    	protected float dur = 500.0f;
    	protected abstract float[][] getNextParams();
    	protected abstract float[][] getPrevParams();
    	
    	/**
    	 * Appends the forward rows to the ANIM_NEXT list and the backward rows to the ANIM_PREV
    	 * list, so the array must already hold both lists, as initAnim sets up.
    	 */
    	public final void loadTo(ArrayList<AnimItem> animList[]){
    		loadTo(animList[ANIM_NEXT], getNextParams());
    		loadTo(animList[ANIM_PREV], getPrevParams());
    	}
    	
    	protected abstract Animation getAnim(float[] params);
    	/**
    	 * Walks the table two rows at a time, the first row as the entering animation and the
    	 * second as the leaving one, so each table needs an even row count; a table of six rows
    	 * adds three items.
    	 */
    	private final void loadTo(ArrayList<AnimItem> animList, float[][] params){
    		int len = params.length;
    		for(int i=0; i < len; i+=2){
    			AnimItem item = new AnimItem();
    			item.inAnim = getAnim(params[i]);
    			item.outAnim = getAnim(params[i+1]);
    			item.adAnim = this;
    			item.paramIn = params[i];
    			item.paramOut = params[i+1];
    			animList.add(item);
    		}
    	}

    }
    
    /**
     * Rows read as start and end X offset, then start and end Y offset, all in multiples of the
     * view's own size, then start and end alpha, then the translate and fade durations. For
     * example, the first forward row slides in from one view width to the right while alpha rises
     * from 0.1 to 1. Its partner slides out one width to the left while alpha falls to 0.5.
     */
    private class AdAnimTA extends AdAnim{
        public float[][] getNextParams(){
        	return new float[][]{
        			{ 1, 0,0, 0, 0.1f, 1, dur, dur},{0, -1,0, 0, 1, 0.5f, dur, dur},
        				{0, 0,1, 0, 0.1f, 1, dur, dur},{0, 0, 0,-1, 1, 0.5f, dur, dur},
        				{0, 0,0, 0, 0, 1, dur, dur},{0, 0, 0, 0, 1, 0, dur, dur},
        	};
        }
        
        /**
         * Same three pairs with the slide directions mirrored, so stepping back enters from the
         * left or from above and leaves to the right or downward.
         */
        public float[][] getPrevParams(){
        	return new float[][]{
        			{-1,0,  0, 0, 0.1f, 1, dur, dur},{0, 1,0, 0, 1, 0.5f, dur, dur},
        				{0, 0,-1, 0, 0.1f, 1, dur, dur},{0, 0, 0, 1, 1, 0.5f, dur, dur},
        				{0, 0, 0, 0, 0, 1, dur, dur},{0, 0, 0, 0, 1, 0, dur, dur},
        	};
        }
        
    	public Animation getAnim(float[] a){
    		// Built with false so the translate and the fade keep their own interpolators instead
    		// of sharing the set's.
    		AnimationSet set = new AnimationSet(false);
    		TranslateAnimation tAnimation = new TranslateAnimation(
    				Animation.RELATIVE_TO_SELF,  a[0], Animation.RELATIVE_TO_SELF,   a[1], 
    				Animation.RELATIVE_TO_SELF, a[2], Animation.RELATIVE_TO_SELF,   a[3] );
    		tAnimation.setDuration((long)a[6]);
    		set.addAnimation(tAnimation);
    		AlphaAnimation aAnimation = new AlphaAnimation(a[4], a[5]);
			aAnimation.setDuration((long)a[7]);
    		set.addAnimation(aAnimation);
    		return set;
    	}
    }
    /**
     * Rows read as start and end X scale, start and end Y scale, pivot X and Y as fractions of the
     * view's size, duration, then start and end alpha. The entering row grows from nothing to full
     * size around the centre while alpha goes from 0.5 to 1. The leaving row shrinks to nothing at
     * full alpha. The forward and backward tables are identical.
     */
    private class AdAnimSR extends AdAnim{

		@Override
        public float[][] getNextParams(){
        	return new float[][]{
        			{ 0, 1, 0, 1, 0.5f, 0.5f,  dur, 0.5f, 1},
        				{1, 0, 1, 0, 0.5f, 0.5f,  dur, 1, 1},
        	};
        }
        
        @Override
        public float[][] getPrevParams(){
        	return new float[][]{
        			{ 0, 1, 0, 1, 0.5f, 0.5f,  dur, 0.5f, 1},
        				{1, 0, 1, 0, 0.5f, 0.5f,  dur, 1, 1},
        	};
        }
        
        @Override
    	public Animation getAnim(float[] a){
    		AnimationSet set = new AnimationSet(false);
    		ScaleAnimation sAnimation = new ScaleAnimation(
    				a[0], a[1], 
    				a[2], a[3],
    				Animation.RELATIVE_TO_SELF,  a[4],
    				Animation.RELATIVE_TO_SELF,  a[5]
    		);
    		sAnimation.setDuration((long)a[6]);
    		set.addAnimation(sAnimation);
    		AlphaAnimation aAnimation = new AlphaAnimation(a[7], a[8]);
			// The fade reuses the scale duration at index 6, so both parts finish together.
			aAnimation.setDuration((long)a[6]);
    		set.addAnimation(aAnimation);
    		return set;
    	}
    }

    
    /**
     * Created lazily by getInstance; the method is synchronized so two threads cannot build
     * separate instances.
     */
    private static SSjjAdsAnimation mSSjjAdsAnimation = null;
    
    private SSjjAdsAnimation(){
    	initAnim();
    }
    /**
     * 获取单例对象
     */
    public static synchronized SSjjAdsAnimation getInstance(){
    	if(mSSjjAdsAnimation == null){
    		mSSjjAdsAnimation = new SSjjAdsAnimation();
    	}
    	return mSSjjAdsAnimation;
    }
    
    /**
     * Index ANIM_NEXT holds forward items and ANIM_PREV holds backward ones; getAnimList returns
     * this array itself, so a caller's changes are seen by newAnimItem.
     */
    private ArrayList<AnimItem>[] mAnimList = null;
    @SuppressWarnings("unchecked")
	public ArrayList<AnimItem>[] getAnimList(){
    	return mAnimList;
    }
    
    
    private void initAnim(){
    	// A generic array cannot be created directly, hence the raw ArrayList array.
    	mAnimList = new ArrayList[2];
    	mAnimList[ANIM_NEXT] = new ArrayList<AnimItem>();
    	mAnimList[ANIM_PREV] = new ArrayList<AnimItem>();
    	// Family order fixes list positions: the three slide and fade items come first, then the
    	// single scale item.
    	new AdAnimTA().loadTo(mAnimList);
    	new AdAnimSR().loadTo(mAnimList);    	
    }
    
	/**
	 * Picks from the forward list only.
	 */
	public AnimItem newAnimItem(int aniType){
		return newAnimItem(ANIM_NEXT, aniType);
	}
	
	/**
	 * Returns the stored entry itself, so callers asking for the same type share the same
	 * Animation objects. An index outside 0 to size minus one makes get throw. Null comes back
	 * only when the lists are missing.
	 */
	private AnimItem newAnimItem(int nextOrPrev, int aniType){
        AnimItem animItem = null;
		if(mAnimList!=null && mAnimList[nextOrPrev]!=null){
			if(aniType == ANIM_TYPE_RANDOM){
				// Seeded with the current time, this picks a position from 0 to size minus one,
				// which is 0 to 3 for the forward list as loaded.
				aniType = new Random(System.currentTimeMillis()).nextInt(mAnimList[nextOrPrev].size());
			}
			animItem = mAnimList[nextOrPrev].get(aniType);
		}
		return animItem;
	}
    
}
