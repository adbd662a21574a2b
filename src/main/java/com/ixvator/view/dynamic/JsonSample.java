/*
 * Holds sample configuration for sprite animation as JSON-array strings: one list of named
 * actions, one list of event bindings, and a set of motion strings gathered into motionAll. Each
 * action or motion string opens with an object typed header, followed by one object per action or
 * step. The strings refer to each other only by name, so renaming an action or motion means
 * updating every string that mentions it.
 */
package com.ixvator.view.dynamic;

/**
 * Holds constants only; the class does no parsing or checking of these strings itself.
 */
public class JsonSample {
	/**
	 * The header object describes the sprite sheet (sprite name, image, frame start, frame rate
	 * and display size), and each later object declares one action by actionName with its
	 * frameArray and frameDelay. These actionName values are what bindActionName, finishToAction
	 * and the action keys of event01 point at; fling, for example, names normal as its
	 * finishToAction.
	 */
	public static final String action01 = "[" +
			"{\"type\":\"header\", \"spriteName\":\"main\", \"imageUrl\":\"http://test.com/test.jpg\", \"frameStartXY\":\"0px, 0px\", \"frameRateWH\":\"1, 1\", \"displayWH\":\"0.1W\"}," +
			
						"{\"actionName\":\"appear\", \"frameArray\":\"0:19\", \"frameDelay\":\"1500, 101:118, 1500\", \"repeatAt\":\"19\"}," +
						
						"{\"actionName\":\"normal\", \"frameArray\":\"90:104\", " +
								"\"frameDelay\":\"500, 151:155, 150, 157:163, 1000\", \"startShowSpriteName\":\"close\", \"endHideSpriteName\":\"close\" }," +
								
						"{\"actionName\":\"move\", \"frameArray\":\"19\", \"frameDelay\":\"500000\"}," +
								
						"{\"actionName\":\"walkLeft\", \"frameArray\":\"40:47\", " +
								"\"frameDelay\":\"100\"}," +		
								
						"{\"actionName\":\"walkRight\", \"frameArray\":\"50:57\", " +
								"\"frameDelay\":\"100\"}," +
								
						"{\"actionName\":\"jump\", \"frameArray\":\"30:36\", " +
								"\"frameDelay\":\"250\"}," +
								
						"{\"actionName\":\"hungLeft\", \"frameArray\":\"60:65\", " +
								"\"frameDelay\":\"1000, 151:154, 2000\"}," +
						
						"{\"actionName\":\"hungRight\", \"frameArray\":\"70:75\", " +
								"\"frameDelay\":\"1000, 151:154, 2000\"}," +
						
						"{\"actionName\":\"hungTop\", \"frameArray\":\"80:87\", \"frameDelay\":\"50\"}," +
						
						"{\"actionName\":\"hungBottom\", \"frameArray\":\"19\", \"frameDelay\":\"500000\"}," +
						
						"{\"actionName\":\"hi\", \"frameArray\":\"20:26\", " +
								"\"frameDelay\":\"150\", \"repeatAt\":\"6\"}," +
								
						"{\"actionName\":\"fling\", \"frameArray\":\"110:119\", " +
								"\"frameDelay\":\"50\", \"duration\":\"1750\", \"finishToAction\":\"normal\"}," +
			"]";
	
	/**
	 * Each object binds an event name to either a motion from the motion strings or an action from
	 * action01. onClick appears nine times with params 0 to 8 and once without params: 0, 3 and 6
	 * go to walkLeft, 2, 5 and 8 to walkRight, 1 to hi, 4 to normal and 7 to jump. onHung pairs
	 * left, right, top and bottom with the hung action of the same side.
	 */
	public static final String event01 = "[" +
			"{\"event\":\"onClick\", \"params\":\"0\", \"motion\":\"walkLeft\"}," +
			"{\"event\":\"onClick\", \"params\":\"3\", \"motion\":\"walkLeft\"}," +
			"{\"event\":\"onClick\", \"params\":\"6\", \"motion\":\"walkLeft\"}," +
			"{\"event\":\"onClick\", \"params\":\"1\", \"motion\":\"hi\"}," +
			"{\"event\":\"onClick\", \"params\":\"4\", \"motion\":\"normal\"}," +
			"{\"event\":\"onClick\", \"params\":\"7\", \"motion\":\"jump\"}," +
			"{\"event\":\"onClick\", \"params\":\"2\", \"motion\":\"walkRight\"}," +
			"{\"event\":\"onClick\", \"params\":\"5\", \"motion\":\"walkRight\"}," +
			"{\"event\":\"onClick\", \"params\":\"8\", \"motion\":\"walkRight\"}," +
			
			"{\"event\":\"onHung\", \"params\":\"left\", \"action\":\"hungLeft\"}," +
			"{\"event\":\"onHung\", \"params\":\"right\", \"action\":\"hungRight\"}," +
			"{\"event\":\"onHung\", \"params\":\"top\", \"action\":\"hungTop\"}," +
			"{\"event\":\"onHung\", \"params\":\"bottom\", \"action\":\"hungBottom\"}," +
			
