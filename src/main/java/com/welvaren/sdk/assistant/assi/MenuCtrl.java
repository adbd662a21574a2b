/*
 * Builds the floating assistant's menu panel as a grid of icon buttons, with one copy laid out for
 * the left screen edge and one for the right. setData turns the config's menu entries into two
 * separate button lists, and onInitViewBefore must already have created the holders it fills. When
 * the side changes, onDirectionChanged builds that side's layout once, in this order: the grid,
 * then edge padding, then pressed backgrounds cut from one bitmap. It then swaps that layout into
 * the container. The getters read mDirection to pick a side, and any value other than left falls
 * back to the right side. Static helpers create the badges on menu buttons, size them and fade
 * them in or out.
 */
package com.welvaren.sdk.assistant.assi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ctrl.EventCtrl;
import com.welvaren.sdk.assistant.ctrl.WarnCtrl;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.assistant.entity.Icons;
import com.welvaren.sdk.assistant.ui.BadgeView;
import com.welvaren.sdk.utils.CommonUtil;
import com.welvaren.sdk.utils.TextUtil;

import java.util.ArrayList;

/**
 *  控制菜单视图
 */
public class MenuCtrl extends BaseViewCtrl{
	private static final String TAG = MenuCtrl.class.getSimpleName();
	/**
	 * Fade length in milliseconds for showing and hiding badges.
	 */
	private static final int ANIM_DURATION = 200;
	
	/**
	 * Shared by all instances and loaded once, on the first setBadgeText call that gets a non-null
	 * badge.
	 */
	private static Drawable mDrawableBadgeWarn = null;
	private static Drawable mDrawableBadgeOcs1 = null;
	private static Drawable mDrawableBadgeOcs2 = null;
	private static Drawable mDrawableBadgeOcs3 = null;
	/**
	 * Marker text: setBadgeText matches it to pick the warning background and stores it untrimmed,
	 * so getBadgeTextForSprite can compare a badge's text against it.
	 */
	public static String TEXT_TEMP_USER = "\n\t\n       temp";
	public static String TEXT_NOT_SHOW  = "";
	
	/**
	 * Holds exactly one side's layout at a time; onDirectionChanged replaces its child.
	 */
	private FrameLayout mMenuContainer;
	
	private MenuViewHolder mMenuViewHolder;
	private MenuItemHolder mMenuItemHolder;
	private ConfigAll mConfigAll = null;
	
	/**
	 * Asked on each button click so a drag of the floating window does not also fire a menu
	 * action.
	 */
	private CheckMovedListener mCheckMovedListener = null;
	
	public MenuCtrl(Context context, AssiWindowManager manager) {
		super(context, manager);
	}
	
	/**
	 * <p>设置数据
	 */
	public void setData(ConfigAll data,CheckMovedListener checkMoved){
		// Layouts already kept in mMenuViewHolder are not cleared here, so onDirectionChanged
		// rebuilds only a side whose layout is still null.
		mConfigAll = data;
		mCheckMovedListener = checkMoved;
		//强制重置菜单标识 如果需要的话
		mDirection = DIR_NOT_SET;
		//MenuItem
		mMenuItemHolder.menuItemLeft = initData(mConfigAll);
		// Built twice on purpose: an Android View can have only one parent, so the left and right
		// layouts each need their own ImageButton instances.
		mMenuItemHolder.menuItemRight = initData(mConfigAll);
	}
	
	@Override
	protected void onInitViewBefore() {
		super.onInitViewBefore();
		// Runs before setData can be used, because setData writes into mMenuItemHolder.
		mMenuViewHolder = new MenuViewHolder();
		mMenuItemHolder = new MenuItemHolder();
	}
	
	/**
	 * Each side's layout, created lazily and then reused.
	 */
	private class MenuViewHolder {
		protected LinearLayout menuViewLeft = null;
		protected LinearLayout menuViewRight = null;
	}
	private class MenuItemHolder {
		private ArrayList<MenuItem> menuItemLeft = null;
		private ArrayList<MenuItem> menuItemRight = null;
	}
	/**
	 * One menu entry: its config event, its button, its optional badge, and the button's size
	 * before any edge padding is added.
	 */
	private class MenuItem {
		EventItem eventItem;
		//控件
		ImageButton btn;
		BadgeView badge;
		//正常宽高
		int normalW = 0;
		int normalH = 0;
	}
	
