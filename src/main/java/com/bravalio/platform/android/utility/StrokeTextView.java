/*
 * Draws outlined text by running TextView's own drawing twice per frame. The first pass is bold
 * and thickly stroked in the outer colour. The second, thin pass in the inner colour goes on top,
 * so only a border of the outer colour shows.
 */
package com.bravalio.platform.android.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView
{ 
    /**
     * Colours are ARGB ints; the two-argument constructor leaves both at 0 until setColor is
     * called.
     */
    int mInnerColor;
    int mOuterColor; 
    private boolean m_bDrawSideLine = true;
    /**
     * Set after the TextView constructor returns, so it is the view's own paint and its settings
     * reach super.onDraw.
     */
    TextPaint m_TextPaint = getPaint();
  
    public StrokeTextView(Context context, int OuterColor, int InnerColor)
    {  
    	super(context);
        mInnerColor = InnerColor;
        mOuterColor = OuterColor;
    }
    
    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public StrokeTextView(Context context, AttributeSet attrs, int defStyle, int OuterColor, int InnerColor)
    {
        super(context, attrs, defStyle); 
        mInnerColor = InnerColor;
        mOuterColor = OuterColor;
    }  

    @Override
    protected void onDraw(Canvas canvas)
    {
    	if(m_bDrawSideLine)
    	{
			setTextColorUseReflection(mOuterColor);
			m_TextPaint.setStrokeWidth(5);  // 描边宽度
			m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);  //描边种类
			m_TextPaint.setFakeBoldText(true); // 外层text采用粗体
			super.onDraw(canvas);
			
			// Resetting the width and weight makes the final pass draw plain glyphs over the
			// outline.
			setTextColorUseReflection(mInnerColor);
			m_TextPaint.setStrokeWidth(0);  //描边宽度
			m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			m_TextPaint.setFakeBoldText(false); 
    	}
    	
    	super.onDraw(canvas);
    }
    
    /**
     * TextView draws with its private mCurTextColor, so that field is written directly; if
     * reflection fails, only the paint colour changes.
     */
    private void setTextColorUseReflection(int color) {
        Field textColor;
        try {
            textColor = TextView.class.getDeclaredField("mCurTextColor");
            textColor.setAccessible(true);
            textColor.set(this, color);
            textColor.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        m_TextPaint.setColor(color);
    }
    
    /**
     * Does not redraw; the new colours show at the next onDraw.
     */
    public void setColor(int OuterColor, int InnerColor)
    {  
        mInnerColor = InnerColor;
        mOuterColor = OuterColor;
    }
}
