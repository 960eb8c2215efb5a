/*
 * Draws a fixed-size rounded badge whose fill colour and centred white label show one of six
 * air-quality levels. setAqi maps a reading to a level through AqiUtil and picks the matching
 * label, while setInfo sets the label and level directly. Each setter asks for a redraw, and
 * onDraw draws from type and text.
 */
package com.norribex.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norribex.util.AqiUtil;
import com.norribex.util.ToolUtil;

public class AqiView extends View{

	RectF rectF;
	private Paint paint;
	private int[] bgColor = {Color.parseColor("#70e200"),Color.parseColor("#d8cb00"),Color.parseColor("#fcca04"),Color.parseColor("#f6014c"),Color.parseColor("#7401f6"),Color.parseColor("#913d00")};
	private int width;
	private int heigh;
	public int type = 0;		//0:绿色，1：黄色，2：橙色，3：红色 4:紫色  5:褐色
	public String text = "One";
	private Context context;
	private int defaultWidth = 37;
	private int defaultHeight = 20;
	
	public AqiView(Context context) {
		this(context,null);
	}

	public AqiView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	

	public AqiView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}
	
	/**
	 * The size is fixed at 37 by 20 dp converted to pixels, and rectF covers exactly that area.
	 */
	private void init(){
		this.width = ToolUtil.dpToPx(context, defaultWidth);
		this.heigh = ToolUtil.dpToPx(context, defaultHeight);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectF = new RectF(0, 0, width, heigh);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides whatever super measured, so layout params cannot resize the view.
		setMeasuredDimension(width, heigh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// type indexes bgColor, so it must stay within 0 to 5.
		paint.setColor(bgColor[type]);
		canvas.drawRoundRect(rectF, 5, 5, paint);
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(ToolUtil.dpToPx(context, 15));
		float strWidth = paint.measureText(text);  
        // Centres the label horizontally: a 30 px label in a 74 px badge starts at x = 22.
        float x = (width - strWidth) / 2;  
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the label vertically: with heigh 40, top -30 and bottom 8, the baseline is 20 -
        // (-22)/2 = 31.
        float baseLineY = (heigh / 2.0f) - (fontMetrics.top + fontMetrics.bottom) / 2;
        canvas.drawText(text, x,baseLineY, paint);
        
        
	}
	
	//根据空气质量值设置
	public void setAqi(int aqi){
		type = AqiUtil.getTypeForAqi(aqi);
		// Only values above 5 are clamped here.
		if (type>5) {
			type = 5;
		}
		//设置文字
		switch (type) {
		case 0:
			text = "One";
			break;
		case 1:
			text = "Two";
			break;
		case 2:
			text = "Three";
			break;
		case 3:
			text = "Four";
			break;
		case 4:
			text = "Five";
			break;
		case 5:
			text = "Six";
			break;
		default:
			break;
		}
		invalidate();
	}

	/**
	 * Takes type unchecked, so the caller must pass 0 to 5 for onDraw's colour lookup.
	 */
	public void setInfo(String text,int type){
		this.text = text;
		this.type = type;
		invalidate();
	}
}
