/*
 * A button that draws one of two states on top of its normal rendering. In progress mode it draws
 * a ring of radius ringRadius at the left padding, with an arc for the fraction
 * progress/maxProgress and either a progress icon or a percentage inside the ring. Otherwise it
 * centres the src bitmap. setIcons, setSrc and setProgress switch the mode and set the compound
 * drawables. drawWord labels the src bitmap and the compound drawables with a string resource that
 * shares the image's entry name, when such a string exists.
 */
package com.mimelor.mobile.appmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.mimelor.mobile.appmarket.R;

public class DownloadButton extends Button {

    private static final String TAG = DownloadButton.class.getSimpleName();

    /**
     * Resource ids of the three images, where 0 means none. progressIconResId is drawn inside the
     * ring or used as the left compound drawable, and drawableResId is the right compound
     * drawable.
     */
    private int srcResId = 0;
    private int progressIconResId = 0;
    private int drawableResId = 0;
    /**
     * Degrees where both arcs begin. -90 starts at twelve o'clock, because Canvas angles run
     * clockwise from three o'clock.
     */
    private int startAngle = -90;

    /**
     * These defaults use the system density and are computed by the field initialisers, before any
     * attribute is read.
     */
    private int ringRadius = dpToPx(20);
    private int ringWidth = dpToPx(2);
    private int progressColor = Color.WHITE;
    private int ringColor = Color.BLACK;

    /**
     * With 1, the progress arc shrinks as progress grows; with any other value it grows.
     */
    private int progressDirection = 0;

    /**
     * progress is capped at maxProgress in the constructor and in setProgress.
     */
    private long maxProgress = 100;
    private long progress = 0;

    private boolean inProgress = false;

    /**
     * The button's own text paint. Setting its text size for the percentage also changes the size
     * the button draws its text with.
     */
    private Paint textPaint = null;

    /**
     * Text size in pixels for the percentage label. The default 20 is in raw pixels, not dp.
     */
    private int textSize = 20;

    private Paint ringPaint = null;