	//业务相关
	private ArrayList<MenuItem> initData(ConfigAll data) {
		// A null config yields an empty list, which later makes onDirectionChanged leave the
		// container as it is.
		ArrayList<MenuItem> itemArray = new ArrayList<MenuItem>();
		if (null != data) {
			ArrayList<EventItem> menuArray = data.menu;
			for (int index = 0, len = menuArray.size(); index < len; index++) {
				EventItem bean = menuArray.get(index);
				// Entries of this event type never get a button.
				if("SHOW_ADS".equalsIgnoreCase(bean.eventType)){
					continue;
				}
				MenuItem menuItem = new MenuItem();
				//bean
				menuItem.eventItem = bean;
				createMenuButton(menuItem);
				//array
				itemArray.add(menuItem);
			}
		}
		return itemArray;
	}
	
	/**
	 * Left maps to the left layout; right and any unset value map to the right layout.
	 */
	private LinearLayout getMenuSelf(){
		LinearLayout menuSelf = null;
		//方向 0:左 1:右
		if(mDirection == DIR_LEFT){
			menuSelf = mMenuViewHolder.menuViewLeft;
		}else if(mDirection == DIR_RIGHT){
			menuSelf = mMenuViewHolder.menuViewRight;
		}else{
			//错误返回
			menuSelf = mMenuViewHolder.menuViewRight;
		}
		return menuSelf;
	}
	
	/**
	 * Counts the current side's items, after the skipped entries were removed.
	 */
	public int getMenuSize(){
		ArrayList<MenuItem> menuItem = getMenuItems();
		return menuItem == null ? 0 : menuItem.size();
	}
	
	private ArrayList<MenuItem> getMenuItems(){
		ArrayList<MenuItem> menuItem = null;
		//方向 0:左 1:右
		if(mDirection == DIR_LEFT){
			menuItem = mMenuItemHolder.menuItemLeft;
		}else if(mDirection == DIR_RIGHT){
			menuItem = mMenuItemHolder.menuItemRight;
		}else {
			//错误返回
			menuItem = mMenuItemHolder.menuItemRight;
		}
		return menuItem;
	}
	
