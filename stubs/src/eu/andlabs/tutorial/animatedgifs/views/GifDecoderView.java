// Stand-in for the animated-GIF tutorial's GifDecoderView (eu.andlabs.tutorial.animatedgifs): an
// ImageView that plays a GIF from a file or a stream with Android's Movie decoder (scaled to fill
// the view), showing the first frame as a still image where Movie cannot decode it.
package eu.andlabs.tutorial.animatedgifs.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDecoderView extends ImageView {

    private Movie mMovie;
    private long mStart;

    public GifDecoderView(Context context) {
        super(context);
    }

    public GifDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A relative name is a file in the app's private files directory. */
    public void setGifImage(String filePath) {
        File file = new File(filePath);
        if (!file.isAbsolute()) {
            file = getContext().getFileStreamPath(filePath);
        }
        try {
            InputStream in = new FileInputStream(file);
            playGif(in);
            in.close();
        } catch (IOException e) {
            mMovie = null;
            setImageDrawable(null);
        }
    }

    /**
     * Plays through Movie while drawing and reads the whole stream into memory, unlike the
     * tutorial's view, which decodes with GifDecoder and shows its frames from a background
     * thread.
     */
    public void playGif(InputStream stream) {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            data = new byte[0];
        }
        setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        mMovie = Movie.decodeByteArray(data, 0, data.length);
        mStart = SystemClock.uptimeMillis();
        // Movie draws through a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - mStart) % duration) : 0);
        // Centre-crop: fill the view, keeping the GIF's proportions.
        float scale = Math.max(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0 && getVisibility() == VISIBLE) {
            invalidate();
        }
    }
}
