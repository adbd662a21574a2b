/*
 * Builds a floating assistant widget. It has a toggle icon, a left arrow and a pop-up grid of menu
 * buttons made from the configured menu items, laid out in rows by item count. Toggling the icon
 * runs a scale-and-fade animation that opens or closes the grid and saves the open state. Opening
 * also starts a timer thread that flashes the icon by posting messages to a handler. Badges live
 * in one array: slot 0 sits on the icon and slot i+1 on the button for menu item i, showing a
 * bind-phone warning or a message count. The isShowingAnim and hasMove flags gate toggles, and
 * nothing animates unless init succeeded.
 */
package com.welvaren.sdk.assistant.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.welvaren.sdk.PluginManager;
import com.welvaren.sdk.assistant.Config;
import com.welvaren.sdk.assistant.ConfigUI;
import com.welvaren.sdk.assistant.ctrl.EventCtrl;
import com.welvaren.sdk.assistant.ctrl.WarnCtrl;
import com.welvaren.sdk.assistant.ctrl.WebCtrl;
import com.welvaren.sdk.assistant.entity.ConfigAll;
import com.welvaren.sdk.assistant.entity.EventItem;
import com.welvaren.sdk.assistant.entity.Icons;
import com.welvaren.sdk.utils.SLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Desc 浮动菜单View定义
 */
@SuppressLint("ViewConstructor")
public class FloatView extends FrameLayout {

    /** 日志标签 */
    private final static String TAG = FloatView.class.getSimpleName();

    /** 固定显示菜单个数，超出部分就不显示 */
    private static int MAX_MENU_NUM = 25;

    /** 警告用户绑定手机，显示badge-warning */
    private static int TYPE_WARN = 0;

    /** 显示数字badge */
    private static int TYPE_NUM = 1;

    /**
     * Message code posted by FlashTimerTask to switch the icon to its flash image; MSG_UNFLASH
     * switches it back.
     */
    private static final int MSG_FLASH = 1;

    private static final int MSG_UNFLASH = 2;

    /** 角标及菜单动画时长(毫秒) */
    private static final int ANIM_DURATION = 200;

    /** 绑定警告提示标志 */
    private static Drawable mDrawableBadgeWarn = null;

    /** 数字角标 */
    private static Drawable mDrawableBadgeOcs1 = null;
    /**
     * Static and shared by every instance. They are loaded together by setBadgeTargetOcs, and
     * setBadgeText picks Ocs1, Ocs2 or Ocs3 for count text of one, two, or three or more
     * characters.
     */
    private static Drawable mDrawableBadgeOcs2 = null;
    private static Drawable mDrawableBadgeOcs3 = null;

    /** 当前Context */
    private Context mContext = null;

    /** 悬浮图标对应的Toggle按钮 */
    public ToggleButton mTgbIcon = null;

    /** 向左尖角View */
    private View mArrowView = null;

    /** toggle button背景状态 图片资源 */
    private Drawable mDrawableIconSelector = null;

    /** toggle button 闪烁 图片 */
    private Drawable mDrawableIconFlash = null;

    /** 井字区域父View */
    private LinearLayout mPopLayout = null;

    /** 顶层容器 */
    private LinearLayout mTopLayout = null;

    /** 动态计算出的view 宽度 */
    protected int mWidth = 0;

    /** 动态计算的view 高度 */
    protected int mHeight = 0;

    /** 配置对象 */
    private ConfigAll mConfig = null;

    /** UI是否初始化完毕 */
    private boolean mHasInit = false;

    /** Badge集合 */
    private BadgeView[] mBadgeArray = null;

    /** 角标警告位置 */
    private int mBadgeWarnIdx = -1;

    /** 角标消息数位置 */
    private int mBadgeOcsIdx = -1;

    /** 消息数量 */
    private int mBadgeOcsNum = -1;

    /** 动画中标志位，动画过程不允许点击按钮，以免出现不可预知问题 */
    public boolean isShowingAnim = false;

    /** View是否有移动 回调接口 */
    private CheckMoveListener mCheckMoveListener = new CheckMoveListener() {
        // Handed to each menu button through EventCtrl.createBtnItem, so a button reads the live
        // hasMove value at the moment it asks.
        @Override
        public boolean hasMove() {
            return hasMove;
        }
    };