	/**
	 * Rows sit at even child indexes and row separators at odd ones. updateMenuPadding relies on
	 * this to find the separator above row r at index 2r-1.
	 */
	private LinearLayout initMenuViews(){
		initDrawable();
		//创建新的view，达到切换流畅
		LinearLayout layoutMenu = new LinearLayout(mContext);
		//阻止透明背景误触
		layoutMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//nothing
			}
		});
		layoutMenu.setClickable(true);
		layoutMenu.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams paramsSelf = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Starts with the right background; updateMenuPadding then puts on the one for the real
		// side.
		layoutMenu.setLayoutParams(paramsSelf);
		//bg
		layoutMenu.setBackgroundDrawable(mMenuBgRight);
		
		int menuItemSize = getMenuItems().size();
		//更新layout内容
		if(menuItemSize > 0 ){
			int colNum = getMenuColNum(menuItemSize);//允许显示的列数
			// Ceiling division. For example, 7 items give 4 columns and 7/4+1 = 2 rows, and 6
			// items give 3 columns and exactly 2 rows.
			int rowNum = menuItemSize /colNum+ (menuItemSize%colNum == 0?0:1);//行数
			for(int row = 0; row < rowNum; row ++){
				//row layout
				if(row >= 1){
					//行与行之间的分割线
					//line
					View curLine = new View(mContext);
					LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsLine.height = Config.dpiToPx(LINE_WIDTH);
					curLine.setLayoutParams(paramsLine);
					curLine.setBackgroundDrawable(Config.getDrawable("assi_bg_line.png"));
					//add to layout
					layoutMenu.addView(curLine);
				}
				
				// Each row is added before its buttons, so every button's parent is a horizontal
				// row.
				LinearLayout layout = createMenuRow();
				layoutMenu.addView(layout);
				for(int col = 0; col < colNum; col ++){
					//列下标
					int index = row * colNum + col;
					if(col >= 1){
						// line1
						View curLine = new View(mContext);
						LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
						paramsLine.width = Config.dpiToPx(LINE_WIDTH);
						// A column separator takes the first button's height, because all buttons
						// are fitted to the same dp height.
						paramsLine.height = getMenuItems().get(0).btn.getLayoutParams().height;
						curLine.setLayoutParams(paramsLine);
						curLine.setBackgroundDrawable(Config.getDrawable("assi_bg_line.png"));
						//add to layout
						layout.addView(curLine);
					}
					// Once the items run out in the last row, no more separators or buttons are
					// added to it.
					if(index < menuItemSize){
						//按钮
						ImageButton btn = getMenuItems().get(index).btn;
						layout.addView(btn);
						//处理角标
						checkOrCreateBadge(getMenuItems().get(index));
					}else {
						//不显示行的最后一列
						break;
					}
				}
			}
		}
		return layoutMenu;
	}
	/**
	 * Loads each side's normal and pressed backgrounds once per instance, scaled from the xhdpi
	 * assets.
	 */
	private void initDrawable(){
		if(mMenuBgLeft == null){
			mMenuBgLeft = Config.getDrawableFitDpi("assi_box_left.9.png",Config.XHDPI);
			mMenuBgLeftPressed = Config.getDrawableFitDpi("assi_box_left_pressed.9.png",Config.XHDPI);
		}
		if(mMenuBgRight == null){
			mMenuBgRight = Config.getDrawableFitDpi("assi_box_right.9.png",Config.XHDPI);
			mMenuBgRightPressed = Config.getDrawableFitDpi("assi_box_right_pressed.9.png",Config.XHDPI);
		}
	}
	/*
	 * 更新点击区域的padding调整到
	 */
	private void updateMenuPadding(int dir){
		// Only the first and last button of each row are touched, so that the outer column gets
		// the extra padding on the side given by dir.
		int menuItemSize = getMenuItems().size();
		boolean isLeft = dir == DIR_LEFT;
		//更新layout内容
		int colNum = getMenuColNum(menuItemSize);//允许显示的列数
		int rowNum = getMenuItems().size() /colNum+ (menuItemSize%colNum == 0?0:1);//行数
		int padding = Config.dpiToPx(PADDINT_WIDTH);
		for(int row = 0; row < rowNum; row ++){
			//index of list
			int indexLeft = row * colNum + 0;//第一列
			// The last column's index. On a last row that is exactly one short, it equals
			// menuItemSize and is pulled back by one. For example, 7 items in 4 columns: row 1
			// gets indexRight 7, which becomes 6, and rightIsNotEnd is true.
			int indexRight = row * colNum + colNum-1;//最后一列
			boolean rightIsNotEnd = false;
			// rightIsNotEnd marks that the shortened row does not reach the outer edge, so it gets
			// no extra right padding.
			if(row == rowNum -1 && indexRight == menuItemSize){
				indexRight = indexRight-1;
				rightIsNotEnd = true;
			}
			// If the last row is more than one short, this test fails and the loop stops. For
			// example, with 10 items the last row has indexRight 11, and that row is left
			// unchanged.
			if(indexLeft < menuItemSize && indexRight < menuItemSize){
				ImageButton btnLeft = getMenuItems().get(indexLeft).btn; // 第一列
				ImageButton btnRight = indexRight < menuItemSize? getMenuItems().get(indexRight).btn : null; //最后一列
				//判断不是第一行
				LinearLayout.LayoutParams paramsLine = null;
				// Row separators exist only above rows 1 and up, and their margins are shifted to
				// match the padded side.
				if(row > 0){
					//行中间的line
					paramsLine = (LinearLayout.LayoutParams) getMenuSelf().getChildAt(row * 2 -1).getLayoutParams();
				}
				// Left side: the padding goes on the right of the last column. Right side: it goes
				// on the left of the first column. The width grows by the padding, so the icon
				// keeps its size.
				if(isLeft){
					//layout
					btnLeft.getLayoutParams().width = getMenuItems().get(indexLeft).normalW;
					//padding
					btnLeft.setPadding(0, 0, 0, 0);
					if(btnRight!=null){
						int p = rightIsNotEnd?0:padding;
						btnRight.getLayoutParams().width = getMenuItems().get(indexRight).normalW + p;
						btnRight.setPadding(0, 0, p, 0);
					}
					if(paramsLine!=null){
						paramsLine.rightMargin = padding;
						paramsLine.leftMargin = 0;
					}
				}else {
					btnLeft.getLayoutParams().width = getMenuItems().get(indexLeft).normalW + padding;
					//padding
					btnLeft.setPadding(padding, 0, 0, 0);
					if(btnRight!=null){
						btnRight.getLayoutParams().width = getMenuItems().get(indexRight).normalW;
						btnRight.setPadding(0, 0, 0, 0);
					}
					if(paramsLine!=null){
						paramsLine.leftMargin = padding;
						paramsLine.rightMargin = 0;
					}
				}
				//badge也需要更新
				BadgeView badge = getMenuItems().get(indexLeft).badge;
				// The badges take new sizes from the button's changed layout params.
				if(badge != null){
					badge.updateLayoutParamsWH();
				}
				badge = getMenuItems().get(indexRight).badge;
				if(badge != null){
					badge.updateLayoutParamsWH();
				}
			}else {
				break;
			}
		}
		//bg
		getMenuSelf().setBackgroundDrawable(isLeft ? mMenuBgLeft : mMenuBgRight);
	}
	/**
	 * <p>updateMenuPadding 之后才能调用此方法
	 * @param dir
	 */
	private void updateMenuSelector(int dir){
		// Must run after updateMenuPadding, because the crop widths read the button widths that
		// updateMenuPadding set.
		int menuItemSize = getMenuItems().size();
		if(menuItemSize>0){
			//列数								
			int colNum = getMenuColNum(menuItemSize);
			int rowNum = menuItemSize /colNum+ (menuItemSize%colNum == 0?0:1);//行数
			boolean isLeft = dir == DIR_LEFT;
			
			int lineWidth = Config.dpiToPx(LINE_WIDTH);
			int padding = Config.dpiToPx(PADDINT_WIDTH);
			// Total size of the grid of separators and buttons. It assumes every button has the
			// first button's width, plus one padding.
			int dstW = getMenuItems().get(0).btn.getLayoutParams().width * colNum + (colNum-1)*lineWidth + padding;
			int dstH = getMenuItems().get(0).btn.getLayoutParams().height * rowNum + (rowNum-1)*lineWidth;
			//剪法
			if(!isLeft){
				// On the right side the first button's width already includes the padding, so the
				// product above counts it in every column. Here (colNum-1) of those paddings are
				// taken off.
				dstW = dstW - (colNum -1)*padding;
			}
			// The pressed background is drawn at full menu size, and each button's background is
			// then cut from it, so the pressed shapes line up with the panel's outline.
			Bitmap bmSrc = CommonUtil.drawableToBitmap(isLeft?mMenuBgLeftPressed:mMenuBgRightPressed, dstW, dstH);
			if(bmSrc != null){
				// h keeps the height of the last button in the row and moves y down one row plus
				// one separator.
				int y = 0,h = 0;
				for(int row = 0; row < rowNum; row ++){
					int x = 0;
					for(int col = 0; col < colNum; col ++){
						int index = row * colNum + col;
						if(index < menuItemSize){
							ImageButton btn = getMenuItems().get(index).btn;
							int w = btn.getLayoutParams().width;
							h = btn.getLayoutParams().height;
							if(w > 0){
								//截取位图
								try {
									// A crop that falls outside the source bitmap throws. It is
									// caught, and that button keeps its earlier background.
									Bitmap bm = Bitmap.createBitmap(bmSrc, x, y, w, h);
									//drawable
									btn.setBackgroundDrawable(Config.getDrawable(new ColorDrawable(Color.TRANSPARENT),new BitmapDrawable(bm)));
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Skips the extra padding after the first column on the right
								// side, so later crops start at the right x.
								if((!isLeft) && col==0){
									w = w + padding;
								}
								x = x + w + lineWidth;
							}
						}else {
							break;
						}
					}
					y = y + h + lineWidth;
				}
			}
		}
	}
	
	/**
	 * <p>菜单列数
	 * <pre>
	 * @param menuItemSize
	 * @return
	 */
	private int getMenuColNum(int menuItemSize){
		// Gives 4 columns by default, 3 for exactly 5, 6 or 9 items, and 5 for more than 16 items.
		// So 7 items give 4 columns, and 17 give 5.
		int colNum = 4;//显示列数
		if(menuItemSize == 5 || menuItemSize == 6 || menuItemSize == 9){
			colNum = 3;
		}
		if(menuItemSize > 16){
			colNum = 5;
		}
		return colNum;
	}
	private LinearLayout createMenuRow(){
		//中间容器
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}
	/**
	 * Creates one button and its click handler for a menu entry. It also records the button's
	 * normal size for later padding changes.
	 */
	private void createMenuButton(final MenuItem menuItem){
		final Context context = mContext;
		//按钮
		final ImageButton btn = new ImageButton(context);
		//去掉默认背景
		btn.setBackgroundColor(Color.TRANSPARENT);
		//布局
		btn.setPadding(0, 0, 0, 0);
		btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		//图标
		String bgName = Icons.getName(menuItem.eventItem.iconId);
		// The icon file name comes from the entry's icon id and is scaled so the button is
		// MENU_BTN_HEIGHT dp tall.
		final String normal = bgName+".png";
		final Drawable d = Config.getDrawable(normal);
		btn.setImageDrawable(d);
		LinearLayout.LayoutParams params = Config.getLinearLayoutParamsFitHeightDpi(d,MENU_BTN_HEIGHT);
		btn.setLayoutParams(params);
		//事件
		final View.OnClickListener onClick = EventCtrl.getMenuItemOnClickListener(context, menuItem.eventItem);
		// The action's listener is looked up once, when the button is built, not on each click.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click after a drag is ignored. Otherwise the menu is hidden first and then the
				// entry's action runs; with no action, a short toast is shown.
				if(mCheckMovedListener == null || !mCheckMovedListener.hasMoved()){
					if(onClick !=null){
						AssiManager.getInstance().showMenu(false);
						onClick.onClick(v);
					}else {
						Toast.makeText(v.getContext(),"暂无数据",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		menuItem.normalW = params.width;
		menuItem.normalH = params.height;
		menuItem.btn = btn;
	}
	
	/**
	 * <p>设置drawable或者image资源数据
	 * <p>请保证图形数据存在，否则可能异常
	 * @param view
	 * @param bg
	 */
	protected static BadgeView addBadgeToView(View view,Drawable bg){
		// Creates a badge attached to the view. A badge made with a null bg has no background or
		// size until setBadgeText supplies one.
		BadgeView badge = new BadgeView(view.getContext(), view);
		badge.setBadgePosition(2);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_PX,Config.dpiToPx(12f));
		badge.setPadding(0, 0, 0, 0);
		badge.setBadgeMargin(0);
		badge.setGravity(Gravity.CENTER);
		badge.setTextColor(0xfff0f0f0);
		//由其外部更新资源，还是内部更新，内部更新可以根据数字改变资源但是会增加判断
		if(bg != null){
			// The badge size comes from the drawable fitted to 18dp height, and it is set apart
			// from the drawable.
			badge.setBackgroundDrawable(bg);
			//drawable与layoutParams独立，否则size set不成功
			FrameLayout.LayoutParams params = Config.getFrameLayoutParamsFitHeightDpi(bg,18f);
			badge.setBadgeSize(params.width,params.height);
		}
		return badge;
	}
	private static void showBadge(final BadgeView badge,boolean show){
		// Fades only when the visibility really changes, so repeated calls do not restart the
		// animation.
		if(show){
			if (badge != null) {
				if(badge.getVisibility() != View.VISIBLE){
					AlphaAnimation aa = new AlphaAnimation(0.1F, 1F);
					aa.setDuration(ANIM_DURATION);
					badge.show(aa);
				}
			}
		}else{
			if (badge != null) {
				if(badge.getVisibility() != View.GONE){
					AlphaAnimation aa = new AlphaAnimation(1F, 0.1F);
					aa.setDuration(ANIM_DURATION);
					badge.hide(aa);
				}
			}
		}
	}
	
	protected static void showBadge(final BadgeView badge, String text){
		setBadgeText(badge, text);
		// Empty text hides the badge, and any other text shows it.
		showBadge(badge,TextUtil.isNotEmpty(text));
	}
	/**
	 * <p>设置Badge的text
	 * <p>内部根据数字改变资源
	 * <pre>
	 * @param text
	 */
	private static void setBadgeText(BadgeView badge,String text){
		// The Ocs1 drawable alone serves as the flag that all four badge drawables are loaded.
		if(badge != null){
			if(mDrawableBadgeOcs1 == null){
				mDrawableBadgeWarn = Config.getDrawable("badge_warning.png");
				mDrawableBadgeOcs1 = Config.getDrawable("badge_circle1.png");
				mDrawableBadgeOcs2 = Config.getDrawable("badge_circle2.png");
				mDrawableBadgeOcs3 = Config.getDrawable("badge_circle3.png");
			}
			Drawable d = null;
			// Empty text clears both the background and the text.
			if(TextUtil.isEmpty(text)){
				d = null;
				text = "";
			}else{
				// The marker text gets the warning background and is kept untrimmed, so it can be
				// compared later.
				if(text.equalsIgnoreCase(TEXT_TEMP_USER)){
					d = mDrawableBadgeWarn;
				}else{
					// The background follows the trimmed text's length. For example, "7" gets
					// circle1, "12" gets circle2, and "99+" or longer gets circle3.
					text = text.trim();
					if(text.length() == 1){
						d = mDrawableBadgeOcs1;
					}else if(text.length() == 2){
						d = mDrawableBadgeOcs2;
					}else{
						d = mDrawableBadgeOcs3;
					}
				}
				// Only a non-empty text resizes the badge, using the chosen drawable fitted to
				// 18dp height.
				FrameLayout.LayoutParams params = Config.getFrameLayoutParamsFitHeightDpi(d,18f);
				badge.setBadgeSize(params.width,params.height);
			}
			badge.setBackgroundDrawable(d);
			badge.setText(text);
		}
	}
	/* 标志是否已经进行登录绑定提示检查 */
	private boolean hasCheckStrongBind = false;
	/**
	 * Called for each button while a side's grid is built, so it may run twice per item, once for
	 * each side.
	 */
	private void checkOrCreateBadge(MenuItem menuItem){
		BadgeView badge = null;

		//3001:绑定手机 2009:订单
		if(menuItem.eventItem.iconId == Icons.WEB_USER){
			///////////////////////强弱绑定提示///////////////////////
			boolean hasBindUser = PluginManager.getInstance().getUser().hasBindPhone();
			// isNewGame is true when the account is not temporary, so the branch below runs only
			// for a temporary account without a bound phone.
			boolean isNewGame = !PluginManager.getInstance().getUser().isTempAccount();
			//强绑定提示显示次数
			int showStrongWarnCnt = WarnCtrl.getBindStrongWarnCnt(mContext);
			if(!isNewGame && !hasBindUser){
				// 未绑定弹框显示
				badge = addBadgeToView(menuItem.btn,null);
				
				// The stored count allows two passes. Count 0 only raises the count to 1, count 1
				// opens the bind page and raises it to 2, and after that nothing happens.
				// hasCheckStrongBind stops a second pass when the other side is built.
				if(!hasCheckStrongBind && showStrongWarnCnt < 2){
					if(showStrongWarnCnt > 0){
						//强绑定弹窗
						WebCtrl.showWebAfterFinish(mContext,menuItem.eventItem);
					}
					//累加
					showStrongWarnCnt = showStrongWarnCnt + 1;
					WarnCtrl.setBindStrongWarnCnt(mContext, showStrongWarnCnt);
					hasCheckStrongBind = true;
				}
				// Temporary users always see the warning badge, whether or not the page was shown.
				setBadgeText(badge,TEXT_TEMP_USER);
				showBadge(badge,true);
			}
		}else if(menuItem.eventItem.iconId == Icons.SHOW_OCS){
			// An OCS badge starts with no background; its text and size come later through
			// showBadge(badge, text).
			badge = addBadgeToView(menuItem.btn,null);
		}
		menuItem.badge = badge;
	}
	
	/**
	 * Searches only the current side's list and returns the first match's badge, or null.
	 */
	protected BadgeView getBadgeView(int iconId){
		ArrayList<MenuItem> menuItems = getMenuItems();
		BadgeView ret = null;
		for (MenuItem item : menuItems) {
			if(item.eventItem.iconId == iconId){
				ret = item.badge;
				break;
			}
		}
		return ret;
	}
	/**
	 * Returns up to two badges, left first, so a caller can update both copies of an item.
	 */
	protected BadgeView[] getBadgeViews(int iconId){
		BadgeView[] ret = null;
		if(mMenuItemHolder == null){
			ret = new BadgeView[0];
		}else{
			BadgeView badgeLeft = null;
			int cnt = 0;
			if(mMenuItemHolder.menuItemLeft != null){
				for (MenuItem item : mMenuItemHolder.menuItemLeft) {
					if(item.eventItem.iconId == iconId){
						badgeLeft  = item.badge;
						cnt ++;
						break;
					}
				}
			}
			BadgeView badgeRight = null;
			if(mMenuItemHolder.menuItemRight != null){
				for (MenuItem item : mMenuItemHolder.menuItemRight) {
					if(item.eventItem.iconId == iconId){
						badgeRight  = item.badge;
						cnt ++;
						break;
					}
				}
			}
			// cnt counts matching items, not badges. If a matched item has a null badge, the array
			// keeps a trailing null slot.
			ret = new BadgeView[cnt];//left:0,right:1
			int cntTmp = 0;
			if(badgeLeft != null){
				ret[cntTmp ++] = badgeLeft;
			}
			if(badgeRight != null){
				ret[cntTmp ++] = badgeRight;
			}
		}
		return ret;
	}
	/**
	 * <p>应该在可显示位置才能调用（当前用于精灵同步）
	 * <pre>
	 * @return
	 */
	protected String getBadgeTextForSprite(){
		// Returns the first non-null text of a visible badge. The temporary-user marker gives way
		// to a later non-empty text.
		ArrayList<MenuItem> menuItems = getMenuItems();
		String firstText = null; // 优先取非空否者取‘TEMP_USER’
		if(menuItems == null){
			
		}else{
			for (MenuItem item : menuItems) {
				if(item != null && item.badge != null){
					String text = null;
					if(item.badge.getVisibility() == View.VISIBLE){
						text = item.badge.getText().toString();
					}
					// A hidden badge gives null, so the next badged item can still fill firstText.
					if(firstText == null){
						firstText = text;
					}else{
						if(TextUtil.isNotEmpty(text)){
							if(firstText.equalsIgnoreCase(TEXT_TEMP_USER)){
								firstText = text;
							}
						}
					}
				}
			}
		}
		return firstText;
	}

	@Override
	protected View initView() {
		// This one container is what the base class shows. The side-specific grids are swapped
		// into it.
		mMenuContainer = new FrameLayout(mContext);
		System.out.println();
		return mMenuContainer;
	}
	@Override
	protected View getSelfView() {
		return mMenuContainer;
	}
	
	/**
	 * curDir is compared with 0 for left. The layout helpers below read mDirection, so mDirection
	 * has to name the same side when this runs.
	 */
	@Override
	protected void onDirectionChanged(int preDir, int curDir) {
		//初始化数据，view
		initDrawable();
		boolean isLeft = curDir == 0;
		if(isLeft){
			//首次创建
			if(mMenuViewHolder.menuViewLeft == null){
				mMenuViewHolder.menuViewLeft = initMenuViews();
				//更新视图(点击区域大小调整)
				updateMenuPadding(mDirection);
				// The grid has to be stored in the holder before padding runs, because
				// updateMenuPadding finds row separators through getMenuSelf().
				updateMenuSelector(mDirection);
			}
		}else {
			//首次创建
			if(mMenuViewHolder.menuViewRight == null){
				mMenuViewHolder.menuViewRight = initMenuViews();
				//更新视图(点击区域大小调整)
				updateMenuPadding(mDirection);
				updateMenuSelector(mDirection);
			}
		}
		//内容为空时不用刷新
		int menuItemSize = getMenuItems().size();
		// With no items, the container keeps whatever it already showed.
		if(menuItemSize != 0){
			//更改显示方向
			mMenuContainer.removeAllViews();
			mMenuContainer.addView(getMenuSelf());
		}
	}
	
	//////////////////////////////////////////////////////
	//////////////////////尺寸(dp)////////////////////////
	//////////////////////////////////////////////////////
	private float LINE_WIDTH = 1F;
	/**
	 * All sizes are in dp and are changed to pixels by Config.dpiToPx wherever they are used.
	 */
	private float PADDINT_WIDTH = 7F;
	private float MENU_BTN_HEIGHT = 50f;
	
	//////////////////////////////////////////////////////
	//////////////////////菜单背景////////////////////////
	//////////////////////////////////////////////////////
	private Drawable mMenuBgLeft = null;
	/**
	 * The pressed backgrounds are used only as sources for the per-button crops in
	 * updateMenuSelector.
	 */
	private Drawable mMenuBgLeftPressed = null;
	private Drawable mMenuBgRight = null;
	private Drawable mMenuBgRightPressed = null;
	
	/**
	 * Returning true marks the touch as a drag, and menu button clicks are then ignored.
	 */
	public interface CheckMovedListener{
		boolean hasMoved();
	}
}
