/*
 * Draws a PM reading as text on a baseline, in one of two layouts chosen by type. Type 1 draws the
 * value left-aligned from marginLeft, followed by "PM" and "2.5" at their own sizes. Any other
 * type right-aligns "10", "PM" and the value, working leftwards from 60 dp inside
 * ToolUtil.SCREENWIDTH. One Paint serves every piece, so onDraw resets size, alignment and
 * typeface before drawing each layout.
 */
package com.norribex.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norribex.util.ToolUtil;

public class BaselineView extends View {

	private Paint paint;
	/**
	 * Starts as 200 raw pixels; every setter stores it converted from dp.
	 */
	private int baseline = 200;			//基线高度
	private Context context;
	private Typeface defaultTypeface;
	private String content = "0";
	private int marginLeft = 0;
	private int textSize = 0;
	private Typeface typeface ;
	private int type = 1;
	
	/**
	 * Both constructors run init(). The setters and onDraw use the paint and context that init()
	 * sets.
	 */
	public BaselineView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public BaselineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Keeps the paint's starting typeface so the right-aligned layout can draw its value
		// without the loaded font.
		defaultTypeface = paint.getTypeface();
		if (defaultTypeface == null) {
			Log.e("defaultTypeface","11111111111111");
		}
		else{
			Log.e("defaultTypeface","2222222222222222222");
		}
		typeface = FontCache.getFont("HYQiHei-35S.otf",context);
		paint.setTypeface(typeface);
		paint.setColor(Color.WHITE);
	}

	/**
	 * onDraw sets the paint to the font loaded in init before drawing, so a typeface passed here
	 * is replaced on the next draw.
	 */
	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	/**
	 * Like setSize and setMarginLeft, this does not call invalidate, so the change shows only at
	 * the next redraw. setInfo and setContent redraw at once.
	 */
	public void setBaseline(int baseline) {
		this.baseline = ToolUtil.dpToPx(context, baseline);
	}

	public void setSize(int sp){
		textSize = ToolUtil.spToPx(context, sp);
		paint.setTextSize(textSize);
	}
	
	public void setMarginLeft(int left){
		marginLeft = ToolUtil.dpToPx(context, left);
	}
	
	public void setInfo(int baseline,int sp,String content,int type){
		this.baseline = ToolUtil.dpToPx(context, baseline);
		this.content = content;
		this.type = type;
		textSize = ToolUtil.spToPx(context, sp);
		paint.setTextSize(textSize);
		invalidate();
	}
	
    public void setContent(String content) {
		this.content = content;
		invalidate();
	}
    
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.type == 1) {
			// Undoes what a draw of the other type left on the paint.
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(typeface);
			//第一条内容
			paint.setTextSize(textSize);
			canvas.drawText(content, marginLeft,baseline, paint);
			
			//得到宽高
			Rect rect = new Rect();
			// The bounds are taken at the value's own size, before the size changes for "PM".
			paint.getTextBounds(content, 0, content.length(), rect);
			
			//第二条内容
			paint.setTextSize(ToolUtil.spToPx(context, 30));
			// Example at density 2: with a margin of 0 and a value whose bounds end at 40 px, "PM"
			// starts at x = 60.
			canvas.drawText("PM", marginLeft + rect.right + ToolUtil.dpToPx(context, 10), baseline,paint);
			
			Rect rect2 = new Rect();
			paint.getTextBounds("PM", 0, 2, rect2);
			
			paint.setTextSize(ToolUtil.spToPx(context, 16));
			// "2.5" is placed after the widths of the value and "PM" plus 15 dp, measured from
			// marginLeft.
			canvas.drawText("2.5", marginLeft + rect.right + rect2.right + ToolUtil.dpToPx(context, 15), baseline,paint);
			
		}
		else{
			paint.setTypeface(typeface);
			//第一条内容
			paint.setTextAlign(Paint.Align.RIGHT);
			// With RIGHT alignment, each x passed to drawText is where the text ends, so the
			// pieces are placed from right to left.
			paint.setTextSize(ToolUtil.spToPx(context, 12));
			
			//10
			canvas.drawText("10", ToolUtil.SCREENWIDTH - ToolUtil.dpToPx(context, 60), baseline,paint);
			
			//得到宽高
			Rect rect = new Rect();
			paint.getTextBounds("10", 0, 2, rect);
			
			//PM
			paint.setTextSize(ToolUtil.spToPx(context, 16));
			canvas.drawText("PM", ToolUtil.SCREENWIDTH - ToolUtil.dpToPx(context, 60) - (rect.right - rect.left)
					             - ToolUtil.dpToPx(context, 5),baseline,paint);
			
			Rect rect2 = new Rect();
			paint.getTextBounds("PM", 0, 2, rect2);
			
			paint.setTextSize(ToolUtil.spToPx(context, 24));
			paint.setTypeface(defaultTypeface);
			// The value's right edge sits left of both measured widths plus 15 dp, and it is drawn
			// in the saved default typeface.
			canvas.drawText(content, ToolUtil.SCREENWIDTH - ToolUtil.dpToPx(context, 60) 
					                 - (rect2.right - rect2.left)- (rect.right - rect.left) 
					                 - ToolUtil.dpToPx(context, 15), baseline, paint);
		}
		
		
	}
  
    
}
