/*
 * Draws a route map: a tile layer and a station layer, with indicator textures on top, placed
 * through a Viewport that holds the centre and the scale. Every touch event goes to four handlers
 * in turn. Callers add stations in route order with addStation, then call initStations2 to turn
 * them into RoutePoint markers, grouping neighbouring stations that share a name. onDraw draws the
 * markers when there are any, and otherwise the plain station list. Layout shifts the layers by
 * pixelOffset and seeds the viewport with the scale and focus point stored by setFocus.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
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
 * Implementing ViewSwitcher.ViewFactory lets a ViewSwitcher obtain its styled text views from
 * makeView.
 */
public class PhotoView extends LayeredView implements ViewSwitcher.ViewFactory
{
	private Context context;
	private final TileLayer baseLayer;
	private StationLayer stationLayer;
	private RouteMap2 stationGraph;

	/**
	 * While true, onDraw covers the view with a fill of a fixed colour value; it is reset to false
	 * when drawing the indicators throws.
	 */
	private boolean dimmed;
	private boolean ready;
	private boolean panelVisible;
	/**
	 * The vertical shift applied at layout: the full amount to the base layer, and half of it to
	 * the station layer and to the dim fill.
	 */
	private int pixelOffset;
	
	/**
	 * The right and bottom values last passed to onLayout; onDraw uses them as cull limits and as
	 * the extent of the dim fill.
	 */
	private int layoutRight;
	private int layoutBottom;
	
	private Panel panel;
	private final DragTouchHandler dragTracker;
	private IndicatorDrawable indicator;
	private IndicatorDrawable indicatorLeft;
	private IndicatorDrawable indicatorRight;
	private IndicatorDrawable indicatorMiddle;
	private RectF indicatorBounds;
	/**
	 * Half the width (gap) and half the height (verticalGap) of an indicator in map units,
	 * multiplied by the viewport scale when drawn; twice gap is also the row span that addMarkers
	 * compares against.
	 */
	private float gap;
	private float verticalGap;

	private final Viewport viewport;
	private final RouteMapGestureListener gestureListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final TouchTracker touchHandler;
	/**
	 * The values 0, 1 and 2 are used; 2 means selecting, and setKeepMode picks 1 or 0.
	 */
	private int mode;
	private Point focusPoint;
	private float scale;
	private boolean keepMode;
	/**
	 * Raw stations in route order, input to initStations2; setFocus replaces the list, and drawing
	 * errors clear it.
	 */
	private ArrayList stations;
	/**
	 * RoutePoint markers built by initStations2; when the list is not empty, onDraw draws these
	 * instead of the stations.
	 */
	private ArrayList markers;
	private FunctionType stationSource;
	private boolean showMarkers;
	/**
	 * A value of -1 means nothing is selected; clearState restores it.
	 */
	private int selectedIndex;
	
	/**
	 * x and y become the indicator half-sizes gap and verticalGap, and the larger of the two goes
	 * to the gesture listener; mode starts at 1.
	 */
	public PhotoView(Context context, FragmentManager host, float x, float y)
	{
		this.mode = 1;
		this.showMarkers = false;
		this.selectedIndex = (-1);
		this.dimmed = false;
		this.ready = false;
		this.context = context;
		this.stationGraph = ServiceLocator.getRouteMap();
		this.baseLayer = new TileLayer();
		addChild(this.baseLayer);
		this.stationLayer = new StationLayer(context);
		addChild(this.stationLayer);
		this.indicator = new IndicatorDrawable(context, R.drawable.indicator);
		this.indicatorLeft = new IndicatorDrawable(context, R.drawable.indicator_left);
		this.indicatorRight = new IndicatorDrawable(context, R.drawable.indicator_right);
		this.indicatorMiddle = new IndicatorDrawable(context, R.drawable.indicator_middle);
		Log.d("SmrtExpress", "PhotoView() width: " + this.indicator.getWidth() + ", height: " + this.indicator.getHeight());
		// The source rectangle for every drawTexture call, sized from the plain indicator,
		// including when a left, right or middle variant is drawn.
		this.indicatorBounds = new RectF((float)0, (float)0, this.indicator
				.getWidth(), this.indicator.getHeight());
		this.gap = x;
		this.verticalGap = y;
		this.viewport = new Viewport(this, context, this.stationLayer);
		this.gestureListener = new RouteMapGestureListener(this.context,
				this, host, Math.max(x, y));
		this.gestureDetector = new GestureDetector(context,
				this.gestureListener, null, true);
		this.scaleDetector = new ScaleGestureDetector(context,
				new MapScaleListener(this, this.viewport));
		this.touchHandler = new TouchTracker(new MapTouchListener(this,
				this.stationLayer));
		this.dragTracker = new DragTouchHandler(context);
		this.stations = new ArrayList();
		this.markers = new ArrayList();
	}
	
