/*
 * Hosts a slide-out left menu behind the activity's content. attachToActivity moves the decor
 * view's content into the above frame and installs this layout in its place, and setMenu fills the
 * behind frame. Opening means translating the above frame along x by percentOpen times the menu
 * width. setPercentOpen is the one place that applies this, shows or hides the menu, records the
 * transformer matrix and triggers the dim, whether an animateTo ValueAnimator or a drag drives it.
 * Touch handling intercepts edge drags while the menu is closed and any touch on the exposed
 * content strip while it is open.
 */
package com.norribex.ui.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 左侧滑菜单: the menu lies behind the activity's content (the above view), which slides right to
 * show it and keeps behindOffset pixels visible while the menu is open.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * Called with the open fraction (0 closed .. 1 open) each time it changes, while the menu
     * moves and at the end. Canvas transforms (scale, translate, rotate) made here are applied to
     * the menu when it is drawn.
     */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    //一次完整开关的时长(ms)
    private static final int DURATION = 250;
    //左边缘可拖动的宽度(dp)
    private static final int MARGIN_DP = 48;

    /**
     * Added first, so it lies under above in drawing order; it is invisible whenever the menu is
     * fully closed.
     */
    private final BehindView behind;
    /**
     * Holds the activity content; only its translationX changes.
     */
    private final FrameLayout above;
    private final Paint fadePaint = new Paint();
    /**
     * Copied from the transformer's canvas in setPercentOpen and applied to the menu's children in
     * BehindView; it keeps its last value while no transformer is set.
     */
    private final Matrix behindMatrix = new Matrix();
    private final int touchSlop;
    /**
     * The edge strip MARGIN_DP in pixels: 48 dp is 144 px at density 3.
     */
    private final int marginWidth;

    private float fadeDegree;
    private int behindOffset;
    /**
     * Runs from 0 closed to 1 open and stays in that range, since drags clamp it and animations
     * run between it and 0 or 1.
     */
    private float percentOpen;
    /**
     * The target state, set at the start of an animation rather than at its end.
     */
    private boolean menuShowing;
    private CanvasTransformer transformer;
    private ValueAnimator animator;

    //拖动状态
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * percentOpen when the drag began; drag deltas are added to it.
     */
    private float dragPercent;

    public SlidingMenu(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        marginWidth = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
        fadePaint.setColor(Color.BLACK);

        behind = new BehindView(activity);
        // Hidden until the menu starts to open, so it is neither drawn nor touched behind the
        // content.
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(activity);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * How dark the menu is while closed (0..1); it brightens as it opens.
     */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        behind.invalidate();
    }

    /**
     * 0 (margin): a drag from the left edge opens the menu, the one mode this menu has.
     */
    public void setTouchModeAbove(int mode) {
    }

    /**
     * The width of content that stays visible while the menu is open.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        // The right margin narrows the menu by the offset, and the translation is reapplied
        // because the menu width changed: a width of 1080 and an offset of 200 give an 880 px
        // menu, and fully open the content moves 880 px, leaving 200 px visible.
        lp.rightMargin = behindOffset;
        behind.setLayoutParams(lp);
        above.setTranslationX(percentOpen * getMenuWidth());
    }

    /**
     * Slide style 0 (the window): the decor view's content moves into the above view and the
     * menu takes its place in the decor view. Call after setContentView.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        //内容需要不透明的背景, 否则菜单会透出来
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // Read once and recycled; used only when the content has no background of its own.
        Drawable background = a.getDrawable(0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // Removed before being added to above, because a view can have only one parent.
        decor.removeView(decorChild);
        if (decorChild.getBackground() == null && background != null) {
            decorChild.setBackground(background);
        }
        above.addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This layout takes the content's place as the decor view's child, so it spans the whole
        // window.
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        // One menu view at a time; a new one replaces the last.
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * Opens a closed menu or closes an open one, animated. isMenuShowing() gives the new state at
     * once.
     */
    public void toggle() {
        animateTo(!menuShowing);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    private int getMenuWidth() {
        // Width minus the offset, never negative; it is 0 before layout, which the drag code
        // checks before dividing.
        return Math.max(0, getWidth() - behindOffset);
    }

    private void animateTo(boolean open) {
        // Set first, so isMenuShowing and a later toggle see the target even mid-animation.
        menuShowing = open;
        // A running animation is stopped so that two animations never drive percentOpen at once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = open ? 1f : 0f;
        // Already at the target: the state is applied directly, refreshing visibility and matrix
        // without an animation.
        if (percentOpen == target) {
            setPercentOpen(target);
            return;
        }
        animator = ValueAnimator.ofFloat(percentOpen, target);
        // Duration scales with distance: going from 0.4 to 1 takes 0.6 × 250 = 150 ms.
        animator.setDuration((long) (DURATION * Math.abs(target - percentOpen)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercentOpen((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setPercentOpen(float percent) {
        percentOpen = percent;
        above.setTranslationX(percent * getMenuWidth());
        // Fully closed hides the menu; any opening shows it.
        behind.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
        if (transformer != null) {
            //记录变换矩阵, 绘制菜单时使用
            Canvas canvas = new Canvas();
            // A new Canvas starts from the identity matrix, so transforms do not pile up across
            // updates; it has no bitmap and only gathers the transformer's calls.
            transformer.transformCanvas(canvas, percent);
            behindMatrix.set(canvas.getMatrix());
        }
        // Redraws the menu so the new matrix and dim take effect.
        behind.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The menu width depends on the view width, so the content's offset is recomputed on every
        // size change.
        above.setTranslationX(percentOpen * getMenuWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (menuShowing) {
                    //菜单打开时, 露出的内容区域由这里处理(点击关闭, 拖动)
                    tracking = downX >= getMenuWidth();
                    // Returning true on the down claims the whole gesture from the content, so a
                    // tap there closes the menu instead of reaching the content.
                    return tracking;
                }
                // While closed, only downs in the left edge strip are tracked; returning false
                // lets children still get taps, and interception happens on a later move once
                // dragging starts, which sends the child a cancel.
                tracking = downX <= marginWidth;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    checkStartDrag(ev);
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures that began outside the tracked area are not consumed here.
        if (!tracking) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                }
                if (dragging && getMenuWidth() > 0) {
                    // The position follows the finger from the drag's start: with a menu width of
                    // 880, a start at 0 and a move of 440 px to the right give 0.5; the result is
                    // clamped to 0..1.
                    float p = dragPercent + (ev.getX() - downX) / getMenuWidth();
                    setPercentOpen(Math.max(0f, Math.min(1f, p)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // A release settles at the nearer end: past half open the menu opens,
                    // otherwise it closes.
                    animateTo(percentOpen > 0.5f);
                } else if (menuShowing) {
                    //点击露出的内容: 关闭菜单
                    animateTo(false);
                }
                // Reset so the next gesture starts untracked.
                tracking = false;
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag returns to the state before it.
                    animateTo(menuShowing);
                }
                tracking = false;
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A horizontal move beyond the slop that outweighs the vertical one starts a drag.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            // Grabbing the menu mid-animation stops the animation, and the drag continues from the
            // current position.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Moving the origin here keeps the menu from jumping by the slop distance when the
            // drag begins.
            downX = ev.getX();
            dragPercent = percentOpen;
        }
    }

    /**
     * Holds the menu; draws it with the transformer's matrix and dims it by the fade degree.
     */
    private class BehindView extends FrameLayout {

        BehindView(Activity activity) {
            super(activity);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int save = canvas.save();
            // The transform applies only to the children; restoring before the dim keeps the
            // overlay covering the full untransformed frame.
            canvas.concat(behindMatrix);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
            // The dim fades as the menu opens: a fade degree of 0.35 at half open gives 0.35 × 0.5
            // × 255 = 44.
            int alpha = (int) (fadeDegree * (1 - percentOpen) * 255);
            if (alpha > 0) {
                fadePaint.setAlpha(alpha);
                canvas.drawRect(0, 0, getWidth(), getHeight(), fadePaint);
            }
        }
    }
}
