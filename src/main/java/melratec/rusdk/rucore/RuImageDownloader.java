/*
 * Downloads images on a background AsyncTask, scales each one to a fixed size, and hands its raw
 * ARGB_8888 pixels to a listener. startTask builds the parameters and starts the task. addImages
 * queues URLs, and the worker loop takes them one at a time in the order added, checking again
 * every 500 ms while the queue is empty. The queue is guarded by the task's monitor. stopTask
 * cancels the task, then waits until the volatile m_bWorking flag clears.
 */
package melratec.rusdk.rucore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class to download images.
 * You must create a listener of type RuImageDownloaderListener and override the methods
 * so you can recieve the downloaded image.
 *
 */
public class RuImageDownloader {
    /**
     * Settings passed as the single execute argument; width and height are the output size for
     * every image.
     */
    private static class DownloadImagesTaskParams {
        RuImageDownloaderListener listener = null;
        int imageWidth = 0;
        int imageHeight = 0;
    }

    public interface RuImageDownloaderListener {
        public void onDownloadImageSuccess(String url, int sizeX, int sizeY, byte[] bitmap);
        public void onDownloadImageFailure(String url, String error);
    }

    public static class RuDownloadImagesTask extends AsyncTask<DownloadImagesTaskParams, Void, Void> {
        /**
         * Pending URLs in arrival order, shared by addImages callers and the worker thread, and
         * touched only inside synchronized(this).
         */
        private List<String> m_imageUrls = new ArrayList<String>();
        // True while doInBackground runs, so stopTask can wait for it on any thread.
        private volatile boolean m_bWorking = false;

        /**
         * Draws the whole source, scaled with filtering, into a new bitmap of the given size and
         * config, then recycles the source, so the caller must not use the source afterwards.
         */
        private Bitmap convertImage(Bitmap source, Bitmap.Config config, int width, int height) {
            Bitmap conv_bm = Bitmap.createBitmap(width, height, config);
            Canvas canvas  = new Canvas();
            canvas.setBitmap(conv_bm);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(source, null, new Rect(0,0, width, height), paint);
            source.recycle();

            return conv_bm;
        }

        public void addImages(String[] images) {
            synchronized (this) {
                m_imageUrls.addAll(Arrays.asList(images));
            }
        }

        @Override
        public Void doInBackground(DownloadImagesTaskParams... params) {
            // Only the first parameter is read.
            DownloadImagesTaskParams par = params[0];
            m_bWorking = true;
            // The loop ends only on cancellation, so a started task runs until stopTask or cancel
            // is called.
            while( isCancelled() == false ) {
                boolean bShouldSleep = true;
                int idx = 0;
                String urlToDo = "";
                synchronized (this) {
                    if( m_imageUrls.isEmpty() == false ) {
                        bShouldSleep = false;
                        // Taking and removing index 0 makes the queue first in, first out.
                        urlToDo = m_imageUrls.get(idx);
                        m_imageUrls.remove(idx);
                    }
                }

                if( bShouldSleep == false ) {
                    // Any exception in opening, decoding, scaling or copying goes to the failure
                    // callback with the exception's message.
                    try {
                        URL url = new URL(urlToDo);
                        System.out.println(urlToDo);

                        InputStream stream = url.openConnection().getInputStream();
                        Bitmap bm = BitmapFactory.decodeStream(stream);
                        stream.close();
                        bm = convertImage(bm, Bitmap.Config.ARGB_8888, par.imageWidth, par.imageHeight);

                        // For ARGB_8888 the byte count is width times height times 4; for example,
                        // 64 by 64 gives 16384 bytes. Both callbacks run on the worker thread.
                        ByteBuffer buffer = ByteBuffer.allocate(bm.getByteCount());
                        bm.copyPixelsToBuffer(buffer);
                        if( par.listener != null ) {
                            par.listener.onDownloadImageSuccess(urlToDo, par.imageWidth, par.imageHeight, buffer.array());
                        }
                    } catch (Exception e) {
                        if( par.listener != null ) {
                            par.listener.onDownloadImageFailure(urlToDo, e.getMessage());
                        }
                    }
                }
                else {
                    try {
                        // cancel(true) interrupts this sleep; the exception is ignored and the
                        // loop then sees isCancelled and exits.
                        Thread.sleep(500);
                    } catch (Exception e) {

                    }
                }
            }

            // Cleared last, so stopTask returns only after any callback in flight has finished.
            m_bWorking = false;
            return null;
        }
    }

    public static RuDownloadImagesTask startTask(RuImageDownloaderListener list, int imageSizeWidth, int imageSizeHeight) {
        DownloadImagesTaskParams par = new DownloadImagesTaskParams();
        par.listener = list;
        par.imageWidth = imageSizeWidth;
        par.imageHeight = imageSizeHeight;

        RuDownloadImagesTask task = new RuDownloadImagesTask();
        // The returned task must later be passed to stopTask, because doInBackground never returns
        // on its own.
        task.execute(par);

        return task;
    }

    /**
     * Blocks the calling thread until the worker has left doInBackground, so a callback in flight
     * completes before this returns. It does not wait for the FINISHED status, which only the UI
     * thread sets, so the UI thread may call it.
     */
    public static void stopTask(RuDownloadImagesTask task) {
        if( task != null ) {
            // Interrupts a sleeping worker and makes isCancelled true, so the loop ends at its
            // next check.
            task.cancel(true);

            // Polls every 5 ms. If doInBackground has not set the flag yet, this returns at once.
            while( task.m_bWorking ) {
                try {
                    Thread.sleep(5);
                }
                catch(Exception e) {
                }
            }
        }
    }
}