	/**
	 * Starts a new empty station list, so stations added earlier are dropped; the focus is
	 * truncated to ints and reaches the viewport only at the next changed layout.
	 */
	public void setFocus(float scale, Point2 point)
	{
		this.stations = new ArrayList();
		this.focusPoint = new Point((int) point.getX(), (int) point.getY());
		this.scale = scale;
	}

	public void addLayer(PhotoStateListener listener)
	{
		this.baseLayer.setListener(listener);
	}

	public void setZoomLayer(int x, int y, float scale)
	{
		this.baseLayer.setPosition(x, y, scale, 0);
	}

	@Override
	protected boolean onTouchEvent(MotionEvent event)
	{
		// Each detector sees every event, and returning true always consumes the event, so
		// gestures and drags can run at the same time.
		this.gestureDetector.onTouchEvent(event);
		this.scaleDetector.onTouchEvent(event);
		this.touchHandler.onTouchEvent(event);
		this.dragTracker.handleTouch(event);
		
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom)
	{
		layoutRight = right;
		layoutBottom = bottom;
		Log.d("SmrtExpress", "PhotoView.onLayout() w: " + getWidth() + ", h: " + getHeight()
				+ ", mPixel: " + this.pixelOffset);
		Log.d("SmrtExpress",
				String.format(
						"PhotoView.onLayout() left: %d, top: %d, right: %d, bottom: %d",
						new Object[] { Integer.valueOf(left),
								Integer.valueOf(top),
								Integer.valueOf(right),
								Integer.valueOf(bottom) }));
		// With a pixelOffset of 40, the base layer's top moves up by 40 and the station layer's by
		// 20.
		this.baseLayer.layout(left, top - this.pixelOffset,
				right, bottom);
		this.stationLayer.layout(left,
				top - this.pixelOffset / 2, right, bottom);
		// The viewport is seeded again only when the layout changed, so a new scale or focus waits
		// for such a layout.
		if (changed)
			this.viewport.setImage(getWidth(), getHeight(),
					this.scale, this.focusPoint);
	}

