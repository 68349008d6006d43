/*
 * Draws a page turn as a View: the current page bitmap folds back from a corner toward a drag
 * point and shows the next page bitmap underneath, with gradient shadows along the fold and the
 * curled edge. Callers pass the bitmaps with setPages, the drag point with updateCurl,
 * setDragState or moveDragPoint, and a flag with setExistPage. calcPoints turns the drag point and
 * the chosen corner into fold geometry, which it keeps in shared PointF fields. onDraw then builds
 * frontPath and reuses the scratch backPath in a fixed order: front page, uncovered next page,
 * edge shadows, then the mirrored back of the curl. While isCurling is set, the curl is skipped
 * and the current page is drawn flat, optionally with a round magnifier at the touch point.
 */
package com.jaltelio.QDReader.readerengine.view.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;

public class FlipPageLayout extends View {
    /**
     * Length of the view's diagonal. Shadow strips are made this long so they span the whole fold
     * line at any angle.
     */
    private float diagonal;
    /**
     * Where the curled corner sits now. calcPoints may pull it back toward the corner to keep the
     * fold on screen.
     */
    private PointF dragPoint = new PointF();
    /**
     * Corner being lifted. updateCorner sets cornerX to viewWidth and cornerY to 0 or viewHeight.
     */
    private int cornerX = 0;
    private int cornerY = 0;
    /**
     * Scratch path that each draw step resets and refills before clipping with it.
     */
    private Path backPath;
    /**
     * Outline of the lifted area. drawFrontPage builds it, and the later draw steps of the same
     * frame clip against it.
     */
    private Path frontPath;
    /**
     * foldStart and foldEnd are where the fold curves start on the horizontal and vertical page
     * edges. ctrlHorizontal and ctrlVertical are their quadratic control points, where the
     * perpendicular bisector of dragPoint and the corner meets those edges. cornerTop and
     * cornerBottom end the curves on the curled edge, and ctrlTop and ctrlBottom are the curve
     * midpoints.
     */
    private PointF foldStart = new PointF();
    private PointF ctrlHorizontal = new PointF();
    private PointF ctrlTop = new PointF();
    private PointF cornerTop = new PointF();
    private PointF foldEnd = new PointF();
    private PointF ctrlVertical = new PointF();
    private PointF ctrlBottom = new PointF();
    private PointF cornerBottom = new PointF();
    private float midX;
    private float midY;
    /**
     * When false, drawCurl collapses all geometry instead of computing it.
     */
    private boolean pageExists;
    private Paint bitmapPaint;
    /**
     * Picks the mirrored shadow drawables and offsets. updateCorner sets it true for the top
     * corner.
     */
    private boolean isLeftSide;
    private GradientDrawable cornerShadowRightToLeft;
    private GradientDrawable cornerShadowLeftToRight;
    private GradientDrawable shadowRightToLeft;
    private GradientDrawable shadowLeftToRight;
    /**
     * Written by drawFoldPage and read by drawBackPage in the same frame.
     */
    private float foldAngle;
    private Bitmap currentPage;
    private Bitmap nextPage;
    private int[] shadowColors;
    /**
     * Distance from dragPoint to the corner. It sets the fold shadow width and the threshold in
     * isFlippable.
     */
    private float touchDistance;
    private GradientDrawable bottomShadowBottomToTop;
    private GradientDrawable bottomShadowTopToBottom;
    private ColorMatrixColorFilter darkenFilter;
    private GradientDrawable foldShadowLeftToRight;
    private GradientDrawable foldShadowRightToLeft;
    private int[] foldColors;
    private Matrix flipMatrix;
    /**
     * Row-major 3x3 affine matrix. Only entries 0, 1, 3 and 4 are rewritten per frame.
     */
    private float[] matrixValues;
    private int viewWidth;
    private int viewHeight;
    private boolean isCurling;
    private boolean showIndicator;
    private float touchX;
    private float touchY;
    private Matrix indicatorMatrix;
    private int indicatorRadius;
    private ShapeDrawable touchIndicator;
    private Paint ringPaint;
    /**
     * Stored by startBookmarkCurl.
     */
    private QDBookMarkItem bookmark;
    private int bgColor;

