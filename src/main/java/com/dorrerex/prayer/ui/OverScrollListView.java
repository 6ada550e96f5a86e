/*
 * A ListView whose vertical over-scroll distance is capped at a separate height for the top edge
 * and the bottom edge. overScrollBy picks the cap from the scroll direction, and onTouchEvent
 * checks on finger lift whether the list rests exactly at either full extent, then notifies the
 * listener. setupOverScrollTop and setupOverScrollBottom load those heights from dimension
 * resources and can set the header or footer over-scroll drawable. The heights are shared by all
 * three paths and stay 0 until set.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dorrerex.prayer.interfaces.OnOverScrollListener;

/**
 * A ListView which can have top and bottom scroll effects.
 *
 */
public class OverScrollListView extends ListView {

    /**
     * When null, touch handling skips every over-scroll check and only passes the event to
     * ListView.
     */
    private OnOverScrollListener onOverScrollListener;



    /**
     * Heights in pixels; 0 gives overScrollBy a cap of 0 for that edge. They are public, so
     * callers may set them without the setup methods.
     */
    public int overScrollTopHeight = 0, overScrollBottomHeight = 0;
    public OverScrollListView(Context context){
        this(context, null);
    }

    public OverScrollListView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public OverScrollListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setOnOverScrollListener(OnOverScrollListener listener){
        onOverScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){

        try{
            if(onOverScrollListener != null){
                // The check runs before super handles the release, so it sees the scroll position
                // at lift. Example: with overScrollTopHeight 120, a lift at scrollY -120 calls
                // onOverScrolledTop, while a partial pull to -80 calls nothing.
                if(ev.getAction() == MotionEvent.ACTION_UP){
                    if(getScrollY() != 0){
                        if(getScrollY() == -overScrollTopHeight)
                            onOverScrollListener.onOverScrolledTop();
                        else if(getScrollY() == overScrollBottomHeight)
                            onOverScrollListener.onOverScrolledBottom();

                    }
                }
            }
            return super.onTouchEvent(ev);
        }catch(ArrayIndexOutOfBoundsException e){

            // On ArrayIndexOutOfBoundsException from the check or from ListView, the trace is
            // printed and false tells the caller the event was not consumed.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The incoming maxOverScrollY is replaced with a cap chosen by direction. Example: scrollY 0
     * with deltaY -15, or any negative scrollY, picks the top height; scrollY 0 with deltaY 15, or
     * scrollY 30, picks the bottom height; scrollY 0 with deltaY 0 leaves the cap at 0.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent){
        int newMax = 0;
        if((scrollY == 0 && deltaY < 0) || (scrollY < 0)){
            newMax = overScrollTopHeight;
        }else if((scrollY == 0 && deltaY > 0) || (scrollY > 0)){
            newMax = overScrollBottomHeight;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, newMax, isTouchEvent);
    }

    /**
     * An id of -1 or less means no dimension and sets the height to 0. getDimension gives float
     * pixels that the cast truncates, e.g. 48.6 becomes 48. The header drawable is replaced only
     * for a valid id; otherwise the earlier one stays.
     */
    public void setupOverScrollTop(int topHeightID, int topBackgroundResourceID)
    {
        if(topHeightID > -1){
            overScrollTopHeight = (int)getResources().getDimension(topHeightID);
        }else{
            overScrollTopHeight = 0;
        }
        if(topBackgroundResourceID > -1){
            Drawable top = getResources().getDrawable(topBackgroundResourceID);
            setOverscrollHeader(top);
        }
    }

    /**
     * Mirrors setupOverScrollTop for the bottom edge, writing overScrollBottomHeight and the
     * footer drawable.
     */
    public void setupOverScrollBottom(int bottomHeightID, int bottomBackgroundResourceID){
        if(bottomHeightID>-1){
            overScrollBottomHeight = (int)getResources().getDimension(bottomHeightID);
        }else{
            overScrollBottomHeight = 0;
        }
        if(bottomBackgroundResourceID>-1){
            Drawable bottom = getResources().getDrawable(bottomBackgroundResourceID);
            setOverscrollFooter(bottom);
        }
    }
}