    /** toggle 按钮 是否拖动标志位，拖动时禁止响应点击事件 */
    public boolean hasMove = false;

    /** 是否显示菜单 */
    private boolean mIsShow = false;

    /** 拖动状态回调接口 */
    public interface CheckMoveListener {

        public boolean hasMove();

    }

    /** Toggle按钮， 选中 与 不选中 */
    private CompoundButton.OnCheckedChangeListener onCheckChange = new CompoundButton.OnCheckedChangeListener() {
        // Re-entry guard: setChecked below fires this listener again, and lock makes that nested
        // call return at once.
        boolean lock = false;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (lock) {
                return;
            }
            // A drag that ends on the icon still flips its check state. The state is forced back
            // to mIsShow, the last completed menu state, without opening or closing anything.
            if (hasMove) { // 拖动不响应点击事件
                lock = true;
                mTgbIcon.setChecked(mIsShow);
                lock = false;
            } else {
                showMenu(isChecked);
                // 根据菜单显示状态处理悬浮图标角标
                checkTgbIconShowBadge(isChecked);
            }
        }
    };

    /** 菜单显示或隐藏时调用，显示隐藏悬浮图标角标 */
    private void checkTgbIconShowBadge(boolean isShowMenu){
        // Badges exist only after init ran with a menu.
        if (mBadgeArray == null) {
            return;
        }

        // Icon badge priority: hidden while the menu is open; with the menu closed, a positive
        // message count beats the warning.
        if(isShowMenu){
            showBadge(0, false);
        }else if(mBadgeOcsIdx != -1 && mBadgeOcsNum > 0){
            // Slot 0 may already hold the warning badge built in init. It is reused, and
            // setBadgeText swaps its background to a count circle; it is created here only when
            // slot 0 is empty.
            if (mBadgeArray[mBadgeOcsIdx] != null) {
                if (mBadgeArray[0] == null) {
                    mBadgeArray[0] = setBadgeTargetOcs(mTgbIcon);
                }
                setBadgeText(mBadgeArray[0], numToText(mBadgeOcsNum));

                showBadge(0, true);
            }
        }else if (mBadgeWarnIdx != -1 && mBadgeArray[mBadgeWarnIdx] != null) {
            // Empty text makes setBadgeText pick the warning drawable, turning slot 0 back into a
            // warning badge.
            setBadgeText(mBadgeArray[0], "");
            showBadge(0, true);
        }
    }


    /**
     * 显示隐藏角标
     *
     * @param idx
     * @param isShow
     */
    private void showBadge(int idx, boolean isShow) {

        if (mBadgeArray == null) {
            return;
        }

        // Out-of-range slots and slots without a badge (ads, plain buttons) are ignored.
        if (idx < 0 || idx >= mBadgeArray.length || mBadgeArray[idx] == null) {
            return;
        }

        BadgeView badge = mBadgeArray[idx];
        AlphaAnimation alphaAnim = null;

        if (isShow) {
            // Fades only on an actual change, so repeated calls do not restart the 200 ms fade
            // from 0.1 alpha.
            if (!badge.isShown()) {
                alphaAnim = new AlphaAnimation(0.1f, 1);
                alphaAnim.setDuration(ANIM_DURATION);
                badge.show(alphaAnim);
            }
        } else {
            if (badge.isShown()) {
                alphaAnim = new AlphaAnimation(1, 0.1f);
                alphaAnim.setDuration(ANIM_DURATION);
                badge.hide(alphaAnim);
            }
        }
    }

    /**
     * 隐藏所有角标
     */
    public void hideAllBadge() {

        if (mBadgeArray == null) {
            return;
        }

        // Includes slot 0. Indices and mBadgeOcsNum are kept, so checkTgbIconShowBadge can bring
        // the icon badge back on the next close.
        for (int i = 0; i < mBadgeArray.length; i++) {
            showBadge(i, false);
        }
    }

    /**
     * 隐藏警告角标
     */
    public void hideWarnBadge() {

        // Item slots start at 1, so > 0 means a warning badge was placed; -1 means none.
        if (mBadgeWarnIdx > 0) {
            showBadge(mBadgeWarnIdx, false);
        }
        // Cleared, so closing the menu does not bring the warning back to the icon.
        mBadgeWarnIdx = -1;
        // The icon badge is hidden only when no message-count item exists; otherwise slot 0 may be
        // showing a count and is left alone.
        if (mBadgeOcsIdx < 0) {
            showBadge(0, false);
        }
    }

    /**
     * 设置警告角标
     *
     * @param targetView
     * @return
     */
    private BadgeView setBadgeTargetWarn(View targetView) {

        // Loaded once into a static field shared by all FloatViews.
        if (mDrawableBadgeWarn == null) {
            mDrawableBadgeWarn = Config.getDrawable("badge_warning.png");
        }

        return setBadgeTarget(targetView, TYPE_WARN, mDrawableBadgeWarn);
    }

    /**
     * 设置消息数角标
     *
     * @param targetView
     * @return
     */
    private BadgeView setBadgeTargetOcs(View targetView) {

        // All three count circles load together, keyed on the first one. A new badge starts with
        // the one-digit circle, and setBadgeText replaces it when text is set.
        if (mDrawableBadgeOcs1 == null) {
            mDrawableBadgeOcs1 = Config.getDrawable("badge_circle1.png");
            mDrawableBadgeOcs2 = Config.getDrawable("badge_circle2.png");
            mDrawableBadgeOcs3 = Config.getDrawable("badge_circle3.png");
        }

        return setBadgeTarget(targetView, TYPE_NUM, mDrawableBadgeOcs1);
    }

    /**
     * Formats a count. Zero or a negative number gives "0", 7 gives "7" and 98 gives "98". Because
     * the test is num < 99, 99 or more gives "99+".
     */
    private String numToText(int num) {
        String txt;
        if (num <= 0) {
            txt = "0";
        } else if (num < 99) {
            txt = "" + num;
        } else {
            txt = "99+";
        }
        return txt;
    }

    /**
     * 修改消息数目
     *
     * @param num
     */
    public void setOcsMsgNum(int num) {

        // No SHOW_OCS item was built in init, so there is no badge to update and the count is not
        // stored.
        if (mBadgeOcsIdx < 0) {
            return;
        }

        mBadgeOcsNum = num;

        String txt = numToText(mBadgeOcsNum);

        // A positive count shows on the item badge, and also on the icon when the grid is not
        // visible. isShowMenu reads mPopLayout visibility, which turns VISIBLE as soon as an open
        // animation starts.
        if (mBadgeOcsNum > 0) {
            setBadgeText(mBadgeArray[mBadgeOcsIdx], txt);
            showBadge(mBadgeOcsIdx, true);
            if(!isShowMenu()){
                if (mBadgeArray[0] == null) {
                    mBadgeArray[0] = setBadgeTargetOcs(mTgbIcon);
                }
                setBadgeText(mBadgeArray[0], txt);
                showBadge(0, true);
            }
        } else {
            // A zero or negative count hides only the item badge. Slot 0 is left to
            // checkTgbIconShowBadge, which skips counts not above zero.
            showBadge(mBadgeOcsIdx, false);
        }
    }

    private void setBadgeText(BadgeView badge, String text) {

        if (badge == null || text == null) {
            return;
        }

        Drawable badgeDrawable = null;

        // Background follows the trimmed length. "" picks the warning image, "7" the one-digit
        // circle, "42" the two-digit circle and "99+" the third circle.
        String trimmed = text.trim();
        int length = trimmed.length();

        if (length == 0) {
            badgeDrawable = mDrawableBadgeWarn;
        } else if (length == 1) {
            badgeDrawable = mDrawableBadgeOcs1;
        } else if (length == 2) {
            badgeDrawable = mDrawableBadgeOcs2;
        } else {
            badgeDrawable = mDrawableBadgeOcs3;
        }

        // Width and height come from the chosen drawable with the same 18f height value used in
        // setBadgeTarget.
        FrameLayout.LayoutParams params = Config.getFrameLayoutParamsFitHeightDpi(badgeDrawable, 18f);

        badge.setBackgroundDrawable(badgeDrawable);
        badge.setBadgeSize(params.width, params.height);
        badge.setText(trimmed);
    }

    /**
     * 创建角标View
     *
     * @param v
     * @param type
     * @param bg
     * @return
     */
    private BadgeView setBadgeTarget(View v, int type, Drawable bg) {

        BadgeView badge = new BadgeView(mContext, v);
        // Tag records the badge kind, TYPE_WARN or TYPE_NUM.
        badge.setTag(type);
        badge.setBadgePosition(2);

        FrameLayout.LayoutParams params = Config.getFrameLayoutParamsFitHeightDpi(bg, 18f);
        badge.setBadgeSize(params.width, params.height);
        // 12 dp is converted to pixels first and passed with the pixel unit, so it is not scaled
        // twice.
        badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12f));
        badge.setPadding(0, 0, 0, 0);
        badge.setBadgeMargin(0);
        badge.setBackgroundDrawable(bg);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(0xfff0f0f0);
        return badge;
    }

    /**
     * 构造函数
     *
     * @param context
     * @param config
     */
    public FloatView(Context context, ConfigAll config) {

        super(context);

        this.mContext = context;
        this.mConfig = config;

        // The whole widget is built here. A null config or menu leaves it empty and uninitialized.
        init();
    }

    /**
     * 获取一行容器Layout
     *
     * @return
     */
    private LinearLayout getRowLayout() {

        // One row of buttons; init starts a new row after every maxColNum buttons.
        LinearLayout layout = new LinearLayout(mContext);

        layout.setOrientation(LinearLayout.HORIZONTAL);

        return layout;
    }

    /**
     * 初始化菜单
     */
    private void init() {

        // Without a menu mHasInit stays false, so showMenu and startFlash return at once.
        if (mConfig == null || mConfig.menu == null) {
            mHasInit = false;
            return;
        }

        removeAllViews();

        // The two-image drawable is the icon's normal background; the flash image alone is swapped
        // in by setFlash.
        mDrawableIconSelector = Config.getDrawable("btn_float.png", "btn_float_flash.png");
        mDrawableIconFlash = Config.getDrawable("btn_float_flash.png");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER;

        mTopLayout = new LinearLayout(mContext);
        mTopLayout.setLayoutParams(params);
        mTopLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTopLayout);

        mTgbIcon = new ToggleButton(mContext);
        mTgbIcon.setText("");
        mTgbIcon.setTextOn("");
        mTgbIcon.setTextOff("");
        mTgbIcon.setTextKeepState("");
        mTgbIcon.setPadding(0, 0, 0, 0);
        mTgbIcon.setBackgroundDrawable(mDrawableIconSelector);
        mTgbIcon.setChecked(false);
        mTgbIcon.setOnCheckedChangeListener(onCheckChange);

        // The icon is sized from the flash image fitted to ConfigUI.floatIconHeight, and the arrow
        // uses the same height so both line up in the row.
        params = Config.getLinearLayoutParamsFitHeightDpi(mDrawableIconFlash, ConfigUI.floatIconHeight);
        mTgbIcon.setLayoutParams(params);

        mTopLayout.addView(mTgbIcon);

        mArrowView = new View(mContext);

        Drawable arrowDrawable = Config.getDrawable("bg_menu_left_arrow.png");
        params = Config.getLinearLayoutParamsFitHeightDpi(arrowDrawable, ConfigUI.floatIconHeight);
        mArrowView.setLayoutParams(params);
        // Arrow and grid stay hidden until showMenu opens them.
        mArrowView.setVisibility(View.GONE);
        mArrowView.setBackgroundDrawable(arrowDrawable);

        mTopLayout.addView(mArrowView);

        mPopLayout = new LinearLayout(mContext);

        LinearLayout.LayoutParams popParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popParams.gravity = Gravity.CENTER;
        mPopLayout.setLayoutParams(popParams);

        mPopLayout.setOrientation(LinearLayout.VERTICAL);
        mPopLayout.setBackgroundDrawable(Config.getDrawable("bg_menu_rect.9.png"));
        mPopLayout.setVisibility(View.GONE);
        mTopLayout.addView(mPopLayout);

        final ArrayList<EventItem> arr = mConfig.menu;
        // At most 25 items are used, so a menu of 30 keeps only its first 25, ads included.
        final int num = arr.size() > MAX_MENU_NUM ? MAX_MENU_NUM : arr.size();
        int maxColNum = 4;

        // 广告位不计入列数计算
        int tmpColNum = num;

        // Ad entries get no button, so they are removed from the count that picks the column
        // number.
        for (int i = 0; i < num; i++) {
            if ("SHOW_ADS".equalsIgnoreCase(arr.get(i).eventType)) {
                tmpColNum--;
            }
        }

        // 界面根据个数自适应显示
        if (tmpColNum == 5 || tmpColNum == 6 || tmpColNum == 9) {
            maxColNum = 3;
        }

        if (tmpColNum >= 15) {
            maxColNum = 5;
        }

        // The first row is added before the loop, so the grid has one row even if every item is
        // skipped.
        LinearLayout curLayout = getRowLayout();
        mPopLayout.addView(curLayout);
        boolean showBadge = false;

        boolean isPhoneUser = PluginManager.getInstance().getUser().hasBindPhone();
        boolean isNamedUser = PluginManager.getInstance().getUser().isTempAccount() ? false : true;

        int strongWarnCnt = WarnCtrl.getBindStrongWarnCnt(mContext); // <2才显示

        EventItem warnItem = null;

        // Slot 0 is the icon badge and slot i+1 belongs to menu item i. Slots for ads, null
        // buttons and plain buttons stay null.
        mBadgeArray = new BadgeView[num + 1];

        // j counts only buttons actually added, so skipped items leave no gaps in rows.
        int j = 0;
        for (int i = 0; i < num; i++) {
            EventItem item = arr.get(i);
            // 广告 位点击 不显示
            if ("SHOW_ADS".equalsIgnoreCase(item.eventType)) {
                continue;
            }

            // With 4 columns, the fifth button (j == 4) opens a new row.
            if (j > 0 && j % maxColNum == 0) {
                curLayout = getRowLayout();
                mPopLayout.addView(curLayout);
            }

            final View v = EventCtrl.createBtnItem(mContext, item, mCheckMoveListener);

            // createBtnItem may return null; such items get no button, no badge and no column.
            if (v != null) {
                curLayout.addView(v);
                j++;

                // The warning applies only to a temporary account without a bound phone, and only
                // on the WEB_USER item. Its badge shows at once without a fade. If several items
                // match, the last one keeps the index.
                if (!isNamedUser && !isPhoneUser && item.iconId == Icons.WEB_USER) {
                    mBadgeWarnIdx = i + 1;
                    mBadgeArray[mBadgeWarnIdx] = setBadgeTargetWarn(v);
                    mBadgeArray[mBadgeWarnIdx].show();
                    showBadge = true;
                    warnItem = item;
                }

                // The count badge is attached but stays hidden until setOcsMsgNum gets a positive
                // number.
                if (item.iconId == Icons.SHOW_OCS) {
                    mBadgeOcsIdx = i + 1;
                    mBadgeArray[mBadgeOcsIdx] = setBadgeTargetOcs(v);
                }
            }
        }

        // The icon mirrors the warning with its own badge in slot 0.
        if (showBadge) {
            mBadgeArray[0] = setBadgeTargetWarn(mTgbIcon);
            mBadgeArray[0].show();

            // Stored counter: at 0 it only rises to 1; at 1 the help page for the warning item
            // opens and it rises to 2. From 2 on, nothing happens.
            if (strongWarnCnt < 2) {
                if (strongWarnCnt > 0) {
                    // 打开帮助界面
                    WebCtrl.showWebAfterFinish(mContext, warnItem);
                }
                WarnCtrl.setBindStrongWarnCnt(mContext, strongWarnCnt + 1);
            }
        }

        // 初始化标志
        mHasInit = true;

        // A saved open state wins; the config default (1 means open) applies only when nothing was
        // saved.
        boolean defaultShow = (mConfig.dataProperty.defaultIsShowMenu == 1);
        boolean isShow = Config.getBool(mContext, "key_float_menu_is_show", defaultShow);
        // The icon was set unchecked above, so true fires onCheckChange and animates the menu
        // open. False causes no callback, so the menu stays closed.
        mTgbIcon.setChecked(isShow);
    }

    /**
     * 获取是否显示菜单标志
     *
     * @return
     */
    private boolean isShowMenu() {
        return mPopLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示菜单
     *
     * @param isShow true:显示，false:隐藏
     */
    boolean showMenu(final boolean isShow) {

        // Returns false with no effect before init or while another animation runs. Otherwise it
        // starts the animation and returns true, and the listeners finish the state.
        boolean showResult = false;

        mWidth = 0;

        if (!mHasInit || isShowingAnim) {
            return showResult;
        }

        showResult = true;

        // Cleared only in onAnimationEnd, so overlapping show and hide calls are refused for those
        // 200 ms.
        isShowingAnim = true;
        final Animation anim = createAnimShow(isShow);
        final Animation animArrow = createAnimAlpha(isShow);

        if (isShow) {

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsShow = true;
                    isShowingAnim = false;
                    mWidth = 0;

                    if (mPopLayout != null) {
                        mPopLayout.clearAnimation();
                    }
                    if (mTgbIcon != null) {
                        /* 动画执行完成后，代码重置没有触发onCheckChanged事件 */
                        mTgbIcon.setOnCheckedChangeListener(null);
                        // Resyncs the check state with the opened menu, which a tap during the
                        // animation may have flipped while showMenu refused it.
                        mTgbIcon.setChecked(true);
                        mTgbIcon.setOnCheckedChangeListener(onCheckChange);
                    }

                    // Flashing runs only while the menu is open.
                    startFlash(isShow);

                    // Saved so the next init restores the open state.
                    Config.saveBool(mContext, "key_float_menu_is_show", isShow);
                }

            });

            mPopLayout.startAnimation(anim);
            mArrowView.startAnimation(animArrow);

            // Made visible right after starting, so the grow is drawn from its first frame.
            // Closing instead keeps the views visible and hides them in onAnimationEnd.
            mPopLayout.setVisibility(View.VISIBLE);
            mArrowView.setVisibility(View.VISIBLE);
        } else {

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mPopLayout != null) {
                        // Hidden only after the shrink finishes, so the fade-out is seen.
                        mPopLayout.setVisibility(View.GONE);
                        mPopLayout.clearAnimation();
                    }
                    if (mArrowView != null) {
                        mArrowView.setVisibility(View.GONE);
                    }
                    mIsShow = false;
                    isShowingAnim = false;
                    mWidth = 0;
                    if (mTgbIcon != null) {
                        /* 动画执行完成后，代码重置没有触发onCheckChanged事件 */
                        mTgbIcon.setOnCheckedChangeListener(null);
                        mTgbIcon.setChecked(false);
                        mTgbIcon.setOnCheckedChangeListener(onCheckChange);
                    }

                    // Stops the flash thread and restores the normal icon image.
                    startFlash(isShow);

                    Config.saveBool(mContext, "key_float_menu_is_show", isShow);
                }

            });

            mPopLayout.startAnimation(anim);
            mArrowView.startAnimation(animArrow);
        }

        return showResult;
    }

    /**
     * 创建Scale 与 Alpha Animation组合
     *
     * @param isShow
     * @return
     */
    private Animation createAnimShow(boolean isShow) {

        // Layout: fromX, toX, fromY, toY, pivot Y fraction, fromAlpha, toAlpha.
        float paramS[] = null;

        if (isShow) {
            paramS = new float[] { 0.2f, 1.0f, 0.2f, 1.0f, 0.25f, 0.1f, 1.0f };
        } else {
            paramS = new float[] { 1.0f, 0.2f, 1.0f, 0.2f, 0.25f, 1.0f, 0.1f };
        }

        // false lets each child keep its own interpolator; both children run 200 ms together.
        AnimationSet set = new AnimationSet(false);

        // The pivot is the left edge at a quarter of the height, so the grid grows out of and
        // shrinks toward its left side.
        ScaleAnimation scaleAnim = new ScaleAnimation(paramS[0], paramS[1], paramS[2], paramS[3], ScaleAnimation.RELATIVE_TO_SELF, 0.0f,
                ScaleAnimation.RELATIVE_TO_SELF, paramS[4]);
        scaleAnim.setDuration(ANIM_DURATION);

        set.addAnimation(scaleAnim);

        AlphaAnimation alphaAnim = new AlphaAnimation(paramS[5], paramS[6]);
        alphaAnim.setDuration(ANIM_DURATION);

        set.addAnimation(alphaAnim);

        return set;
    }

    /**
     * 创建单独Alpha Animation
     *
     * @param isShow
     * @return
     */
    private Animation createAnimAlpha(boolean isShow) {
        // The arrow only fades, between 0.1 and full alpha, in step with the grid.
        float paramS[] = null;

        if (isShow) {
            paramS = new float[] { 0.1f, 1.0f };
        } else {
            paramS = new float[] { 1.0f, 0.1f };
        }

        AlphaAnimation alphaAnim = new AlphaAnimation(paramS[0], paramS[1]);
        alphaAnim.setDuration(ANIM_DURATION);

        return alphaAnim;
    }

    /**
     * Millisecond phases taken in pairs. An even index is time on the normal image and an odd
     * index is time on the flash image. The first pair is 1500 ms normal, then a 200 ms flash.
     */
    private int[] mFlashPattern = new int[] { 1500, 200, 1500, 120, 220, 120, 2000, 200, 1500, 120, 220, 120, 2000, 200, 3000, 200 };

    /**
     * Read and advanced only on the flash task's thread; reset at the start of each run.
     */
    private int mFlashPatternCnt = 0;

    /**
     * Both branches stop any running task first. A cancelled Timer cannot schedule again, so each
     * start makes a new Timer.
     */
    private void startFlash(boolean isFlash) {
        if (!mHasInit) {
            return;
        }

        if (isFlash) {
            if (task != null) {
                // cancel() does not stop a run already in progress; the volatile flag ends its
                // loop within one 50 ms sleep.
                task.isExit = true;
                task.cancel();
                task = null;
                timer.cancel();
            }

            task = new FlashTimerTask();
            timer = new Timer();
            // Runs at once. run loops until isExit, so the 500 ms period starts no further runs
            // while it is active.
            timer.schedule(task, 0, 500);
        } else {
            if (task != null) {
                task.isExit = true;
                task.cancel();
                task = null;
                timer.cancel();
            }
            // Restores the normal image at once; the exiting task also posts MSG_UNFLASH.
            setFlash(isFlash);
        }
    }

    /**
     * Replaced by a new Timer on each startFlash(true).
     */
    private Timer timer = new Timer();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Put back while its menu is open: flashes again.
        if (mIsShow) {
            startFlash(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed: the flash task would otherwise loop on its timer thread, holding this view.
        startFlash(false);
    }

    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the view.
     * The timer thread posts here, so setFlash runs on that thread, not the timer's.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_FLASH:
                setFlash(true);
                break;
            case MSG_UNFLASH:
                setFlash(false);
                break;
            default:
                break;
            }
        }
    };

    private FlashTimerTask task = null;

    private class FlashTimerTask extends TimerTask {
        public volatile boolean isExit = false;

        public void run() {
            Message message;
            // Each new flashing sequence starts from the first pattern pair.
            mFlashPatternCnt = 0;

            // Waits are cut into 50 ms sleeps so isExit is noticed quickly. Integer division drops
            // the remainder: 220 ms becomes 4 sleeps (200 ms) and 120 becomes 2 sleeps (100 ms).
            int div = 50;
            while (!isExit) {
                try {
                    int num = mFlashPattern[mFlashPatternCnt++] / div;
                    for (int i = 0; i < num; i++) {
                        Thread.sleep(div);
                        if (isExit) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    SLog.e(e);
                }

                // Checked after each wait, so no flash message is posted after a stop.
                if (isExit) {
                    break;
                }

                message = handler.obtainMessage(MSG_FLASH);
                handler.sendMessage(message);

                try {
                    int num = mFlashPattern[mFlashPatternCnt++] / div;
                    for (int i = 0; i < num; i++) {
                        Thread.sleep(div);
                        if (isExit) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    SLog.e(e);
                }

                if (isExit) {
                    break;
                }

                message = handler.obtainMessage(MSG_UNFLASH);
                handler.sendMessage(message);

                // The counter steps by two per loop: 0, 2 … 16. At 16, which is >= 15, it wraps,
                // so all 16 entries repeat in order.
                if (mFlashPatternCnt >= (mFlashPattern.length - 1)) {
                    mFlashPatternCnt = 0;
                }
            }

            // The final message leaves the icon on its normal image.
            message = handler.obtainMessage(MSG_UNFLASH);
            handler.sendMessage(message);
        }
    }

    private void setFlash(boolean isFlash) {
        if (isFlash) {
            mTgbIcon.setBackgroundDrawable(mDrawableIconFlash);
        } else {
            mTgbIcon.setBackgroundDrawable(mDrawableIconSelector);
        }
    }

}
