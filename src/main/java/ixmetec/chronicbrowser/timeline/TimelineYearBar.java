/*
 * Draws the yellow year bar of the timeline: a background rectangle, tick labels from
 * YearBarLabelCalculator, a box for the current year and, optionally, one for a selected date.
 * Label and marker x positions come from TimelinePositionHelper as absolute pixels and are shifted
 * by the start pixel from getScreenBounds, so the bar follows scrolling. setDimension and setYear
 * supply the size and current year that draw reads. The selected-date box lasts one frame, since
 * draw clears its flag each time.
 */
package ixmetec.chronicbrowser.timeline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

import ixmetec.chronicbrowser.ActualDate;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.YearBarLabel.Level;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.library.Layouts;

public class TimelineYearBar {
    public static final float HIGHT_DIVIDER = 4;
    public static final int YEARSELECTED_COLOR = Color.YELLOW;
    public static final int YELLOW1 = Color.rgb(255, 235, 80);
    public static final int YELLOW2 = Color.rgb(255, 214, 51);
    HistoryDate historydate;
    private HistoryDate dateSelected;
    Paint paint = new Paint();
    float fJareszahlenabstaende;
    float height = 0;
    float width = 0;
    float timelineYearRange;
    private boolean yearBarSelected=false;
    int maxYear;
    private List<YearBarLabel> labels;
    TimelinePositionHelper timelinePositionHelper;

    /**
     * Labels are computed from the passed helper once here; recalculateLabels must be called
     * whenever the helper's scale changes.
     */
    public TimelineYearBar(int iMaxYear, TimelinePositionHelper timelinePositionHelper) {
        super();
        paint.setAntiAlias(true);
        this.maxYear = iMaxYear;


        YearBarLabelCalculator yearBarLabelCalculator = new YearBarLabelCalculator(timelinePositionHelper);
        labels = yearBarLabelCalculator.calculateYearBarLabels();
        this.timelinePositionHelper = timelinePositionHelper;
    }

    public void setDateSelected(HistoryDate dateSelected){
        if(dateSelected==null) {
            this.dateSelected = null;
            this.yearBarSelected=false;
        }else {
            this.dateSelected = dateSelected;
            yearBarSelected=true;
        }
    }

    public void recalculateLabels(TimelinePositionHelper iTimelinePositionHelper){
        this.timelinePositionHelper = iTimelinePositionHelper;
        YearBarLabelCalculator yearBarLabelCalculator = new YearBarLabelCalculator(iTimelinePositionHelper);
        // The previous list is emptied before the new one replaces it, so any other holder of that
        // list sees no labels.
        labels.clear();
        labels = yearBarLabelCalculator.calculateYearBarLabels();
    }

    public void setDimension(float width, float height, float timelineYearRange, float fJareszahlenabstaende) {
        this.height = height;
        this.width = width;
        this.timelineYearRange = timelineYearRange;
        this.fJareszahlenabstaende = fJareszahlenabstaende;

    }

    public void setYear(HistoryDate historydate) {
        this.historydate = historydate;
    }

    public void draw(float animationPercentage, Canvas canvas) {

        // Its from value is subtracted from every absolute x below to turn it into a screen x.
        FromToPixel fromToPixel = timelinePositionHelper.getScreenBounds(ActualDate.value(),Layouts.getiScreenWidth());
        float textSize = Layouts.getYearBarLabelTextSize();

        drawFrame(canvas, width, height, animationPercentage);
        drawLabels(animationPercentage, canvas, fromToPixel, textSize);
        drawYearMarker(canvas, historydate, animationPercentage,fromToPixel,textSize);
        drawSelectedYearMarker(canvas, animationPercentage, fromToPixel,textSize);
    }

    private void drawFrame(Canvas canvas, float width, float height, float animationPercentage) {
        Rect recFrame = new Rect();
        recFrame.set(0, 0, (int) width, (int) height);
        paint.setColor(YELLOW1);
        // setColor also sets alpha, so alpha must be set afterwards; a full animation gives 250,
        // not the maximum 255.
        paint.setAlpha((int)(animationPercentage*250));
        canvas.drawRect(recFrame, paint);
    }

    private void drawLabels(float animationPercentage, Canvas canvas, FromToPixel fromToPixel, float textSize) {
        paint.setColor(Color.BLACK);
        for(YearBarLabel label : labels){
            int screenwidth = Layouts.getiScreenWidth();
            int posX = label.getPosX() - fromToPixel.getFrom();
            // Labels are drawn while posX lies strictly between -10% and 110% of the screen width,
            // e.g. -100 to 1100 px on a 1000 px screen, so labels cut by an edge still appear.
            boolean isPositionOnScreen = posX<screenwidth*1.1f && posX>0*screenwidth-0.1f*screenwidth;
            if(isPositionOnScreen) {
                setPaintPropsForLabeltext(animationPercentage, label, textSize);
                float posY = getPosY(label);
                canvas.drawText(label.getLabelText(), posX, posY, paint);
                drawSmallLine(canvas, posX, label.getLevel());
            }
        }
    }

    private void setPaintPropsForLabeltext(float animationPercentage, YearBarLabel label, float textSize) {
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha((int)(animationPercentage*250.0));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(label.getLevel() == YearBarLabel.Level.MIDDLE);
    }

    /**
     * HIGH labels get a tick from the top edge down a quarter of the height, LOW labels one from
     * the bottom up; MIDDLE labels have none. With height 80 each tick is 20 px.
     */
    private void drawSmallLine(Canvas canvas, int posX, YearBarLabel.Level level) {
        if(Level.MIDDLE!=level){
            if(level== Level.HIGH){
                canvas.drawLine(posX, 0, posX, height/HIGHT_DIVIDER, paint);
            }else{
                if(level==Level.LOW)
                    canvas.drawLine(posX, height, posX, height-height/HIGHT_DIVIDER, paint);
            }
        }
    }

    private float getPosY(YearBarLabel label) {
        // Baselines: MIDDLE at 0.75 of the height, LOW at half, HIGH at 0.9; with height 80 that
        // is 60, 40 and 72 px.
        float posY = ((height/2+height)/2);
        if(Level.MIDDLE!=label.getLevel()) {
            posY = height/2;
            if(label.getLevel()== Level.HIGH){
                posY = height*.9f;
            }
        }
        return posY;
    }

    private void drawYearMarker(Canvas canvas, HistoryDate historydate, float animationPercentage, FromToPixel fromToPixel, float textSize) {
        // The position uses the parameter and the label text uses the field; draw passes the
        // field, so both are the same date.
        int xPos =  timelinePositionHelper.getX(historydate);
        xPos = xPos - fromToPixel.getFrom();
        SmallDateBoxService.drawYearLabel(this.historydate, xPos, height/2, canvas, YEARSELECTED_COLOR, true, textSize, width, animationPercentage);
    }

    private void drawSelectedYearMarker(Canvas canvas, float animationPercentage, FromToPixel fromToPixel,float textSize) {
        if(yearBarSelected) {
            int xPos = timelinePositionHelper.getX(dateSelected);
            xPos = xPos - fromToPixel.getFrom();
            SmallDateBoxService.drawYearLabel(dateSelected, xPos, height/2, canvas, YEARSELECTED_COLOR, true, textSize, width, animationPercentage);
      }
     yearBarSelected=false;
    }
}
