package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Point2;
import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.gesture.DragTouchHandler;
import com.mellevex.smrt.gesture.MapScaleListener;
import com.mellevex.smrt.gesture.MapTouchListener;
import com.mellevex.smrt.gesture.RouteMapGestureListener;
import com.mellevex.smrt.model.Alignment;
import com.mellevex.smrt.model.RoutePoint;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.widget.Panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Map view that stacks a tile layer under a station layer and draws indicator markers on top,
 * either for the grouped route markers or for the raw station list.
 */
public class PhotoView extends LayeredView implements ViewSwitcher.ViewFactory
{
	private Context context;
	private final TileLayer baseLayer;
	private StationLayer stationLayer;
	private RouteMap2 stationGraph;

	private boolean dimmed;
	private boolean ready;
	private boolean panelVisible;
	private int pixelOffset;
	
	private int layoutRight;
	private int layoutBottom;
	
	private Panel panel;
	private final DragTouchHandler dragTracker;
	private IndicatorDrawable indicator;
	private IndicatorDrawable indicatorLeft;
	private IndicatorDrawable indicatorRight;
	private IndicatorDrawable indicatorMiddle;
	private RectF indicatorBounds;
	private float gap;
	private float verticalGap;

	private final Viewport viewport;
	private final RouteMapGestureListener gestureListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final TouchTracker touchHandler;
	private int mode;
	private Point focusPoint;
	private float scale;
	private boolean keepMode;
	private ArrayList stations;
	private ArrayList markers;
	private FunctionType stationSource;
	private boolean showMarkers;
	private int selectedIndex;
	
	/**
	 * The x and y gaps are half the marker's width and height in map units, and they are scaled by
	 * the viewport scale when drawing. The larger of the two is passed to the gesture listener.
	 */
	public PhotoView(Context paramContext, FragmentManager host, float x, float y)
	{
		// Mode 1 is the mode kept by setKeepMode(true). Mode 2 is reported as selecting.
		// selectedIndex -1 means nothing is selected.
		this.mode = 1;
		this.showMarkers = false;
		this.selectedIndex = (-1);
		this.dimmed = false;
		this.ready = false;
		this.context = paramContext;
		this.stationGraph = ServiceLocator.getRouteMap();
		this.baseLayer = new TileLayer();
		// Children are added in this order so the station layer is drawn over the tiles.
		addChild(this.baseLayer);
		this.stationLayer = new StationLayer(paramContext);
		addChild(this.stationLayer);
		this.indicator = new IndicatorDrawable(paramContext, R.drawable.indicator);
		this.indicatorLeft = new IndicatorDrawable(paramContext, R.drawable.indicator_left);
		this.indicatorRight = new IndicatorDrawable(paramContext, R.drawable.indicator_right);
		this.indicatorMiddle = new IndicatorDrawable(paramContext, R.drawable.indicator_middle);
		Log.d("SmrtExpress", "PhotoView() width: " + this.indicator.getWidth() + ", height: " + this.indicator.getHeight());
		// Source rectangle covering the whole indicator texture. It is sized from the plain
		// indicator and reused for the left, right and middle variants.
		this.indicatorBounds = new RectF((float)0, (float)0, this.indicator
				.getWidth(), this.indicator.getHeight());
		this.gap = x;
		this.verticalGap = y;
		this.viewport = new Viewport(this, paramContext, this.stationLayer);
		this.gestureListener = new RouteMapGestureListener(this.context,
				this, host, Math.max(x, y));
		this.gestureDetector = new GestureDetector(paramContext,
				this.gestureListener, null, true);
		this.scaleDetector = new ScaleGestureDetector(paramContext,
				new MapScaleListener(this, this.viewport));
		this.touchHandler = new TouchTracker(new MapTouchListener(this,
				this.stationLayer));
		this.dragTracker = new DragTouchHandler(paramContext);
		this.stations = new ArrayList();
		this.markers = new ArrayList();
	}
	