			"{\"event\":\"onClick\", \"action\":\"normal\"}," +
			"{\"event\":\"onFinishLongPress\", \"action\":\"normal\"}," +
			"{\"event\":\"onMove\", \"action\":\"normal\"}," +
			"{\"event\":\"onFinishMove\", \"action\":\"normal\"}," +
			"{\"event\":\"onFling\", \"action\":\"fling\"}," +
			"{\"event\":\"onZoom\", \"action\":\"normal\"}," +
			"{\"event\":\"onFinishZoom\", \"action\":\"normal\"}," +
		"]";
	
	/**
	 * After the header naming go, each object is one step with position expressions plus duration
	 * and delay. The steps show the forms used in these samples: fromXY and toXY together, toXY
	 * alone, fromXY alone, and a relative deltaXY with px values.
	 */
	public static final String motionGo = "[" +
			"{\"type\":\"header\", \"name\":\"go\"}," +
			"{\"fromXY\":\"ww - 0.5sw, wh + 0.5sh\"," +
			"\"toXY\":\"ww - 0.5sw, wh - 0.5sh\"," +
			" \"duration\":\"300\", \"delay\":\"500\"}," +
						
			"{\"fromXY\":\"W - 0.5w, H - 0.5h\"," +
			"\"toXY\":\"W - 0.5w, H + 0.5h\"," +
			" \"duration\":\"300\", \"delay\":\"800\"}," +
						
			"{\"toXY\":\"0.5ww, 0.5wh\", \"duration\":\"1000\"}," +
						
			"{\"fromXY\":\"50px, 50px\", \"duration\":\"300\", \"delay\":\"1000\"}," +
						
			"{\"deltaXY\":\"-200px, 100px\", \"duration\":\"300\"}," +
		"]";

	/**
	 * Steps are listed in the order they are meant to run; the fifth step is the only one in these
	 * samples that adds an interpolator entry, pairing an interpolator class name with a number.
	 */
	public static final String motionShow2 = "[" +
			"{\"type\":\"header\", \"name\":\"show2\"}," +
			"{\"fromXY\":\"W - 0.5w, H + 0.6h\"," +
			"\"toXY\":\"W - 0.5w, H - 0.5h\"," +
			" \"duration\":\"500\", \"delay\":\"1000\"}," +
						
			"{\"fromXY\":\"W - 0.5w, H - 0.5h\"," +
			"\"toXY\":\"W - 0.5w, H + 0.6h\"," +
			" \"duration\":\"300\", \"delay\":\"800\"}," +
						
			"{\"fromXY\":\"0.6w, H + 0.6h\"," +
			"\"toXY\":\"0.6w, H - 0.5h\", \"duration\":\"300\", \"delay\":\"1000\"}," +
						
			"{\"fromXY\":\"0.6w, H - 0.5h\"," +
			"\"toXY\":\"0.6w, H + 0.6h\", \"duration\":\"300\", \"delay\":\"800\"}," +
						
			"{\"fromXY\":\"-0.5w, H + 0.6h\"," +
			"\"toXY\":\"W + 0.5w, H - W - 0.5h\", \"duration\":\"1500\"," +
			" \"delay\":\"1000\", \"interpolator\":\"AccelerateInterpolator, 1.5\"}," +
						
			"{\"fromXY\":\"W + 0.5w, H - 3h\"," +
			"\"toXY\":\"-0.5w, 0.7h\", \"duration\":\"1300\", \"delay\":\"1000\"}," +
						
			"{\"fromXY\":\"-0.5w, 0.5H\"," +
			"\"toXY\":\"0.4W, H - 0.25W\", \"duration\":\"1000\", \"delay\":\"0\"}," +
						
			"{\"deltaXY\":\"150px, -150px\", \"duration\":\"300\", \"delay\":\"0\"}," +
						
			"{\"toXY\":\"W + 0.6w,\", \"duration\":\"500\", \"delay\":\"1200\"}," +
						
			"{\"fromXY\":\"0.5W, H + 0.6h\"," +
			"\"toXY\":\"0.5W, H - 0.5h\", \"duration\":\"500\", \"delay\":\"1000\"}," +
		"]";
	
	/**
	 * Starts a chain of motions linked by finishToMotion: appear0 names appearWalkLeft01
	 * (motionAppearWalkLeft1), which names appearHi (motionAppearHi), which names walkRight
	 * (motionWalkRight), which in turn names hi.
	 */
	public static final String motionAppear = "[" +
			"{\"type\":\"header\", \"name\":\"appear0\", \"bindActionName\":\"appear\", " +
					"\"finishToMotion\":\"appearWalkLeft01\", \"finishToMotionDelay\":\"1500\"}," +
					
			"{\"fromXY\":\"W - 1.0w, H - 0.5h\"," +
			"\"toXY\":\"W - 1.0w, H - 0.5h\", \"duration\":\"5\", \"delay\":\"3000\"}," +
						
		"]";

