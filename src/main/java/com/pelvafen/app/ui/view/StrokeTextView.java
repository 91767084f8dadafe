package com.pelvafen.app.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is outlined: the text is drawn once as a stroke in the outline colour,
 * then filled on top in the text colour.
 */
public class StrokeTextView extends TextView {

    /**
     * The outline colour, the same dark blue the game uses for its own score outline.
     */
    private static final int STROKE_COLOR = 0xFF003366;

    /**
     * In pixels, as the Paint takes it; 0 or less draws plain text.
     */
    private float strokeWidth;
    private boolean drawingStroke;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    public void invalidate() {
        // Switching colours while drawing would otherwise ask for another draw, endlessly.
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }

        drawingStroke = true;
        // Saved whole, with its state colours, and restored after the outline.
        ColorStateList textColors = getTextColors();
        TextPaint paint = getPaint();

        // The outline is drawn first, so the fill covers its inner half and only the outer edge
        // shows.
        paint.setStyle(Paint.Style.STROKE);
        // Round joins keep sharp glyph corners from spiking.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(STROKE_COLOR);
        super.onDraw(canvas);

        // Back to FILL, leaving the shared paint as TextView expects for later draws.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColors);
        super.onDraw(canvas);
        drawingStroke = false;
    }
}