	@Override
	protected void onDraw(RenderCanvas canvas)
	{
		super.onDraw(canvas);
		int centerX = viewport.getX();
		int centerY = viewport.getY();
		float viewScale = viewport.getScale();
		// The map-to-screen mapping is x = (row - centerX) * scale + width / 2; for row 500,
		// centerX 400, scale 2 and width 720, x is 560, and with gap 20 the indicator spans 520 to
		// 600.
		float halfWidth = gap * viewScale;
		float halfHeight = verticalGap * viewScale;
		try
		{
            if (markers.size() > 0)
            {
            	Iterator iterator = markers.iterator();
            	while (iterator.hasNext()) {
            		RoutePoint route = (RoutePoint)iterator.next();
                	// A marker's lineId and stopIndex act as its x and y map coordinates.
                	float x = (route.getLineId() - centerX) * viewScale
                			+ getWidth() / 2.0F;
                	float y = (route.getStopIndex() - centerY) * viewScale
                			+ getHeight() / 2.0F;
                	float left = x - halfWidth;
                	float top = y - halfHeight;
                	float right = x + halfWidth;
                	float bottom = y + halfHeight;
                	
                    // Markers without a LEFT, RIGHT or MIDDILE alignment keep the plain indicator.
                    IndicatorDrawable indicatorDrawable = indicator;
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
                    if (right < 0.0F)
                        continue;
                    if (layoutRight < left)
                        continue;
                    if (bottom < 0.0F)
                        continue;
                    if (layoutBottom < top)
                    	continue;
                    // The whole indicator texture is stretched into the marker's screen rectangle.
                    canvas.drawTexture(indicatorDrawable, indicatorBounds, new RectF(left, top, right, bottom));
            	}
            	
            } else {
            	// With no markers, each station is drawn with the plain indicator at its row and
            	// col.
            	Iterator iterator = stations.iterator();
            	while (iterator.hasNext()) {
            		Station station = (Station)iterator.next();
                	float x = (station.getRow() - centerX) * viewScale
                			+ getWidth() / 2.0F;
                	float y = (station.getCol() - centerY) * viewScale
                			+ getHeight() / 2.0F;
                	float left = x - halfWidth;
                	float top = y - halfHeight;
                	float right = x + halfWidth;
                	float bottom = y + halfHeight;
                	if (right < 0.0F)
                        continue;
                    if (layoutRight < left)
                        continue;
                    if (bottom < 0.0F)
                        continue;
                    if (layoutBottom < top)
                    	continue;
                    canvas.drawTexture(indicator, indicatorBounds, new RectF(left, top, right, bottom));
            	}
            }
		}
		catch (ConcurrentModificationException e)
		{
			// Only the station list is emptied and the dim is turned off; the markers stay, so the
			// next frame draws them again.
			this.stations.clear();
			this.dimmed = false;
		}
		catch (NullPointerException e)
		{
			this.stations.clear();
			this.dimmed = false;
		}
		
		// The fill is drawn after the indicators, so it covers them too; its top is -(pixelOffset
		// / 2) in integer division, for example -20 for an offset of 41.
		if (this.dimmed)
			canvas.fillRect(0.0F, -(this.pixelOffset / 2), this.layoutRight,
					this.layoutBottom, 1342177280);
		
		// Advances the viewport animation one step and keeps requesting frames until it ends.
		if (viewport.stepAnimation())
			invalidate();
	}

	/**
	 * Left empty, so the view draws no background of its own behind its layers.
	 */
	@Override
	protected void onDrawBackground(RenderCanvas canvas)
	{
	}

	@Override
	public View makeView()
	{
		// Each view that the switcher asks for is a bold, white, 15-size label centred at the top.
		TextView textView = new TextView(this.context);
		textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(15.0F);
		return textView;
	}

