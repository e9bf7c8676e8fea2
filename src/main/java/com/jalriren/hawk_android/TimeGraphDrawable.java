/*
 * Draws a day's duty-status chart for a DrivingLog onto a Canvas. The chart has five horizontal
 * grid lines bounding four labelled status bands, one vertical tick per hour plus one, a stepped
 * line through each event's band, per-band hour totals on the right, and circles for extra events.
 * draw first computes tileSize, padding and gridYstart from the current bounds, and every position
 * helper and frame method reads those fields, so they only give real positions during or after
 * draw. linePaint is shared by the event line, event dots and extra-event circles, so colour,
 * style and width left by one step carry into the next unless that step resets them.
 */
package com.jalriren.hawk_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Event;
import com.jalriren.rules.RuleUtil;

import java.util.ArrayList;
import java.util.Date;

public class TimeGraphDrawable extends Drawable {

	/**
	 * Regular centred text for band labels and hour headings, sized from the timeGraphFontSize
	 * dimension.
	 */
	private final Paint textPaint;
	/**
	 * Same size as textTotalPaint (timeGraphTotalsFontSize) but bold; only the grand total under
	 * the last band uses it.
	 */
	private final Paint textBoldPaint;

	private final Paint textTotalPaint;
	/**
	 * Grid lines are drawn without anti-aliasing so one-pixel lines stay crisp.
	 */
	private final Paint gridPaint;
	private final Paint linePaint;
	/**
	 * When true, draw never recolours linePaint or changes its style, so the event line keeps
	 * whatever colour the paint already has.
	 */
	private Boolean inPrintMode = false;

	private final DrivingLog drivingLog;
	Singleton singleton;
	Context mContext;
	
	/**
	 * ctx is used right away to read font sizes from resources, so it must be non-null; every text
	 * paint is centre-aligned, so text x coordinates mark the middle of each string.
	 */
	public TimeGraphDrawable(DrivingLog currentDrivingLog, Singleton theSingleton, Context ctx, Boolean isPrinting) {
		drivingLog = currentDrivingLog;
		singleton = theSingleton;
		mContext = ctx;
		inPrintMode = isPrinting;
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
		textPaint.setTypeface(regularTypeface);
		int fontSize = mContext.getResources().getDimensionPixelSize(R.dimen.timeGraphFontSize);
		textPaint.setTextSize(fontSize);
		textPaint.setStyle(Style.FILL);
	    textPaint.setTextAlign(Paint.Align.CENTER); 

		textTotalPaint= new Paint();
		textTotalPaint.setAntiAlias(true);
		textTotalPaint.setColor(Color.WHITE);
		Typeface totalTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
		textTotalPaint.setTypeface(totalTypeface);
		int totalFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.timeGraphTotalsFontSize);
		textTotalPaint.setTextSize(totalFontSize);
		textTotalPaint.setStyle(Style.FILL);
	    textTotalPaint.setTextAlign(Paint.Align.CENTER); 

