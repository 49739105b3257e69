/*
 * Builds a ChevronImageView under Robolectric from chevron height, width and fill colour
 * attributes, then measures it and lays it out at 100 by 60. It draws the view onto a canvas whose
 * drawPath override keeps the last path and paint it receives. It then checks that path's outline
 * and the paint's colour and fill style.
 */
package com.ralrevik.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChevronImageViewTest {
    private Path mPath;
    private Paint mPaint;

    @Test
    public void drawsAFilledChevronOfItsLayoutSizeAndColourAtTheBottomCentre() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.chevronHeight, "20px")
            .addAttribute(R.attr.chevronWidth, "40px")
            .addAttribute(R.attr.chevronFillColor, "#ff00ff00")
            .build();
        ChevronImageView view = new ChevronImageView(RuntimeEnvironment.getApplication(), attrs);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // Layout gives the view its 100 by 60 size. The chevron's position is expected to be
        // derived from that size when the view draws.
        view.layout(0, 0, 100, 60);

        // Records what the view draws: Robolectric's default (legacy) graphics don't paint Bitmap pixels.
        view.draw(new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                mPath = path;
                mPaint = paint;
            }
        });

        assertNotNull(mPath);
        // From the bottom edge at x 30 up to the apex 20 px above the centre and down again at x 70.
        assertArrayEquals(new float[] {0, 30, 60, 0.5f, 50, 40, 1, 70, 60}, mPath.approximate(0.5f), 0.01f);
        // The attribute "#ff00ff00" is opaque pure green, which equals Color.GREEN.
        assertEquals(Color.GREEN, mPaint.getColor());
        assertEquals(Paint.Style.FILL, mPaint.getStyle());
    }
}