    private Paint wordPaint = null;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadButton);
        srcResId = typedArray.getResourceId(R.styleable.DownloadButton_src, srcResId);
        inProgress = typedArray.getBoolean(R.styleable.DownloadButton_inProgress, inProgress);
        progress = typedArray.getInt(R.styleable.DownloadButton_progress, (int)progress);
        maxProgress = typedArray.getInt(R.styleable.DownloadButton_maxProgress, (int) maxProgress);
        // A progress above the maximum from XML is clamped; for example, progress 150 with maximum
        // 100 becomes 100.
        progress = progress > maxProgress ? maxProgress : progress;
        ringRadius = typedArray.getDimensionPixelOffset(R.styleable.DownloadButton_ringRadius, ringRadius);
        ringWidth = typedArray.getDimensionPixelOffset(R.styleable.DownloadButton_ringWidth, ringWidth);
        ringColor = typedArray.getColor(R.styleable.DownloadButton_ringColor, ringColor);
        progressColor = typedArray.getColor(R.styleable.DownloadButton_progressColor, progressColor);
        startAngle = typedArray.getInt(R.styleable.DownloadButton_startAngle, startAngle);
        textSize = typedArray.getDimensionPixelOffset(R.styleable.DownloadButton_textSize, textSize);
        progressDirection = typedArray.getInt(R.styleable.DownloadButton_progressDirection, 0);
        typedArray.recycle();

        textPaint = getPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        // Custom content is painted after the normal button, so it sits above the background and
        // the text.
        super.draw(canvas);

        if(inProgress) {

            // The ring paint is created on first use, and its stroke width is set from ringWidth
            // at that point.
            if(ringPaint == null) {
                ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setDither(true);
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(ringWidth);
            }

            // The 1.0f factor forces float division; for example, 37 of 100 gives 0.37.
            float progressValue = 1.0f * progress / maxProgress;

            int left = getPaddingLeft();
            // Centres a square of side 2*ringRadius vertically; for example, height 60 and radius
            // 20 give top 10, with the box running from left to left+40.
            int top = (getMeasuredHeight() - (ringRadius << 1)) / 2;
            RectF ringRectF = new RectF();
            ringRectF.left = left;
            ringRectF.top = top;
            ringRectF.right = (ringRadius << 1) + left;
            ringRectF.bottom = top + (ringRadius << 1);

            if(progressIconResId != 0) {
                Bitmap progressIcon = BitmapFactory.decodeResource(getResources(), progressIconResId);

                canvas.drawBitmap(progressIcon, left + ringRadius - (progressIcon.getWidth() / 2),
                        (getMeasuredHeight() - progressIcon.getHeight()) / 2, textPaint);
            } else {
                // Rounds down, so 99.9% shows as 99% and only a complete value reads 100%.
                String progressStr = (int)Math.floor(progressValue * 100) + "%";
                textPaint.setTextSize(textSize);
                int progressTextWidth = (int) textPaint.measureText(progressStr, 0, progressStr.length());

                // Subtracting ascent+descent, where ascent is negative, puts the text's visual
                // centre on the view's centre line. Starting at ringRadius minus half the text
                // width centres it in the ring.
                canvas.drawText(progressStr, left + ringRadius - (progressTextWidth / 2), (int)((getMeasuredHeight()
                        - (textPaint.descent() + textPaint.ascent())) / 2.0f), textPaint);
            }

            // 绘制环
            ringPaint.setColor(ringColor);
            // A full 360-degree track is drawn first in ringColor, and the progress arc is then
            // drawn over it in progressColor.
            canvas.drawArc(ringRectF, startAngle, 360.0f, false, ringPaint);

            ringPaint.setColor(progressColor);
            // Example: progress 25 of 100 gives 90 degrees normally and 270 degrees when
            // progressDirection is 1.
            float progressAngle = 360.0f * (progressDirection == 1 ? (1 - progressValue) : progressValue);
            canvas.drawArc(ringRectF, startAngle, progressAngle, false, ringPaint);

        } else {
            if(srcResId != 0) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), srcResId);
                canvas.drawBitmap(icon, (getMeasuredWidth() - icon.getWidth()) / 2,
                        (getMeasuredHeight() - icon.getHeight()) / 2, textPaint);
                drawWord(canvas, srcResId, getMeasuredWidth() / 2, icon.getWidth(), icon.getHeight());
            }
        }

        Drawable[] images = getCompoundDrawables();
        // The left drawable is labelled only outside progress mode.
        if(!inProgress && images[0] != null) {
            Rect bounds = images[0].getBounds();
            drawWord(canvas, progressIconResId, getPaddingLeft() + bounds.width() / 2, bounds.width(), bounds.height());
        }
        if(images[2] != null) {
            Rect bounds = images[2].getBounds();
            drawWord(canvas, drawableResId, getMeasuredWidth() - getPaddingRight() - bounds.width() / 2,
                    bounds.width(), bounds.height());
        }
    }

    /** Writes the word of a text image (the string of the same name) centred on the image, sized to fit it. */
    private void drawWord(Canvas canvas, int imageResId, int centerX, int width, int height) {
        // Maps an image to the string with the same entry name, for example a drawable named x to
        // string x. The result is 0 when the image id is 0 or no such string exists, and then
        // nothing is drawn.
        int wordResId = imageResId == 0 ? 0 : getResources().getIdentifier(
                getResources().getResourceEntryName(imageResId), "string", getContext().getPackageName());
        if(wordResId != 0) {
            if(wordPaint == null) {
                wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                wordPaint.setTextAlign(Paint.Align.CENTER);
            }
            String word = getResources().getString(wordResId);
            wordPaint.setColor(getCurrentTextColor());
            // The size is set first so that measureText returns the width at 70% of the image
            // height. The second call shrinks the size so the word spans at most 90% of the image
            // width. Example: height 40, width 40 and a word measuring 56px at size 28 give
            // min(28, 28*36/56) = 18.
            wordPaint.setTextSize(height * 0.7f);
            wordPaint.setTextSize(Math.min(height * 0.7f, height * 0.7f * width * 0.9f / wordPaint.measureText(word)));
            canvas.drawText(word, centerX, (getMeasuredHeight() - wordPaint.descent() - wordPaint.ascent()) / 2, wordPaint);
        }
    }

    /**
     * Leaves progress mode. progressIcon becomes the left compound drawable, downloadedIcon the
     * right one, and src is cleared.
     */
    public final void setIcons(int progressIcon, int downloadedIcon) {
        inProgress = false;
        applyIcons(0, progressIcon, downloadedIcon);
    }

    public void setSrc(int srcResId) {
        inProgress = false;
        applyIcons(srcResId, 0, 0);
    }

    /**
     * Enters progress mode. The compound drawables are reset only when the downloaded icon id
     * changes, so repeated progress updates just invalidate. A reset keeps only the right
     * drawable.
     */
    public final void setProgress(long progress, int progressIcon, int downloadedIcon) {
        inProgress = true;
        this.progress = progress > maxProgress ? maxProgress : progress;
        progressIconResId = progressIcon;
        if(drawableResId != downloadedIcon) {
            drawableResId = downloadedIcon;
            setCompoundDrawablesWithIntrinsicBounds(0,0, downloadedIcon, 0);
        }
        invalidate();
    }

    private void applyIcons(int src, int progressIcon, int downloaded) {

        // Drawables are reset only when some id differs, so repeated identical calls skip the
        // layout request that setting drawables triggers.
        if(src != srcResId || progressIcon != progressIconResId || downloaded != drawableResId) {
            srcResId = src;
            progressIconResId = progressIcon;
            drawableResId = downloaded;
            setCompoundDrawablesWithIntrinsicBounds(progressIcon, 0, downloaded, 0);
        }
    }

    /**
     * The new colours are read at the next draw; no invalidate is requested here.
     */
    public final void setRingColors(int progressColor, int ringColor) {
        this.progressColor = progressColor;
        this.ringColor = ringColor;
    }


    private static int dpToPx(int dp) {
        // Rounds to the nearest pixel; for example, 20dp at density 1.5 gives 30.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
