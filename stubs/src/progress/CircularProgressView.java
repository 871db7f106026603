// Stand-in for the circular progress view of activity_mood_result (not served): draws the
// progress (0 to 100) as an arc, with its text from the formatter, none when it is null.
package progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressView extends View {
    public interface ProgressFormatter {
        CharSequence format(int progress, int max);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProgressFormatter formatter;
    private int progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(12f);
        paint.setTextSize(36f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = new RectF(12f, 12f, getWidth() - 12f, getHeight() - 12f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0f, 360f, false, paint);
        paint.setColor(Color.rgb(0x6A, 0x1B, 0x9A));
        canvas.drawArc(bounds, -90f, 360f * progress / 100, false, paint);
        if (formatter != null) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(formatter.format(progress, 100).toString(), getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