	/**
	 * Replaces the station list with an empty one. The stored focus point and scale are only
	 * applied by the viewport on the next layout that reports a change.
	 */
	public void setFocus(float paramFloat, Point2 paramPoint)
	{
		this.stations = new ArrayList();
		// The map coordinates are truncated to whole pixels.
		this.focusPoint = new Point((int) paramPoint.getX(), (int) paramPoint.getY());
		this.scale = paramFloat;
	}

	public void addLayer(PhotoStateListener paramPhotoStateListener)
	{
		this.baseLayer.setListener(paramPhotoStateListener);
	}

	public void setZoomLayer(int paramInt1, int paramInt2, float paramFloat)
	{
		this.baseLayer.setPosition(paramInt1, paramInt2, paramFloat, 0);
	}

	/**
	 * Every event goes to all four handlers so tap, scale, touch and drag tracking each see the
	 * full gesture. The event is always consumed.
	 */
	@Override
	protected boolean onTouchEvent(MotionEvent paramMotionEvent)
	{
		this.gestureDetector.onTouchEvent(paramMotionEvent);
		this.scaleDetector.onTouchEvent(paramMotionEvent);
		this.touchHandler.onTouchEvent(paramMotionEvent);
		this.dragTracker.handleTouch(paramMotionEvent);
		
		return true;
	}

	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4)
	{
		// The right and bottom edges are kept for culling markers in onDraw and for sizing the dim
		// overlay.
		layoutRight = paramInt3;
		layoutBottom = paramInt4;
		Log.d("SmrtExpress", "PhotoView.onLayout() w: " + getWidth() + ", h: " + getHeight()
				+ ", mPixel: " + this.pixelOffset);
		Log.d("SmrtExpress",
				String.format(
						"PhotoView.onLayout() left: %d, top: %d, right: %d, bottom: %d",
						new Object[] { Integer.valueOf(paramInt1),
								Integer.valueOf(paramInt2),
								Integer.valueOf(paramInt3),
								Integer.valueOf(paramInt4) }));
		// The tiles shift up by the full pixel offset and the stations by half of it. For example,
		// an offset of 40 moves the tiles 40 pixels and the stations 20.
		this.baseLayer.layout(paramInt1, paramInt2 - this.pixelOffset,
				paramInt3, paramInt4);
		this.stationLayer.layout(paramInt1,
				paramInt2 - this.pixelOffset / 2, paramInt3, paramInt4);
		// The viewport is only set up again when the layout has changed, so a repeated layout
		// keeps the current pan and zoom.
		if (paramBoolean)
			this.viewport.setImage(getWidth(), getHeight(),
					this.scale, this.focusPoint);
	}

	@Override
	protected void onDraw(RenderCanvas paramRenderCanvas)
	{
		super.onDraw(paramRenderCanvas);
		Viewport paramRenderCanvas2 = viewport;
		int i = paramRenderCanvas2.getX();
		int j = paramRenderCanvas2.getY();
		float f1 = paramRenderCanvas2.getScale();
		float f2 = viewport.getScale();
		// Half-extents of a marker in screen pixels. For example, a gap of 10 at scale 1.5 gives a
		// marker 30 pixels wide.
		float f3 = gap * f2;
		float f4 = viewport.getScale();
		float f5 = verticalGap * f4;
		try
		{
            // Grouped markers take priority. The raw station list is only drawn while no markers
            // exist.
            if (markers.size() > 0)
            {
            	Iterator iterator = markers.iterator();
            	while (iterator.hasNext()) {
            		RoutePoint route = (RoutePoint)iterator.next();
                	// Map-to-screen transform: offset from the viewport centre, times the scale,
                	// plus half the view size. For example, x 120, centre 100, scale 2 and width
                	// 400 give 240.
                	float f6 = (route.getLineId() - i) * f1
                			+ getWidth() / 2.0F;
                	float f7 = (route.getStopIndex() - j) * f1
                			+ getHeight() / 2.0F;
                	float f8 = f6 - f3;
                	float f9 = f7 - f5;
                	float f10 = f6 + f3;
                	float f11 = f7 + f5;
                	
                    IndicatorDrawable indicatorDrawable = indicator;
                    // Types that match no case keep the plain indicator.
                    switch (route.getType())
                    {
                        default:
                            break;
                        case LEFT:
                            indicatorDrawable = indicatorLeft;
                            break;
                        case RIGHT:
                            indicatorDrawable = indicatorRight;
                            break;
                        case MIDDILE:
                            indicatorDrawable = indicatorMiddle;
                            break;
                    }
                    // Skip markers lying completely outside the view
                    if (f10 < 0.0F)
                        continue;
                    if (layoutRight < f8)
                        continue;
                    if (f11 < 0.0F)
                        continue;
                    if (layoutBottom < f9)
                    	continue;
                    paramRenderCanvas.drawTexture(indicatorDrawable, indicatorBounds, new RectF(f8, f9, f10, f11));
            	}
            	
            } else {
            	Iterator iterator = stations.iterator();
            	while (iterator.hasNext()) {
            		Station station = (Station)iterator.next();
                	// Stations use row as the x coordinate and col as the y coordinate, the same
                	// pairing used when markers are built.
                	float f6 = (station.getRow() - i) * f1
                			+ getWidth() / 2.0F;
                	float f7 = (station.getCol() - j) * f1
                			+ getHeight() / 2.0F;
                	float f8 = f6 - f3;
                	float f9 = f7 - f5;
                	float f10 = f6 + f3;
                	float f11 = f7 + f5;
                	if (f10 < 0.0F)
                        continue;
                    if (layoutRight < f8)
                        continue;
                    if (f11 < 0.0F)
                        continue;
                    if (layoutBottom < f9)
                    	continue;
                    paramRenderCanvas.drawTexture(indicator, indicatorBounds, new RectF(f8, f9, f10, f11));
            	}
            }
		}
		catch (ConcurrentModificationException localConcurrentModificationException)
		{
			this.stations.clear();
			this.dimmed = false;
		}
		catch (NullPointerException localNullPointerException)
		{
			this.stations.clear();
			this.dimmed = false;
		}
		
		// The overlay starts half the pixel offset above the top, which matches the station
		// layer's shift.
		if (this.dimmed)
			paramRenderCanvas.fillRect(0.0F, -(this.pixelOffset / 2), this.layoutRight,
					this.layoutBottom, 1342177280);
		
		// Advances the viewport animation one step and keeps requesting frames until it ends.
		if (paramRenderCanvas2.stepAnimation())
			invalidate();
	}

	@Override
	protected void onDrawBackground(RenderCanvas paramRenderCanvas)
	{
	}

	/**
	 * Factory for the ViewSwitcher's text views: white 15sp bold text.
	 */
	@Override
	public View makeView()
	{
		TextView localTextView = new TextView(this.context);
		localTextView.setGravity(49);
		localTextView.setPaintFlags(32);
		localTextView.setTypeface(null, 1);
		localTextView.setTextColor(-1);
		localTextView.setTextSize(15.0F);
		return localTextView;
	}

	public boolean isReady()
	{
		return this.ready;
	}

	public void setReady(boolean paramBoolean)
	{
		this.ready = paramBoolean;
	}

	public boolean isTouching()
	{
		return this.touchHandler.isTouching();
	}

	public void reset()
	{
		this.viewport.restoreBeforeAnimation();
		this.baseLayer.reset();
	}

	public void refresh()
	{
		this.baseLayer.refresh();
	}

	/**
	 * Fractional coordinates are truncated when they are handed to the viewport.
	 */
	public void moveTo(Point2 paramPoint)
	{
		scrollTo(paramPoint.getX(), paramPoint.getY());
	}

	public void scrollTo(float paramFloat1, float paramFloat2)
	{
		// Any running viewport animation is stopped before the new move starts.
		this.viewport.cancelAnimation();
		animateTo((int) paramFloat1,
				(int) paramFloat2, true);
	}

	public void animateTo(int paramInt1, int paramInt2, boolean paramBoolean)
	{
		this.viewport.setPosition(paramInt1, paramInt2, paramBoolean);
	}

	/**
	 * Keep mode forces mode 1, and turning it off resets the mode to 0.
	 */
	public void setKeepMode(boolean paramBoolean)
	{
		this.keepMode = paramBoolean;
		if (paramBoolean)
			this.mode = 1;
		else
			this.mode = 0;
	}

	public boolean isSelecting()
	{
		return this.mode == 2;
	}

	public boolean isDimmed()
	{
		return this.dimmed;
	}

	public void setDimmed(boolean paramBoolean)
	{
		this.dimmed = paramBoolean;
	}

	public int getMode()
	{
		return this.mode;
	}

	/**
	 * A request for mode 1 gives mode 0 unless keep mode is on, the same modes setKeepMode sets.
	 * Any other mode is always accepted.
	 */
	public void setMode(int paramInt)
	{
		if ((this.keepMode) || (paramInt != 1))
			this.mode = paramInt;
		else
			this.mode = 0;
	}

	/**
	 * The tiles are laid out before the viewport reads the image size, so the viewport gets the
	 * updated dimensions.
	 */
	public void relayout()
	{
		this.baseLayer.layoutTiles();
		this.viewport.updateSize(this.baseLayer.imageWidth, this.baseLayer.imageHeight);
	}

	public void addStation(Station paramStation)
	{
		this.stations.add(paramStation);
	}

    /**
     * Two stations count as the same when they share position, whatever their ids.
     */
    private boolean isSameStation(Station one, Station other)
    {
        return one.getRow() == other.getRow() && one.getCol() == other.getCol();
    }
	
	/**
	 * Builds markers from the ordered station list. It requires at least one station, because
	 * get(0) throws on an empty list. A run of consecutive stations with the same name is
	 * collapsed into a group by addMarkers. The last station always gets its own marker.
	 */
	public void initStations2()
	{
        Station localStation2 = (Station)stations.get(0);
        Station localStation3 = (Station)stations.get(stations.size() - 1);
        Log.d("SmrtExpress", "initStations() start: " + localStation2 + ", transfer: " + localStation2.getConnections());
        Log.d("SmrtExpress", "initStations() end  : " + localStation3 + ", transfer: " + localStation3.getConnections());
        // Reports the caller three frames up in the log, for tracing where this is called from.
        StackTraceElement stackTraceElement = Thread.currentThread().
        		getStackTrace()[3];
        String test = stackTraceElement.getFileName() + ":" + stackTraceElement.
        		getLineNumber() + " ";
        Log.d("SmrtExpress", "initStations() size: " + 
        		stations.size() + " " + test);
        
        ArrayList localArrayList = stations;
        Station localStation1 = (Station)localArrayList.get(0);
        int i = 0;
        while (i < localArrayList.size() - 1)
        {
        	Station edge = (Station)localArrayList.get(i);
        	localStation1 = (Station)localArrayList.get(i + 1);
        	ArrayList localArrayList2 = null;
        	
        	// Collect consecutive stations that share the same name, stopping at the last pair, whose
        	// second station gets its own marker below.
        	while ((i < localArrayList.size() - 2) && (edge.getName().equals(localStation1.getName())) && 
        			(!isSameStation(edge, localStation1)))
        	{
        		if (localArrayList2 == null)
        			localArrayList2 = new ArrayList();
        		// The run's last station is not added here. addMarkers appends it.
        		localArrayList2.add(edge);
        		i++;
        		edge = (Station)localArrayList.get(i);
				localStation1 = (Station)localArrayList.get(i + 1);
        	}
        	
        	addMarkers(edge, localStation1, localArrayList2);
        	i++;
        }
        // The loop only adds a marker for the first station of each pair, so the final station is
        // added here.
        this.markers.add(new RoutePoint(localStation1.getRow(), 
        		localStation1.getCol(), localStation1.getId()));
        
        // If the end station has transfers, the markers whose ids appear in its transfer list are
        // removed.
        if (localStation3.isTransfer()) {
        	ArrayList localArrayList1 = new ArrayList();
        	ArrayList localArrayList3 = localStation3.getConnections();
        	Iterator iterator = this.markers.iterator();
        	while (iterator.hasNext()) {
        		RoutePoint route = (RoutePoint)iterator.next();
        		if (localArrayList3.contains(route.getStationName())) {
        			continue;
        		}
        		localArrayList1.add(route);
        	}
        	
        	this.markers = localArrayList1;
        }
        
        Log.d("SmrtExpress", "initStations() marker result: " + this.markers);
	}

	/**
	 * A null or empty group means a single station, which gets one plain marker. Otherwise the
	 * group is spread with left, middle or right alignments so that overlapping indicators read as
	 * one.
	 */
	private void addMarkers(Station paramObject1, Station paramObject2, 
			ArrayList paramObject3)  {
		if ((paramObject3 != null) && (paramObject3.size() > 0))
		{
			paramObject3.add(paramObject1);
			Log.d("SmrtExpress", "initStations() same componets: " + paramObject3);
			Iterator localIterator = paramObject3.iterator();
			// Min and max of the row, which is the x position, across the group.
			int i = Integer.MAX_VALUE;
			int j = 0;
			while (localIterator.hasNext())
			{
				Station localObject5 = (Station)localIterator.next();
				Log.d("SmrtExpress", "initStation() x: " + localObject5.getRow() + ", y: " + localObject5.getCol());
				i = Math.min(i, localObject5.getRow());
				j = Math.max(j, localObject5.getRow());
			}
			Log.d("SmrtExpress", "initStation() min: " + i + ", max: " + j + ", gap: " + this.gap * 2.0F);
			Log.d("SmrtExpress", "initStation() " + (j - i) + " factor: " + gap * 2.0F);
			
			final int xmax = j;
			final int xmin = i;
			
			// When the group spans more than one marker width, in-between neighbours of the first
			// station are added. For example, with a gap of 10 a span of 25 qualifies.
			if (j - i > gap * 2.0F) {
				Iterator localObject6 = stationGraph
						.getSameLineIndices((Station) paramObject3.get(0)).iterator();
				while (((Iterator) localObject6).hasNext()) {
					Station localObject8 = stationGraph
							.getStation(((Integer) ((Iterator) localObject6).next()).intValue());
					// Only neighbours strictly between the row extremes, and not already in the
					// group, are added.
					if (!paramObject3.contains(localObject8)
							&& (localObject8.getRow() < xmax) && (localObject8.getRow() > xmin))
						paramObject3.add(localObject8);
				}
				
				Log.d("SmrtExpress", "initStation() before: " + paramObject3);
				Collections.sort(paramObject3, new MarkerXComparator(this));
				Log.d("SmrtExpress", "initStation() after: " + paramObject3);
				// Only groups of exactly two or three get markers in this branch. Any other size
				// adds none.
				if (paramObject3.size() == 3)
				{
					Log.d("SmrtExpress", "initStation() size: 3");
					
					markers.add(new RoutePoint(((Station) paramObject3.get(0)).getRow(),
									((Station) paramObject3.get(0)).getCol(),
									((Station) paramObject3.get(0)).getId(), Alignment.LEFT));
					markers.add(new RoutePoint(((Station) paramObject3.get(1)).getRow(),
									((Station) paramObject3.get(1)).getCol(),
									((Station) paramObject3.get(1)).getId(), Alignment.MIDDILE));
					markers.add(new RoutePoint(((Station) paramObject3.get(2)).getRow(),
									((Station) paramObject3.get(2)).getCol(),
									((Station) paramObject3.get(2)).getId(), Alignment.RIGHT));
				}
				else if (paramObject3.size() == 2) {
					Log.d("SmrtExpress", "initStation() size: 2");
					markers.add(new RoutePoint(((Station)paramObject3.get(0)).getRow(),
							((Station)paramObject3.get(0)).getCol(),
							((Station)paramObject3.get(0)).getId(), Alignment.LEFT));
					markers.add(new RoutePoint(((Station)paramObject3.get(1)).getRow(),
							((Station)paramObject3.get(1)).getCol(),
							((Station)paramObject3.get(1)).getId(), Alignment.RIGHT));
				}
			} else {
				Log.d("SmrtExpress",
						"initStation() same components size: " + paramObject3.size());
				Log.d("SmrtExpress",
						"initStation() same components: " + paramObject3);
				Log.d("SmrtExpress",
						"initStation() before: " + paramObject3);
				Collections.sort(paramObject3, new MarkerXOrderComparator(this));
				Log.d("SmrtExpress",
						"initStation() after: " + paramObject3);
				
				// In a narrow span, two stations become a left and right pair. Any other size gets
				// one plain marker for each station.
				if (paramObject3.size() == 2) {
					markers.add(new RoutePoint(((Station)paramObject3.get(0)).getRow(),
							((Station)paramObject3.get(0)).getCol(),
							((Station)paramObject3.get(0)).getId(), Alignment.LEFT));
					markers.add(new RoutePoint(((Station)paramObject3.get(1)).getRow(),
							((Station)paramObject3.get(1)).getCol(),
							((Station)paramObject3.get(1)).getId(), Alignment.RIGHT));
				} else {
					Iterator iterator1 = paramObject3.iterator();
					while (iterator1.hasNext()) {
						Station start = (Station)iterator1.next();
						markers.add(new RoutePoint(start.getRow(), 
								start.getCol(), start.getId()));
					}					
				}
			}
		} else {
			markers.add(new RoutePoint(paramObject1.getRow(), 
					paramObject1.getCol(), paramObject1.getId()));
		}
	}

	public void clearAll()
	{
		this.markers.clear();
		this.stations.clear();
	}

	public Station getFirstStation()
	{
		if ((this.stations == null) || (this.stations.size() == 0)) {
			return null;
		}
		return (Station) this.stations.get(0);
	}

	public String getFirstStationName()
	{
		if ((this.stations == null) || (this.stations.size() == 0)) {
			return null;
		}
		return ((Station) this.stations.get(0)).getId();
	}

	public ArrayList<Station> getStations()
	{
		return this.stations;
	}

	/**
	 * Resets the markers, stations, dimming, marker display and selection, then redraws. The panel
	 * reopens if it was marked visible.
	 */
	public void clearState()
	{
		this.markers.clear();
		this.stations.clear();
		setDimmed(false);
		setShowMarkers(false);
		setSelectedIndex(-1);
		invalidate();
		if ((this.panelVisible) && (this.panel != null))
			this.panel.setOpen(true, true);
	}

	public void setStationSource(FunctionType type)
	{
		this.stationSource = type;
	}

	public FunctionType getStationSource()
	{
		return this.stationSource;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public void setPixelOffset(int pixelOffset)
	{
		this.pixelOffset = pixelOffset;
	}

	public Viewport getViewport()
	{
		return this.viewport;
	}

	public void setPanel(Panel panel)
	{
		this.panel = panel;
	}

	public void setPanelVisible(boolean paramBoolean)
	{
		this.panelVisible = paramBoolean;
	}

	public boolean isShowMarkers()
	{
		return this.showMarkers;
	}

	public void setShowMarkers(boolean paramBoolean)
	{
		this.showMarkers = paramBoolean;
	}

	public int getSelectedIndex()
	{
		return this.selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	public int getTouchSlop()
	{
		return this.dragTracker.getCurrentY();
	}
}
