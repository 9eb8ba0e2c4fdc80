/*
 * Keeps one Matrix that maps the picture into the view and updates it from touch: a
 * ScaleGestureDetector zooms around the pinch focus, single-finger moves translate, and each
 * change is applied and reported to an optional listener. The matrix is recomputed whenever a
 * bitmap is set or the view changes size, which discards any earlier moves and zoom.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user drags to move and pinches to zoom inside its frame.
 * A new picture starts out covering the frame, centred.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with the image matrix set here instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                moved();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitToFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    private void fitToFrame() {
        // Before layout the size is 0; onSizeChanged calls this again once the view has its size.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float imageWidth = getDrawable().getIntrinsicWidth(), imageHeight = getDrawable().getIntrinsicHeight();
        // The larger ratio makes the picture cover the frame: a 400x200 image in a 100x100 view
        // scales by 0.5 to 200x100 and shifts by -50 horizontally.
        float scale = Math.max(getWidth() / imageWidth, getHeight() / imageHeight);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - imageWidth * scale) / 2, (getHeight() - imageHeight * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // the finger that stays down when the first one lifts
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Moves are ignored while a pinch is in progress, so a zoom does not also drag the
        // picture.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            moved();
        }
        // last is updated on every event, so each move translates by the distance since the
        // previous event.
        last.set(event.getX(index), event.getY(index));
        return true;
    }

    private void moved() {
        setImageMatrix(matrix);
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    public interface OnTouchImageViewListener {
        void onMove();
    }
}
