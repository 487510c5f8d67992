/*
 * Draws one frame of a transition between two slide images onto a 640×640 canvas, picking the
 * effect from SlideshowApp.transitionType. Each call to drawFrame recomputes where both images
 * sit, then advances the chosen effect by one step. The effect's progress lives in static fields
 * shared by all effects, so reset must be called before a new transition starts. drawFrame is then
 * called once per frame until the effect reaches its clamp.
 */
package com.galnorex.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

public class SlideTransition {

    /**
     * Slide direction 0..3 for drawSlide. It starts at -1 so that the first reset turns it into 0,
     * and each later reset moves it on by one, wrapping after 3.
     */
    public static int direction = -1;

    /**
     * Top-left position that centres the current image on the 640 px canvas, set by computeOffsets
     * on every drawFrame call.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Same centring position for the previous image. reset sets it to 0, and it keeps its last
     * value while drawFrame is passed no previous bitmap.
     */
    private static int previousOffsetX;
    private static int previousOffsetY;
    private static float alpha;
    private static float fadeAlpha = 255f;
    private static float angle;
    /**
     * Left edge of an image that slides in from the right. drawSlideIn and drawPushZoom decrease
     * it until it reaches offsetX; reset restarts it at 400.
     */
    private static int slideX = 640;
    private static int slideOffsetX;
    private static int slideOffsetY;
    /**
     * Frame counter for the sliding effects, restarted at 1 by reset. Some effects advance it only
     * while it is below their limit.
     */
    private static int frame = 1;
    private static int step = 1;
    private static float progress;
    private static float spare;
    public static int phase = 0;

    public static void drawFrame(
            Canvas canvas,
            Bitmap previousBitmap,
            Bitmap currentBitmap
    ) {
        // A missing current image draws nothing, and the transition state is not advanced.
        if (canvas == null || currentBitmap == null) return;

        computeOffsets(previousBitmap, currentBitmap);

        // Only type 2 needs this white background when there is no previous image. Types 0–4
        // otherwise rely on drawFadeOut painting the canvas black, and types 5–11 paint their own
        // background.
        if(SlideshowApp.transitionType == 2 && previousBitmap == null){
            canvas.drawColor(Color.WHITE);
        }

        // The transition effect is chosen by the app-wide transition type
        switch (SlideshowApp.transitionType) {
            // Types 0–4 first fade out the old image over black, then draw the new one on top.
            // Types 5–11 handle both images themselves.
            case 0 -> {
                if (previousBitmap != null) drawFadeOut(canvas, previousBitmap);
                drawStill(canvas, currentBitmap);
            }
            case 1 -> {
                if (previousBitmap != null) drawFadeOut(canvas, previousBitmap);
                drawFadeIn(canvas, currentBitmap);
            }
            case 2 -> {
                if (previousBitmap != null) drawFadeOut(canvas, previousBitmap);
                drawRotate(canvas, currentBitmap);
            }
            case 3 -> {
                if (previousBitmap != null) drawFadeOut(canvas, previousBitmap);
                drawSlideIn(canvas, currentBitmap);
            }
            case 4 -> {
                if (previousBitmap != null) drawFadeOut(canvas, previousBitmap);
                drawCornerDiagonal(canvas, currentBitmap, previousBitmap);
            }
            case 5 -> drawPushZoom(canvas, currentBitmap, previousBitmap);
            case 6 -> drawZoomFade(canvas, currentBitmap, previousBitmap);
            case 7 -> drawCornerWipe(canvas, currentBitmap, previousBitmap);
            case 8 -> drawSplitPanels(canvas, currentBitmap, previousBitmap);
            case 9 -> drawCircleGrow(canvas, currentBitmap, previousBitmap);
            case 10 -> drawCircleReveal(canvas, currentBitmap, previousBitmap);
            case 11 -> drawSlide(canvas, currentBitmap, previousBitmap);
            default -> throw new IllegalStateException("unexpected state");
        }

    }

