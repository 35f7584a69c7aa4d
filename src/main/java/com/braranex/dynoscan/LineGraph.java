/*
 * Plots up to two integer series as line graphs on a transparent SurfaceView, with a marker,
 * horizontal and vertical zoom, and scrolling. Live values arrive through parsedLiveData or
 * onAccelerationChanged, are scaled to thousandths and go to addPoint. addPoint holds each plot's
 * value until every active plot has one, then appends them together to the PlotData buffers and
 * invalidates the view. onDraw then calls draw, which reads the buffers from m_scrollPosX onward
 * and maps each value into the current Y zoom window. The zoom and scroll methods only change the
 * shared window fields (m_zoomFactorX, m_scrollPosX, m_zoomMinDataY/m_zoomMaxDataY) and request a
 * redraw.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.braranex.dynoscan.common.AccelerationManager;
import com.braranex.dynoscan.common.AccelerationManagerClient;
import com.braranex.dynoscan.common.DataSourceType;
import com.braranex.dynoscan.common.LiveData;
import com.braranex.dynoscan.common.LiveDataInfo;
import com.braranex.dynoscan.common.LiveDataManager;
import com.braranex.dynoscan.common.LiveDataManagerClient;
import com.braranex.dynoscan.common.Parameter;

import junit.framework.Assert;

public class LineGraph extends SurfaceView implements LiveDataManagerClient, LiveDataWidget, AccelerationManagerClient {

    enum DirectionX { RIGHT, LEFT }
    enum DirectionY { UP, DOWN }
    /**
     * Cap on zoom-in steps per plot; also the divisor that gives the quarter-range step in
     * zoomInY.
     */
    private static final int MAX_ZOOMS_Y = 4;
    /**
     * Size of every per-plot array; Init sets the paint for slots 0 and 1 by hand, so it has to
     * stay in step with PLOT_COLOR.
     */
    private static final int MAX_PLOTS = 2;
    /**
     * Capacity passed to each PlotData, and the value of m_maxPoints that bounds the marker and
     * scroll positions.
     */
    private static final int MAX_PLOT_POINTS = 150;
    private static final int PLOT_COLOR[] = { Color.RED, Color.BLUE };
    private static final int MARKER_COLOR = Color.GREEN;

    /**
     * Replaced by the canvas Android passes to onDraw; draw paints into whatever canvas is held
     * here.
     */
    Canvas m_canvas;
    private DirectionX m_graphDirX;
    private int m_left;
    private int m_top;
    private int m_right;
    private int m_bottom;
    /**
     * Data-point index of the marker, kept in 0..m_maxPoints-1 by moveMarker.
     */
    private int m_markerPosX;
    /**
     * Index of the data point drawn at the starting edge: the left edge when the graph runs RIGHT,
     * the right edge when it runs LEFT.
     */
    private int m_scrollPosX;
    private int m_scrollRateDataY [];
    private int m_tickSpacingX;
    private int m_tickSpacingY;
    private int m_plots;
    private int m_markerAccelDataPoints;
    /**
     * Full Y range per plot, in thousandths of the source unit (a value of 8.0 is stored as 8000).
     */
    private int m_minDataY[];
    private int m_maxDataY[];
    /**
     * Visible Y window per plot; the zoom and Y-scroll methods keep it inside
     * m_minDataY..m_maxDataY where they can.
     */
    private int m_zoomMinDataY[];
    private int m_zoomMaxDataY[];
    /**
     * Number of zoom-in steps applied per plot, from 0 (full range) to MAX_ZOOMS_Y.
     */
    private int m_zoomCountY[];
    /**
     * Values waiting in addPoint, one per plot, with m_dataToAddValid marking which slots are
     * filled.
     */
    private int m_dataToAdd[];
    private boolean m_dataToAddValid[];
    private boolean m_showPlot[];
    private Paint m_paint[];
    private int m_idx;


    private int m_maxPoints;
    private Parameter m_parameter;
    private Boolean m_scaleGestureDetected;


    @Override
    public WidgetType getWidgetType() {
        return WidgetType.GRAPH;
    }

    public LineGraph(Context context, AttributeSet attrs)
    {
        // The per-plot arrays have to exist before Init, because Init writes into every slot of
        // them.
        super(context, attrs);
        m_canvas = new Canvas();
        m_minDataY = new int[MAX_PLOTS];
        m_maxDataY = new int[MAX_PLOTS];
        m_zoomMinDataY = new int[MAX_PLOTS];
        m_zoomMaxDataY = new int[MAX_PLOTS];
        m_scrollRateDataY = new int[MAX_PLOTS];
        m_paint = new Paint[MAX_PLOTS];
        m_zoomCountY = new int[MAX_PLOTS];
        m_dataToAdd = new int[MAX_PLOTS];
        m_dataToAddValid = new boolean[MAX_PLOTS];
        m_showPlot = new boolean[MAX_PLOTS];
        m_parameter = new Parameter();
        m_scaleGestureDetected = false;
        // One plot and a graph that grows to the left are the defaults when the view is inflated
        // from a layout.
        Init(1, DirectionX.LEFT);
    }

    public LineGraph(Context context) {
        super(context);
        m_canvas = new Canvas();
        m_minDataY = new int[MAX_PLOTS];
        m_maxDataY = new int[MAX_PLOTS];
        m_zoomMinDataY = new int[MAX_PLOTS];
        m_zoomMaxDataY = new int[MAX_PLOTS];
        m_scrollRateDataY = new int[MAX_PLOTS];
        m_paint = new Paint[MAX_PLOTS];
        m_zoomCountY = new int[MAX_PLOTS];
        m_dataToAdd = new int[MAX_PLOTS];
        m_dataToAddValid = new boolean[MAX_PLOTS];
        m_showPlot = new boolean[MAX_PLOTS];
        m_parameter = new Parameter();
        m_scaleGestureDetected = false;
        Init(1, DirectionX.LEFT);
    }

    /**
     * plots is the number of series addPoint waits for before appending, so it should be between 1
     * and MAX_PLOTS.
     */
    public LineGraph(Context context, int plots, DirectionX dir)
    {
        super(context);
        m_canvas = new Canvas();
        m_minDataY = new int[MAX_PLOTS];
        m_maxDataY = new int[MAX_PLOTS];
        m_zoomMinDataY = new int[MAX_PLOTS];
        m_zoomMaxDataY = new int[MAX_PLOTS];
        m_scrollRateDataY = new int[MAX_PLOTS];
        m_paint = new Paint[MAX_PLOTS];
        m_zoomCountY = new int[MAX_PLOTS];
        m_dataToAdd = new int[MAX_PLOTS];
        m_dataToAddValid = new boolean[MAX_PLOTS];
        m_showPlot = new boolean[MAX_PLOTS];
        m_parameter = new Parameter();
        m_scaleGestureDetected = false;
        Init(plots, dir);
    }

    /**
     * Copies the data and the view window from another graph. The arrays are cloned so the two
     * graphs do not share zoom or range state. Bounds, paints, plot visibility and the parameter
     * stay as they are.
     */
    public void copyData(LineGraph from) {
        for (int p=0; p<MAX_PLOTS; p++) {
            this.m_plotData[p].copyData(from.m_plotData[p]);
        }

        this.m_zoomFactorX = from.m_zoomFactorX;
        this.m_zoomCountY = from.m_zoomCountY.clone();
        this.m_zoomMaxDataY = from.m_zoomMaxDataY.clone();
        this.m_zoomMinDataY = from.m_zoomMinDataY.clone();
        this.m_plots = from.m_plots;
        this.m_graphDirX = from.m_graphDirX;
        this.m_maxPoints = from.m_maxPoints;
        this.m_scrollPosX = from.m_scrollPosX;
        this.m_markerPosX = from.m_markerPosX;
        this.m_markerAccelDataPoints = from.m_markerAccelDataPoints;
        this.m_scrollRateDataY = from.m_scrollRateDataY.clone();
        this.m_idx = from.m_idx;
        this.m_minDataY = from.m_minDataY.clone();
        this.m_maxDataY = from.m_maxDataY.clone();
        this.m_masterZoomScale = from.m_masterZoomScale;
    }

    /**
     * Sets the defaults shared by all constructors. The m_plotData array already exists here
     * because field initialisers run before the constructor body.
     */
    private void Init(int plots, DirectionX dir) {
        m_idx = 0;
        // Z-order on top and a transparent format let the surface be drawn over the window, with
        // only the lines showing.
        setZOrderOnTop(true);
        SurfaceHolder sfhTrack = getHolder();
        sfhTrack.setFormat(PixelFormat.TRANSPARENT);

        // SurfaceView skips onDraw unless this flag is cleared, and draw only runs from onDraw.
        setWillNotDraw( false );

        // Gives the bounds a size until onSizeChanged reports the real one; a 100-pixel width is
        // already a multiple of 10, so the alignment in resize leaves it unchanged.
        resize(100, 100);

        m_plots = plots;
        // Ten pixels per data point, the widest of the zoomInX steps.
        m_zoomFactorX = 10;
        m_scrollPosX = 0;
        m_markerPosX = 0;
        m_graphDirX = dir;
        m_maxPoints = MAX_PLOT_POINTS;

        for (int p=0; p<MAX_PLOTS; p++) {
            m_plotData[p] = new PlotData(MAX_PLOT_POINTS);
            m_dataToAdd[p] = 0;
            m_dataToAddValid[p] = false;
            m_zoomCountY[p] = 0;
            m_minDataY[p] = 0;
            m_maxDataY[p] = 100;
            m_zoomMinDataY[p] = 0;
            m_zoomMaxDataY[p] = 100;
            m_showPlot[p] = true;
            // Uses the 100-pixel height set by resize above: a range of 100 over 100 pixels gives
            // a rate of 1*3 = 3.
            calcYScrollRates(p);
            m_paint[p] = new Paint();
        }

        m_paint[0].setColor(PLOT_COLOR[0]);
        m_paint[1].setColor(PLOT_COLOR[1]);
        m_paint[0].setAntiAlias(true);
        m_paint[1].setAntiAlias(true);
        m_paint[0].setStrokeWidth(3);
        m_paint[1].setStrokeWidth(3);
        m_paint[0].setStyle(Paint.Style.STROKE);
        m_paint[1].setStyle(Paint.Style.STROKE);
        m_paint[0].setShadowLayer(2, 2, 2, Color.BLACK);
        m_paint[1].setShadowLayer(2, 2, 2, Color.BLACK);

        // In the layout editor the managers are not registered, so no live data is requested.
        if (isInEditMode() == false) {
            m_parameter = new Parameter();
            LiveDataManager.Register(this);
            AccelerationManager.Register(this);
        }
    }

    /**
     * addPoint waits until this many plots have a pending value before appending any of them.
     */
    public void setPlots(int plots) {
        m_plots = plots;
    }

    public void setDirectionX(DirectionX dir) {
        m_graphDirX = dir;
    }

    public int getIdx() { return m_idx; }
    public void setIdx(int idx) { m_idx = idx; }

    public void surfaceCreated(SurfaceHolder holder) {
        setWillNotDraw( false );
    }

    /**
     * The canvas is kept in m_canvas because draw and its helpers paint into the field, not into a
     * parameter.
     */
    public void onDraw( Canvas canvas )
    {
        Assert.assertNotNull( canvas );

        m_canvas = canvas;
        setZOrderOnTop(true);
        SurfaceHolder sfhTrack = getHolder();
        Assert.assertNotNull( sfhTrack );

        sfhTrack.setFormat(PixelFormat.TRANSPARENT);
        draw();
    }


    @Override
    public void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        // Only the bounds change here; the Y scroll rates keep the values from the last setMinMaxY
        // or Init.
        resize(w, h);
    }

    /**
     * Sets the data source and optionally resets plot 0's Y range from the source's limits, then
     * starts the data flow. With updateMinMax true, metric limits are used when the metric
     * preference is on or no valid English limits exist. The limits are scaled to thousandths, so
     * limits of 0.0 and 8.0 become 0 and 8000. A null parameter is ignored.
     */
    public void setParameter( Parameter parameter, boolean updateMinMax ) {
        if ((parameter != null)) {
            m_parameter = parameter;
            LiveDataInfo info = new LiveDataInfo();
            info.Create(m_parameter.dataSource);
            if (updateMinMax == true) {
                if ((PreferencesScreen.getMetric(getContext()) == true) || (info.english.valid == false)) {
                    setMinMaxY(0,(int)(info.metric.floatMin*1000.0f),(int)(info.metric.floatMax*1000.0f));
                } else {
                    setMinMaxY(0,(int)(info.english.floatMin*1000.0f),(int)(info.english.floatMax*1000.0f));
                }
            }
            start();
        }
    }

    /**
     * Registers for both callbacks, but only OBD PID and derived sources are started through
     * LiveDataManager; an acceleration source is fed only through onAccelerationChanged.
     */
    public void start() {
        if ((m_parameter.valid == true) &&
                ((m_parameter.dataSource.type == DataSourceType.OBD_PID) || (m_parameter.dataSource.type == DataSourceType.DERIVED_VALUE))) {
            LiveDataManager.Register(this);
            AccelerationManager.Register(this);
            LiveDataManager.Start(m_parameter.dataSource);
        }
    }

    public Parameter getParameter() { return m_parameter; }

    @Override
    public void parsedLiveData(LiveData liveData) {
        // Only data whose source equals the current parameter's source is plotted.
        if (((m_parameter.valid == true) ||
                (m_parameter.dataSource.type == DataSourceType.OBD_PID &&
                        m_parameter.dataSource.type == DataSourceType.DERIVED_VALUE)) &&
                (liveData.dataSource.equals(m_parameter.dataSource))) {
            // The float value is kept to three decimals as an int; for example 12.3456 becomes
            // 12345 after truncation.
            addPoint(0,(int)(liveData.valueFloat*1000.0f),true);
        }
    }

    @Override
    public void onAccelerationChanged(int axis, float value) {
        // The acceleration axis is matched against the data source id.
        if (((m_parameter.valid == true) && (m_parameter.dataSource.type == DataSourceType.ACCELERATION)) &&
            (m_parameter.dataSource.id == axis)) {
            // For example an acceleration of 0.25 is stored as 250 on plot 0.
            addPoint(0,(int)(value*1000.0f),true);
        }
    }

    public void resize( int w, int h )
    {
        m_left = 0;
        m_top = 0;
        m_right = w;
        m_bottom = h;

        // align the drawing width to a multiple of 10 pixels
        if (m_graphDirX == DirectionX.RIGHT) {
            if ( ((m_right - m_left) % 10) != 0 ) {
                m_right = m_right - ((m_right - m_left) % 10);
                m_right = m_right + 10;
            }
        } else {
            if ( ((m_right - m_left) % 10) != 0 ) {
                m_left = m_left + ((m_right - m_left) % 10);
                m_left = m_left - 10;
            }
        }
    }

    public void drawControl()
    {
        // Redrawing always goes through invalidate, so onDraw supplies a fresh canvas.
        invalidate();
    }


    private float m_zoomFactorX;
    /**
     * Extra factor applied on top of each pinch step, so the zoom moves a little faster than the
     * gesture alone.
     */
    private final float SCALE_SENSITIVITY = 1.08f;
    /**
     * Pinch zoom level, kept within 2..10 by updateMasterZoomScale; the starting value of 1 is
     * replaced on the first pinch.
     */
    private float m_masterZoomScale = 1;



    /**
     * Pinch entry point: the master scale must be updated first, because zoomScaleFactorY reads it
     * to choose the Y zoom step.
     */
    public void zoomScaleFactor(float ScaleFactor){

        updateMasterZoomScale(ScaleFactor);

        zoomScaleFactorY(ScaleFactor);

        drawControl();

    }

    /**
     * Sets pixels per point to the master scale and centres the marker. For example, width 300 at
     * factor 10 shows 30 points; marker 20 gives scroll 20-15 = 5, limited to at most 150-30 = 120
     * and at least 0.
     */
    private void zoomScaleFactorX(float ScaleFactor){

        m_zoomFactorX =  m_masterZoomScale;

        int pointsPerPage = ( (m_right-m_left) / (int)m_zoomFactorX );

        m_scrollPosX = (int) (m_markerPosX - (pointsPerPage/2) );

        // auto adjust if would be scrolled past data
        if ( m_scrollPosX > (m_maxPoints-pointsPerPage) ) {
            m_scrollPosX = m_maxPoints - pointsPerPage;
        }

        // auto adjust if would be scrolled above data
        if ( m_scrollPosX < 0 ) {
            m_scrollPosX = 0;
        }
    }

    /**
     * Acts on plot 0 only, through the fixed index iteration_count. When the mapped step differs
     * from the stored count, exactly one narrowing or widening is applied, even if the step jumps
     * by more than one. For example, 0..8000 zoomed in gives a quarter of 2000 and a window of
     * 2000..6000; zooming out from there adds a half of 2000 on each side and returns to 0..8000.
     */
    private void zoomScaleFactorY(float ScaleFactor){

        int scaleY = 0;




        /** map the master zoom scale to a Y zoom count */

        if(m_masterZoomScale >= 2 && m_masterZoomScale < 4)scaleY = 0;
        else if(m_masterZoomScale >= 4 && m_masterZoomScale < 6)scaleY = 1;
        else if(m_masterZoomScale >= 6 && m_masterZoomScale < 8)scaleY = 2;
        else if(m_masterZoomScale >= 8 && m_masterZoomScale <= 10)scaleY = 3;


        /**If statement below determines if we should zoom in or out, one time, to expand scale in widget*/

        int iteration_count = 0;

        if(scaleY != m_zoomCountY[iteration_count]){

            boolean zoomIn = false;

            if (scaleY > m_zoomCountY[iteration_count])zoomIn = true;

            // The count is stored before the window changes, so the widening branch can see when
            // it has returned to step 0 and reset to the full range.
            m_zoomCountY[iteration_count] = scaleY;

            if(zoomIn){

                int quarter = (m_zoomMaxDataY[iteration_count] - m_zoomMinDataY[iteration_count])/4;

                m_zoomMinDataY[iteration_count] += quarter;
                m_zoomMaxDataY[iteration_count] -= quarter;

                // auto adjust if both would be above or below the minimum and maximum data points
                if (m_zoomMinDataY[iteration_count] < m_minDataY[iteration_count]) {
                    m_zoomMaxDataY[iteration_count] = m_minDataY[iteration_count] + quarter*2;
                    m_zoomMinDataY[iteration_count] = m_minDataY[iteration_count];
                }

                if (m_zoomMaxDataY[iteration_count] > m_maxDataY[iteration_count]) {
                    m_zoomMaxDataY[iteration_count] = m_maxDataY[iteration_count];
                    m_zoomMinDataY[iteration_count] = m_maxDataY[iteration_count] - quarter*2;
                }

                System.out.printf("Zoom IN: %d %d",m_zoomMinDataY[iteration_count],m_zoomMaxDataY[iteration_count]);

            }else {

                int half = (m_zoomMaxDataY[iteration_count] - m_zoomMinDataY[iteration_count])/2;

                m_zoomMinDataY[iteration_count] -= half;
                m_zoomMaxDataY[iteration_count] += half;

                // Back at step 0 the full range is restored exactly, which drops any rounding from
                // the integer halving.
                if(m_zoomCountY[iteration_count] == 0){

                    m_zoomMinDataY[iteration_count] = m_minDataY[iteration_count];
                    m_zoomMaxDataY[iteration_count] = m_maxDataY[iteration_count];

                }

                if (m_zoomMinDataY[iteration_count] < m_minDataY[iteration_count]) {
                    m_zoomMaxDataY[iteration_count] = m_minDataY[iteration_count] + half*4;
                    m_zoomMinDataY[iteration_count] = m_minDataY[iteration_count];
                }

                if (m_zoomMaxDataY[iteration_count] > m_maxDataY[iteration_count]) {
                    m_zoomMaxDataY[iteration_count] = m_maxDataY[iteration_count];
                    m_zoomMinDataY[iteration_count] = m_maxDataY[iteration_count] - half*4;
                }

                System.out.printf("Zoom OUT: %d %d",m_zoomMinDataY[iteration_count],m_zoomMaxDataY[iteration_count]);
            }

        }
    }

    /**
     * A pinch factor above 1 is amplified and one of 1 or below is damped by the sensitivity. For
     * example, 2 * 1.08 * 1.1 = 2.376, and 5 * 0.9 / 1.08 ≈ 4.17. The result is clamped to 2..10.
     */
    private float updateMasterZoomScale(float ScaleFactor){

        if (ScaleFactor > 1)m_masterZoomScale = (m_masterZoomScale * (SCALE_SENSITIVITY*ScaleFactor));
        else m_masterZoomScale = m_masterZoomScale * (((1.0f)/SCALE_SENSITIVITY)*ScaleFactor);

        if (m_masterZoomScale < 2) m_masterZoomScale = 2;
        if (m_masterZoomScale > 10) m_masterZoomScale = 10;

        return m_masterZoomScale;
    }

    /**
     * Cycles pixels per point as 1 → 2 → 5 → 10 → 1. At 10 the factor is set to 2 so that zoomOutX
     * steps it down to 1.
     */
    public void zoomCycleX()
    {
        if ( m_zoomFactorX == 10 ) {
            m_zoomFactorX = 2;
            zoomOutX();
        } else {
            zoomInX();
        }
    }

    /**
     * Cycles Y zoom 0 → 1 → … → MAX_ZOOMS_Y, then sets the count to 1 so that zoomOutY drops it to
     * 0 and restores the full range.
     */
    public void zoomCycleY(int plot) {
        if ( m_zoomCountY[plot] >= MAX_ZOOMS_Y ) {
            m_zoomCountY[plot] = 1;
            zoomOutY(plot);
        } else {
            zoomInY(plot);
        }
    }

    /**
     * Steps pixels per point 1 → 2 → 5 → 10 and returns false at 10. A factor outside these
     * values, such as 3 from a pinch, keeps its value but is still re-centred and redrawn.
     */
    public boolean zoomInX()
    {
        switch( ((int)m_zoomFactorX) ) {
            case 10:
                return false;
            case 5:
                m_zoomFactorX = 10;
                break;
            case 2:
                m_zoomFactorX = 5;
                break;
            case 1:
                m_zoomFactorX = 2;
                break;
        }

		int pointsPerPage = ((m_right-m_left) / (int)m_zoomFactorX);

		// set the scroll position so the marker is centered
        m_scrollPosX = (int) (m_markerPosX - (pointsPerPage/2));
		
		// auto adjust if would be scrolled past data
		if ( m_scrollPosX > (m_maxPoints-pointsPerPage) ) {
		    m_scrollPosX = m_maxPoints - pointsPerPage;
		}
		
		// auto adjust if would be scrolled above data
		if ( m_scrollPosX < 0 ) {
		    m_scrollPosX = 0;
		}

        drawControl();
        return true;
    }

    /**
     * Mirror of zoomInX: steps 10 → 5 → 2 → 1 and returns false at 1, then re-centres on the
     * marker in the same way.
     */
    public boolean zoomOutX()
    {
        switch( ((int)m_zoomFactorX) ) {
            case 10:
                m_zoomFactorX = 5;
                break;
            case 5:
                m_zoomFactorX = 2;
                break;
            case 2:
                m_zoomFactorX = 1;
                break;
            case 1:
                return false;
        }
		
		int pointsPerPage = ((m_right-m_left) / (int)m_zoomFactorX);
		
		// set the scroll position so the marker is centered
        m_scrollPosX = (int) (m_markerPosX - (pointsPerPage/2));
		
		// auto adjust if would be scrolled past data
		if ( m_scrollPosX > (m_maxPoints-pointsPerPage) ) {
		    m_scrollPosX = m_maxPoints - pointsPerPage;
		}
		
		// auto adjust if would be scrolled above data
		if ( m_scrollPosX < 0 ) {
		    m_scrollPosX = 0;
		}

        drawControl();
        return true;
    }

    public boolean zoomInY(int plot)
    {
        return zoomInY(plot,false);
    }

    /**
     * Halves the visible range per step. By default it trims a quarter from each end; with
     * scaleFromTop it keeps the bottom and lowers the top by half. For example, 0..8000 gives
     * quarter 2000, so the result is 2000..6000, or 0..4000 from the top. It returns false once
     * MAX_ZOOMS_Y steps are applied.
     */
    public boolean zoomInY(int plot,boolean scaleFromTop)
    {
		if ( m_zoomCountY[plot] >= MAX_ZOOMS_Y )
			return false;
		
		// increment the zoomcount
		m_zoomCountY[plot]++;
		
		// calculate 25% of the current range
		int quarter = (m_zoomMaxDataY[plot] - m_zoomMinDataY[plot])/MAX_ZOOMS_Y;

        if (scaleFromTop == true) {
            m_zoomMaxDataY[plot] -= quarter*2;
        } else {
            m_zoomMinDataY[plot] += quarter;
            m_zoomMaxDataY[plot] -= quarter;
        }

		// auto adjust if both would be above or below the minimum and maximum data points
		if (m_zoomMinDataY[plot] < m_minDataY[plot]) {
			m_zoomMaxDataY[plot] = m_minDataY[plot] + quarter*2;
			m_zoomMinDataY[plot] = m_minDataY[plot];
		}
		
		if (m_zoomMaxDataY[plot] > m_maxDataY[plot]) {
			m_zoomMaxDataY[plot] = m_maxDataY[plot];
			m_zoomMinDataY[plot] = m_maxDataY[plot] - quarter*2;
		}

        drawControl();
        return true;
    }

    public boolean zoomOutY(int plot)
    {
        return zoomOutY(plot,false);
    }

    /**
     * Doubles the visible range per step. By default it adds half the range at each end; with
     * scaleFromTop the top rises by the whole range. For example, 2000..4000 inside 0..8000 gives
     * half 1000 and becomes 1000..5000. Returns false at step 0.
     */
    public boolean zoomOutY(int plot,boolean scaleFromTop)
    {
		if ( m_zoomCountY[plot] == 0 )
			return false;
		
		// decrement the zoomcount
		m_zoomCountY[plot]--;
		
		// calculate half the current range
		int half = (m_zoomMaxDataY[plot] - m_zoomMinDataY[plot])/(MAX_ZOOMS_Y/2);
		
		// expand range by half thresholds
        if (scaleFromTop == true) {
            m_zoomMaxDataY[plot] += half*2;
        } else {
            m_zoomMinDataY[plot] -= half;
            m_zoomMaxDataY[plot] += half;
        }

		if ( m_zoomCountY[plot] == 0 ) {
			m_zoomMinDataY[plot] = m_minDataY[plot];
			m_zoomMaxDataY[plot] = m_maxDataY[plot];
		}
		
		// auto adjust if both would be above or below the minimum and maximum data points
		if (m_zoomMinDataY[plot] < m_minDataY[plot]) {
			m_zoomMaxDataY[plot] = m_minDataY[plot] + half*MAX_ZOOMS_Y;
			m_zoomMinDataY[plot] = m_minDataY[plot];
		}
		
		if (m_zoomMaxDataY[plot] > m_maxDataY[plot]) {
			m_zoomMaxDataY[plot] = m_maxDataY[plot];
			m_zoomMinDataY[plot] = m_maxDataY[plot] - half*MAX_ZOOMS_Y;
		}

        drawControl();
        return true;
    }

    /**
     * Converts the stored thousandths back to a float and formats it with the source's precision
     * and unit, e.g. 2500 with precision 1 becomes "2.5" followed by the unit. The unit system is
     * chosen as in setParameter.
     */
    public String getZoomMinY(int plot)
    {
        float floatMin = ( m_zoomMinDataY[plot]/1000.0f );
        LiveDataInfo info = new LiveDataInfo();
        String result;
        info.Create(m_parameter.dataSource);
        if ((PreferencesScreen.getMetric(getContext()) == true) || (info.english.valid == false)) {
            String format = "%." + Integer.toString(info.metric.precision) + "f";
            result = String.format(format,floatMin) + info.metric.units;
        } else {
            String format = "%." + Integer.toString(info.english.precision) + "f";
            result = String.format(format,floatMin) + info.english.units;
        }
        return result;
    }

    public String getZoomMaxY(int plot)
    {
        float floatMax = ( m_zoomMaxDataY[plot]/1000.0f );
        LiveDataInfo info = new LiveDataInfo();
        String result;
        info.Create(m_parameter.dataSource);
        if ((PreferencesScreen.getMetric(getContext()) == true) || (info.english.valid == false)) {
            String format = "%." + Integer.toString(info.metric.precision) + "f";
            result = String.format(format,floatMax) + info.metric.units;
        } else {
            String format = "%." + Integer.toString(info.english.precision) + "f";
            result = String.format(format,floatMax) + info.english.units;
        }
        return result;
    }

    /**
     * direction is on screen: on a LEFT graph, moving right lowers the index, because higher
     * indices are drawn further left. The index is clamped to 0..m_maxPoints-1. If the marker's
     * pixel then falls outside the bounds, the view scrolls by the same number of points in the
     * same screen direction.
     */
    public void moveMarker(DirectionX direction, int dataPoints)
    {
		if ( ((direction == DirectionX.RIGHT) && (m_graphDirX == DirectionX.LEFT)) ||
			 ((direction == DirectionX.LEFT) && (m_graphDirX == DirectionX.RIGHT)) )
		{
            m_markerPosX -= dataPoints;
			if ( m_markerPosX < 0 )
                m_markerPosX = 0;
		}
		else 
		{
            m_markerPosX += dataPoints;
			if ( m_markerPosX >= m_maxPoints ) {
                m_markerPosX = m_maxPoints-1;
			}
		}
		
		// calculate the x position of the marker
		int x;
		if (m_graphDirX == DirectionX.RIGHT) {
			x = ((m_markerPosX - m_scrollPosX) * (int)m_zoomFactorX) + m_left;
		} else {
			// For example, right 300, left 0, marker 5, scroll 0 at factor 10 gives x = 300-50 =
			// 250.
			x = m_right - m_left - ((m_markerPosX - m_scrollPosX) * ((int) m_zoomFactorX)) + m_left;
		}

		// if the marker is off the screen, then move the screen so it's on
		if ( x < m_left ) {
			scrollX(LineGraph.DirectionX.LEFT,dataPoints);
        } else if ( x > m_right ) {
			scrollX(LineGraph.DirectionX.RIGHT,dataPoints);
		} else {
		    // else just mark the canvas as dirty to trigger a draw
			drawControl();
		}
    }

    public void hidePlot(int plot)
    {
        m_showPlot[plot] = false;
        drawControl();
    }

    public void showPlot(int plot)
    {
        m_showPlot[plot] = true;
        drawControl();
    }

    /**
     * Values are in thousandths. Setting the range also resets the zoom to the full range and
     * recomputes the step used by scrollY.
     */
    public void setMinMaxY(int plot, int minY, int maxY)
    {
        m_minDataY[plot] = minY;
        m_maxDataY[plot] = maxY;
        m_zoomMinDataY[plot] = m_minDataY[plot];
        m_zoomMaxDataY[plot] = m_maxDataY[plot];
        m_zoomCountY[plot] = 0;
        calcYScrollRates(plot);
        drawControl();
    }

    /**
     * One buffer per slot, filled in Init; the field initialiser runs before any constructor body,
     * so Init can use the array.
     */
    private PlotData[] m_plotData = new PlotData[MAX_PLOTS];

    public void addPoint(int plot, int data, boolean draw)
    {
        // Plot indices at or above MAX_PLOTS fail the assertion instead of indexing past the
        // arrays.
        Assert.assertFalse(plot >= MAX_PLOTS);

        m_dataToAdd[plot] = data;
        m_dataToAddValid[plot] = true;

        // make sure they're all valid
        for (int p=0; p<m_plots; p++) {
            if (m_dataToAddValid[p] == false) {
                return;
            }
        }

        // add each plot point and redraw if needed
        for (int p=0; p<m_plots; p++) {
            m_dataToAddValid[p] = false;
            m_plotData[p].addPoint(m_dataToAdd[p]);
            // A redraw is requested only when at least two points exist from the scroll position
            // on, since draw needs a pair to make a segment; with two plots it can be requested
            // twice.
            if ( (draw == true) && ((m_scrollPosX + 1) < m_plotData[p].getPointCount()) ) {
                drawControl();
            }
        }

    }

    /**
     * Returns false when the page move is blocked by either end, and nothing is redrawn then. The
     * direction is on screen, as in scrollX.
     */
    public boolean scrollPageX( DirectionX dir )
    {
        int pointsPerPage = ((m_right-m_left) / (int)m_zoomFactorX);
        // On a LEFT graph indices grow toward the left, so the screen direction is flipped into
        // index terms.
        if ( m_graphDirX == DirectionX.LEFT ) {
            dir = (dir == DirectionX.RIGHT) ? DirectionX.LEFT : DirectionX.RIGHT;
        }

        int newScrollPos = 0;
        if ( dir == DirectionX.RIGHT ) {
            newScrollPos = m_scrollPosX + pointsPerPage;
            if ( newScrollPos > (m_maxPoints-pointsPerPage) ) {
                newScrollPos = m_maxPoints - pointsPerPage;
            }
        } else if ( dir == DirectionX.LEFT ) {
            newScrollPos = m_scrollPosX - pointsPerPage;
            if ( newScrollPos < 0 ) {
                newScrollPos = 0;
            }
        }

        if (newScrollPos == m_scrollPosX) {
            return false;
        } else {
            m_scrollPosX = newScrollPos;
            drawControl();
        }

        return true;
    }

    /**
     * Jumps to an end of the buffer. The end with the highest indices is on the screen side the
     * graph grows toward, e.g. RIGHT on a RIGHT graph gives scroll m_maxPoints-pointsPerPage.
     * Returns false when already there.
     */
    public boolean scrollEndX( DirectionX dir )
    {
        int pointsPerPage = ((m_right-m_left) / (int)m_zoomFactorX);

        int newScrollPos = 0;
        if ( m_graphDirX == DirectionX.RIGHT ) {
            if ( dir == DirectionX.RIGHT ) {
                newScrollPos = m_maxPoints - pointsPerPage;
            } else if ( dir == DirectionX.LEFT ) {
                newScrollPos = 0;
            }
        } else {
            if ( dir == DirectionX.LEFT ) {
                newScrollPos = m_maxPoints - pointsPerPage;
            } else if ( dir == DirectionX.RIGHT ) {
                newScrollPos = 0;
            }
        }

        if (newScrollPos == m_scrollPosX) {
            return false;
        } else {
            m_scrollPosX = newScrollPos;
            drawControl();
        }

        return true;
    }

    /**
     * dir is on screen and is flipped into index terms for LEFT graphs; the result is clamped to
     * 0..m_maxPoints-pointsPerPage and the view redrawn.
     */
    public boolean scrollX( DirectionX dir, int dataPoints )
    {
		if ( m_graphDirX == DirectionX.RIGHT )
		{
			if ( dir == DirectionX.RIGHT ) {
                m_scrollPosX += dataPoints;
			} else if ( dir == DirectionX.LEFT ) {
                m_scrollPosX -= dataPoints;
			}
		}
		else
		{
			if ( dir == DirectionX.RIGHT ) {
                m_scrollPosX -= dataPoints;
			} else if ( dir == DirectionX.LEFT ) {
                m_scrollPosX += dataPoints;
			}
		}
		
		int pointsPerPage = ((m_right-m_left) / (int)m_zoomFactorX);

		if ( m_scrollPosX < 0 ) {
            m_scrollPosX = 0;
		} else if ( m_scrollPosX > (m_maxPoints-pointsPerPage) ) {
            m_scrollPosX = m_maxPoints - pointsPerPage;
		}

        drawControl();
        return true;
    }

    public boolean scrollPageY( int plot, DirectionY dir )
    {
        // Integer division rounds the visible range down to a multiple of the height: range 8000
        // over 300 pixels gives 26*300 = 7800. A range smaller than the height gives 0, which does
        // not move the window.
        int pointsPerPage = (((m_zoomMaxDataY[plot] - m_zoomMinDataY[plot]) / (m_bottom - m_top)) * (m_bottom - m_top));
        Boolean scrolled = scrollY(plot,dir,pointsPerPage);
        return scrolled;
    }

    public boolean scrollY( int plot, DirectionY dir )
    {
        boolean scrolled = scrollY(plot,dir,m_scrollRateDataY[plot]);
        return scrolled;
    }

    /**
     * scrollAmount is in pixels and is turned into data units through the full range, not the
     * zoomed one. For example, 0..8000 over 400 pixels gives 20 per pixel, so 15 pixels move the
     * window by 300.
     */
    public boolean scrollScaleY( int plot, DirectionY dir, int scrollAmount) {
        int computedScrollAmount = (((m_maxDataY[plot] - m_minDataY[plot]) / (m_bottom - m_top)) * scrollAmount);
        boolean scrolled = scrollY(plot,dir,computedScrollAmount);
        return scrolled;
    }
    /**
     * Moves the visible window by scrollAmount data units, up raising it, and keeps its width. At
     * an end the window is pushed back: a window of 6000..9000 with full maximum 8000 becomes
     * 5000..8000. The lower check runs last, so it wins when the window is wider than the full
     * range.
     */
    public boolean scrollY( int plot, DirectionY dir, int scrollAmount )
    {
        int newScroll = m_zoomMinDataY[plot];
		if ( dir == DirectionY.UP ) {
            newScroll += scrollAmount;
		} else if ( dir == DirectionY.DOWN ) {
            newScroll -= scrollAmount;
        }

        // move the max to maintain the range
        m_zoomMaxDataY[plot] = (m_zoomMaxDataY[plot] - m_zoomMinDataY[plot]) + newScroll;
        m_zoomMinDataY[plot] = newScroll;

        if (m_zoomMaxDataY[plot] > m_maxDataY[plot]) {
            m_zoomMinDataY[plot] -= (m_zoomMaxDataY[plot] - m_maxDataY[plot]);
            m_zoomMaxDataY[plot] = m_maxDataY[plot];
        }
        if (m_zoomMinDataY[plot] < m_minDataY[plot] ) {
            m_zoomMaxDataY[plot] += ( m_minDataY[plot] - m_zoomMinDataY[plot] );
            m_zoomMinDataY[plot] = m_minDataY[plot];
        }

        drawControl();

        return true;
    }



    /**
     * Walks the buffers from m_scrollPosX, one segment per m_zoomFactorX pixels, from the start
     * edge to the far edge. For example, a RIGHT graph with bounds 0..300 at factor 10 draws 30
     * segments joining points scroll..scroll+30. A LEFT graph starts at the right edge and places
     * each next point further left.
     */
    private void draw() {
        erase();

        int xpos = m_scrollPosX;

        int x;
        if (m_graphDirX == DirectionX.RIGHT) {
            x = m_left;
        } else {
            x = m_right;
        }

        Path path[] = new Path[m_plots];
        path[0] = new Path();
        if (m_plots > 1) {
            path[1] = new Path();
        }

        // loop for the width in steps of size m_zoomFactorX
        while (true) {

            // A plot without enough data only skips this step; the outer loop still runs until x
            // reaches the far edge.
            for (int p=0; p<m_plots; p++) {

                // stop at the end of the available data
                if ( (xpos + 1) >= m_plotData[p].getPointCount()) {
                    break;
                }

                // get the current and next point
                int data = m_plotData[p].getPoint(xpos);
                int nextData = m_plotData[p].getPoint(xpos + 1);

                // Hidden plots are checked after the data check, so they still stop at the end of
                // their data but add nothing to their path.
                if (m_showPlot[p] == false) {
                    continue;
                }
                int y1 = translateDataToGraphY(p, data);
                int y2 = translateDataToGraphY(p, nextData);
                if (m_graphDirX == DirectionX.RIGHT) {
                    // The start point is placed only on the first step; later steps extend the
                    // same path with lineTo.
                    if (xpos == m_scrollPosX) {
                        path[p].moveTo(x, y1);
                    }
                    path[p].lineTo(x + (int)m_zoomFactorX, y2);
                } else {
                    // On a LEFT graph the path starts at the next point, one step in from the
                    // right edge, then runs to the current point at the edge.
                    if (xpos == m_scrollPosX) {
                        path[p].moveTo(x - (int)m_zoomFactorX, y2);
                    }
                    path[p].lineTo(x, y1);
                }
            }


            if (m_graphDirX == DirectionX.RIGHT) {
                x += (int)m_zoomFactorX;
                if (x >= m_right) {
                    break;
                }
            } else {
                x -= (int)m_zoomFactorX;
                if (x <= m_left) {
                    break;
                }
            }
            xpos++;
        }

        for (int p=0; p<m_plots; p++) {
                m_canvas.drawPath(path[p], m_paint[p]);
        }

        // now draw the marker
        showMarker();
    }

    private void drawOutline() {
    }


    private void drawTicks() {
    }


    /**
     * Maps the visible window linearly onto the pixel height, with the minimum at m_bottom and the
     * maximum at m_top. For example, window 0..8000, top 0 and bottom 400, data 2000 is 25%,
     * giving y = 400-100 = 300. Values outside the window land outside the bounds.
     */
    private int translateDataToGraphY( int plot,int data )
    {
        float percent = (((float)data - (float)m_zoomMinDataY[plot]) * 100.0f) / ((float)m_zoomMaxDataY[plot] - m_zoomMinDataY[plot]);
        return (int) (m_bottom - ((m_bottom - m_top) * percent / 100.0f));
    }

    public void erase()
    {
    }

    /**
     * Discards any partly filled set of pending values, so the next addPoint starts a new set.
     */
    public void eraseCtrl()
    {
        for (int p=0; p<m_plots; p++) {
            m_dataToAddValid[p] = false;
        }
    }
    
    /**
     * Clears every buffer, including unused slots, and any pending values, then redraws.
     */
    public void deleteData()
    {
        for (int p=0; p<MAX_PLOTS; p++) {
            m_plotData[p].deletePoints();
        }
        for (int p=0; p<m_plots; p++) {
            m_dataToAddValid[p] = false;
        }
        drawControl();
    }


    public void showMarker()
    {

		// calculate the x position of the marker
		int x;
		// Same pixel formula as moveMarker, with m_scrollPosX at the start edge and m_zoomFactorX
		// pixels per index.
		if (m_graphDirX == DirectionX.RIGHT) {
			x = ((m_markerPosX - m_scrollPosX) * (int)m_zoomFactorX) + m_left;
		} else {
			x = m_right - m_left - ((m_markerPosX - m_scrollPosX) * ((int)m_zoomFactorX)) + m_left;
		}
    }

    /**
     * Sets the data step for scrollY(plot, dir) from the full range and the current height. For
     * example, range 8000 over 400 pixels gives 20*3 = 60; range 100 over 400 gives 0, which the
     * check raises to 1.
     */
    private void calcYScrollRates(int plot)
    {
        // scroll by three pixels' worth of data, at least 1
        m_scrollRateDataY[plot] = ((m_maxDataY[plot] - m_minDataY[plot]) / (m_bottom - m_top)) * 3;
        if (m_scrollRateDataY[plot] == 0) {
            m_scrollRateDataY[plot] = 1;
        }
    }
}