		textBoldPaint= new Paint();
		textBoldPaint.setAntiAlias(true);
		textBoldPaint.setColor(Color.WHITE);
		Typeface boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);
		textBoldPaint.setTypeface(boldTypeface);
		int boldFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.timeGraphTotalsFontSize);
		textBoldPaint.setTextSize(boldFontSize);
		textBoldPaint.setStyle(Style.FILL);
	    textBoldPaint.setTextAlign(Paint.Align.CENTER); 

		gridPaint = new Paint();
		gridPaint.setAntiAlias(false);
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStyle(Style.FILL);

    	linePaint = new Paint();
		linePaint.setAntiAlias(false);
    	linePaint.setColor(Color.WHITE);
    	linePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Written by draw on every call and read by the position helpers; before the first draw they
	 * are 0, so every position comes out as 0.
	 */
	float tileSize;
	float padding;
	float gridYstart;
	
	/**
	 * One tile per hour to the right of the left padding, e.g. tileSize 34.2, padding 85.5 and
	 * hours 6.5 give 85.5 + 222.3 = 307.8.
	 */
	float getXPosByHours(double hours) {
		float x = (float) (this.tileSize * hours) + this.padding;
		return x;
	}
	
	/**
	 * Middle of band rowIndex, halfway between grid lines rowIndex and rowIndex+1, e.g. gridYstart
	 * 64.1, tileSize 34.2 and row 2 give 64.1 + 68.4 + 17.1 = 149.6.
	 */
	float getYPosByRowIndex(int rowIndex) {
		return this.gridYstart + rowIndex * this.tileSize + (float) (0.5 * this.tileSize);
	}

	int hoursInGraph() {
		return drivingLog.getHoursInLog();
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		Date now = new Date();
		
		float height = getBounds().height() - Singleton.convertPixelsToDp(12, this.mContext); // pad from bottom
		float width = getBounds().width();
		
		height -= Singleton.convertPixelsToDp(36,this.mContext) ; // pad from top for header
		width *= 0.95f; // pad from right for row labels

		final float numRows = 5;

		int log_hours = this.hoursInGraph();
		// One column more than hours so the first and last hour both get a tick: a 24-hour log has
		// 25 ticks.
		final float numColumns = log_hours + 1;
		
		// Tiles are square and must fit both ways: width 950 over 25 columns gives 38, height 300
		// over 5 rows gives 60, so 38 wins; the next line takes off a tenth, leaving 34.2, so
		// padding becomes 85.5 and gridYstart 64.125.
		this.tileSize = Math.min(width / numColumns, height / numRows);
		this.tileSize -= (float)(this.tileSize * 1.1) - this.tileSize; // scale down slightly to allow room for off hours
		this.padding = 2.5f * this.tileSize; // uniform vertical padding is enough at the bottom, we already padded at the top
		this.gridYstart = (float) (padding * 0.75);
		
		// Hold the previous event's point; each is set before it is read, so the first event draws
		// only its dot.
		double oldX = padding;
		double oldY = 0;
		
		// Frame and ticks go first so the event line paints over them.
		drawChartFrame(canvas, numRows, numColumns);
		drawHourMark(canvas, numColumns, numRows);

		for (int i = 0; i < drivingLog.eventNumGetter(); i++) {
			Event foundEvent = drivingLog.eventByIdxGetter(i);
			// Any unrecognised state name lands in row 0, the OF band.
			int rowIndex = this.indexForState(foundEvent.name);
			
			double hours = drivingLog.getEventHoursInReferenceToLogDate(foundEvent);
			RuleUtil.now("FoundEvent:" + foundEvent.getDate() + " log date:" + drivingLog.date + " hours:" + hours);
			double x = this.getXPosByHours(hours);
			linePaint.setStrokeWidth(2);
			
			if (i > 0) { 	// horizontal line for the duration of the previous event
				if (!inPrintMode) {
					linePaint.setColor(mContext.getResources().getColor(R.color.hawk_eye_primary));
				}
				canvas.drawLine((float) oldX, (float) oldY, (float) x, (float) oldY, linePaint);
			}
			
			oldX = x;
			double y =  this.getYPosByRowIndex(rowIndex);
			
			if (i > 0) { 	// vertical line to the row of the new state
				if (!inPrintMode) {
					linePaint.setColor(mContext.getResources().getColor(R.color.hawk_eye_secondary));
				}
				canvas.drawLine((float) x, (float) oldY, (float) x, (float)y, linePaint);
			}

			oldY = y;
			
			// Every event, the first included, gets a dot in linePaint's current colour.
			canvas.drawCircle((float)x, (float)y, 2, linePaint);
			
			if (!inPrintMode) {
				linePaint.setColor(Color.WHITE);
				linePaint.setStyle(Paint.Style.FILL);
				linePaint.setStrokeWidth(1);
			}
			// draw row totals
			if ((i + 1) == drivingLog.eventNumGetter()) {
				// Totals, header and trailing line are drawn once, on the last event; a log with
				// no events shows only the frame, ticks and extra events.
				long[] elapsedTimes = elapsedTimes(drivingLog);
				// Fixed at column 25.6 whatever numColumns is; adding half the measured width to
				// centred text and taking off one tile puts each string's left edge at padding +
				// 24.6 tiles.
				float drawFromX = padding + (25 * this.tileSize) + tileSize * (float) 0.6;
				float drawFromY = gridYstart;
				canvas.drawText("Hours", textTotalPaint.measureText("Hours") / 2  + drawFromX - this.tileSize * (float) 1, drawFromY - (float) 0.4 * this.tileSize, textTotalPaint);	
			
				// hours under row
				float allTimes = 0;
				// One value per entry of elapsedTimesMSec, written a quarter tile above the bottom
				// of band eL; the sum goes one band below the last.
				for (int eL = 0; eL < elapsedTimes.length ; eL++) {
					long elapsedTime = (long) elapsedTimes[eL];
					double elapsedHours = elapsedTime/3600000.0;
					// 95,400,000 ms is 26.5 h and shows 2.5; exactly 24.0 is kept as is.
					float newElapsedTime = (float) (elapsedHours > 24.0 ? elapsedHours % 24.0 : elapsedHours); // shift hours off /24 if more than 24hrs, on the day view
					// The grand total adds the wrapped values, not the raw hours.
					allTimes += newElapsedTime;
					// %.1f follows the default locale, so the decimal separator may be a comma.
					String elapsed = String.format("%.1f",newElapsedTime);
					canvas.drawText(elapsed, textTotalPaint.measureText(elapsed) / 2 + drawFromX - this.tileSize * (float) 1, gridYstart  + (eL + (float)1.0) * this.tileSize - this.tileSize/4, textTotalPaint);
					if (eL == (elapsedTimes.length - 1)) {
						String totalElapsed = String.format("%.1f",allTimes);
					canvas.drawText(totalElapsed, textBoldPaint.measureText(totalElapsed) / 2 + drawFromX - this.tileSize * (float) 1, gridYstart + (eL + 2) * this.tileSize - this.tileSize/4, textBoldPaint);
					}
				}
				
				// draw line to current time for active log
				if (drivingLog.containsDate(now)){
					// y still holds the last event's row, so the line runs flat from the last
					// event to the current time.
					double nowHourAndMinute = drivingLog.getHoursInReferenceToLogDate(now);
					double nowX = padding + this.tileSize * (nowHourAndMinute);
					if (!inPrintMode) {
						linePaint.setColor(mContext.getResources().getColor(R.color.hawk_eye_primary));
						linePaint.setStrokeWidth(2);
					}
					canvas.drawLine((float) oldX, (float)oldY, (float) nowX, (float)y, linePaint);
				} else {
				// just draw line to the end of graph
					float newDrawToX = padding + ((numColumns-1) / numColumns) * (this.tileSize * numColumns);
					if (!inPrintMode) {
						linePaint.setColor(mContext.getResources().getColor(R.color.hawk_eye_primary));
						linePaint.setStrokeWidth(2);
					}
					canvas.drawLine((float) oldX, (float)oldY, newDrawToX, (float)y, linePaint);
				}
				if (!inPrintMode) {
					linePaint.setColor(Color.WHITE);
					linePaint.setStyle(Paint.Style.FILL);
					linePaint.setStrokeWidth(1);
				}
			}
		}
		// Drawn after the loop so the circles sit on top of the event line.
		drawExtraEvents(canvas);
	}
	
	/**
	 * Paint our extra events - we just paint a circle, red or yellow to show on or off duty
	 * 
	 * @param canvas
	 */
	private void drawExtraEvents(Canvas canvas) {
		ArrayList<Event> extra_events = drivingLog.getExtraEvents();

		// After this method linePaint keeps the last circle's colour and FILL style.
		linePaint.setColor(Color.RED);
		linePaint.setStyle(Paint.Style.FILL);
		
		for (Event e: extra_events){
			float x1,y1;

			x1 = getXPosByHours(drivingLog.getEventHoursInReferenceToLogDate(e));
			// Every extra event sits in row 2, the DR band, at its own time.
			y1 = getYPosByRowIndex(2);
			
			// A case-insensitive "ON" sub-state gives red; null or anything else gives yellow.
			if (e.subStateName != null && e.subStateName.equalsIgnoreCase("ON")){
				linePaint.setColor(Color.RED);
			} else {
				linePaint.setColor(Color.YELLOW);
			}

			RuleUtil.now("It should draw something???" +x1 + " " + y1 + " " +e.getName());
			canvas.drawCircle(x1, y1, 8, linePaint);
		}		
	}


	private void drawChartFrame(Canvas canvas, float numRows, float numColumns) {
		String leftLabelString = null;

		// horizontal lines
		for (int i = 0; i < numRows; i++) {
			float drawFromX = padding;
			float drawFromY = (float) (padding*0.75) + i * this.tileSize; // we already padded at the top
			float drawToX = padding + ((numColumns-1) / numColumns) * (this.tileSize * numColumns);
			float drawToY = drawFromY;
			canvas.drawLine(drawFromX, drawFromY, drawToX, drawToY, gridPaint);
			switch (i) {
			case 1:
				leftLabelString = "OF";
				break;
			case 2:
				leftLabelString = "SL";  
				break;
			case 3:
				leftLabelString = "DR";
				break;
			case 4:
				leftLabelString = "ON";
				break;
			}
			if (leftLabelString != null) {
				
				canvas.drawText(leftLabelString, padding - this.tileSize, drawFromY - this.tileSize/6, textPaint);
				
			}
		}
	}

	/**
	 * One tick's label, plus whether it is drawn below the grid instead of above.
	 */
	private class HourHeadingRet {
		String label;
		boolean afternoon = false;
	}
	
	/**
	 * Hour for column col is the log's starting hour plus col; 0 and 24 show M and 12 shows N, 13
	 * to 23 drop 12 and go below the grid, and over 24 drop 24 and stay above. With start 0, col
	 * 15 gives "3" below and col 26 gives "2" above.
	 */
	private HourHeadingRet getHourHeading(int col) {
		HourHeadingRet hourHeadingRet = new HourHeadingRet(); 
		String hourHeaderString = null;
		
		int h_x = drivingLog.startingTimeHourGetter(); // initialize val for hour of the day - that of the first entry
		drivingLog.getHoursInLog();
		
		h_x += col;
		int i = h_x;
		
		// A 23-hour day shifts every label one hour later; a 25-hour day shifts one earlier, but
		// never below 0.
		if (drivingLog.is23HourDay()){
			i++; // account for underlap
		}
		else if (drivingLog.is25HourDay()){
			if (i > 0){
				i--;
			}
		}
		int displayInt = i;
		
		if (i == 0){
			hourHeaderString = "M";
		}
		else if (i == 12){
			hourHeaderString = "N";
		}else if (i == 24){ 
			hourHeaderString = "M";  //end hours/start hours...	
			hourHeadingRet.afternoon = true;
		} else {
			if (i > 24){
				displayInt = displayInt - 24;
			}
			else if (i > 12){
				displayInt = displayInt - 12;
				hourHeadingRet.afternoon = true;
			}
			
			hourHeaderString = Integer.toString(displayInt); // display # for hour				
		}
		
		hourHeadingRet.label = hourHeaderString;
		
		return hourHeadingRet; 
	}
	
	/**
	 * One vertical tick per column from gridYstart down to the bottom line, numRows-1 tiles lower,
	 * each with its hour label centred on it.
	 */
	private void drawHourMark(Canvas canvas, float numColumns, float numRows) {
		float drawFromY = this.gridYstart;
		
		float drawToY = drawFromY + ((numRows-1) / (numRows)) * (this.tileSize * numRows);

		for (int col = 0; col < numColumns; col++) {
			
			// Draw vertical tick lines
			float drawFromX = padding + col * this.tileSize;
			float drawToX = drawFromX;
			canvas.drawLine(drawFromX, drawFromY, drawToX, drawToY, gridPaint);

			// Now Set Text Labels
			HourHeadingRet hourHeadingRet = this.getHourHeading(col); 
			String hourHeaderString = hourHeadingRet.label;
			
			// Morning labels sit just above the grid at 0.9 × gridYstart; afternoon labels go 1.2
			// tiles below the bottom line.
			float textY = (float) (this.gridYstart * 0.9);
			if (hourHeadingRet.afternoon) {
				textY = drawToY + (float) (tileSize * 1.2);
			}
			canvas.drawText(hourHeaderString, padding + this.tileSize * col, textY, textPaint);
		}
	}

	/**
	 * Case-insensitive map to bands 0 to 3; any other name returns 0, and a null state throws.
	 */
	private int indexForState(String state) {
		int i = 0;
		if (state.equalsIgnoreCase("Off Duty")) {
		   i = 0;
		} else if (state.equalsIgnoreCase("Sleeping")) {
			i = 1;
		} else if (state.equalsIgnoreCase("Driving")) {
			i = 2;
		} else if (state.equalsIgnoreCase("On Duty")) {
			i = 3;
		}
		return i;
	}

	private long[] elapsedTimes(DrivingLog drivingLog) {
		return drivingLog.elapsedTimesMSec();
	}
	
	/**
	 * Alpha and colour filter reach only textPaint; grid, event line and totals are unaffected.
	 */
	@Override
	public void setAlpha(int alpha) {
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		textPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reports TRANSLUCENT whatever has been drawn.
		return PixelFormat.TRANSLUCENT;
	}
}