    private static void drawSlide(
            final Canvas canvas,
            final Bitmap currentBitmap,
            final Bitmap previousBitmap
    ) {
        // frameRate is an int here. progress is not used in the drawing below; only frame and the
        // slide offsets move the image.
        float mFrameProgressionPerDraw = 1f / SlideshowApp.frameRate;
        float progression = mFrameProgressionPerDraw * 2f;
        progress = progress + progression;
        if (progress == 0) progress = 0f;
        if (progress > 1) progress = 1;
        int increment = 0;

        // 26 px per frame moves the outgoing image past the 640 px canvas in about 25 frames. The
        // ±800 clamps below keep it fully off-canvas. From frame 24 on, the old image is not drawn.
        if (frame < 24) increment = 26;
        frame++;

        // Directions 0..3 move the old image left, up, down and right. The new image is drawn
        // first, at its centred offset, so the old one slides off over it from its own centred
        // place.
        if (direction == 0) {
            slideOffsetX = slideOffsetX - increment;
            if (slideOffsetX < -800) slideOffsetX = -800;
            canvas.drawColor(Color.WHITE);
            Matrix mat = new Matrix();
            mat.setTranslate(offsetX, offsetY);
            canvas.drawBitmap(currentBitmap, mat, null);
            if (previousBitmap != null && frame < 24) {
                Log.d("XXXX_in", frame + "");
                Matrix matTrans = new Matrix();
                // The slide offset is added to the old image's own centring offset, so the image
                // leaves from where it was shown.
                matTrans.postTranslate(slideOffsetX + previousOffsetX, previousOffsetY);
                canvas.drawBitmap(previousBitmap, matTrans, null);
            } else {
                Log.d("XXXX_ko_in", frame + "");
            }
        }
        if (direction == 1) {
            slideOffsetY = slideOffsetY - increment;
            if (slideOffsetY < -800) slideOffsetY = -800;
            canvas.drawColor(Color.WHITE);
            Matrix mat = new Matrix();
            mat.setTranslate(offsetX, offsetY);
            canvas.drawBitmap(currentBitmap, mat, null);
            if (previousBitmap != null && frame < 24) {
                Log.d("XXXX_in", frame + "");
                Matrix matTrans = new Matrix();
                matTrans.postTranslate(previousOffsetX, slideOffsetY + previousOffsetY);
                canvas.drawBitmap(previousBitmap, matTrans, null);
            } else {
                Log.d("XXXX_ko_in", frame + "");
            }
        }
        if (direction == 2) {
            slideOffsetY = slideOffsetY + increment;
            if (slideOffsetY > 800) slideOffsetY = 800;
            canvas.drawColor(Color.WHITE);
            Matrix mat = new Matrix();
            mat.setTranslate(offsetX, offsetY);
            canvas.drawBitmap(currentBitmap, mat, null);
            if (previousBitmap != null && frame < 24) {
                Log.d("XXXX_in", frame + "");
                Matrix matTrans = new Matrix();
                matTrans.postTranslate(previousOffsetX, slideOffsetY + previousOffsetY);
                canvas.drawBitmap(previousBitmap, matTrans, null);
            } else {
                Log.d("XXXX_ko_in", frame + "");
            }
        }
        if (direction == 3) {
            slideOffsetX = slideOffsetX + increment;
            if (slideOffsetX > 800) slideOffsetX = 800;
            canvas.drawColor(Color.WHITE);
            Matrix mat = new Matrix();
            mat.setTranslate(offsetX, offsetY);
            canvas.drawBitmap(currentBitmap, mat, null);
            if (previousBitmap != null && frame < 24) {
                Log.d("XXXX_in", frame + "");
                Matrix matTrans = new Matrix();
                matTrans.postTranslate(slideOffsetX + previousOffsetX, previousOffsetY);
                canvas.drawBitmap(previousBitmap, matTrans, null);
            } else {
                Log.d("XXXX_ko_in", frame + "");
            }
        }
    }