	public boolean isReady()
	{
		return this.ready;
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	public boolean isTouching()
	{
		return this.touchHandler.isTouching();
	}

	public void reset()
	{
		// The viewport returns to its state from before the animation, then the tile layer is
		// reset.
		this.viewport.restoreBeforeAnimation();
		this.baseLayer.reset();
	}

	public void refresh()
	{
		this.baseLayer.refresh();
	}

	public void moveTo(Point2 point)
	{
		scrollTo(point.getX(), point.getY());
	}

	/**
	 * Any running animation is cancelled first; then the view moves to the point with animation,
	 * its coordinates truncated toward zero.
	 */
	public void scrollTo(float x, float y)
	{
		this.viewport.cancelAnimation();
		animateTo((int) x,
				(int) y, true);
	}

	public void animateTo(int x, int y, boolean animate)
	{
		this.viewport.setPosition(x, y, animate);
	}

	public void setKeepMode(boolean keepMode)
	{
		// Keep mode on gives mode 1; off gives mode 0.
		this.keepMode = keepMode;
		if (keepMode)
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

	public void setDimmed(boolean dimmed)
	{
		this.dimmed = dimmed;
	}

	public int getMode()
	{
		return this.mode;
	}

	/**
	 * A request for mode 1 gives mode 0 unless keep mode is on, the same modes setKeepMode sets.
	 * Any other mode is always accepted.
	 */
	public void setMode(int mode)
	{
		if ((this.keepMode) || (mode != 1))
			this.mode = mode;
		else
			this.mode = 0;
	}

	public void relayout()
	{
		// The tiles are laid out before the viewport reads the layer's imageWidth and imageHeight.
		this.baseLayer.layoutTiles();
		this.viewport.updateSize(this.baseLayer.imageWidth, this.baseLayer.imageHeight);
	}

	public void addStation(Station station)
	{
		this.stations.add(station);
	}

    /**
     * Two stations count as the same place when both row and col match, whatever their names.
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
        Station start = (Station)stations.get(0);
        Station end = (Station)stations.get(stations.size() - 1);
        Log.d("SmrtExpress", "initStations() start: " + start + ", transfer: " + start.getConnections());
        Log.d("SmrtExpress", "initStations() end  : " + end + ", transfer: " + end.getConnections());
        // The frame at index 3 of the current thread's stack is logged as file:line to show who
        // asked for the rebuild.
        StackTraceElement stackTraceElement = Thread.currentThread().
        		getStackTrace()[3];
        String caller = stackTraceElement.getFileName() + ":" + stackTraceElement.
        		getLineNumber() + " ";
        Log.d("SmrtExpress", "initStations() size: " + 
        		stations.size() + " " + caller);
        
        // Starting at the first station means that with a single station the loop never runs, and
        // that station becomes the final marker.
        Station next = (Station)stations.get(0);
        int i = 0;
        // Trace for A1, A2, B, C, where the A stations share a name at different places: at i = 0
        // the run collects A1 and addMarkers gets (A2, B, [A1]); at i = 2 B gets a plain marker; C
        // is added after the loop.
        while (i < stations.size() - 1)
        {
        	Station current = (Station)stations.get(i);
        	next = (Station)stations.get(i + 1);
        	ArrayList sameNameRun = null;
        	
        	// Collect consecutive stations that share the same name, stopping at the last pair, whose
        	// second station gets its own marker below.
        	while ((i < stations.size() - 2) && (current.getName().equals(next.getName())) && 
        			(!isSameStation(current, next)))
        	{
        		// The run list is created lazily, so a station without same-name neighbours
        		// reaches addMarkers with a null group.
        		if (sameNameRun == null)
        			sameNameRun = new ArrayList();
        		sameNameRun.add(current);
        		i++;
        		current = (Station)stations.get(i);
				next = (Station)stations.get(i + 1);
        	}
        	
        	// The current station closes the run inside addMarkers, which adds it to the group.
        	addMarkers(current, next, sameNameRun);
        	i++;
        }
        // After the loop, next is always the last station, because the inner loop never goes
        // beyond index size - 2.
        this.markers.add(new RoutePoint(next.getRow(), 
        		next.getCol(), next.getId()));
        
        // When the last station is a transfer, every marker whose station name appears among its
        // connections is dropped, including the final marker if its name matches.
        if (end.isTransfer()) {
        	ArrayList kept = new ArrayList();
        	ArrayList endConnections = end.getConnections();
        	Iterator iterator = this.markers.iterator();
        	while (iterator.hasNext()) {
        		RoutePoint route = (RoutePoint)iterator.next();
        		if (endConnections.contains(route.getStationName())) {
        			continue;
        		}
        		kept.add(route);
        	}
        	
        	this.markers = kept;
        }
        
        Log.d("SmrtExpress", "initStations() marker result: " + this.markers);
	}

	/**
	 * A null or empty group yields one plain marker for station. Otherwise the group's row span
	 * decides the layout: rows 100 and 180 with gap 30 give a span of 80, which is more than 60,
	 * so the wide branch runs. There, same-line stations lying strictly between the extreme rows
	 * are added, and markers are made only for groups of exactly 2 or 3. A narrower span sorts the
	 * group by row and aligns a pair, or gives each member a plain marker.
	 */
	private void addMarkers(Station station, Station next, 
			ArrayList group)  {
		if ((group != null) && (group.size() > 0))
		{
			group.add(station);
			Log.d("SmrtExpress", "initStations() same componets: " + group);
			Iterator groupIterator = group.iterator();
			int minRow = Integer.MAX_VALUE;
			int maxRow = 0;
			while (groupIterator.hasNext())
			{
				Station member = (Station)groupIterator.next();
				Log.d("SmrtExpress", "initStation() x: " + member.getRow() + ", y: " + member.getCol());
				minRow = Math.min(minRow, member.getRow());
				maxRow = Math.max(maxRow, member.getRow());
			}
			Log.d("SmrtExpress", "initStation() min: " + minRow + ", max: " + maxRow + ", gap: " + this.gap * 2.0F);
			Log.d("SmrtExpress", "initStation() " + (maxRow - minRow) + " factor: " + gap * 2.0F);
			
			if (maxRow - minRow > gap * 2.0F) {
				// Neighbours come from the route map's same-line index list for the first group
				// member, and are looked up by index.
				Iterator neighbours = stationGraph
						.getSameLineIndices((Station) group.get(0)).iterator();
				while (neighbours.hasNext()) {
					Station neighbour = stationGraph
							.getStation(((Integer) neighbours.next()).intValue());
					if (!group.contains(neighbour)
							&& (neighbour.getRow() < maxRow) && (neighbour.getRow() > minRow))
						group.add(neighbour);
				}
				
				Log.d("SmrtExpress", "initStation() before: " + group);
				// The sort puts rows in ascending order, so the LEFT alignment goes to the
				// smallest row and RIGHT to the largest.
				Collections.sort(group, new MarkerXComparator(this));
				Log.d("SmrtExpress", "initStation() after: " + group);
				if (group.size() == 3)
				{
					Log.d("SmrtExpress", "initStation() size: 3");
					
					markers.add(new RoutePoint(((Station) group.get(0)).getRow(),
									((Station) group.get(0)).getCol(),
									((Station) group.get(0)).getId(), Alignment.LEFT));
					markers.add(new RoutePoint(((Station) group.get(1)).getRow(),
									((Station) group.get(1)).getCol(),
									((Station) group.get(1)).getId(), Alignment.MIDDILE));
					markers.add(new RoutePoint(((Station) group.get(2)).getRow(),
									((Station) group.get(2)).getCol(),
									((Station) group.get(2)).getId(), Alignment.RIGHT));
				}
				else if (group.size() == 2) {
					Log.d("SmrtExpress", "initStation() size: 2");
					markers.add(new RoutePoint(((Station)group.get(0)).getRow(),
							((Station)group.get(0)).getCol(),
							((Station)group.get(0)).getId(), Alignment.LEFT));
					markers.add(new RoutePoint(((Station)group.get(1)).getRow(),
							((Station)group.get(1)).getCol(),
							((Station)group.get(1)).getId(), Alignment.RIGHT));
				}
			} else {
				Log.d("SmrtExpress",
						"initStation() same components size: " + group.size());
				Log.d("SmrtExpress",
						"initStation() same components: " + group);
				Log.d("SmrtExpress",
						"initStation() before: " + group);
				Collections.sort(group, new MarkerXOrderComparator(this));
				Log.d("SmrtExpress",
						"initStation() after: " + group);
				
				// An exact pair gets the left and right indicators; any other group size falls
				// through to plain markers, one per member.
				if (group.size() == 2) {
					markers.add(new RoutePoint(((Station)group.get(0)).getRow(),
							((Station)group.get(0)).getCol(),
							((Station)group.get(0)).getId(), Alignment.LEFT));
					markers.add(new RoutePoint(((Station)group.get(1)).getRow(),
							((Station)group.get(1)).getCol(),
							((Station)group.get(1)).getId(), Alignment.RIGHT));
				} else {
					Iterator members = group.iterator();
					while (members.hasNext()) {
						Station member = (Station)members.next();
						markers.add(new RoutePoint(member.getRow(), 
								member.getCol(), member.getId()));
					}					
				}
			}
		} else {
			markers.add(new RoutePoint(station.getRow(), 
					station.getCol(), station.getId()));
		}
	}

	/**
	 * Only the two lists are emptied; the dim, the selection and the panel stay as they are.
	 */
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
		// The value returned is the station's id from getId.
		return ((Station) this.stations.get(0)).getId();
	}

	public ArrayList<Station> getStations()
	{
		// The field itself is returned, so a caller's changes affect what is drawn and what
		// initStations2 reads.
		return this.stations;
	}

	/**
	 * Resets the route state completely, requests a redraw, and reopens the panel when it is
	 * flagged as visible and one has been set.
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
		// The scale is stored for the viewport seeding at the next changed layout, and does not
		// change the current view.
		this.scale = scale;
	}

	public void setPixelOffset(int pixelOffset)
	{
		// The offset takes effect at the next layout and the next draw of the dim fill.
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

	public void setPanelVisible(boolean panelVisible)
	{
		this.panelVisible = panelVisible;
	}

	public boolean isShowMarkers()
	{
		return this.showMarkers;
	}

	public void setShowMarkers(boolean showMarkers)
	{
		this.showMarkers = showMarkers;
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
		// Returns the current Y of the drag tracker.
		return this.dragTracker.getCurrentY();
	}
}
