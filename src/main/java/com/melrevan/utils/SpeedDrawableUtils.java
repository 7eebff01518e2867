/*
 * Builds the rounded GradientDrawable backgrounds and the selected/unselected text colours once,
 * when the singleton is created, using a 7.5dp corner radius converted by DisplayUtils and colours
 * from ColorUtils. The constructor runs the outer init and then the dialog helper's init. The
 * dialog helper already exists at that point because field initializers run before the constructor
 * body. Each selector getter assembles a new StateListDrawable per call: PRESSED and FOCUSED map
 * to the darker shape, and an empty state set is the fallback. Outside the dialog helper, the
 * selectors put the same cached shape instance into every StateListDrawable they return.
 */
package com.melrevan.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Singleton that builds every drawable and color list once from the application context and hands
 * out StateListDrawables that share those cached instances; the dialog button selectors get fresh
 * copies instead, so each button keeps its own bounds.
 */
public class SpeedDrawableUtils {

    /**
     * Non-static inner class, so it belongs to the singleton and reads the outer PRESSED and
     * FOCUSED ids; its fields are filled once by init and never replaced by the shown code.
     */
    public class DlgDrawableUtils {

        //对话框里描边按钮NORMAL背景
        private Drawable mCommonDlgBtnStrokeRoundNor;

        //对话框里描边按钮FOCUSED&PRESSED背景
        private Drawable mCommonDlgBtnStrokeRoundPre;

        //对话框里实心按钮NORMAL背景
        private Drawable mCommonDlgBtnSolidRoundNor;

        //对话框里实心按钮FOCUSED&PRESSED背景
        private Drawable mCommonDlgBtnSolidRoundPre;

        //对话框标题背景
        private Drawable mCommonDlgTitleBg;

        //对话框内容背景
        private Drawable mCommonDlgContentBg;

        /**
         * The setters are independent of each other, so their order does not matter. The selector
         * getters dereference these fields, so this must run before any of them; the outer
         * constructor guarantees that.
         */
        private void init(Context context) {
            setCommonDlgBtnStrokeRoundNor(context);
            setCommonDlgBtnStrokeRoundPre(context);

            setCommonDlgBtnSolidRoundNor(context);
            setCommonDlgBtnSolidRoundPre(context);

            setCommonDlgTitleBg(context);
            setCommonDlgContentBg(context);

        }

        private void setCommonDlgBtnStrokeRoundNor(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ColorUtils.DlgColorUtils.COMMON_DLG_STROKE_BG); //透明背景色
            gradientDrawable.setCornerRadius(DisplayUtils.dip2px(context, 7.5F));
            // The stroke width and colour are the same in the pressed variant, so pressing changes
            // only the fill behind the outline.
            gradientDrawable.setStroke(DisplayUtils.dip2px(context, 0.5F), ColorUtils.DlgColorUtils.COMMON_DLG_STROKE_ROUND);

            mCommonDlgBtnStrokeRoundNor = gradientDrawable;
        }

        private void setCommonDlgBtnStrokeRoundPre(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ColorUtils.DlgColorUtils.COMMON_DLG_STROKE_BG_PRE); //半透明背景色
            gradientDrawable.setCornerRadius(DisplayUtils.dip2px(context, 7.5F));
            gradientDrawable.setStroke(DisplayUtils.dip2px(context, 0.5F), ColorUtils.DlgColorUtils.COMMON_DLG_STROKE_ROUND);

