/*
 * Draws animated electric bolts on a full-screen view. While a finger is down, eight bolts run to
 * the touch position: four start at the screen corners and four at random points on the edges.
 * When the border setting is on, four more bolts trace the screen edges. A touch listener records
 * the touch point and starts or stops vibration and a looping sound, and a self-reposting handler
 * invalidates the view every 30 ms so onDraw rebuilds each bolt with a fresh random shape. The
 * inner Lightning class turns two end points into a jagged path by sampling sorted random
 * positions along the line and offsetting them sideways in a bounded random walk. Bolts share the
 * outer nodeCount, corners and touchPoint, so each bolt's refresh must finish before the next bolt
 * uses them, which drawing on the single UI thread provides.
 */
package com.alsavio.electricalscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class ActivityDraw extends View {
	
	/**
	 * Cast in the constructor, so this view can only be built from ActivityMain; its soundPool,
	 * touchSound and statusBarHeight are read here.
	 */
	private ActivityMain context;
	private boolean LOG = true;
	private String TAG = this.getClass().getName().substring("com.acmecorp.".length());
	
	/**
	 * Filled by updateSettings from shared preferences; color picks the glow colour in
	 * updatePaints.
	 */
	public String color;
	public boolean vibration, bordersEffect, sound;
	
	private boolean touching;
	private Vibrator vibrator;
	/**
	 * Two white stroke paints, one hairline and one 3 px wide; Lightning.draw picks one at random
	 * per bolt per frame, so the core line flickers in width.
	 */
	private Paint[] paint = new Paint[2];
	private Paint redPaint = new Paint(), dotPaint = new Paint();
	private Paint glowPaint = new Paint();
	private Paint glowPaint1 = new Paint();
	private Point touchPoint = new Point();
	/**
	 * Slots 0-3 are the four screen corners; slots 4-7 start as copies but refreshCorners moves
	 * them to points on the left, top, right and bottom edges. Lightning objects hold references
	 * to these same Point instances, so moving a corner moves the bolt end.
	 */
	private Point [] corners = new Point[8];
	private Lightning [] lightnings = new Lightning[corners.length];
	private Lightning [] borderLightnings = new Lightning[4];
	private final int SCREEN_REFRESH_TIME = 30;
	/**
	 * Shared by every Lightning: each refresh resets it to 20 and then shrinks it to the number of
	 * distinct sampled positions, and draw reads it afterwards, so it only holds for the bolt
	 * refreshed last.
	 */
	private int nodeCount = 40;	
	private int streamId;
	private boolean detached;

	public ActivityDraw(Context context) {
		super(context);
		this.context = (ActivityMain) context;
		initCorners();
		initPaints();
		initLightnings();
		// Vibrator pattern with no initial delay, then 10 ms on and 100 ms off; repeat index 1
		// loops the on/off pair until cancel is called.
		final long [] pattern = new long[]{0, 10, 100};
		
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (LOG) Log.e(TAG, "onTouch" + " - " + e.getAction());
				
				switch(e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touching = true;
					touchPoint.x = (int) e.getX();
					touchPoint.y = (int) e.getY();	
					if (vibration) {
						vibrator.vibrate(pattern, 1);
					}					
					if (sound) {
						// Loop count -1 repeats the sound until ACTION_UP or ACTION_CANCEL stops this
						// stream ID.
						streamId = ActivityDraw.this.context.soundPool.play(ActivityDraw.this.context.touchSound, 1f, 1f, 0, -1, 1f);
						if (LOG) Log.e(TAG, "play" + ", streamId - " + streamId);
					}
					
					invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					touching = false;
					if (vibration) {
						vibrator.cancel();
					}
					if (sound) {
						if (LOG) Log.e(TAG, "stop" + ", streamId - " + streamId);
						ActivityDraw.this.context.soundPool.stop(streamId);
					}
					
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					touchPoint.x = (int) e.getX();
					touchPoint.y = (int) e.getY();
					
					invalidate();
					break;
				}
				
				// Consuming the event is what keeps MOVE and UP events arriving after DOWN.
				return true;
			}
		});
		
		// Redraws about every 30 ms even without touch events, so each bolt is re-randomised every
		// frame; the runnable reposts itself until the view leaves its window.
		this.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Created inside the UI-thread runnable so the Handler binds to the main looper
				// and invalidate runs on the UI thread.
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {		            
		            @Override
		            public void run() {
		                invalidate();
		                if (!detached) h.postDelayed(this, SCREEN_REFRESH_TIME);
		            }
		        }, SCREEN_REFRESH_TIME);
				
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Each resume puts up a new view, so a detached one is never shown again.
		detached = true;
	}

	/**
	 * Called from the activity's onPause so a held touch does not keep the device buzzing in the
	 * background.
	 */
	public void stopVibrate() {
		vibrator.cancel();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (touching) {
			for (int i=0; i<corners.length; i++) {
				// Each of the eight bolts is re-aimed from its corner to the current touch point,
				// and draw re-randomises its shape.
				lightnings[i].setEdges(corners[i], touchPoint);
				lightnings[i].draw(canvas);
			}
		}
		if (bordersEffect) {
			for (int i=0; i<borderLightnings.length; i++) {
				borderLightnings[i].draw(canvas);
			}
		}
	}

	private void initCorners() {
		if (LOG) Log.e(TAG, "initCorners");
		for (int i = 0; i<2; i++) {
			// The -1 and +1 offsets keep the x values of the left-edge and right-edge corner pairs
			// apart; the Lightning constructor logs when the two x values are equal. Slots 4-7
			// receive the same corners as placeholders until refreshCorners moves them.
			corners[i*4] = new Point(-1, -1);
			corners[i*4+1] = new Point(ActivityStruc.screenWidth, 0);
			corners[i*4+2] = new Point(ActivityStruc.screenWidth+1, ActivityStruc.screenHeight-context.statusBarHeight);
			corners[i*4+3] = new Point(0, ActivityStruc.screenHeight-context.statusBarHeight);
		}
	}

	private void initPaints() {
		if (LOG) Log.e(TAG, "initPaints");
		for (int i = 0; i < paint.length; i++) {
			paint[i] = new Paint();
			paint[i].setColor(Color.WHITE);
			paint[i].setStyle(Paint.Style.STROKE);
		}
		paint[1].setStrokeWidth(3);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		redPaint.setColor(Color.RED);
		dotPaint.setStrokeWidth(10);
		dotPaint.setColor(Color.RED);
		
		// The two wide blurred strokes drawn under the thin white core give the bolt its halo;
		// updatePaints replaces this colour with the one from the settings.
		glowPaint.setColor(0x77a6e3ff);
		glowPaint.setStrokeWidth(30);
		glowPaint.setDither(true);
		glowPaint.setStyle(Paint.Style.STROKE);
		glowPaint.setStrokeJoin(Paint.Join.ROUND);
		glowPaint.setStrokeCap(Paint.Cap.ROUND);
		glowPaint.setPathEffect(new CornerPathEffect(25));
		glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
		glowPaint1.setColor(0x77a6e3ff);
		glowPaint1.setStrokeWidth(10);
		glowPaint1.setDither(true);
		glowPaint1.setStyle(Paint.Style.STROKE);
		glowPaint1.setStrokeJoin(Paint.Join.ROUND);
		glowPaint1.setStrokeCap(Paint.Cap.ROUND);
		glowPaint1.setPathEffect(new CornerPathEffect(25));
		glowPaint1.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
	}
	
	public void updateSettings() {
		Log.e(TAG, "updateSettings");
		// Missing keys fall back to blue, with vibration, borders and sound all switched on.
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE);
		color = pref.getString(context.getString(R.string.preference_color), "blue");
		vibration = pref.getBoolean(context.getString(R.string.preference_vibration), true);
		bordersEffect = pref.getBoolean(context.getString(R.string.preference_borders_effect), true);
		sound = pref.getBoolean(context.getString(R.string.preference_sound), true);
		updatePaints();
	}
	
	public void updatePaints() {
		if (LOG) Log.e(TAG, "updatePaints");
		int glowPaintColor = 0x77a6e3ff;
		Log.e(TAG, "color - " + color);
		
		// An unrecognised colour name keeps the blue default.
		if (color.equals("red")) {
			glowPaintColor = 0x77ff6f6f;
		} else if (color.equals("green")) {
			glowPaintColor = 0x77acffa6;
		} else if (color.equals("blue")) {
			glowPaintColor = 0x77a6e3ff;
		} else if (color.equals("orange")) {
			glowPaintColor = 0x77ff9025;
		}
		
		paint[0].setColor(Color.WHITE);
		paint[1].setColor(Color.WHITE);
		
		glowPaint.setColor(glowPaintColor);
		glowPaint1.setColor(glowPaintColor);
	}

	private void initLightnings() {
		if (LOG) Log.e(TAG, "initLightnings");
		for (int i = 0; i < corners.length; i++) {
			// The (100,100) target is a placeholder; onDraw calls setEdges with the touch point
			// before each of these bolts is drawn.
			lightnings[i] = new Lightning(corners[i], new Point(100, 100));
		}
		borderLightnings[0] = new Lightning(corners[0], corners[1]);
		borderLightnings[1] = new Lightning(corners[1], corners[2]);
		borderLightnings[2] = new Lightning(corners[2], corners[3]);
		borderLightnings[3] = new Lightning(corners[3], corners[0]);
		// With the edges taken clockwise, the perpendicular computed for the bottom and left bolts
		// points out of the screen, so flipping their side makes all four border bolts bend
		// inward.
		borderLightnings[2].bendingSide = false;
		borderLightnings[3].bendingSide = false;
		for (Lightning l : borderLightnings) {
			l.isBorder = true;
		}
	}
	
	private class Lightning {

		private final int INITIAL_NODE_COUNT = 20;
		private final int INITIAL_SHIFT_MAX_EDGES = 20;
		private final int INITIAL_SHIFT_MAX_CENTER = 300;
		private final int BORDER_SHIFT_MAX_EDGES = 20;
		private final int BORDER_SHIFT_MAX_CENTER = 100;
		private final int SHIFT_MIN = 0;
		private final double ANGLE = Math.PI/4;
		private final double DIST_FROM_EDGES_COEF = 0;
		/**
		 * Sized from the shared nodeCount when the object is built: 40 for the first bolt and 20
		 * for later ones, because the constructor lowers it. A refresh never asks for more than 20
		 * nodes.
		 */
		Point[] nodes = new Point[nodeCount];
		Point[] shiftedNodes = new Point[nodeCount];
		Point[] lightningEdges = new Point[2];
		Path path = new Path();
		boolean bendingSide = true;
		boolean isBorder = true;
		int shiftMaxCenter, shiftMaxEdges;

		private Lightning(Point p1, Point p2) {
			if (LOG) Log.e(TAG, "Lightning");
			if (p1.x == p2.x) if (LOG) Log.e(TAG, "Points should not has equal x");
			
			lightningEdges[0] = p1;
			lightningEdges[1] = p2;
			nodeCount = INITIAL_NODE_COUNT;
			if (isBorder) { 
				shiftMaxCenter = BORDER_SHIFT_MAX_CENTER;
				shiftMaxEdges = BORDER_SHIFT_MAX_EDGES;
			} else {
				shiftMaxCenter = INITIAL_SHIFT_MAX_CENTER;
				shiftMaxEdges = INITIAL_SHIFT_MAX_EDGES;
			}
		}

		public void draw(Canvas canvas) {
			refresh();
			
			// The first node is both moved to and lined to, which gives a zero-length first
			// segment. The wide blur, then the narrower blur, then a random white core are layered
			// in that order.
			path.moveTo(shiftedNodes[0].x, shiftedNodes[0].y);
			for (int i = 0; i < nodeCount; i++) {
				path.lineTo(shiftedNodes[i].x, shiftedNodes[i].y);
			}
			
			canvas.drawPath(path, glowPaint);
			canvas.drawPath(path, glowPaint1);
			canvas.drawPath(path, paint[(int)(Math.random()*paint.length)]);
			
			// rewind empties the reused Path so the next frame starts from nothing.
			path.rewind();
		}
		
		public void setEdges(Point p1, Point p2) {
			lightningEdges[0] = p1;
			lightningEdges[1] = p2;
		}
		
		private void refresh() {
			nodeCount = INITIAL_NODE_COUNT;
			refreshCorners();
			// With under 5 px of horizontal span, nodes are sampled along y instead, so a nearly
			// vertical bolt still gets distinct positions. The slope division in
			// setNodesCoordinatesFromX therefore never divides by zero.
			if (Math.abs(lightningEdges[0].x - lightningEdges[1].x) < 5) {
				setNodesCoordinatesFromY(createRandomYs(lightningEdges[0], lightningEdges[1]), lightningEdges[0], lightningEdges[1]);
				setShiftedNodesCoordinates(lightningEdges[0], lightningEdges[1]);
			} else {
				setNodesCoordinatesFromX(createRandomXs(lightningEdges[0], lightningEdges[1]), lightningEdges[0], lightningEdges[1]);
				setShiftedNodesCoordinates(lightningEdges[0], lightningEdges[1]);
			}
		}

		/**
		 * Goes through a HashSet, whose iteration order is unspecified, so callers sort
		 * afterwards.
		 */
		private ArrayList<Integer> removeDuplicates(ArrayList<Integer> withDups) {
			ArrayList<Integer> noDups = new ArrayList<Integer>();
			HashSet<Integer> helpSet = new HashSet<Integer>();

			helpSet.clear();
			helpSet.addAll(withDups);
			noDups.addAll(helpSet);

			return noDups;
		}
		
		private ArrayList<Integer> createRandomXs(Point p1, Point p2) {
			int dx = Math.abs(p1.x - p2.x);
			ArrayList<Integer> xs = new ArrayList<Integer>();
			// The smaller end goes first and the larger last, with nodeCount-2 uniform samples in
			// [min, min+dx) between them, since DIST_FROM_EDGES_COEF is 0. After deduplication
			// nodeCount becomes the distinct count; for example, a 3 px span yields at most 4
			// nodes.
			xs.add(Math.min(p1.x, p2.x));
			for (int i = 1; i < nodeCount-1; i++) {
				xs.add((int)(xs.get(0) + DIST_FROM_EDGES_COEF*dx + Math.random()*dx * (1 - DIST_FROM_EDGES_COEF*2)));
			}
			xs.add(Math.max(p1.x, p2.x));
			xs = removeDuplicates(xs);
			Collections.sort(xs);
			
			nodeCount = xs.size();
			return xs;
		}
		
		private ArrayList<Integer> createRandomYs(Point p1, Point p2) {
			int dy = Math.abs(p1.y - p2.y);
			ArrayList<Integer> ys = new ArrayList<Integer>();
			ys.add(Math.min(p1.y, p2.y));
			for (int i = 1; i < nodeCount-1; i++) {
				ys.add((int)(ys.get(0) + DIST_FROM_EDGES_COEF*dy + Math.random()*dy * (1 - DIST_FROM_EDGES_COEF*2)));
			}
			ys.add(Math.max(p1.y, p2.y));
			ys = removeDuplicates(ys);
			Collections.sort(ys);
			
			nodeCount = ys.size();
			return ys;
		}

		private void setNodesCoordinatesFromX(ArrayList<Integer> xs, Point p1, Point p2) {
			for (int i = 0; i < nodeCount; i++) {
				nodes[i] = new Point();
				nodes[i].x = xs.get(i);
				// Integer linear interpolation on the line through p1 and p2: with p1=(0,0),
				// p2=(100,50) and x=40, y = 40*50/100 + 0 = 20.
				nodes[i].y = (nodes[i].x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x) + p1.y;
			}
		}

		private void setNodesCoordinatesFromY(ArrayList<Integer> ys, Point p1, Point p2) {
			for (int i = 0; i < nodeCount; i++) {
				nodes[i] = new Point();
				nodes[i].y = ys.get(i);
				// For a zero-height span all ys are equal, deduplication leaves one node, and that
				// node is placed at p2.x.
				nodes[i].x = p2.y == p1.y ? p2.x : (nodes[i].y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
				Log.e(TAG, "nodes - [" + nodes[i].x + ", " + nodes[i].y + "]");
			}
		}

		// Offsets every node perpendicular to the line between the edges
		private void setShiftedNodesCoordinates(Point p1, Point p2) {
			double s = 0;
			// The arctangent of the slope plus a right angle gives the perpendicular direction; a
			// horizontal pair gives exactly PI/2 and takes the first branch below, which moves
			// only y.
			double angle = Math.atan((double)(p2.y - p1.y)/(p2.x - p1.x)) + Math.PI/2;
			for (int i = 0; i < nodeCount; i++) {
				// Both ends stay on the base line. Nodes strictly between a quarter and three
				// quarters of the count use the centre limit and the rest use the edge limit; with
				// 20 nodes that is indices 6 to 14.
				if (i == 0 || i == nodeCount-1) s = 0;
				else if (i > nodeCount/4 && i < nodeCount*3/4) {
					s = shiftCurrent(s, dist(nodes[i], nodes[i-1]), true);
				} else {
					s = shiftCurrent(s, dist(nodes[i], nodes[i-1]), false);
				}
				shiftedNodes[i] = new Point();
				if (angle == Math.PI/2) {
					shiftedNodes[i].x = nodes[i].x;
					shiftedNodes[i].y = (int) (nodes[i].y + (bendingSide? 1:-1) * s);
				} else if (angle % (Math.PI) == 0){
					shiftedNodes[i].x = (int) (nodes[i].x + s);
					shiftedNodes[i].y = nodes[i].y;
				} else {
					shiftedNodes[i].x = nodes[i].x + (bendingSide? 1:-1) * (int)(s * Math.cos(angle));
					shiftedNodes[i].y = nodes[i].y + (bendingSide? 1:-1) * (int)(s * Math.sin(angle));
				}
			}
		}
		
		/**
		 * Picks the next offset uniformly within prevS plus or minus dist*tan(PI/4), which is plus
		 * or minus dist, clamped to [0, limit], so each sideways step is at most the node spacing.
		 * For example, prevS 10 with dist 8 gives [2, 18] when the limit is above 18, and prevS 15
		 * with an edge limit of 20 gives [7, 20].
		 */
		private double shiftCurrent(double prevS, double dist, boolean center) {
			Log.e(TAG, "shiftCurrent" + " - " + prevS + ", " + dist);
			double edge1, edge2;
			if (center) {
				edge1 = Math.max(prevS - dist*Math.tan(ANGLE), SHIFT_MIN);
				edge2 = Math.min(prevS + dist*Math.tan(ANGLE), shiftMaxCenter);
			} else {
				edge1 = Math.max(prevS - dist*Math.tan(ANGLE), SHIFT_MIN);
				edge2 = Math.min(prevS + dist*Math.tan(ANGLE), shiftMaxEdges);
			}
			Log.e(TAG, "edges - " + edge1 + ", " + edge2);
			return edge1 + Math.random() * (edge2 - edge1);
		}
		
		private double dist(Point p1, Point p2) {
			return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
		}
		
		private int randomSign() {
			if (Math.random() > 0.5) return -1; else return 1;
		}

		/**
		 * Moves slots 4-7 in place to random points on the left, top, right and bottom edges.
		 * Because this runs in every bolt's refresh, these points change several times per frame,
		 * and each bolt uses the values set in its own refresh.
		 */
		private void refreshCorners() {
			corners[4].x = 0;
			corners[4].y = randomYPosition();
			corners[5].x = randomXPosition();
			corners[5].y = 0;
			corners[6].x = ActivityStruc.screenWidth;
			corners[6].y = randomYPosition();
			corners[7].x = randomXPosition();
			corners[7].y = ActivityStruc.screenHeight;
		}
		
		private int randomXPosition() {
			int result;
			// Rerolls until the value differs from the touch point's x, so a bolt from this point
			// to the touch point has a non-zero span on that axis; randomYPosition does the same
			// for y.
			do {
				result = (int) (Math.random() * ActivityStruc.screenWidth);
			} while (touchPoint.x == result);
			return result;
		}
		
		private int randomYPosition() {
			int result;
			do {
				result = (int) (Math.random() * ActivityStruc.screenHeight);
			} while (touchPoint.y == result);
			return result;
		}
		
	}
	
}
