/*
 * Static helpers for sprite views: loading bitmaps, hit tests on sprites treated as boxes of zoomW
 * by zoomH centered on x,y, and clamped movement against wall bounds. The movement helpers report
 * the edges hit as OR-ed POS_* bit flags. checkHung builds on checkRemainAndMove by pushing a
 * sprite far toward its nearest wall and letting the clamp stop it. The parse helpers turn layout
 * text such as "0.5W-20" or "1,3:5" into numbers or index lists, using VAL_NOT_SET to mark a
 * missing value that checkVal replaces with a default.
 */
package com.ixvator.view.dynamic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

public class Utils
{


	/**
	 * Marker for no value: parseVal returns it for null, blank or valueless text, and checkVal
	 * swaps it for a default; as a float it is exactly -2147483648.
	 */
	public static final int VAL_NOT_SET = Integer.MIN_VALUE;

	/**
	 * Decodes an image from the assets folder; an IOException on open is printed and null is
	 * returned.
	 */
	public static Bitmap getBitmap(Context context, String path)
	{
		Bitmap bitmap = null;
		InputStream is = null;
		try
		{
			is = context.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(is);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Decodes a raw resource by id; no exception is caught here.
	 */
	public static Bitmap getBitmap(Context context, int rawId)
	{
		InputStream is = context.getResources().openRawResource(rawId);
		return BitmapFactory.decodeStream(is);
	}
	
	public static boolean isNotEmpty(String str)
	{
		return (str != null && str.length() > 0);
	}
	
	public static boolean isEmpty(String str)
	{
		return (str == null || str.length() <= 0);
	}
	
	//矩形碰撞检测判断
	public static boolean collide(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2)
	{
		// Overlap test on the intersection box, comparing the larger left/top with the smaller
		// right/bottom. Touching edges count as a hit: (0,0,10,10) and (10,0,5,5) give maxx 10 <=
		// minw 10.
		float maxx = (x1 > x2 ? x1 : x2);
		float maxy = (y1 > y2 ? y1 : y2);
		float minw = (x1 + w1 < x2 + w2 ? x1 + w1 : x2 + w2);
		float minh = (y1 + h1 < y2 + h2 ? y1 + h1 : y2 + h2);
		return (maxx <= minw && maxy <= minh);
	}

	//精灵碰撞检测判断（使用x,y和zoom的宽和高）
	public static boolean collideSprite(Sprite s1, Sprite s2)
	{
		// x,y are the sprite centers; offsetX/offsetY are not applied here, unlike inSprite.
		return (collide(s1.x - s1.zoomW/2, s1.y - s1.zoomH/2, s1.zoomW, s1.zoomH, 
				s2.x - s2.zoomW/2, s2.y - s2.zoomH/2, s2.zoomW, s2.zoomH));
	}

	//点击判断
	public static boolean inRect(float x, float y, float w, float h, float x1, float y1)
	{
		// Strict comparisons, so a point exactly on an edge is outside.
		return (x1 > x && x1 < x + w && y1 > y && y1 < y + h);
	}

	//是否在精灵内
	public static boolean inSprite(Sprite s, float x, float y)
	{
		// A hidden sprite never takes a touch.
		if(!s.visiblity)
			return false;
		
		// The box is shifted by offsetX/offsetY before the test.
		return (inRect(s.x - s.zoomW / 2 + s.offsetX, 
					   s.y - s.zoomH / 2 + s.offsetY, 
					   s.zoomW, s.zoomH, 
					   x, y));
	}
	
	//是否在精灵分片内
	static public int inSpritePiece(Sprite s, float x, float y)
	{
		if(!inSprite(s, x, y) || !s.visiblity)
			return -1;
		
		// 看在哪个区域（3x3 分片）
		float offx = x - (s.x - s.zoomW / 2 + s.offsetX);
		float offy = y - (s.y - s.zoomH / 2 + s.offsetY);
		// Each offset is divided by a third of the size, giving a row-major cell 0..8. Example: a
		// 90x90 sprite touched at offset (50,70) gives xi 1, yi 2, result 7.
		int yi = (int)offy / (int)(s.zoomH/3);
		int xi = (int)offx / (int)(s.zoomW/3);

		return yi*3 + xi;  
	}
	
	public static float distance(float dx, float dy)
	{
		// Euclidean length; dx 3, dy 4 gives 5.
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	public static float distance(MotionEvent event)
	{
		// 需要至少两个触点
		if (event.getPointerCount() < 2)
			return 0;
		// Distance between the first two pointers; with fewer than two, 0 is returned above.
		float x = event.getX(1) - event.getX();
		float y = event.getY(1) - event.getY();
		return distance(x, y);
	}

	// 以下是移动相关的函数
	// 控制边界的宏
	final static protected int POS_NONE = 0;
	/**
	 * Each flag is its own bit, so one hit code can hold several edges, e.g. LEFT|TOP = 3.
	 */
	final static protected int POS_LEFT = 1;
	final static protected int POS_TOP = 2;
	final static protected int POS_RIGHT = 4;
	final static protected int POS_BOTTOM = 8;

	// 把撞到的位置解析出来
	protected static String posToStr(int pos)
	{
		String retStr = "";
		// Only single flags have a name; a combined code such as 5 (LEFT|RIGHT) falls to default
		// and yields an empty string.
		switch (pos)
		{
			case POS_NONE: 
				retStr = "";
				break;
			case POS_LEFT: 
				retStr = "left";
				break;
			case POS_TOP: 
				retStr = "top";
				break;
			case POS_RIGHT: 
				retStr = "right";
				break;
			case POS_BOTTOM: 
				retStr = "bottom";
				break;
				
			default: retStr = "";
				break;
		}
		return retStr;
	}
	
	// 只要撞边，停到边界处
	protected static int checkHitAndMove(Sprite s, float moveX, float moveY)
	{
		int hitCode = POS_NONE;
		float xx = s.x + moveX;	// 上个位置加偏移
		float yy = s.y + moveY;
		float maxx = 0;
		float maxy = 0;
		
		// 左边撞，停在边界处
        maxx = s.zoomW / 2 - s.offsetX;
		// Limits apply to the center: the left limit puts the shifted left edge (x - zoomW/2 +
		// offsetX) at 0, the right one puts the right edge at wallRight. Example: zoomW 100,
		// offsetX 0, wallRight 480, x 400, moveX 50 gives xx 450 > 430, so moveX becomes 30 and
		// RIGHT is set.
		if(xx < maxx)
		{
			moveX = maxx - s.x;
			hitCode |= POS_LEFT;
		}
		
		// 是否右撞
		maxx = s.wallRight - s.zoomW/2 - s.offsetX;
		// If the sprite is wider than the area both tests fire; this one runs last, so its moveX
		// wins while both bits are set.
		if(xx > maxx)
		{
			moveX = maxx - s.x;
			hitCode |= POS_RIGHT;
		}
		
		// 上撞
		maxy = s.zoomH / 2 - s.offsetY;
		if(yy < maxy)
		{
			moveY = maxy - s.y;
			hitCode |= POS_TOP;
		}
		
		// 下撞
		maxy = s.wallBottom - s.zoomH/2 - s.offsetY;
		if (yy > maxy)
		{
			moveY = maxy - s.y;
			hitCode |= POS_BOTTOM;
		}
		
		// The clamped deltas are applied here; the caller only gets the hit code.
		s.move(moveX, moveY);
		
		return hitCode;
	}
	
	// 只要撞边，只要有reminder的部分不出边界即可
	protected static int checkRemainAndMove(Sprite s, float moveX, float moveY, float remainX, float remainY)
	{
		int hitCode = POS_NONE;
		float xx = s.x + moveX;	// 上个位置加偏移
		float yy = s.y + moveY;
		float maxx = 0;
		float maxy = 0;
		
		// 左边撞，停在边界处
		maxx = ( s.zoomW / 2 - s.offsetX - s.zoomW + remainX );
		// Same clamp, but the sprite may leave until only remainX/remainY of it stays inside: with
		// zoomW 100 and remainX 20 the left edge ranges from -80 to wallRight - 20.
		if(xx < maxx)
		{
			moveX = maxx - s.x;
			hitCode |= POS_LEFT;
		}
		
		// 是否右撞
		maxx = (s.wallRight + s.zoomW - remainX - s.zoomW/2 - s.offsetX);
		if(xx > maxx)
		{
			moveX = maxx - s.x;
			hitCode |= POS_RIGHT;
		}
		
		// 上撞
		maxy = s.zoomH / 2 - s.offsetY - s.zoomH + remainY;
		if(yy < maxy)
		{
			moveY = maxy - s.y;
			hitCode |= POS_TOP;
		}
		
		// 下撞
		maxy = (s.wallBottom - s.zoomH/2 - s.offsetY + s.zoomH - remainY);
		if (yy > maxy)
		{
			moveY = maxy - s.y;
			hitCode |= POS_BOTTOM;
		}
		
		s.move(moveX, moveY);
		
		return hitCode;
	}
	
	/**
	 * 搁在哪一边
	 */
	protected static int checkHung(Sprite s, float distanceXY, float remainXY)
	{
		// One snap distance and one remain serve both axes.
		return checkHung(s, distanceXY, distanceXY, remainXY, remainXY);
	}
	
	/**
	 * 搁在哪一边
	 */
	protected static int checkHung(Sprite s, float distanceX, float distanceY, float remainX, float remainY)
	{
		int hitCode = POS_NONE;
		float moveX = 0;
		float moveY = 0;
		
		// 跟左边比近
		float dXL = s.getLeft() - s.wallLeft;
		// Each wall's gap is compared with the snap distance; a later match overwrites an earlier
		// one, so right beats left, bottom beats top, and a single flag is returned.
		if( dXL <= distanceX)	
		{
			// The huge push is never applied as is; checkRemainAndMove clamps it so the sprite
			// ends parked against that wall.
			moveX = -100000;
			hitCode = POS_LEFT;
		}

		// 跟右边比近
		float dXR = s.wallRight - s.getRight();
		if( dXR <= distanceX )
		{
			moveX = 100000;
			hitCode = POS_RIGHT;
		}	

		// 跟上边比近
		float dYT = s.getTop() - s.wallTop;
		// A vertical wall wins only when its gap is smaller than both horizontal gaps, and then
		// the horizontal push is cancelled so the sprite moves along one axis.
		if( dYT <= distanceY && Math.abs(dYT) < Math.abs(dXL) && Math.abs(dYT) < Math.abs(dXR) )
		{
			moveY = -100000;
			moveX = 0;
			hitCode = POS_TOP;
		}
		
		// 跟底边比近
		float dYB = s.wallBottom - s.getBottom();
		if( dYB <= distanceY && Math.abs(dYB) < Math.abs(dXL) && Math.abs(dYB) < Math.abs(dXR) )
		{
			moveY = 100000;
			moveX = 0;
			hitCode = POS_BOTTOM;
		}
		
		// The clamp's own hit code is dropped; the wall chosen above is what is returned.
		checkRemainAndMove(s, moveX, moveY, remainX, remainY);
		
		return hitCode;
	}
	
	public final static String trim(String str)
	{
		// Removes these characters anywhere in the string, not only at the ends; a null str throws
		// NullPointerException.
		return str.replace(" ", "").replace("\t", "").replace("\n", "").replace("\r", "");
	}
	
	
	public static float checkVal(float nowVal, float defaultVal)
	{
		return nowVal != VAL_NOT_SET ? nowVal : defaultVal;
	}
	
	//解析 1,2,3,4,5   1:6 之类的
	public static int[] parseArray(String statement, int defaultSize, int defaultValue)
	{
		// Example: "1, 3:5, 7:6" becomes [1, 3, 4, 5, 7, 6]; null or empty text returns null.
		if(!isEmpty(statement))
		{
			statement = trim(statement);
			String[] val = statement.split(",");
			// Scratch buffer holding up to 2048 expanded values; the result is copied down to the
			// used length.
			int[] tmp = new int[2048];
			int idx = 0;
			for(int i = 0; i < val.length; i++)
			{
				// Each piece returns how many values it wrote, which advances the write position.
				idx += parseArrayColon(val[i], defaultSize, tmp, idx);
			}
			int[] ret = new int[idx];
			System.arraycopy(tmp, 0, ret, 0, idx);
			return ret;
		}
		return null;
	}
	
	private static int parseArrayColon(String statement, int defaultSize, int[] dst, int startIdx)
	{
		if(!isEmpty(statement))
		{
			int left;
			// Default right end for an open range: with defaultSize 6, "2:" becomes 2..5.
			int right = defaultSize-1;
			String[] val = statement.split(":");
			// A lone ":" splits into no parts and adds nothing.
			if(val.length != 0)
			{
				// An empty left side, as in ":4", starts at 0.
				left = isEmpty(val[0]) ? 0 : (int)parseVal(null, val[0]);
				if(val.length == 1)
				{
				// 如果只有一个左数

					if(statement.charAt(statement.length() - 1) == ':')
					{
						// 2: => [2, defaultSize-1]
					}
					else
					{
						// 2 => [2]
						left = isEmpty(val[0]) ? 0 : (int)parseVal(null, val[0]);
						dst[startIdx] = left;
						return 1;	//只返回一个
					}
				}
				else if(val.length >= 2)
				{
					left = isEmpty(val[0]) ? 0 : (int)parseVal(null, val[0]);
					right = isEmpty(val[1]) ? defaultSize-1 : (int)parseVal(null, val[1]);
				}
				
				// Right-side text that yields no value, such as letters only, collapses the range
				// to the left number.
				int ret = 0;
				
				// 右值未设置时取左值
				if(right == VAL_NOT_SET)
					right = left;

				if(left < right)
				{
					for(int i = left; i <= right; i++, ret++)
					{
						dst[startIdx + i - left] = i;
					}
				}
				else if(left > right)
				{
					// A reversed range is written from the left end down, so "5:3" gives 5, 4, 3.
					for(int i = right; i <= left; i++, ret++)
					{
						dst[startIdx+ left -i ] = i;
					}
				}
				else if(left == right)	// 左右都是一个值
				{
					dst[startIdx] = left;
					ret = 1;
				}
				return ret;
			}
		}
		return 0;
		
	}
	
	public static float parseVal(Sprite s, String statement, int idx,  float defaultVal)
	{
		return checkVal(parseVal(s, statement, idx), defaultVal);
	}
	
	public static float parseVal(Sprite s, String statement, int idx)
	{
		// null 或 "" => VAL_NOT_SET
		if(statement == null || statement.length() == 0)
			return VAL_NOT_SET;
		
		// "1,2,3,3" 取第 idx 段
		// 段数不够 => VAL_NOT_SET
		String[] vals = statement.split(",");
		// split drops empty trailing segments, so "1,2,," has two segments and idx 2 is missing.
		if(idx > vals.length-1)
		{
			return VAL_NOT_SET;
		}

		return parseVal(s, vals[idx]);
	}
	
	public static float parseVal(Sprite s, String statement)
	{
		// null 	 => VAL_NOT_SET
		if(statement == null)
			return VAL_NOT_SET;
		
		// 去掉空白和逗号后为空 => VAL_NOT_SET
		statement = trim(statement).replace(",", "");
		if(statement.length() == 0)
			return VAL_NOT_SET;
		
		float retVal = 0;
		// Up to ten operands; op[k] joins val[k] and val[k+1], and every slot starts unset with
		// '+'.
		float[] val = new float[10];
		char[] op = new char[val.length];
		int i = 0;
		for(i = 0; i < val.length; i++)
		{
			val[i] = VAL_NOT_SET;
			op[i] = '+'; 
		}
		
		int idx = 0;
		String valText = "";
		char c = ' ';
		
		// Digits gather in valText; any other character ends the number as a unit or operator.
		// Units scale the number, or 1 if none was written: w or sw by zoomW, h or sh by zoomH, W
		// or ww by wall width, H or wh by wall height, px leaves it plain. With a null sprite each
		// scale is 1.
		for(i = 0, idx = 0, valText = ""; i < statement.length();)
		{
			c = statement.charAt(i);

			// 如果当前字符是数字或者小数点
			if( c >= '0' && c <= '9' || c == '.' )
			{
				valText += c;
				
				// 遍历到statement最后一个字符时，并且c字符是有效的数字或者小数点
				if( i == statement.length() - 1 )
				{
					// A number at the very end is stored here, since no later character would end
					// it.
					val[idx] = Float.valueOf(valText);
					break;
				}
				i++;
			}
			// 处理其它类型的字符
			else
			{
				//当前特殊字符之前没有“有效的数字或者小数点” 时，默认为1原始大小
				//	如 "w" => 1w
				if(valText.length() == 0)
				{
					valText = "1";
				}
				
				float valn = Float.valueOf(valText);
				float sctemp = 0;
				
				switch(c)
				{
					case 's':
						i++;
						c = statement.charAt(i);
						if (c == 'w')
						{
							sctemp = (s != null ? s.zoomW : 1);
							valn *= sctemp; 
							val[idx] = valn;
						}
						else if (c == 'h')
						{
							sctemp = (s != null ? s.zoomH : 1);
							valn *= sctemp;
							val[idx] = valn;
						}
						
						break;
					case 'w':
						if(i < statement.length()-1)
						{
							i++;
							c = statement.charAt(i);
							if (c == 'w')
							{
								sctemp = (s != null ? s.wallRight - s.wallLeft : 1);
								
								valn *= sctemp;
								val[idx] = valn;
							}
							else if (c == 'h')
							{
								sctemp = (s != null ? s.wallBottom - s.wallTop : 1);
								
								valn *= sctemp;
								val[idx] = valn;
							}
							else
							{
								sctemp = (s != null ? s.zoomW : 1);
								valn *= sctemp;
								val[idx] = valn;
								// Steps back so the character after a plain w is read next, e.g.
								// the + in "2w+3".
								i--;
							}
						}
						else
						{
							sctemp = (s != null ? s.zoomW : 1);
							valn *= sctemp;
							val[idx] = valn;
						}
							
						break;
					case 'W':
						sctemp = (s != null ? s.wallRight - s.wallLeft : 1);
						valn *= sctemp;
						val[idx] = valn;
						break;
					case 'H':
						sctemp = (s != null ? s.wallBottom - s.wallTop : 1);
						valn *= sctemp;
						val[idx] = valn;
						break;
					case 'h':
						sctemp = (s != null ? s.zoomH : 1);
						valn *= sctemp;
						val[idx] = valn;
						break;
					case 'p':
						i++;
						c = statement.charAt(i);
						if (c == 'x')
						{
							val[idx] = valn;
						}

						break;
						
					case '+':
					case '-':
					case '*':
					case '/':
						op[idx] = c;
						// A plain number just before the operator fills its slot. An operator with no
						// value before it takes 0 for that slot, so "-5w" evaluates as 0 - 5w.
						if(val[idx] == VAL_NOT_SET) val[idx] = (i > 0 && (Character.isDigit(statement.charAt(i-1)) || statement.charAt(i-1) == '.')) ? valn : 0;
						// Slots advance only at operators: "50+2w" puts 50 in slot 0, '+' in
						// op[0], then 2*zoomW in slot 1.
						idx++;
						break;
						
					default:
						break;
				}
				
				valText = "";
				i++;
			}
		}
		
		//算从左往右
		retVal = val[0];
		// Strictly left to right with no precedence, so "1+2*3" gives 9. The first unset slot ends
		// the loop, so "5+" gives 5, and text with no value returns VAL_NOT_SET.
		for(i = 0; i < val.length - 1 && val[i+1] != VAL_NOT_SET; i++)
			retVal = operate(op[i], retVal, val[i+1]);
		
		return retVal;
	}

	private static float operate(char op, float left, float right)
	{
		switch(op)
		{
			case '+': return left + right;
			case '-': return left - right;
			case '*': return left * right;
			case '/': return left / right;
			// Unknown operators add, matching the '+' that op slots start with.
			default:  return left + right;
		}
	}
}
