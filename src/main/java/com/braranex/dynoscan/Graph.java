/*
 * A framed line graph: it inflates a layout holding a LineGraph with text labels around it and
 * forwards data, zoom and scroll calls to the LineGraph. After each call that can change the Y
 * range, it refreshes the upper-left and lower-left labels with the channel 0 bounds. onLayout
 * sizes the labels from the view's width, and setTextAppearance restyles every label. Pinch
 * gestures reach it through the ScaleGestureDetector it exposes, whose processor was built with
 * this view as its ScaleGestureInterface. onDraw paints a Cell before the child views are drawn.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataInfo;
import com.braranex.dynoscan.common.LiveDataManagerClient;
import com.braranex.dynoscan.common.Parameter;

import junit.framework.Assert;

public class Graph extends FrameLayout implements LiveDataManagerClient, LiveDataWidget, ScaleGestureInterface {

	private LineGraph m_lineGraph;

    private int m_textAppearance;

    /**
     * Static, so one handler is shared by all Graph instances; it only posts mUpdateTimeTask.
     */
    private static Handler mHandler = new Handler();

    private ScaleGestureProcessor m_scaleGestureProcessor;
    private ScaleGestureDetector m_scaleGesture;
    
    /**
     * Built with this view; onDraw has it paint on every canvas it receives.
     */
    private Cell m_cell = new Cell(this);

	public Graph(Context context) {
		super(context);
		Init(context);
	}
	
	public Graph(Context context, AttributeSet attrs){
	   super(context, attrs);
	   Init(context);
	   
	   // A clickable view returns true from its default onTouchEvent, so it keeps receiving the
	   // rest of each touch sequence after the down.
	   setClickable(true);
	   
	   TypedArray typedArray = context.obtainStyledAttributes(attrs,  R.styleable.Graph);
	   
	   int attrCount = typedArray.getIndexCount();
	   // Only attributes set in XML are visited; indexes 0 and 1 are handled as the plot count and
	   // the x direction, and the default of 1 matters only if no value can be read.
	   for(int a = 0; a < attrCount; a++) {
		   int attr = typedArray.getIndex(a);
		   int value;
		   
		   switch(attr) {
		   case 0: // plots
			    value = typedArray.getInt(attr, 1);
			    m_lineGraph.setPlots(value);
			    break;
		   case 1: // directionX
			    value = typedArray.getInt(attr, 1);
			    // A directionX value of 1 selects LEFT; every other value selects RIGHT.
			    if(value == 1) {
			    	m_lineGraph.setDirectionX(LineGraph.DirectionX.LEFT);
			    } else {
			    	m_lineGraph.setDirectionX(LineGraph.DirectionX.RIGHT);	
			    }
		   }
	   }

	   // The TypedArray must be recycled after use so the framework can reuse it.
	   typedArray.recycle();
	}
	
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	TextView graphName = (TextView)findViewById(R.id.graph_name);
        	graphName.requestLayout();
         }
      };
      
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
    	// Runs only when the size or position changed, and never in the layout editor, where
    	// isInEditMode is true.
    	if (changed && (isInEditMode() == false)) {
	    	// The following code ONLY runs in production. Not in the Graphical Layout Designer, for example
			TextView graphName = (TextView)findViewById(R.id.graph_name);

			TextView textUL1 = (TextView)findViewById(R.id.textUL1);
			
			TextView textLL1 = (TextView)findViewById(R.id.textLL1);

			// Compute scaled size from the width in dp
			int w = (int)(getMeasuredWidth() / getResources().getDisplayMetrics().density) ;

			// Example: 1080 px at density 3 is 360 dp, and 360 / 14 = 25, which is capped to 20;
			// 480 px at density 2 is 240 dp, giving 17.
			int textSize = w/14;
			if (textSize > 20) {
				textSize = 20;
			}

			// setTextSize with a plain number uses scaled pixels, so the labels keep the same
			// proportion to the view on any screen density.
			graphName.setTextSize(textSize);
			textUL1.setTextSize(textSize);
			textLL1.setTextSize(textSize);
			
			// Re-layout the name once the current layout pass has finished
			mHandler.post(mUpdateTimeTask);			
    	} 
    	// The frame's own layout still runs on every pass, including the cases skipped above.
    	super.onLayout(changed, left, top, right, bottom);
    }
    
	public enum TextAppearance {
		SMALL,
		MEDIUM
	}

	public void copyData(Graph graph) {
		m_lineGraph.copyData(graph.m_lineGraph);
	}
	
	public void setTextAppearance(TextAppearance appearance) {
		if ( 	appearance == TextAppearance.SMALL) {
			// ClearText and UpdateTextAppearance both read m_textAppearance, so it must be set
			// before either runs.
			m_textAppearance = android.R.style.TextAppearance_Small;
		} else {
			m_textAppearance = android.R.style.TextAppearance_Medium;
		}
		UpdateTextAppearance();
		
		return;
	}
	
	public void setPlots(int plots) {
		m_lineGraph.setPlots(plots);
	}

    public void setDirectionX(LineGraph.DirectionX dir) {
		m_lineGraph.setDirectionX(dir);
    }
    
	public void setParameter(Parameter parameter, boolean autoScale) {
		m_lineGraph.setParameter(parameter, autoScale);
    	TextView graphName = (TextView)findViewById(R.id.graph_name);
    	TextView textUL1 = (TextView)findViewById(R.id.textUL1);
    	TextView textLL1 = (TextView)findViewById(R.id.textLL1);

    	// An invalid parameter blanks the name and range labels; UpdateLabels would skip them as
    	// well.
    	if (parameter.valid == false) {
    		graphName.setText("-name-");
    		textUL1.setText("");
    		textLL1.setText("");
    	} else {
        	// Note this creates a lot of garbage on the heap. Maybe clean up a little later?
        	LiveDataInfo info = new LiveDataInfo();
        	info.Create( parameter.dataSource );
        	// getWidth is 0 before the first layout, so a parameter set that early shows the short
        	// name.
        	if (getWidth() < 250) {
        		graphName.setText(info.nameShort);
        	} else {
        		graphName.setText(info.name);
        	}
        	UpdateLabels();
    	}
	}
	
	public void start() {
		m_lineGraph.start();
	}
	
	public void deleteData() {
		m_lineGraph.deleteData();
	}

	
	public Parameter getParameter() {
		return m_lineGraph.getParameter();
	}



	/**
	 * In some places, we create a structure that has an array of gauges, some of these 
	 * gauges might be of different types. This retrieves the type of a particular gauge
	 * Will probably only be used to retrieve Gauge or Graph
	 */

	public WidgetType getWidgetType() {
		return m_lineGraph.getWidgetType();
	}

	public int getIdx() {
		return m_lineGraph.getIdx();
	}
	
	public void setIdx(int idx) {
		m_lineGraph.setIdx(idx);
	}

	public void parsedLiveData(LiveData liveData) {
		m_lineGraph.parsedLiveData(liveData);
	}

	public void zoomInX() {
		m_lineGraph.zoomInX();
	}
	
	public void zoomOutX() {
		m_lineGraph.zoomOutX();
	}
	
	public void zoomInY(int channel) {
		m_lineGraph.zoomInY(channel);
		UpdateLabels();
	}
	
	public void zoomOutY(int channel) {
		m_lineGraph.zoomOutY(channel);
		UpdateLabels();
	}
	
	public void setMinMaxY(int channel, int min, int max) {
		m_lineGraph.setMinMaxY(channel, min, max);
		UpdateLabels();
	}
	
	public void scrollY(int channel, LineGraph.DirectionY dir) {
		m_lineGraph.scrollY(channel,  dir);
		UpdateLabels();
	}
	
	public void scrollScaleY(int channel, LineGraph.DirectionY dir, int scrollAmount) {
		m_lineGraph.scrollScaleY(channel, dir, scrollAmount);
		UpdateLabels();
	}
	
	public void addPoint(int i, int point, Boolean excluded) {
		// Adding points and zooming X leave the labels as they are, since the labels show only the
		// Y bounds.
		m_lineGraph.addPoint(i, point, excluded);
	}
	
	private void UpdateLabels() {
		// Update the text labels to reflect min / max
		if (m_lineGraph.getParameter().valid == false) {
			return;
		}
		
		// Draw the zoom max for now numbers
    	TextView textUL1 = (TextView)findViewById(R.id.textUL1);
    	// Only channel 0's zoom bounds are shown, whichever channel the caller changed.
    	textUL1.setText(m_lineGraph.getZoomMaxY(0));
    	textUL1.setTextColor(Color.YELLOW);
    	textUL1.setTypeface(null, Typeface.ITALIC);

    	TextView textLL1 = (TextView)findViewById(R.id.textLL1);
    	textLL1.setText(m_lineGraph.getZoomMinY(0));
    	textLL1.setTextColor(Color.YELLOW);
    	textLL1.setTypeface(null, Typeface.ITALIC);
	}
	
	private void Init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root adds the layout's views as children of this frame, so
		// the findViewById calls below can find them.
		layoutInflater.inflate(R.layout.graph, this);
		// ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the Cell.
		this.setWillNotDraw(false);

		// Must follow inflation because it looks up the labels, and must precede ClearText, which
		// applies m_textAppearance.
		setTextAppearance(TextAppearance.SMALL);

		m_lineGraph = (LineGraph)findViewById(R.id.lineGraph1);
		
		m_scaleGestureProcessor = new ScaleGestureProcessor(this);
        // The detector sees only touch events handed to its onTouchEvent; nothing in this class
        // does that, so it is exposed through getScaleGestureDetector.
        m_scaleGesture = new ScaleGestureDetector(context, m_scaleGestureProcessor);

		ClearText();
	}

	@Override
	protected void onDraw (Canvas canvas) {
		// View.draw calls onDraw before drawing the children, so the cell ends up beneath the
		// LineGraph and the labels.
		super.onDraw(canvas);
		
		// Throws AssertionFailedError if the canvas is null.
		Assert.assertNotNull(canvas);
		m_cell.draw(canvas);   
    }

	public ScaleGestureDetector getScaleGestureDetector() {
		return m_scaleGesture;
	}

	public ScaleGestureProcessor getScaleGestureProcessor() {
		return m_scaleGestureProcessor;
	}
	
	public void onScale(float scaleFactor) {
		// The pinch scale factor goes straight to the LineGraph, and the labels then show the new
		// range.
		m_lineGraph.zoomScaleFactor(scaleFactor);
		UpdateLabels();
	}
	
	private void ClearText() {
    	// Blanks all fourteen corner and centre labels and restores the name placeholder; only UL1
    	// and LL1 get the appearance here.
    	TextView graphName = (TextView)findViewById(R.id.graph_name);
    	graphName.setText("-name-");
    	
    	TextView textUL1 = (TextView)findViewById(R.id.textUL1);
    	textUL1.setText("");
    	textUL1.setTextAppearance(getContext(), m_textAppearance);
    	TextView textUL2 = (TextView)findViewById(R.id.textUL2);
    	textUL2.setText("");
    	TextView textUL3 = (TextView)findViewById(R.id.textUL3);
    	textUL3.setText("");

    	TextView textUC1 = (TextView)findViewById(R.id.textUC1);
    	textUC1.setText("");
    	
    	TextView textUR1 = (TextView)findViewById(R.id.textUR1);
    	textUR1.setText("");
    	TextView textUR2 = (TextView)findViewById(R.id.textUR2);
    	textUR2.setText("");
    	TextView textUR3 = (TextView)findViewById(R.id.textUR3);
    	textUR3.setText("");
    	
		TextView textLL1 = (TextView)findViewById(R.id.textLL1);
		textLL1.setText("");
    	textLL1.setTextAppearance(getContext(), m_textAppearance);
    	TextView textLL2 = (TextView)findViewById(R.id.textLL2);
    	textLL2.setText("");
    	TextView textLL3 = (TextView)findViewById(R.id.textLL3);
    	textLL3.setText("");

    	TextView textLC1 = (TextView)findViewById(R.id.textLC1);
    	textLC1.setText("");
    	
    	TextView textLR1 = (TextView)findViewById(R.id.textLR1);
    	textLR1.setText("");
    	TextView textLR2 = (TextView)findViewById(R.id.textLR2);
    	textLR2.setText("");
    	TextView textLR3 = (TextView)findViewById(R.id.textLR3);
    	textLR3.setText("");
    }
	
    void UpdateTextAppearance() {
    	TextView graphName = (TextView)findViewById(R.id.graph_name);
    	graphName.setTextAppearance(getContext(), m_textAppearance);
    	// Color and typeface are set after the appearance because the appearance style can replace
    	// them; only the name, UL1 and LL1 are yellow.
    	graphName.setTextColor(Color.YELLOW);
    	graphName.setTypeface(null, Typeface.ITALIC);
    	
    	TextView textUL1 = (TextView)findViewById(R.id.textUL1);
    	textUL1.setTextAppearance(getContext(), m_textAppearance);
    	textUL1.setTextColor(Color.YELLOW);
    	textUL1.setTypeface(null, Typeface.ITALIC);

    	TextView textUL2 = (TextView)findViewById(R.id.textUL2);
    	textUL2.setTextAppearance(getContext(), m_textAppearance);
    	textUL2.setTypeface(null, Typeface.ITALIC);

    	TextView textUL3 = (TextView)findViewById(R.id.textUL3);
    	textUL3.setTextAppearance(getContext(), m_textAppearance);
    	textUL3.setTypeface(null, Typeface.ITALIC);

    	TextView textUC1 = (TextView)findViewById(R.id.textUC1);
    	textUC1.setTextAppearance(getContext(), m_textAppearance);
    	
    	TextView textUR1 = (TextView)findViewById(R.id.textUR1);
    	textUR1.setTextAppearance(getContext(), m_textAppearance);

    	TextView textUR2 = (TextView)findViewById(R.id.textUR2);
    	textUR2.setTextAppearance(getContext(), m_textAppearance);
    	TextView textUR3 = (TextView)findViewById(R.id.textUR3);
    	textUR3.setTextAppearance(getContext(), m_textAppearance);
    	
		TextView textLL1 = (TextView)findViewById(R.id.textLL1);
		textLL1.setTextAppearance(getContext(), m_textAppearance);
    	textLL1.setTextColor(Color.YELLOW);
    	textLL1.setTypeface(null, Typeface.ITALIC);

    	TextView textLL2 = (TextView)findViewById(R.id.textLL2);
    	textLL2.setTextAppearance(getContext(), m_textAppearance);
    	TextView textLL3 = (TextView)findViewById(R.id.textLL3);
    	textLL3.setTextAppearance(getContext(), m_textAppearance);

    	TextView textLC1 = (TextView)findViewById(R.id.textLC1);
    	textLC1.setTextAppearance(getContext(), m_textAppearance);
    	
    	TextView textLR1 = (TextView)findViewById(R.id.textLR1);
    	textLR1.setTextAppearance(getContext(), m_textAppearance);
    	TextView textLR2 = (TextView)findViewById(R.id.textLR2);
    	textLR2.setTextAppearance(getContext(), m_textAppearance);
    	TextView textLR3 = (TextView)findViewById(R.id.textLR3);
    	textLR3.setTextAppearance(getContext(), m_textAppearance);
    }

}