            mCommonDlgBtnStrokeRoundPre = gradientDrawable;
        }

        public Drawable getCommonDlgBtnStrokeSelector() {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // Each selector gets its own copies of the cached drawables: a drawable holds one set
            // of bounds, so a shared one would draw a button at another button's size.
            stateListDrawable.addState(new int[]{PRESSED}, mCommonDlgBtnStrokeRoundPre.getConstantState().newDrawable());
            // StateListDrawable uses the first entry whose states are all present. A button that
            // is both pressed and focused therefore takes the PRESSED entry, which here looks the
            // same.
            stateListDrawable.addState(new int[]{FOCUSED}, mCommonDlgBtnStrokeRoundPre.getConstantState().newDrawable());

            // An empty state array matches any state, so it has to be added last; placed first, it
            // would hide the pressed and focused entries.
            stateListDrawable.addState(new int[]{}, mCommonDlgBtnStrokeRoundNor.getConstantState().newDrawable());
            return stateListDrawable;
        }

        /**
         * Unlike the stroke variant, the solid button has no outline; only the fill colour differs
         * between normal and pressed.
         */
        private void setCommonDlgBtnSolidRoundNor(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ColorUtils.DlgColorUtils.COMMON_DLG_SOLID_BG);
            gradientDrawable.setCornerRadius(DisplayUtils.dip2px(context, 7.5F));

            mCommonDlgBtnSolidRoundNor = gradientDrawable;
        }

        private void setCommonDlgBtnSolidRoundPre(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ColorUtils.DlgColorUtils.COMMON_DLG_SOLID_BG_PRE);
            gradientDrawable.setCornerRadius(DisplayUtils.dip2px(context, 7.5F));

            mCommonDlgBtnSolidRoundPre = gradientDrawable;
        }

        public Drawable getCommonDlgBtnSolidSelector() {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{PRESSED}, mCommonDlgBtnSolidRoundPre.getConstantState().newDrawable());
            stateListDrawable.addState(new int[]{FOCUSED}, mCommonDlgBtnSolidRoundPre.getConstantState().newDrawable());

            stateListDrawable.addState(new int[]{}, mCommonDlgBtnSolidRoundNor.getConstantState().newDrawable());
            return stateListDrawable;
        }

        public void setCommonDlgTitleBg(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ColorUtils.DlgColorUtils.COMMON_DLG_TITLE_BG);
            int radius = DisplayUtils.dip2px(context, 7.5F);
            // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top two corners are rounded. Together with the content
            // background's rounded bottom corners, title and content form one rounded card.
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});

            mCommonDlgTitleBg = gradientDrawable;
        }

        /**
         * Returns the same instance on every call, unlike the selector getters, which copy their
         * drawables.
         */
        public Drawable getCommonDlgTitleBg() {
            return mCommonDlgTitleBg;
        }

        public void setCommonDlgContentBg(Context context) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ColorUtils.DlgColorUtils.COMMON_DLG_CONTENT_BG);
            int radius = DisplayUtils.dip2px(context, 7.5F);
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});

            mCommonDlgContentBg = gradientDrawable;
        }

        public Drawable getCommonDlgContentBg() {
            return mCommonDlgContentBg;
        }
    }

    /**
     * Attribute ids used as StateListDrawable state keys by both the outer class and the dialog
     * helper.
     */
    private static final int FOCUSED = android.R.attr.state_focused;
    private static final int PRESSED = android.R.attr.state_pressed;


    //主界面用的文本Selector（分速文本用的）
    private ColorStateList mSpeedNumSelector;

    private Drawable mCommonTranslucenceLeft;
    private Drawable mCommonTranslucenceRight;

    private SpeedDrawableUtils(Context context) {
        init(context);

        mDlgDrawableUtils.init(context);
    }

    private static SpeedDrawableUtils mIns;

    /**
     * Locks on the class so two threads cannot both create an instance. Only the first caller's
     * context is used, and it is reduced to the application context so the cached drawables hold
     * no Activity; later calls ignore their argument.
     */
    public final static SpeedDrawableUtils getIns(Context context) {
        synchronized (SpeedDrawableUtils.class) {
            if (SpeedDrawableUtils.mIns == null) {
                SpeedDrawableUtils.mIns = new SpeedDrawableUtils(context.getApplicationContext());
            }
        }
        return mIns;
    }

    private void init(Context context) {
        setSpeedNumSelector();

        setCommonTranslucenceLeft(context);
        setCommonTranslucenceLightRound(context);
        setCommonTranslucenceRight(context);
    }

    // 设置分速文本的Selector
    private void setSpeedNumSelector() {
        // ColorStateList also takes the first matching state set: a selected view gets
        // COMMON_BLUE, and everything else falls through to the empty set and gets COMMON_WHITE.
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{};

        int colors[] = new int[]{ColorUtils.COMMON_BLUE, ColorUtils.COMMON_WHITE};
        mSpeedNumSelector = new ColorStateList(states, colors);
    }

    public ColorStateList getSpeedNumSelector() {
        return mSpeedNumSelector;
    }

    //分速左侧背景
    private void setCommonTranslucenceLeft(Context context) {
        GradientDrawable root = new GradientDrawable();
        root.setColor(ColorUtils.COMMON_TRANSLUCENCE);
        int radius = DisplayUtils.dip2px(context, 7.5F);
        // Rounds top-left and bottom-left only, so this is the left half of a pill; the right
        // background rounds the opposite two corners.
        root.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});

        mCommonTranslucenceLeft = root;
    }

    public Drawable getCommonTranslucenceLeftSelector() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Every selector returned here shares the one cached mCommonTranslucenceLeft instance, and
        // the default entry comes from BitmapDrawableUtils.
        stateListDrawable.addState(new int[]{PRESSED}, mCommonTranslucenceLeft);
        stateListDrawable.addState(new int[]{FOCUSED}, mCommonTranslucenceLeft);
        stateListDrawable.addState(new int[]{}, BitmapDrawableUtils.getIns().getCommonTransparent());
        return stateListDrawable;
    }

    //圆角黑色半透明
    private Drawable mCommonTranslucenceLightRound;

    /**
     * Fills only the field used by getCommonTranslucenceLightRoundSelector.
     */
    private void setCommonTranslucenceLightRound(Context context) {
        GradientDrawable root = new GradientDrawable();
        root.setColor(ColorUtils.COMMON_TRANSLUCENCE_DEEP);
        root.setCornerRadius(DisplayUtils.dip2px(context, 7.5F));

        mCommonTranslucenceLightRound = root;
    }

    /**
     * Builds a new drawable on each call with the same colour and radius as the cached one,
     * independent of mCommonTranslucenceLightRound.
     */
    public Drawable getCommonTranslucenceLightRound(Context context) {
        GradientDrawable root = new GradientDrawable();
        root.setColor(ColorUtils.COMMON_TRANSLUCENCE_DEEP);
        root.setCornerRadius(DisplayUtils.dip2px(context, 7.5F));

        return root;
    }

    public Drawable getCommonTranslucenceLightRoundSelector() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{PRESSED}, mCommonTranslucenceLightRound);
        stateListDrawable.addState(new int[]{FOCUSED}, mCommonTranslucenceLightRound);
        stateListDrawable.addState(new int[]{}, BitmapDrawableUtils.getIns().getCommonTransparent());
        return stateListDrawable;
    }

    //分速右侧背景
    private void setCommonTranslucenceRight(Context context) {
        GradientDrawable root = new GradientDrawable();
        root.setColor(ColorUtils.COMMON_TRANSLUCENCE);
        int radius = DisplayUtils.dip2px(context, 7.5F);
        root.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});

        mCommonTranslucenceRight = root;
    }

    public Drawable getCommonTranslucenceRightSelector() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{PRESSED}, mCommonTranslucenceRight);
        stateListDrawable.addState(new int[]{FOCUSED}, mCommonTranslucenceRight);
        stateListDrawable.addState(new int[]{}, BitmapDrawableUtils.getIns().getCommonTransparent());
        return stateListDrawable;
    }

    /**
     * Every state here comes from BitmapDrawableUtils; this selector uses no shape built in this
     * class.
     */
    public Drawable getCommonTranslucenceSelector() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{PRESSED}, BitmapDrawableUtils.getIns().getCommonTranslucence());
        stateListDrawable.addState(new int[]{FOCUSED}, BitmapDrawableUtils.getIns().getCommonTranslucence());
        stateListDrawable.addState(new int[]{}, BitmapDrawableUtils.getIns().getCommonTransparent());
        return stateListDrawable;
    }


    //定义对话框的Drawable
    private DlgDrawableUtils mDlgDrawableUtils = new DlgDrawableUtils();

    /**
     * Returns the one dialog helper created and initialized with the singleton.
     */
    public final DlgDrawableUtils getDlgDrawableUtils() {
        return mDlgDrawableUtils;
    }
}
