/*
 * Draws a rounded cell that fills its view: a white 1-pixel rounded ring first, then a vertical
 * gradient rounded fill drawn over it.
 */
package com.braranex.dynoscan;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;

public class Cell
{
	private View m_view;
	private ShapeDrawable m_CellFill;
	private ShapeDrawable m_CellOutline;
		
	public Cell(View view) 
	{
		m_view = view;
		createCell();
	}
	
	public void draw(Canvas canvas) 
	{
		// First draw outline
		int l = 1;
		int t = 1;
		// Bounds stay inside the view; for a 100x50 view the outline is (1,1,98,48) and the fill
		// is (0,0,97,47).
		int r = m_view.getWidth() - l - 1;
		int b = m_view.getHeight() - t - 1;
		m_CellOutline.setBounds(l, t, r, b);
		m_CellOutline.draw(canvas);
		
		// Then fill with gradient
		m_CellFill.getPaint().setShader(makeLinear(b));
		m_CellFill.setBounds(0, 0, r - 1, b - 1);
		m_CellFill.draw(canvas);
	}
	
	private void createCell() 
	{
		float r = 12;
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		RectF inset = new RectF(1, 1, 1, 1);
		m_CellFill = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		// The inset and inner radii make this shape a ring, so only the border is painted.
		m_CellOutline = new ShapeDrawable(new RoundRectShape(outerR, inset, new float[] { r, r, r, r, r, r, r, r }));
		m_CellOutline.getPaint().setColor(0xFFFFFFFF);
	}
	
	private static Shader makeLinear(float height) 
	{
		return new LinearGradient(0, 0, 0, height, 
			new int[] { 0x55555555, 0x99999999 }, 
				null, Shader.TileMode.CLAMP);
	}
}
