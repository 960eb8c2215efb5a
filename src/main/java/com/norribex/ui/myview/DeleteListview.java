/*
 * ListView whose rows slide left on a horizontal swipe. dispatchTouchEvent sees each event first:
 * on press it records the start point and the touched row, and on move it closes any row left open
 * and sets isSlide for a horizontal swipe. While isSlide is set, onTouchEvent scrolls that row and
 * snaps it open or shut on release; otherwise the normal ListView handling runs.
 */
package com.norribex.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.norribex.util.ToolUtil;

public class DeleteListview extends ListView {
    private Context context;
    public DeleteListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DeleteListview(Context context) {
        this(context, null);
    }

    private View mItemView =null;
    private int downX,downY;//按下时的x和y值
    private int currentPosition;//点击到的item的position
    private boolean isSlide;//是否滑动
    /**
     * Public; holds at most one row, set when a swipe snaps open and cleared once a later gesture
     * moves past the slop.
     */
    public View mOpenView =null;//打开的item的View
    private int mTouchSlop;//当前阈值
    private int mMaxDistance;//最大滑动距离


    private void init() {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxDistance = ToolUtil.dpToPx(context,120);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int)ev.getX();
                downY = (int)ev.getY();
                // pointToPosition returns -1 when the press hits no row, such as empty space below
                // the last item.
                currentPosition = pointToPosition(downX,downY);
                //请注意，如果当前点击非内容点击，直接结束拦截处理，请走之后的onTouch
                if (currentPosition == -1){
                    return super.dispatchTouchEvent(ev);
                }

                // getChildAt takes an index among visible children, so adapter row 12 with row 10
                // at the top is child 2.
                mItemView = getChildAt(currentPosition - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                //先判断是否已经有打开的item，手指移动超过阈值时将其关闭
                if(mOpenView != null&&(Math.abs(ev.getX() - downX) > mTouchSlop
                        || Math.abs(ev.getY() - downY) > mTouchSlop )){
                    mOpenView.scrollTo(0,0);
                    mOpenView = null;
                    //构造一个cancel事件交给onTouchEvent处理
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    onTouchEvent(cancelEvent);
                    cancelEvent.recycle();

                }
                //当满足横向滑动时，标记为滑动，然后由onTouch滑动
                if (Math.abs(ev.getX() - downX) > mTouchSlop && Math.abs(ev.getY() - downY) < mTouchSlop) {
                    isSlide = true;
                }
                //一般的滑动我们交给super的dispatch去处理就可，这样就可以响应类似点击等事件啦
                break;

        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSlide||currentPosition==-1) {

            return super.onTouchEvent(ev);
        }

        //当前手指触摸的x坐标
        int touchX = (int) ev.getX();
        //当前ScrollX的值
        int scrollX = getScrollX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //当前偏移的距离值(手指滑动的距离值)
                int dx = touchX - downX;
                //我们实际滑动的距离值
                int toScrollX = scrollX - dx;

                if (dx != 0) {
                    if (toScrollX < 0) {
                        toScrollX = 0;
                    } else if (toScrollX > mMaxDistance) {
                        toScrollX = mMaxDistance;
                    }
                    mItemView.scrollTo(toScrollX, 0);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //如果滑过一半，自动打开
                if (mItemView.getScrollX() - 0.5*mMaxDistance > 0) {
                    mItemView.scrollTo(mMaxDistance, 0);
                    mOpenView = mItemView;
                }
                else {
                    mItemView.scrollTo(0, 0);
                }
                // isSlide is cleared only here, when the gesture ends or is cancelled.
                isSlide = false;
                break;
        }

        // Consuming each swipe event keeps the list from scrolling or firing a click during it.
        return true;

    }
}