    private static void drawCircleReveal(
            final Canvas canvas,
            final Bitmap currentBitmap,
            final Bitmap previousBitmap
    ) {
        // One full frameRate of calls takes progress from 0 to 1. For example, at frameRate 30
        // each call adds about 0.033.
        float mFrameProgressionPerDraw = 1f / SlideshowApp.frameRate;
        float progression = mFrameProgressionPerDraw * 1f;
        progress = progress + progression;
        if (progress > 1f) progress = 1f;
        if(progress == 0f) progress =.01f;
        // The shader paints the new image's pixels in canvas coordinates, without the centring
        // offset. CLAMP repeats the edge pixels wherever a shape extends past the bitmap.
        Shader bmpShader = new BitmapShader(currentBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(bmpShader);
        // Two circles grow from the bottom-left and top-right corners up to a radius of 640.
        canvas.drawCircle(0, 640, 640 * progress, paint);
        canvas.drawCircle(640, 0, 640 * progress, paint);
    }

    private static void drawCircleGrow(
            final Canvas canvas,
            final Bitmap currentBitmap,
            final Bitmap previousBitmap
    ) {
        float mFrameProgressionPerDraw = 1f / SlideshowApp.frameRate;
        float progression = mFrameProgressionPerDraw * 1f;
        progress = progress + progression;
        if (progress > 1f) progress = 1f;
        if(progress == 0f) progress =.01f;
        Shader bmpShader = new BitmapShader(currentBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(bmpShader);
        // A radius of 960 reaches past the far corner, about 905 px away, so the new image covers
        // the whole canvas at progress 1.
        canvas.drawCircle(0, 640, (float) (960d * progress), paint);
    }

    private static void drawSplitPanels(
            final Canvas canvas,
            final Bitmap currentBitmap,
            final Bitmap previousBitmap
    ) {
        float mFrameProgressionPerDraw = 1f / SlideshowApp.frameRate;
        float progression = mFrameProgressionPerDraw * 1f;
        progress = progress + progression;
        if (progress > 1f) progress = 1f;
        if(progress == 0f) progress =.01f;

        Shader bmpShader = new BitmapShader(currentBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(bmpShader);

        // The top half of the new image grows in from the left edge.
        Path pathUL = new Path();
        pathUL.moveTo(0, 0);
        pathUL.lineTo(640 * progress, 0);
        pathUL.lineTo(640 * progress, 320);
        pathUL.lineTo(0, 320);
        canvas.drawPath(pathUL, paint);

        // The bottom half grows in from the right edge, so the two panels cross and both span 640
        // px at progress 1.
        Path pathBR = new Path();
        pathBR.moveTo(640, 320);
        pathBR.lineTo(640, 640);
        pathBR.lineTo(640 - (640 * progress), 640);
        pathBR.lineTo(640 - (640 * progress), 320);
        canvas.drawPath(pathBR, paint);
    }

    private static void drawCornerWipe(
            final Canvas canvas,
            final Bitmap currentBitmap,
            final Bitmap previousBitmap
    ) {
        float mFrameProgressionPerDraw = 1f / SlideshowApp.frameRate;
        float progression = mFrameProgressionPerDraw * 1f;
        progress = progress + progression;
        if (progress > 1f) progress = 1f;
        if(progress == 0f) progress =.01f;
        Shader bmpShader = new BitmapShader(currentBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(bmpShader);
        Path pathUL = new Path();
        pathUL.moveTo(0, 0);
        pathUL.lineTo(640 * progress, 0);
        pathUL.lineTo(0, 640 * progress);

        // The circle covers the whole canvas once its radius passes the half-diagonal of about 453
        // px, at a progress of about 0.71.
        canvas.drawCircle(320, 320, 640 * progress, paint);
    }

    private static void drawCornerDiagonal(
            final Canvas canvas,
            final Bitmap currentBitmap,
            final Bitmap previousBitmap
    ) {
        float mFrameProgressionPerDraw = 1f / SlideshowApp.frameRate;
        // progress steps by 2/frameRate and is capped at 2.
        float progression = mFrameProgressionPerDraw * 2f;
        progress = progress + progression;
        if (progress > 2f) progress = 2f;
        if(progress == 0f) progress =.01f;
        Shader bmpShader = new BitmapShader(currentBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(bmpShader);
        // Two right triangles grow from opposite corners. At progress 1 they meet along the
        // anti-diagonal and cover the canvas together; beyond that they overlap.
        Path pathUL = new Path();
        pathUL.moveTo(0, 0);
        pathUL.lineTo(640 * progress, 0);
        pathUL.lineTo(0, 640 * progress);
        canvas.drawPath(pathUL, paint);

        Path pathBR = new Path();
        pathBR.moveTo(640, 640);
        pathBR.lineTo(640 - (640 * progress), 640);
        pathBR.lineTo(640, 640 - (640 * progress));
        canvas.drawPath(pathBR, paint);
    }

    private static void drawZoomFade(
            final Canvas canvas,
            final Bitmap currentBitmap,
            final Bitmap previousBitmap
    ) {
        // Integer division gives frameRate / 3 calls to reach progress 1. For example, frameRate
        // 30 gives 10 calls of 0.1 each.
        float mFrameProgressionPerDraw = 1f / (SlideshowApp.frameRate / 3);
        float progression = mFrameProgressionPerDraw * 1f;
        progress = progress + progression;
        if (progress == 0) progress = 0f;
        if (progress > 1) progress = 1;

        Paint paint = new Paint();
        // The alpha step is 255 / (frameRate / 2) in integer maths, so at frameRate 30 it is 255 /
        // 15 = 17, reaching 0 after 15 calls. The ceil has no effect on an integer quotient.
        int mAlphaInc = (int) Math.ceil(255 / (SlideshowApp.frameRate / 2));
        fadeAlpha = fadeAlpha - mAlphaInc;
        if (fadeAlpha < 0f) fadeAlpha = 0f;
        paint.setAlpha((int) fadeAlpha);

        canvas.drawColor(Color.WHITE);
        if (previousBitmap != null) {
            Matrix m2 = new Matrix();
            // The old image grows from 1× to 2× about its own centre while it fades out.
            m2.postScale(1f + progress, 1f + progress,
                    previousBitmap.getWidth() / 2, previousBitmap.getHeight() / 2);
            canvas.drawBitmap(previousBitmap, m2, paint);
        }

        Paint paint2 = new Paint();
        // The new image's alpha is the complement of the old one's, so they cross-fade. Meanwhile
        // the new image shrinks from 2× to its natural size.
        paint2.setAlpha((int) (255f - fadeAlpha));

        Matrix m = new Matrix();
        m.postScale(2f - progress, 2f - progress,
                currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2);
        canvas.drawBitmap(currentBitmap, m, paint2);
    }

    private static void drawPushZoom(
            final Canvas canvas,
            final Bitmap currentBitmap,
            final Bitmap previousBitmap
    ) {
        float mFrameProgressionPerDraw = 1f / SlideshowApp.frameRate;
        float progression = mFrameProgressionPerDraw * 2f;
        progress = progress + progression;
        if (progress == 0) progress = 0f;
        if (progress > 1) progress = 1;
        int increment = 0;

        // The cast applies to the power before doubling. Frame 1 gives 2 px and frame 10 gives
        // (int) 15.85 × 2 = 30 px, so the push speeds up. From frame 24 on, the increment stays 0.
        if (frame < 24) increment = (int) Math.pow(frame++, 1.2) * 2;
        else frame++;

        slideX = slideX - increment;
        slideOffsetX = slideOffsetX - increment;
        // Stop the new image at its centred position.
        if (slideX < offsetX) slideX = offsetX;
        if (slideOffsetX < -800) slideOffsetX = -800;

        canvas.drawColor(Color.WHITE);
        if (previousBitmap != null && frame < 24) {
            Log.d("XXXX_in", frame + "");
            Matrix m2 = new Matrix();
            // The old image shrinks as the new one grows from scale 0 to 1 about its own centre.
            m2.postScale(1f - progress, 1f - progress,
                    previousBitmap.getWidth() / 2, previousBitmap.getHeight() / 2);
            m2.postTranslate(slideOffsetX + previousOffsetX, previousOffsetY);
            canvas.drawBitmap(previousBitmap, m2, null);
        } else {
            Log.d("XXXX_ko_in", frame + "");
        }

        Matrix m = new Matrix();
        m.postScale(progress, progress,
                currentBitmap.getWidth() / 2, currentBitmap.getHeight() / 2);
        m.postTranslate(slideX, offsetY);
        canvas.drawBitmap(currentBitmap, m, null);
    }

    /**
     * Must run before each transition, because every effect resumes from these static values. It
     * also advances direction, so successive slide transitions cycle through the four directions.
     */
    public static void reset() {
        alpha = 0f;
        fadeAlpha = 255f;
        angle = 0f;
        slideX = 400;
        slideOffsetX = 0;
        slideOffsetY = 0;
        frame = 1;
        step = 1;
        offsetX = 0;
        offsetY = 0;
        previousOffsetX = 0;
        previousOffsetY = 0;
        progress = 0f;
        spare = 0f;
        phase = 0;
        direction = direction + 1;
        if (direction > 3) direction = 0;
    }

    /**
     * The longer side is placed at the canvas edge and the shorter side is centred in 640 px. For
     * example, a 640×480 image gets offsets (0, 80) and a 480×640 image gets (80, 0). A null image
     * leaves its previous offsets unchanged.
     */
    private static void computeOffsets(Bitmap previous, Bitmap current) {
        if (current != null) {
            int w = current.getWidth();
            int h = current.getHeight();

            if (w > h) {
                offsetX = 0;
                offsetY = (640 - h) / 2;
            } else if (h > w) {
                offsetX = (640 - w) / 2;
                offsetY = 0;
            } else {
                offsetX = 0;
                offsetY = 0;
            }
        }

        if (previous != null) {
            int w = previous.getWidth();
            int h = previous.getHeight();

            if (w > h) {
                previousOffsetX = 0;
                previousOffsetY = (640 - h) / 2;
            } else if (h > w) {
                previousOffsetX = (640 - w) / 2;
                previousOffsetY = 0;
            } else {
                previousOffsetX = 0;
                previousOffsetY = 0;
            }
        }
    }

    private static void drawStill(Canvas canvas, Bitmap image) {
        canvas.drawBitmap(image, offsetX, offsetY, null);
    }

    private static void drawFadeIn(Canvas canvas, Bitmap image) {

        Paint paint = new Paint();
        // Integer division happens before ceil. At frameRate 30 the step is 255 / 30 = 8, so full
        // opacity takes 32 calls.
        int mAlphaInc = (int) Math.ceil(255 / SlideshowApp.frameRate);
        alpha = alpha + mAlphaInc;
        if (alpha > 255f) alpha = 255f;
        paint.setAlpha((int) alpha);
        canvas.drawBitmap(image, offsetX, offsetY, paint);
    }

    private static void drawRotate(Canvas canvas, Bitmap image) {
        Matrix m = new Matrix();
        m.preTranslate(offsetX - 0, offsetY);

        // At frameRate 30 the image turns 12° per call and stops at 360° after 30 calls.
        int mAngleInc = 360 / SlideshowApp.frameRate;
        mAngleInc = (int) Math.ceil((float) mAngleInc);
        angle = angle + mAngleInc;
        if (angle > 360) angle = 360;
        // Rotation is about the canvas centre, (320, 320), after the image has been moved to its
        // centred position.
        m.postRotate(angle, 640 / 2, 640 / 2);
        canvas.drawBitmap(image, m, null);
    }

    private static void drawSlideIn(Canvas canvas, Bitmap image) {

        Matrix m = new Matrix();
        int increment = 1;

        // The step grows as frame^1.4: 1 px at frame 1 and 25 px at frame 10. From frame 30 on, it
        // stays at 1 px until slideX reaches offsetX.
        if (frame < 30) increment = (int) Math.pow(frame++, 1.4);

        slideX = slideX - increment;
        if (slideX < offsetX) slideX = offsetX;
        m.setTranslate(slideX, offsetY);
        canvas.drawBitmap(image, m, null);
    }

    private static void drawFadeOut(Canvas canvas, Bitmap image) {
        // The black fill clears the previous frame, so the fading image blends toward black.
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        // The step is the same as drawFadeIn's. fadeAlpha is shared with drawZoomFade, and only
        // reset restores it to 255.
        int mAlphaInc = (int) Math.ceil(255 / SlideshowApp.frameRate);
        fadeAlpha = fadeAlpha - mAlphaInc;
        if (fadeAlpha < 0f) fadeAlpha = 0f;
        paint.setAlpha((int) fadeAlpha);
        canvas.drawBitmap(image, previousOffsetX, previousOffsetY, paint);
    }
}
