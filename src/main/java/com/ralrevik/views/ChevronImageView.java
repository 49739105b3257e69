/*
 * Image view that paints a solid triangle over its image, centered horizontally with its base on
 * the bottom edge and its tip pointing up; size and color are read once from XML attributes into a
 * Paint that every draw reuses.
 */
package com.ralrevik.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralrevik.R;

public class ChevronImageView extends ImageView {

    private static final String TAG = "ChevronImageView";

    private float chevronWidth;
    private float chevronHeight;
    private int fillColor;

    private Paint linePaint;

    public ChevronImageView(Context context) {
        this(context, null, 0);
    }
    
    public ChevronImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChevronImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Load attributes: chevron height, chevron width, fill color
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChevronImageView);
        // Missing sizes default to 0, which draws nothing visible.
        chevronHeight = a.getDimensionPixelSize(R.styleable.ChevronImageView_chevronHeight, 0);
        chevronWidth = a.getDimensionPixelSize(R.styleable.ChevronImageView_chevronWidth, 0);
        // Falls back to blue when no color attribute is set.
        fillColor = a.getColor(R.styleable.ChevronImageView_chevronFillColor, Color.BLUE);
        // Attributes must all be read before the TypedArray is recycled.
        a.recycle();

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(fillColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the image first puts the triangle on top of it.
        super.onDraw(canvas);

        Path chevronPath = new Path();
        // getWidth() / 2 is integer division; for width 200 and chevronWidth 40, leftX is 80,
        // rightX 120 and the tip sits at x 100. The default fill-style Paint fills the open path
        // as a closed triangle.
        float leftX = getWidth() / 2 - chevronWidth / 2f;
        float rightX = getWidth() / 2 + chevronWidth / 2f;

        chevronPath.moveTo(leftX, getHeight());
        chevronPath.lineTo(getWidth() / 2, getHeight() - chevronHeight);
        chevronPath.lineTo(rightX, getHeight());

        canvas.drawPath(chevronPath, linePaint);
    }


}
