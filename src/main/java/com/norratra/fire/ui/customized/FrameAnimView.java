/*
 * Plays a frame animation by drawing one bitmap per frame at the view's top-left corner. Frames
 * come either from drawable resource ids given to setmPictures, which decodes them all up front,
 * or from ready bitmaps given to setDrawBitmaps. Each onDraw draws the frame at frameIndex,
 * advances the index and schedules the next draw after period milliseconds, so playback keeps
 * itself going once a redraw happens with frames present.
 */
package com.norratra.fire.ui.customized;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.norratra.fire.R;

public class FrameAnimView extends View {
    private List<Integer> pictureIds;
    private List<Bitmap> bitmaps;
    private int period;
    private int frameIndex;
    private Paint paint;
    public FrameAnimView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public FrameAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public FrameAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    /**
     * period comes from the FrameAnimView_period attribute, or 16 ms when it is absent; pictureIds
     * is still null at this point, so loadBitmaps leaves bitmaps null.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FrameAnimView, defStyle, 0);
        period=a.getInt(R.styleable.FrameAnimView_period,16);//每帧的周期：ms,默认16ms
        a.recycle();
        loadBitmaps();
        paint=new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Rebuilds bitmaps from pictureIds in the same order; a null list clears the current bitmaps,
     * while an empty list leaves them as they are.
     */
    private void loadBitmaps(){
        int size=0;
        if(pictureIds!=null){
            size=pictureIds.size();
        }else{
            if(bitmaps!=null) {
                bitmaps.clear();
            }
        }

        if(size>0){
            if(bitmaps==null){
                bitmaps=new ArrayList<>(size);
            }else{
                bitmaps.clear();
            }
            for (int i=0;i<size;i++){
                Bitmap b=BitmapFactory.decodeResource(getResources(),pictureIds.get(i));
                bitmaps.add(b);
            }
        }

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth=measureDimension(widthMeasureSpec,true);
        int measuredHeight=measureDimension(heightMeasureSpec,false);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
    /**
     * EXACTLY returns the spec size; any other mode takes the smaller of the suggested minimum and
     * the size super.onMeasure just set, capped by the spec size. With minWidth 48 and AT_MOST
     * 300, super sets 300, so the width is min(48, 300) = 48.
     */
    private int measureDimension(int spec,boolean isWidth){
        int specMode= MeasureSpec.getMode(spec);
        int specSize= MeasureSpec.getSize(spec);
        if(specMode==MeasureSpec.EXACTLY){
            return specSize;
        }else{ // unspecified为指定(可能超出范围),at most的情况下，就用最小的值
            int minSize=Math.min(isWidth?getSuggestedMinimumWidth():getSuggestedMinimumHeight(),isWidth?getMeasuredWidth():
                            getMeasuredHeight());
            return Math.min(minSize,specSize);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmaps!=null && !bitmaps.isEmpty()) {
            // Advances, wraps to 0 after the last frame and schedules the next draw. This repeats
            // while there are frames, so a period of 40 ms plays about 25 frames per second.
            Bitmap bt=bitmaps.get(frameIndex++);
            canvas.drawBitmap(bt, 0, 0,paint);
            if(frameIndex>bitmaps.size()-1){
                frameIndex=0;
            }
            postInvalidateDelayed(period);
        }
    }

    public List<Integer> getmPictures() {
        return pictureIds;
    }

    public void setmPictures(List<Integer> pictureIds) {
        this.pictureIds = pictureIds;
        // Restarts at the first frame so the index stays inside the new list, then posts a redraw
        // to begin playback.
        frameIndex = 0;
        loadBitmaps();
        postInvalidate();
    }

    public List<Bitmap> getDrawBitmaps() {
        return bitmaps;
    }

    /**
     * Replaces the frames without a redraw, from the first one. The next scheduled draw uses them.
     */
    public void setDrawBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        frameIndex = 0;
    }

    public int getmPeriod() {
        return period;
    }

    public void setmPeriod(int period) {
        // Takes effect from the next scheduled draw.
        this.period = period;
    }
}
