/*
 * Builds in code the full-screen view tree of a messaging screen and exposes its parts as public
 * fields for callers to fill and wire. The constructor first initializes Config, which supplies
 * screen size and dp conversion. From the screen size it derives a landscape flag. It then stacks,
 * in order, a title bar, a content column ending in a foot bar with picture button, text field and
 * send button, a dimming overlay that blocks touches, and a full-screen pop layer above all. The
 * inner layouts read the landscape flag while they build, so it must be set before them. Taps on
 * the background, title or content hide the soft keyboard.
 */
package com.welvaren.sdk.ocs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvaren.sdk.assistant.Config;

public class SdkDialogOcsFrame {
    /**
     * Close-button images shared by all instances; the first title bar built loads them and later
     * buttons reuse them.
     */
    private static Drawable drawableBtn = null;
    private static Drawable drawableBtnPressed = null;
    private Context mContext = null;
    /**
     * Root of the tree; every other layout here is one of its descendants.
     */
    public FrameLayout topLayout;
    /**
     * Vertical column holding the title bar above the body, sized to the full screen.
     */
    public LinearLayout frameLayout;
    public FootLayout footLayout;
    public TitleLayout titleLayout;
    public LinearLayout contentLayout;
    /**
     * Overlay over the content column and foot bar but not the title; it starts GONE and nothing
     * here makes it visible.
     */
    public FrameLayout popLayout;
    public PopAllLayout popAllLayout;
    /**
     * True when the screen is wider than tall; the inner layouts read it in their init, so it is
     * set before any of them is built.
     */
    private boolean isHorizontal = false;

    public SdkDialogOcsFrame(Context context) {
        mContext = context;
        Config.init(context);
        // Forwards each window focus change to the overridable hook on this object.
        topLayout = new FrameLayout(context) {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
                SdkDialogOcsFrame.this.onWindowFocusChanged(hasWindowFocus);
            }
        };
        topLayout.setBackgroundColor(0xFFDADADA);


        frameLayout = new LinearLayout(context);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        // Width and height are overwritten with the screen size from Config, so the FILL_PARENT
        // values above do not take effect.
        frameParams.width = Config.screenWidth;
        frameParams.height = Config.screenHeight;
        if (Config.screenWidth > Config.screenHeight) {
            isHorizontal = true;
        } else {
            isHorizontal = false;
        }
        frameParams.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(frameParams);
        topLayout.addView(frameLayout);

        //init title layout.
        titleLayout = new TitleLayout(context);
        frameLayout.addView(titleLayout);

        // A FrameLayout stacks children in add order, which lets the overlay added later sit on
        // top of the content column.
        FrameLayout behindTitleLayout = new FrameLayout(context);
        LinearLayout.LayoutParams behindTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 gives this frame the height left below the title bar.
        behindTitleParams.weight = 1;
        behindTitleLayout.setLayoutParams(behindTitleParams);
        frameLayout.addView(behindTitleLayout);

        LinearLayout contentColumn = new LinearLayout(context);
        LinearLayout.LayoutParams contentColumnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        contentColumnParams.weight = 1;
        contentColumn.setLayoutParams(contentColumnParams);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        behindTitleLayout.addView(contentColumn);


        //init pop layout, it swallows all touches
        popLayout = new FrameLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        FrameLayout.LayoutParams popParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        popLayout.setLayoutParams(popParams);
        // Translucent black dims whatever lies beneath.
        popLayout.setBackgroundColor(0xAF000000);
        popLayout.setVisibility(FrameLayout.GONE);
        behindTitleLayout.addView(popLayout);

        //init content layout
        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 lets the content fill the column above the fixed-height foot bar.
        contentParams.weight = 1;
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setBackgroundColor(0xFFDADADA);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentColumn.addView(contentLayout);

        //init foot layout
        footLayout = new FootLayout(context);
        // Added after the content, so the foot bar sits at the bottom of the column.
        contentColumn.addView(footLayout);

        //init pop all layout
        popAllLayout = new PopAllLayout(context);
        topLayout.addView(popAllLayout);