	/**
	 * Puts a similar sequence into one motion named appear, with a bindActionName on individual
	 * steps (walkLeft, hi, walkRight) as well as on the header. Steps use either fromXY and toXY
	 * or speedXY with resistance and stopIfHit; the last step sets no duration.
	 */
	public static final String motionAppearAll = "[" +
			"{\"type\":\"header\", \"name\":\"appear\", \"bindActionName\":\"appear\", " +
					"\"finishToMotion\":\"hi\"}," +
					
			"{\"fromXY\":\"W - 1.0w, H - 0.5h\"," +
			"\"toXY\":\"W - 1.0w, H - 0.5h\", \"duration\":\"5\", \"delay\":\"3000\"}," +
			
			"{\"speedXY\":\"-2, 0\", \"resistance\":\"0\", " +
				"\"duration\":\"2500\", \"bindActionName\":\"walkLeft\", \"stopIfHit\":\"true\"}," +
			
			"{\"fromXY\":\" \"," +
			"\"toXY\":\" \", \"duration\":\"5\", \"bindActionName\":\"hi\", \"delay\":\"1200\"}," +
			
			"{\"speedXY\":\"2, 0\", \"resistance\":\"0\", \"stopIfHit\":\"true\", \"bindActionName\":\"walkRight\"}," +
		"]";
	
	/**
	 * Single speed-driven step lasting 2500 with stopIfHit, then hands over to appearHi.
	 */
	public static final String motionAppearWalkLeft1 = "[" +
			"{\"type\":\"header\", \"name\":\"appearWalkLeft01\", \"bindActionName\":\"walkLeft\", " +
					"\"finishToMotion\":\"appearHi\"}," +
			
			"{\"speedXY\":\"-2, 0\", \"resistance\":\"0\", \"delay\":\"0\", \"duration\":\"2500\", \"stopIfHit\":\"true\"}," +
		"]";
	
	/**
	 * Blank fromXY and toXY with duration 5 and delay 1200, the same step shape used by hi and
	 * jump.
	 */
	public static final String motionAppearHi = "[" +
			"{\"type\":\"header\", \"name\":\"appearHi\", \"bindActionName\":\"hi\", " +
					"\"finishToMotion\":\"walkRight\"}," +
			
			"{\"fromXY\":\" \"," +
			"\"toXY\":\" \", \"duration\":\"5\", \"delay\":\"1200\"}," +
		"]";
	
	/**
	 * Ends with finishToAction rather than finishToMotion, naming the normal action of action01.
	 */
	public static final String motionNormal = "[" +
			"{\"type\":\"header\", \"name\":\"normal\", \"bindActionName\":\"normal\", " +
					"\"finishToAction\":\"normal\"}," +
			
			"{\"fromXY\":\" \"," +
			"\"toXY\":\" \", \"duration\":\"5\", \"delay\":\"0\"}," +
		"]";
	
	/**
	 * Mirror of motionWalkRight with the x speed negated; neither sets a duration, and both name
	 * hi as the next motion.
	 */
	public static final String motionWalkLeft = "[" +
			"{\"type\":\"header\", \"name\":\"walkLeft\", \"bindActionName\":\"walkLeft\", " +
					"\"finishToMotion\":\"hi\"}," +
			
			"{\"speedXY\":\"-2, 0\", \"resistance\":\"0\", \"delay\":\"0\", \"stopIfHit\":\"true\"}," +
		"]";

	public static final String motionWalkRight = "[" +
			"{\"type\":\"header\", \"name\":\"walkRight\", \"bindActionName\":\"walkRight\", " +
					"\"finishToMotion\":\"hi\"}," +
			
			"{\"speedXY\":\"2, 0\", \"resistance\":\"0\", \"delay\":\"0\", \"stopIfHit\":\"true\"}," +
		"]";

	/**
	 * Identical to motionHi apart from the header name and bound action.
	 */
	public static final String motionJump = "[" +
			"{\"type\":\"header\", \"name\":\"jump\", \"bindActionName\":\"jump\", " +
					"\"finishToAction\":\"normal\"}," +
			
			"{\"fromXY\":\" \"," +
			"\"toXY\":\" \", \"duration\":\"5\", \"delay\":\"1200\"}," +
 		"]";

	public static final String motionHi = "[" +
			"{\"type\":\"header\", \"name\":\"hi\", \"bindActionName\":\"hi\", " +
					"\"finishToAction\":\"normal\"}," +
			
			"{\"fromXY\":\" \"," +
			"\"toXY\":\" \", \"duration\":\"5\", \"delay\":\"1200\"}," +
		"]";
	
	/**
	 * Lists all eleven motion strings declared above, in a different order; a new motion string
	 * has to be added here as well to appear in this array.
	 */
	public static final String[] motionAll = {
		motionGo, motionShow2, motionAppear, motionWalkLeft, motionWalkRight, motionHi, 
		   motionAppearWalkLeft1, motionAppearHi, motionAppearAll,
		motionJump, motionNormal
	};

}