    public FlipPageLayout(Context context, int width, int height) {
        super(context);

        viewWidth = width;
        viewHeight = height;
        // Entries 2, 5, 6 and 7 stay zero and entry 8 stays 1, so the matrix remains affine after
        // drawBackPage rewrites the rotation part.
        matrixValues = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};

        // initPaints replaces this with dp2px(45).
        indicatorRadius = 90;
        indicatorMatrix = new Matrix();

        // initPaints reads viewWidth and viewHeight for the diagonal, so both must be assigned
        // first.
        initPaints();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Filled first so any area no bitmap covers, such as a null or recycled page, shows the
        // background.
        canvas.drawColor(bgColor);
        // The folded page is drawn only when isCurling is false. While it is true the page is
        // drawn flat.
        if (isCurling) {
            drawPageBitmap(canvas, currentPage);
            if (showIndicator) {
                drawIndicator(canvas);
            }
        } else {
            drawCurl(canvas);
        }
    }

    private void drawCurl(Canvas canvas) {
        // Without a page, every point collapses to the origin. frontPath then encloses nothing, so
        // the XOR clip leaves the current page whole and the layers intersected with the empty
        // paths draw nothing.
        if (!pageExists) {
            resetDrag();
        } else {
            calcPoints();
        }
        // Order matters: drawFrontPage builds frontPath for the next three calls, and drawFoldPage
        // sets foldAngle for drawBackPage.
        drawFrontPage(canvas, currentPage);
        drawFoldPage(canvas, nextPage);
        drawFoldShadows(canvas);
        drawBackPage(canvas, currentPage);
    }

    private void initPaints() {
        diagonal = (float) Math.hypot(viewWidth, viewHeight);

        frontPath = new Path();
        backPath = new Path();

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each RGB channel becomes 0.55·c + 80 and alpha becomes 0.2·a. White 255 ends near 220
        // and black 0 ends at 80, so the back of the curl is a pale, mostly see-through copy.
        float colorScale = 0.55F;
        float colorReduce = 80.0F;
        colorMatrix.set(new float[]{
                colorScale, 0.0F, 0.0F, 0.0F, colorReduce,
                0.0F, colorScale, 0.0F, 0.0F, colorReduce,
                0.0F, 0.0F, colorScale, 0.0F, colorReduce,
                0.0F, 0.0F, 0.0F, 0.2F, 0.0F});
        darkenFilter = new ColorMatrixColorFilter(colorMatrix);

        flipMatrix = new Matrix();

        // cornerX and cornerY start at 0. This nonzero point keeps the divisors cornerX − midX and
        // cornerY − midY in calcPoints at −0.005 rather than 0.
        dragPoint.x = 0.01F;
        dragPoint.y = 0.01F;

        initShadows();

        ringPaint = new Paint(1);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(-1);
        ringPaint.setStrokeWidth(dp2px(3.0F));

        indicatorRadius = dp2px(45.0F);
    }

    private void initShadows() {
        // Each shadow comes in two mirrored gradient orientations, so isLeftSide can pick the one
        // matching the curl side.
        int cornerShadow1 = 6710886;
        int cornerShadow2 = -1335466394;
        cornerShadowRightToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{cornerShadow1, cornerShadow2});
        cornerShadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        cornerShadowLeftToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{cornerShadow1, cornerShadow2});
        cornerShadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowColors = new int[]{-13421773, 3355443};
        shadowRightToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
        shadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowLeftToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        shadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int foldShadowStart = -2144128205;
        int foldShadowEnd = 3355443;
        foldColors = new int[]{foldShadowStart, foldShadowEnd};
        foldShadowLeftToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, foldColors);
        foldShadowLeftToRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        foldShadowRightToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, foldColors);
        foldShadowRightToLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // These top/bottom variants share foldColors and shade the fold along the vertical page
        // edge in drawFoldShadows.
        bottomShadowTopToBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, foldColors);
        bottomShadowTopToBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomShadowBottomToTop = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, foldColors);
        bottomShadowBottomToTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private void drawFrontPage(Canvas canvas, Bitmap pageBitmap) {
        frontPath.reset();
        // The outline curves from foldStart to cornerTop and runs straight through dragPoint to
        // cornerBottom. It then curves to foldEnd and closes via the corner.
        frontPath.moveTo(foldStart.x, foldStart.y);
        frontPath.quadTo(ctrlHorizontal.x, ctrlHorizontal.y, cornerTop.x, cornerTop.y);
        frontPath.lineTo(dragPoint.x, dragPoint.y);
        frontPath.lineTo(cornerBottom.x, cornerBottom.y);
        frontPath.quadTo(ctrlVertical.x, ctrlVertical.y, foldEnd.x, foldEnd.y);
        frontPath.lineTo(cornerX, cornerY);
        frontPath.close();
        canvas.save();
        try {
            // XOR against the full-view clip keeps everything outside the lifted area. On an
            // exception it logs and draws with the clip as saved.
            canvas.clipPath(frontPath, Region.Op.XOR);
        } catch (Exception e) {
            Logger.exception(e);
        }

        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            canvas.drawBitmap(pageBitmap, 0.0F, 0.0F, null);
        }

        canvas.restore();
    }

    private void drawBackPage(Canvas canvas, Bitmap pageBitmap) {
        // The (int) cast applies to the sum before integer division. Example: foldStart.x 400 and
        // ctrlHorizontal.x 600 give 1000/2 − 600, abs 100. foldEnd.y 1000 and ctrlVertical.y 1200
        // also give 100, so the corner shadow strip is about 102 px wide.
        float foldOffset = Math.min(Math.abs((int) (foldStart.x + ctrlHorizontal.x) / 2 - ctrlHorizontal.x),
                Math.abs((int) (foldEnd.y + ctrlVertical.y) / 2 - ctrlVertical.y));
        backPath.reset();
        // Back face of the curl: from the two curve midpoints out to the curled edge through
        // dragPoint.
        backPath.moveTo(ctrlBottom.x, ctrlBottom.y);
        backPath.lineTo(ctrlTop.x, ctrlTop.y);
        backPath.lineTo(cornerTop.x, cornerTop.y);
        backPath.lineTo(dragPoint.x, dragPoint.y);
        backPath.lineTo(cornerBottom.x, cornerBottom.y);
        backPath.close();

        GradientDrawable shadowDrawable;
        int shadowLeft;
        int shadowRight;
        if (isLeftSide) {
            shadowLeft = (int) (foldStart.x - 1.0F);
            shadowRight = (int) (foldOffset + foldStart.x + 1.0F);
            shadowDrawable = cornerShadowLeftToRight;
        } else {
            shadowLeft = (int) (foldStart.x - foldOffset - 1.0F);
            shadowRight = (int) (foldStart.x + 1.0F);
            shadowDrawable = cornerShadowRightToLeft;
        }

        canvas.save();
        try {
            // Restricts drawing to the part of the lifted area covered by the back face.
            canvas.clipPath(frontPath);
            canvas.clipPath(backPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            Logger.exception(e);
        }
        bitmapPaint.setColorFilter(darkenFilter);
        // The reflection is across the line from ctrlHorizontal toward ctrlVertical, the fold
        // line. Example: corner (1000,1600), ctrlHorizontal (600,1600), ctrlVertical.y 1200. That
        // gives cos 0.707 and sin −0.707, so entries 0 and 4 are 0 and entries 1 and 3 are −1,
        // which maps the corner onto dragPoint (600,1200).
        float hypot = (float) Math.hypot((cornerX - ctrlHorizontal.x), ctrlVertical.y - cornerY);
        float cosA = (cornerX - ctrlHorizontal.x) / hypot;
        float sinA = (ctrlVertical.y - cornerY) / hypot;
        matrixValues[0] = 1.0F - 2.0F * sinA * sinA;
        matrixValues[1] = 2.0F * sinA * cosA;
        matrixValues[3] = matrixValues[1];
        matrixValues[4] = 1.0F - 2.0F * cosA * cosA;
        flipMatrix.reset();
        flipMatrix.setValues(matrixValues);
        // Moves the mirror line to pass through ctrlHorizontal instead of the origin.
        flipMatrix.preTranslate(-ctrlHorizontal.x, -ctrlHorizontal.y);
        flipMatrix.postTranslate(ctrlHorizontal.x, ctrlHorizontal.y);

        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            canvas.drawBitmap(pageBitmap, flipMatrix, bitmapPaint);
        }
        // Cleared so the shared paint carries no filter into later draws.
        bitmapPaint.setColorFilter(null);
        // Turns the vertical strip from foldStart so it lies along the fold line.
        canvas.rotate(foldAngle, foldStart.x, foldStart.y);
        shadowDrawable.setBounds(shadowLeft, (int) foldStart.y, shadowRight, (int) (foldStart.y + diagonal));
        shadowDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawFoldShadows(Canvas canvas) {
        double angle;
        if (isLeftSide) {
            // The angle is π/4 minus the direction from ctrlHorizontal to dragPoint. The y
            // difference is negated per side so the offset point falls beyond the curled edge on
            // either curl.
            angle = 0.7853981633974483 - Math.atan2(ctrlHorizontal.y - dragPoint.y,
                    dragPoint.x - ctrlHorizontal.x);
        } else {
            angle = 0.7853981633974483 - Math.atan2(dragPoint.y - ctrlHorizontal.y,
                    dragPoint.x - ctrlHorizontal.x);
        }

        // Builds a point 35.35 px from dragPoint. Together with dragPoint, ctrlHorizontal and
        // foldStart it bounds the shadow area beside the horizontal half of the curled edge.
        double nx = 35.35 * Math.cos(angle);
        double ny = 35.35 * Math.sin(angle);
        float shadowX = (float) (nx + (double) dragPoint.x);
        float shadowY;
        if (isLeftSide) {
            shadowY = (float) (ny + (double) dragPoint.y);
        } else {
            shadowY = (float) ((double) dragPoint.y - ny);
        }
        backPath.reset();
        backPath.moveTo(shadowX, shadowY);
        backPath.lineTo(dragPoint.x, dragPoint.y);
        backPath.lineTo(ctrlHorizontal.x, ctrlHorizontal.y);
        backPath.lineTo(foldStart.x, foldStart.y);
        backPath.close();

        int left;
        int right;
        GradientDrawable shadowHorizontal;
        canvas.save();
        try {
            // Outside the lifted area and inside that quad, so this shadow falls on the flat
            // current page next to the curl.
            canvas.clipPath(frontPath, Region.Op.XOR);
            canvas.clipPath(backPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            Logger.exception(e);
        }

        // A 25 px strip placed on the side of ctrlHorizontal that faces the curl.
        if (isLeftSide) {
            left = (int) ctrlHorizontal.x;
            right = (int) ctrlHorizontal.x + 25;
            shadowHorizontal = foldShadowLeftToRight;
        } else {
            left = (int) (ctrlHorizontal.x - 25.0F);
            right = (int) ctrlHorizontal.x + 1;
            shadowHorizontal = foldShadowRightToLeft;
        }
        // The strip runs upward from ctrlHorizontal, and this rotation turns it to point at
        // dragPoint along the curled edge.
        double edgeAngle = Math.atan2(dragPoint.x - ctrlHorizontal.x, ctrlHorizontal.y - dragPoint.y);
        float edgeDegree = (float) Math.toDegrees(edgeAngle);
        canvas.rotate(edgeDegree, ctrlHorizontal.x, ctrlHorizontal.y);
        shadowHorizontal.setBounds(left, (int) (ctrlHorizontal.y - diagonal), right, (int) ctrlHorizontal.y);
        shadowHorizontal.draw(canvas);
        canvas.restore();

        // Same idea for the vertical half of the curled edge, using ctrlVertical and foldEnd.
        backPath.reset();
        backPath.moveTo(shadowX, shadowY);
        backPath.lineTo(dragPoint.x, dragPoint.y);
        backPath.lineTo(ctrlVertical.x, ctrlVertical.y);
        backPath.lineTo(foldEnd.x, foldEnd.y);
        backPath.close();

        int top;
        int bottom;
        GradientDrawable shadowVertical;
        canvas.save();
        try {
            canvas.clipPath(frontPath, Region.Op.XOR);
            canvas.clipPath(backPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            Logger.exception(e);
        }

        if (isLeftSide) {
            top = (int) ctrlVertical.y;
            bottom = (int) (ctrlVertical.y + 25.0F);
            shadowVertical = bottomShadowTopToBottom;
        } else {
            top = (int) (ctrlVertical.y - 25.0F);
            bottom = (int) (ctrlVertical.y + 1.0F);
            shadowVertical = bottomShadowBottomToTop;
        }
        // The strip extends left of ctrlVertical.x, and this rotation aims it from ctrlVertical
        // toward dragPoint.
        edgeAngle = Math.atan2(ctrlVertical.y - dragPoint.y, ctrlVertical.x - dragPoint.x);
        edgeDegree = (float) Math.toDegrees(edgeAngle);
        canvas.rotate(edgeDegree, ctrlVertical.x, ctrlVertical.y);

        float totalRadius;
        float ctrlRadius;
        int width;
        // When ctrlVertical is above the view, its distance is measured from (0, viewHeight);
        // otherwise it is measured from the origin.
        if (ctrlVertical.y < 0.0F) {
            ctrlRadius = ctrlVertical.y - viewHeight;
        } else {
            ctrlRadius = ctrlVertical.y;
        }
        totalRadius = (int) Math.hypot(ctrlVertical.x, ctrlRadius);

        // Beyond the diagonal, both strip ends shift left by totalRadius. Otherwise the strip runs
        // a full diagonal back from ctrlVertical.x.
        if (totalRadius > diagonal) {
            width = (int) (ctrlVertical.x - 25.0F) - (int) totalRadius;
            shadowVertical.setBounds(width, top, (int) (ctrlVertical.x + diagonal) - (int) totalRadius, bottom);
        } else {
            width = (int) (ctrlVertical.x - diagonal);
            shadowVertical.setBounds(width, top, (int) ctrlVertical.x, bottom);
        }

        shadowVertical.draw(canvas);
        canvas.restore();
    }

    private void drawFoldPage(Canvas canvas, Bitmap pageBitmap) {
        backPath.reset();
        // Area uncovered by the lifted page: the fold curve midpoints and the corner.
        backPath.moveTo(foldStart.x, foldStart.y);
        backPath.lineTo(ctrlTop.x, ctrlTop.y);
        backPath.lineTo(ctrlBottom.x, ctrlBottom.y);
        backPath.lineTo(foldEnd.x, foldEnd.y);
        backPath.lineTo(cornerX, cornerY);
        backPath.close();

        // Angle of the fold line. For the calcPoints example it is atan2(−400, −400) = −135°,
        // which turns the downward strip from foldStart (400,1600) up toward foldEnd (1000,1000).
        foldAngle = (float) Math.toDegrees(Math.atan2(ctrlHorizontal.x - cornerX, ctrlVertical.y - cornerY));
        int left;
        int right;
        GradientDrawable shadowDrawable;
        if (isLeftSide) {
            left = (int) foldStart.x;
            // Shadow width is a quarter of the drag distance, for example 565.7 / 4 ≈ 141 px.
            right = (int) (foldStart.x + touchDistance / 4.0F);
            shadowDrawable = shadowLeftToRight;
        } else {
            left = (int) (foldStart.x - touchDistance / 4.0F);
            right = (int) foldStart.x;
            shadowDrawable = shadowRightToLeft;
        }

        canvas.save();
        try {
            canvas.clipPath(frontPath);
            canvas.clipPath(backPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            Logger.exception(e);
        }

        // The next page is drawn unshifted, and the clip shows only its uncovered part.
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            canvas.drawBitmap(pageBitmap, 0.0F, 0.0F, null);
        }

        canvas.rotate(foldAngle, foldStart.x, foldStart.y);
        shadowDrawable.setBounds(left, (int) foldStart.y, right, (int) (diagonal + foldStart.y));
        shadowDrawable.draw(canvas);
        canvas.restore();
    }

    private void resetPoints() {
        // Clears the geometry so drawing with no page collapses to the origin. cornerTop and
        // cornerBottom get new objects, and isLeftSide and foldAngle are kept.
        midX = 0;
        midY = 0;

        ctrlHorizontal.x = 0;
        ctrlHorizontal.y = 0;

        ctrlVertical.x = 0;
        ctrlVertical.y = 0;

        foldStart.x = 0;
        foldStart.y = 0;

        foldEnd.x = 0;
        foldEnd.y = 0;

        touchDistance = 0;

        cornerTop = new PointF();
        cornerBottom = new PointF();

        ctrlTop.x = 0;
        ctrlTop.y = 0;

        ctrlBottom.x = 0;
        ctrlBottom.y = 0;

        cornerX = 0;
        cornerY = 0;
    }

    public void calcPoints() {
        // Example: corner (1000,1600) and drag (600,1200) give mid (800,1400). ctrlHorizontal.x =
        // 800 − 200²/200 = 600 and ctrlVertical.y = 1400 − 200²/200 = 1200. foldStart.x = 600 −
        // 400/2 = 400.
        midX = (dragPoint.x + cornerX) / 2.0F;
        midY = (dragPoint.y + cornerY) / 2.0F;
        ctrlHorizontal.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        ctrlHorizontal.y = cornerY;
        ctrlVertical.x = cornerX;
        ctrlVertical.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
        foldStart.x = ctrlHorizontal.x - (cornerX - ctrlHorizontal.x) / 2.0F;
        foldStart.y = cornerY;
        // When the drag point is inside the width but foldStart leaves the page, the drag point is
        // pulled toward the corner. Both offsets are scaled by viewWidth / foldStart.x, with a
        // negative foldStart.x first turned into viewWidth + |x|. Example: drag (50,800) gives
        // foldStart.x −217.76, which becomes 1217.76. Offsets 950 and 800 shrink by 0.78, moving
        // the drag point to about (220,943), and the points are then recomputed.
        if (dragPoint.x > 0.0F && dragPoint.x < viewWidth) {
            if (foldStart.x < 0.0F || foldStart.x > viewWidth) {
                if (foldStart.x < 0.0F) {
                    foldStart.x = viewWidth - foldStart.x;
                }
                float dis1 = Math.abs(cornerX - dragPoint.x);
                float dragWidth = viewWidth * dis1 / foldStart.x;
                dragPoint.x = Math.abs(cornerX - dragWidth);
                float holder = Math.abs(cornerX - dragPoint.x) * Math.abs(cornerY - dragPoint.y) / dis1;
                dragPoint.y = Math.abs(cornerY - holder);
                midX = (dragPoint.x + cornerX) / 2.0F;
                midY = (dragPoint.y + cornerY) / 2.0F;
                ctrlHorizontal.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
                ctrlHorizontal.y = cornerY;
                ctrlVertical.x = cornerX;
                ctrlVertical.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
                foldStart.x = ctrlHorizontal.x - (cornerX - ctrlHorizontal.x) / 2.0F;
            }
        }
        foldEnd.x = cornerX;
        // foldEnd sits beyond ctrlVertical by half its distance to the corner. In the example:
        // 1200 − 400/2 = 1000.
        foldEnd.y = ctrlVertical.y - (cornerY - ctrlVertical.y) / 2.0F;
        touchDistance = (float) Math.hypot(dragPoint.x - cornerX, dragPoint.y - cornerY);
        // Where the lines from dragPoint through each control point cross the line from foldStart
        // to foldEnd. These are the ends of the curled edge.
        cornerTop = computeIntersection(dragPoint, ctrlHorizontal, foldStart, foldEnd);
        cornerBottom = computeIntersection(dragPoint, ctrlVertical, foldStart, foldEnd);
        // A quadratic curve at t = 0.5 is (P0 + 2·P1 + P2) / 4, so ctrlTop and ctrlBottom are
        // points on the fold curves, not control points.
        ctrlTop.x = (foldStart.x + 2.0F * ctrlHorizontal.x + cornerTop.x) / 4.0F;
        ctrlTop.y = (foldStart.y + 2.0F * ctrlHorizontal.y + cornerTop.y) / 4.0F;
        ctrlBottom.x = (foldEnd.x + 2.0F * ctrlVertical.x + cornerBottom.x) / 4.0F;
        ctrlBottom.y = (foldEnd.y + 2.0F * ctrlVertical.y + cornerBottom.y) / 4.0F;
    }

    private PointF computeIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF intersection = new PointF();
        // Solves both lines in slope–intercept form, with b = y-intercept. Neither line may be
        // vertical and they must not be parallel; with float division such input yields infinite
        // or NaN coordinates, not an exception.
        float a1 = (p2.y - p1.y) / (p2.x - p1.x);
        float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
        float a2 = (p4.y - p3.y) / (p4.x - p3.x);
        float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
        intersection.x = (b2 - b1) / (a1 - a2);
        intersection.y = a1 * intersection.x + b1;
        return intersection;
    }

    public void updateCorner(float x, float y) {
        // viewHeight / 2 is integer division. A touch exactly at half height picks the top corner.
        if (y <= viewHeight / 2) {
            cornerY = 0;
        } else {
            cornerY = viewHeight;
        }

        // Only right-side corners are used, so isLeftSide ends up true for the top-right corner
        // and false for the bottom-right.
        cornerX = viewWidth;
        if ((cornerX == 0 && cornerY == viewHeight) || (cornerX == viewWidth && cornerY == 0)) {
            isLeftSide = true;
        } else {
            isLeftSide = false;
        }
    }

    public void updateCurl(float touchX, float touchY) {
        updateCorner(touchX, touchY);
        setDragPoint(touchX, touchY);
        calcPoints();
    }

    public int[] getCornerBounds(boolean left2Right) {
        int l, t;
        if (left2Right) {
            // Returns offsets that move dragPoint to a target. For left2Right with a right corner,
            // dragPoint.x + l ≈ −viewWidth + 1. Otherwise, dragPoint.x + l ≈ viewWidth + 1 for a
            // right corner and about 1 for a left one, and dragPoint.y + t lands near the chosen
            // edge.
            if (cornerX > 0) {
                l = -1 * (int) (viewWidth + dragPoint.x);
                l += 1;
            } else {
                l = (int) (viewWidth - dragPoint.x + viewWidth);
                l -= 1;
            }
            if (cornerY > 0) {
                t = viewHeight - (int) dragPoint.y;
                t -= 1;
            } else {
                t = (int) (1 - dragPoint.y);
                t += 1;
            }
        } else {
            if (cornerX > 0) {
                l = (int) (viewWidth - dragPoint.x);
                l += 1;
            } else {
                l = (int) (1 - dragPoint.x);
            }
            if (cornerY > 0) {
                t = viewHeight - (int) dragPoint.y;
            } else {
                t = (int) (1 - dragPoint.y);
            }
        }
        return new int[]{l, t};
    }

    public int[] getCornerBoundsMirror(boolean right2Left) {
        int l, t;
        // Same offsets with the flag inverted and fewer ±1 nudges. For example, !right2Left with a
        // bottom corner lands dragPoint.y + t exactly on viewHeight.
        if (!right2Left) {
            if (cornerX > 0) {
                l = -1 * (int) (viewWidth + dragPoint.x);
                l += 1;
            } else {
                l = (int) (viewWidth - dragPoint.x + viewWidth);
            }
            if (cornerY > 0) {
                t = viewHeight - (int) dragPoint.y;
            } else {
                t = (int) (1 - dragPoint.y);
            }
        } else {
            if (cornerX > 0) {
                l = (int) (viewWidth - dragPoint.x);
                l += 1;
            } else {
                l = (int) (1 - dragPoint.x);
            }
            if (cornerY > 0) {
                t = viewHeight - (int) dragPoint.y;
            } else {
                t = (int) (1 - dragPoint.y);
            }
        }
        return new int[]{l, t};
    }

    public void resetDrag() {
        // Puts dragPoint on the origin and zeroes every derived point.
        dragPoint.x = 0.0F;
        dragPoint.y = 0.0F;
        resetPoints();
    }

    public void setDragPoint(float x, float y) {
        dragPoint.set(x, y);
    }

    public void moveDragPoint(float x, float y) {
        // Unlike updateCurl this skips calcPoints. drawCurl runs it at the next draw when a page
        // exists.
        updateCorner(x, y);
        setDragPoint(x, y);
    }

    public void setDragState(float x, float y, float drag) {
        // The corner depends only on y.
        updateCorner(drag, y);
        setDragPoint(x, y);
    }

    public void startBookmarkCurl(float x, float y, QDBookMarkItem item) {
        // onDraw then shows the flat current page with the magnifier at (x, y).
        isCurling = true;
        showIndicator = true;
        touchX = x;
        touchY = y;
        bookmark = item;
    }

    public void startCurling() {
        isCurling = true;
        showIndicator = false;
    }

    public void stopCurling() {
        isCurling = false;
        showIndicator = false;
        // Returns onDraw to curl drawing with the geometry collapsed.
        resetDrag();
    }

    private void drawPageBitmap(Canvas canvas, Bitmap pageBitmap) {
        if (pageBitmap != null && !pageBitmap.isRecycled()) {
            canvas.drawBitmap(pageBitmap, 0.0F, 0.0F, null);
        }
    }

    private void drawIndicator(Canvas canvas) {
        // A fresh indicator is built from the current page on every draw.
        createIndicator(currentPage);

        if (touchIndicator != null) {
            // Shifts the page image by the radius minus the touch position, 5dp further up, so the
            // area around the touch fills the oval.
            indicatorMatrix.setTranslate(indicatorRadius - touchX * 1, indicatorRadius - touchY * 1 - dp2px(5));
            touchIndicator.getPaint().getShader().setLocalMatrix(indicatorMatrix);

            Rect bounds;
            float centerY;
            // In the top quarter the lens goes below the finger, otherwise above it. Example:
            // height 1600 and touchY 1000 gives 1000 ≥ 400, so the centre moves up by the radius
            // plus 50dp.
            if (touchY < viewHeight / 4) {
                centerY = touchY + (indicatorRadius + dp2px(50));
            } else {
                centerY = touchY - (indicatorRadius + dp2px(50));
            }

            bounds = new Rect();
            bounds.left = (int) touchX - indicatorRadius;
            bounds.right = (int) touchX + indicatorRadius;
            bounds.top = (int) centerY - indicatorRadius;
            bounds.bottom = (int) centerY + indicatorRadius;
            touchIndicator.setBounds(bounds);
            touchIndicator.draw(canvas);
            canvas.drawCircle(touchX, centerY, indicatorRadius, ringPaint);
        }
    }

    private void createIndicator(Bitmap pageBitmap) {
        try {
            if (pageBitmap != null && !pageBitmap.isRecycled()) {
                // A same-size copy. If it throws OutOfMemoryError, touchIndicator keeps whatever
                // it held before.
                Bitmap bitmap = Bitmap.createScaledBitmap(pageBitmap, pageBitmap.getWidth() * 1,
                        pageBitmap.getHeight() * 1, true);
                if (bitmap != null && !bitmap.isRecycled()) {
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    if (bitmapShader != null) {
                        touchIndicator = new ShapeDrawable(new OvalShape());
                        touchIndicator.getPaint().setShader(bitmapShader);
                        touchIndicator.setBounds(0, 0, indicatorRadius * 2, indicatorRadius * 2);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
        }
    }

    public void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    public void setExistPage(boolean exist) {
        pageExists = exist;
    }

    public void setPages(Bitmap current, Bitmap next) {
        currentPage = current;
        nextPage = next;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    /**
     * Example: viewWidth 1080 needs touchDistance above 108. viewWidth / 10 is integer division.
     */
    public boolean isFlippable() {
        // 最小翻页距离为屏幕宽度的十分之一
        return touchDistance > viewWidth / 10;
    }

    public void recycleBitmaps() {
        // The bitmaps set by setPages are recycled, and every draw path skips recycled bitmaps, so
        // only the background and shadows show until new pages arrive.
        recycleBitmap(currentPage);
        recycleBitmap(nextPage);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private int dp2px(float value) {
        return DensityUtil.dp2px(value);
    }
}