        //set click listener
        topLayout.setOnClickListener(mHideImmOnClick);
        titleLayout.setOnClickListener(mHideImmOnClick);
        contentLayout.setOnClickListener(mHideImmOnClick);
    }

    /**
     * Empty hook called from the root on each window focus change; a subclass can override it.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {

    }

    /**
     * Opens or hides the keyboard for the foot bar's text field; does nothing when the foot bar or
     * the field is null.
     */
    public void showInputMethod(boolean isShow) {
        if (footLayout != null)
            showInputMethod(mContext, footLayout.edtSend, isShow);
    }

    private void showInputMethod(Context context, EditText edt, boolean isShow) {
        if (edt != null) {
            showInputMethod(context, edt.getWindowToken(), isShow);
        }
    }

    /**
     * The window token is used only when hiding.
     */
    private void showInputMethod(Context context, IBinder iBinder, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // The keyboard opens for a focused view, not for a window token; the send field is
            // the only view that comes here.
            footLayout.edtSend.requestFocus();
            imm.showSoftInput(footLayout.edtSend, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard and clears the field's focus, which also swaps its border back from the
     * focused image; set on the root, the title bar and the content area.
     */
    private android.view.View.OnClickListener mHideImmOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (footLayout != null && footLayout.edtSend != null) {
                showInputMethod(mContext, footLayout.edtSend, false);
                footLayout.edtSend.clearFocus();
            }
        }
    };

    /**
     * 框架的top部分。
     */
    public class TitleLayout extends FrameLayout {
        public Button btnClose = null;
        public Button btnBack = null;
        public TextView tvTitle;

        public TitleLayout(Context context) {
            super(context);
            init(context);
        }

        /**
         * The bar is 43 dp tall in landscape and 55 dp otherwise, with the title centered and the
         * two buttons added at the right and left edges.
         */
        void init(Context context) {
            int height = isHorizontal ? 30 : 42;
            Drawable drawable = Config.getDrawable("ocs_bg_top.png");
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParam.width = Config.screenWidth;
            layoutParam.height = isHorizontal ? Config.dpiToPx(43) : Config.dpiToPx(55);
            setLayoutParams(layoutParam);
            setPadding(0, 0, 0, 0);
            setBackgroundDrawable(drawable);
            tvTitle = new TextView(context);
            FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER;
            tvTitle.setLayoutParams(tvParams);
            tvTitle.setGravity(Gravity.CENTER);
            // The size is given in pixels already converted from dp by Config, so it is not scaled
            // a second time.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
            tvTitle.setTextColor(0xFFEFEFF1);
            tvTitle.setText("Example手游客服");
            tvTitle.getPaint().setFakeBoldText(true);
            addView(tvTitle);

            btnClose = showCloseBtn(this);
            btnBack = showBackBtn(this);
        }

        /**
         * Builds the right-aligned button; Config.getFrameLayoutParamsFitHeightDpi sizes its
         * params from the image and a height of 28 dp in landscape or 30 dp otherwise.
         */
        private Button showCloseBtn(ViewGroup viewGroup) {
            Button btn = new Button(mContext);
            if (drawableBtn == null) {
                drawableBtn = Config.getDrawable("ocs_btn_close.png");
                drawableBtnPressed = Config.getDrawable("ocs_btn_close_pressed.png");
            }
            // Each button gets its own combined drawable built from the shared images.
            Drawable btnDrawable = Config.getDrawable(drawableBtn, drawableBtnPressed);
            float btnheight = isHorizontal ? 28 : 30;
            FrameLayout.LayoutParams lapbtnClose = Config.getFrameLayoutParamsFitHeightDpi(btnDrawable, btnheight);
            lapbtnClose.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            lapbtnClose.rightMargin = Config.dpiToPx(13);
            btn.setLayoutParams(lapbtnClose);

            btn.setBackgroundDrawable(btnDrawable);
            btn.setText("回游戏");
            btn.setTextColor(0xFFF3F3F3);
            btn.setVisibility(Button.VISIBLE);
            btn.setPadding(0, 0, 0, 0);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(13));
            viewGroup.addView(btn);
            return btn;
        }

        /**
         * Same as the close button but aligned left, with a 13 dp left margin, and hidden until a
         * caller shows it.
         */
        private Button showBackBtn(ViewGroup viewGroup) {
            Button btn = new Button(mContext);
            if (drawableBtn == null) {
                drawableBtn = Config.getDrawable("ocs_btn_close.png");
                drawableBtnPressed = Config.getDrawable("ocs_btn_close_pressed.png");
            }
            Drawable btnDrawable = Config.getDrawable(drawableBtn, drawableBtnPressed);
            float btnheight = isHorizontal ? 28 : 30;
            FrameLayout.LayoutParams lapbtnBack = Config.getFrameLayoutParamsFitHeightDpi(btnDrawable, btnheight);
            lapbtnBack.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            lapbtnBack.leftMargin = Config.dpiToPx(13);
            btn.setLayoutParams(lapbtnBack);

            btn.setBackgroundDrawable(btnDrawable);
            btn.setText("返回");
            btn.setTextColor(0xFFF3F3F3);
            btn.setVisibility(Button.VISIBLE);
            btn.setPadding(0, 0, 0, 0);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(13));
            // This later call overrides the VISIBLE set above, so the button starts hidden.
            btn.setVisibility(Button.GONE);
            viewGroup.addView(btn);
            return btn;
        }
    }

    /**
     * 框架的foot部分
     */
    public class FootLayout extends LinearLayout {
        public Button btnPic = null;
        public Button btnSend = null;
        public EditText edtSend = null;

        public FootLayout(Context context) {
            super(context);
            init(context);
        }

        /**
         * Lays out the picture button, text field and send button in a row inside a 60 dp bar; the
         * field takes the width the buttons leave through weight 1.
         */
        void init(Context context) {
            // Both orientations use 42, which sizes the buttons through Config and becomes the
            // field height in dp.
            int height = isHorizontal ? 42 : 42;
            setOrientation(HORIZONTAL);
            Drawable drawable = Config.getDrawable("ocs_bg_foot.png");
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParam.width = Config.screenWidth;
            layoutParam.height = Config.dpiToPx(60);
            setLayoutParams(layoutParam);
            setBackgroundDrawable(drawable);
            setGravity(Gravity.CENTER);
            setPadding(Config.dpiToPx(8), 0, Config.dpiToPx(8), 0);

            // Clears any children so a repeated init does not add a second row.
            removeAllViews();
            btnPic = new Button(mContext);
            Drawable drawablePic = Config.getDrawable("ocs_btn_pic.png", "ocs_btn_pic_pressed.png");
            FrameLayout.LayoutParams lapbtnPic = Config.getFrameLayoutParamsFitHeightDpi(drawablePic, height);
            btnPic.setLayoutParams(lapbtnPic);
            btnPic.setBackgroundDrawable(drawablePic);
            setFocusable(true);
            setFocusableInTouchMode(true);
            addView(btnPic);

            edtSend = new EditText(mContext);
            LinearLayout.LayoutParams edtSendParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            edtSendParam.weight = 1;
            edtSendParam.height = Config.dpiToPx(height);
            edtSendParam.leftMargin = Config.dpiToPx(8);
            edtSendParam.rightMargin = Config.dpiToPx(8);
            edtSend.setLayoutParams(edtSendParam);
            // Shows the focused border image while the field has focus and the plain one
            // otherwise.
            edtSend.setBackgroundDrawable(Config.getDrawable("ocs_border_input.9.png", "ocs_border_input_focued.9.png",android.R.attr.state_focused));
            edtSend.setHintTextColor(0xffcccccc);
            edtSend.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            edtSend.setPadding(Config.dpiToPx(8), 0, Config.dpiToPx(8), 0);
            addView(edtSend);

            btnSend = new Button(mContext);
            Drawable drawableSend = Config.getDrawable("ocs_btn_send.png", "ocs_btn_send_pressed.png", "ocs_btn_send_disabled.png");
            FrameLayout.LayoutParams lapbtn = Config.getFrameLayoutParamsFitHeightDpi(drawableSend, height);
            btnSend.setLayoutParams(lapbtn);
            btnSend.setBackgroundDrawable(drawableSend);
            btnSend.setGravity(Gravity.CENTER);
            btnSend.setPadding(0, 0, 0, 0);
            btnSend.setText("发送");
            btnSend.setTextColor(0xFFEFF6FE);
            // The color state list replaces the plain color set on the line before.
            btnSend.setTextColor(Config.getColorStateListForDisable(0xFFEFF6FE, 0xffDDDDDD));
            btnSend.getPaint().setFakeBoldText(true);
            btnSend.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
            // Starts disabled because the field starts empty; the watcher below enables it.
            btnSend.setEnabled(false);
            addView(btnSend);

            // enable the send button only while there is non-blank text
            edtSend.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whitespace-only text counts as empty: "  " keeps the button disabled while "
                    // a" enables it, and the enabled state is set only when it would change.
                    if (s != null) {
                        String content = "" + s;
                        if (content.trim().length() > 0) {
                            if (!btnSend.isEnabled()) {
                                btnSend.setEnabled(true);
                            }
                        } else {
                            if (btnSend.isEnabled()) {
                                btnSend.setEnabled(false);
                            }
                        }
                    } else {
                        if (btnSend.isEnabled()) {
                            btnSend.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Full-screen layer above the whole frame. show places a caller's view under a title bar with
     * a back button, and dismiss fades the layer out, empties it and notifies the listener.
     */
    public class PopAllLayout extends FrameLayout {
        private OnPopAllDismissListener mOnPopAllDismissListener = null;
        public TitleLayout titleLayout;
        /**
         * Set while a toggleTitleLayout fade runs so a second toggle is ignored until it ends;
         * hideTitleDelay and dismiss neither check nor set it.
         */
        private boolean isAniming = false;

        public PopAllLayout(Context context) {
            super(context);
            init(context);
        }

        void init(Context context) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            params.width = Config.screenWidth;
            params.height = Config.screenHeight;
            setLayoutParams(params);
            setVisibility(View.GONE);
            setBackgroundColor(0xFF1A1A1A);
            // A title bar separate from the frame's own; show adds it after the content, so it
            // draws on top.
            titleLayout = new TitleLayout(context);
            titleLayout.btnClose.setVisibility(View.GONE);
            titleLayout.btnBack.setVisibility(View.VISIBLE);
            titleLayout.btnBack.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //dismiss all
                    dismiss();
                }
            });
        }

        public void setOnPopAllDismissListener(OnPopAllDismissListener onPopAllDismissListener) {
            mOnPopAllDismissListener = onPopAllDismissListener;
        }

        /**
         * Changes visibility at once, with no animation.
         */
        public void showTitleLayout(boolean isShow) {
            if (isShow) {
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }

        public void toggleTitleLayout() {
            if (isAniming) {
                return;
            }
            // Visibility still reads VISIBLE during a fade-out, because GONE is set only when it
            // ends.
            if (titleLayout.getVisibility() == View.VISIBLE) {
                // from visible to gone
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                aa.setDuration(300);
                aa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        titleLayout.setVisibility(View.GONE);
                        isAniming = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Fill-after keeps the transparent last frame applied until GONE takes effect.
                aa.setFillAfter(true);
                isAniming = true;
                titleLayout.clearAnimation();
                titleLayout.startAnimation(aa);
            } else {
                // from gone to visible
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                aa.setDuration(300);
                aa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAniming = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                isAniming = true;
                aa.setFillAfter(true);
                titleLayout.clearAnimation();
                titleLayout.startAnimation(aa);
                // Made VISIBLE right after starting the fade-in, since a GONE view does not draw.
                titleLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Schedules a 500 ms fade-out after delayMillis only if the bar is visible now; visibility
         * is not checked again when the delay ends.
         */
        public void hideTitleDelay(int delayMillis) {
            if (titleLayout.getVisibility() == View.VISIBLE) {
                // The Thread object serves only as a Runnable: postDelayed runs its run method on
                // the UI thread, and no new thread is started.
                titleLayout.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        // fade out
                        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                        aa.setDuration(500);
                        aa.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                titleLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        aa.setFillAfter(true);
                        titleLayout.clearAnimation();
                        titleLayout.startAnimation(aa);
                    }
                }, delayMillis);
            }
        }

        /**
         * Replaces what the layer held with contentView, skipped when null, and the title bar,
         * then fades the layer in over 300 ms; the given listener replaces any earlier one, even
         * when null.
         */
        public void show(View contentView, OnPopAllDismissListener listener) {
            setOnPopAllDismissListener(listener);
            // Also detaches the title bar added by an earlier show, so adding it again below does
            // not fail on a view that already has a parent.
            removeAllViews();
            if (contentView != null) {
                addView(contentView);
            }
            addView(titleLayout);
            titleLayout.setVisibility(View.VISIBLE);

            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            aa.setDuration(300);
            startAnimation(aa);
            setVisibility(View.VISIBLE);
        }

        /**
         * Fades out over 300 ms and only at the end hides the layer, removes its views and calls
         * the listener, so isShowing stays true until then.
         */
        public void dismiss() {
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(300);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                    removeAllViews();
                    if (mOnPopAllDismissListener != null) {
                        mOnPopAllDismissListener.onDismiss();
                    }
                }
            });
            startAnimation(aa);
        }

        /**
         * True from show until dismiss's fade-out ends.
         */
        public boolean isShowing() {
            return getVisibility() == View.VISIBLE;
        }


    }

    /**
     * Called at the end of each dismiss fade-out, after the layer has been hidden and emptied.
     */
    public interface OnPopAllDismissListener {
        void onDismiss();
    }
}
