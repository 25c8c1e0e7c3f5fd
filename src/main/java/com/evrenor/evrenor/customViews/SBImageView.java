/*
 * Frame that stacks an ImageView, a centered spinner and a bottom caption, and loads remote images
 * in two steps. It first tries a file in the app's private "cachedfiles" directory, named after
 * the last URL path segment, and otherwise downloads the image. setImageFromUrl cancels an
 * unfinished previous task, clears the image and starts a DownloadImageAsyncTask. That task shows
 * the spinner and reads the cache or downloads on a background thread. Back on the main thread, it
 * caches a fresh download, fades the bitmap in and notifies the listener. mTask and isLoadingImage
 * are the state the view shares with its current task.
 */
package com.evrenor.evrenor.customViews;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrenor.evrenor.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SBImageView extends FrameLayout {
    Context localContext;
    ImageView mImageView;
    ProgressBar mProgressBar;
    TextView mTextView;
    /**
     * Folder name passed to getDir for both cache reads and writes, so changing it leaves files
     * already cached unreachable.
     */
    private static String cachedMainFileDirectory = "cachedfiles";
    boolean isLoadingImage = false;
    /**
     * Downsampling factor that the background task reads when it starts: 1 keeps full size, 2
     * halves width and height. Only cached files are downsampled; a fresh download is decoded at
     * full size.
     */
    public int inSampleSize = 1;

    /**
     * The most recent download task. onCancelled compares against it to tell a stale task from the
     * current one.
     */
    DownloadImageAsyncTask mTask;
    public void setOnSBImageViewListener(OnSBImageViewListener mOnSBImageViewListener) {
        this.mOnSBImageViewListener = mOnSBImageViewListener;
    }

    private OnSBImageViewListener mOnSBImageViewListener;

    public SBImageView(Context context) {
        super(context);
        doInit(context);

    }

    public SBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit(context);
    }

    public SBImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        doInit(context);
    }

    public void setImageScale(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    private void doInit(Context context) {
        this.localContext = context;
        // In the layout editor no children are created, so mImageView, mProgressBar and mTextView
        // stay null. setImageCaption, setImageResourse and setImageBitmap check for this; the
        // other setters do not.
        if (isInEditMode() == false) {
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            mProgressBar.setVisibility(View.GONE);

            mImageView = new ImageView(context);

            FrameLayout.LayoutParams layoutParamsProgressBar = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ViewGroup.LayoutParams layoutParamsImageView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);

            mProgressBar.setLayoutParams(layoutParamsProgressBar);
            mImageView.setLayoutParams(layoutParamsImageView);

            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //Text View initialization
            FrameLayout.LayoutParams layoutParamsTextView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mTextView = new TextView(context);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setBackgroundResource(android.R.color.transparent);
            mTextView.setLayoutParams(layoutParamsTextView);
            mTextView.setVisibility(View.GONE);


            // Children are added in this order so the spinner and caption draw on top of the
            // image.
            addView(mImageView);
            addView(mProgressBar);
            addView(mTextView);
        }
    }

    public void setImageCaption(String value) {
        if (mTextView != null) {
            mTextView.setText(value);
            mTextView.setVisibility(VISIBLE);
        }
    }

    public void setImageFromUrl(String url, boolean reload)
    {
        // A position of -1 means the caller gave no position. The value is only handed back to the
        // listener.
        setImageFromUrl(url, reload, -1);
    }

    public void setImageFromUrl(String url, boolean reload, int position)
    {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a slower earlier
        // request cannot replace the image requested now.
        if (this.isLoadingImage == true)
        {
            if (this.mTask != null)
            {
                if ((this.mTask.getStatus() != AsyncTask.Status.FINISHED))
                {
                    this.mTask.cancel(true);
                }
            }
        }
        clearImage();
        mTask = new DownloadImageAsyncTask();
        mTask.execute(url, Boolean.toString(reload),  Integer.toString(position));
    }

    public void setImageFromUrl(String url, int width, int height, boolean reload) {
        // Builds the name of a resized variant. For a URL ending in "/cat.jpg" with 200 and 100,
        // the name becomes "cat.R200x100.jpg". The file name must contain a dot, because otherwise
        // lastIndexOf returns -1 and substring(0, -1) throws. replace swaps every occurrence of
        // the name in the URL.
        String fileFullName =getFileNameFromUrl(url);
        int lastDot = fileFullName.lastIndexOf(".");
        String fileName = fileFullName.substring(0, lastDot);
        String fileExtention = fileFullName.substring(lastDot + 1);

        String newFullFileName = String.format("%s.R%dx%d.%s", fileName, width, height, fileExtention);
        String newUrl = url.replace(fileFullName, newFullFileName);
        setImageFromUrl(newUrl, reload);
    }

    public void setColorFilter(int colorFilter) {
        mImageView.setColorFilter(colorFilter);
    }

    public void setImageResource(int resid) {
        mImageView.setImageResource(resid);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    private void setImageResourse(int resource_id, boolean useAnimation) {
        if (mImageView != null && mProgressBar != null) {
            mImageView.setImageResource(resource_id);
            if (useAnimation == true) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(localContext, R.anim.fade_in);
                mImageView.startAnimation(fadeInAnimation);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public void setImageBitmap(Bitmap b, boolean useAnimation) {
        if (mImageView != null && mProgressBar != null) {
            mImageView.setImageBitmap(b);
            if (useAnimation == true) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(localContext, R.anim.fade_in);
                mImageView.startAnimation(fadeInAnimation);
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public void clearImage() {
        mImageView.setImageResource(android.R.color.transparent);
    }

    public void setImageFromUrl(String url) {
        setImageFromUrl(url, false);
    }


    /**
     * Blocks on the network and the decode, so it is called from doInBackground. Any exception or
     * OutOfMemoryError gives null, and the stream is closed either way.
     */
    public Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = (InputStream) new URL(url).getContent();
            bitmap = BitmapFactory.decodeStream(is);
        } catch(Exception e) {
            bitmap = null;
        } catch(OutOfMemoryError e) {
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  bitmap;
    }

    /**
     * Static, so the background code can read the cache without the view; getDir creates the
     * folder if it is absent. Returns null when the file is missing or cannot be decoded. For
     * example, inSampleSize 2 turns a cached 2000x1000 image into a 1000x500 bitmap.
     */
    public static Bitmap getImageFromStorage(Context context, String fileName, int inSampleSize) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory =  cw.getDir(cachedMainFileDirectory, Context.MODE_PRIVATE);

        String path = directory.getAbsolutePath();
        Bitmap b = null;
        try {
            File f = new File(path, fileName);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            opts.inJustDecodeBounds = false;

            InputStream stream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(stream, null, opts);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            // not cached yet
            b = null;
        }
        return b;
    }

    /**
     * The file name sets the format: a "png" extension, in any case, gives PNG, and anything else
     * gives JPEG at quality 100. That includes a name without a dot, where the whole name becomes
     * the extension. Write errors are printed and dropped, and the directory path is returned
     * either way.
     */
    private String saveToInternalSorage(Context context, Bitmap bitmapImage, String fileName){
        ContextWrapper cw = new ContextWrapper(context);
        File directory =  cw.getDir(cachedMainFileDirectory, Context.MODE_PRIVATE);


        File mypath=new File(directory,fileName);
        try {
            FileOutputStream fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1);

            if (extension.equalsIgnoreCase("png")) {
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    public static String getFileNameFromUrl(String value) {
        // Returns the text after the last '/', or the whole string if there is none. A query part
        // stays in the name, and URLs that share a last segment map to one cache file.
        String fileName = value.substring(value.lastIndexOf('/') + 1);
        return fileName;
    }

    /**
     * execute must receive the URL, the reload flag and the position, all as strings and in that
     * order, because doInBackground parses them by index.
     */
    private class DownloadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private String urlString = null;
        private boolean reload = false;
        private int position = -1;
        /**
         * Starts true and becomes false only when a download happens, so onPostExecute writes to
         * the cache only bitmaps that did not come from it.
         */
        private boolean alreadyExistst = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingImage = true;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // mTask has already been replaced by the newer request when this runs, so the check
            // keeps a cancelled task from hiding the spinner of the load that replaced it.
            if (mTask == this) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b = null;

            this.urlString = params[0];
            this.reload = Boolean.parseBoolean(params[1]);
            this.position = Integer.parseInt(params[2]);

            // Try the cached copy first, download when missing or reload is requested
            String fileName = getFileNameFromUrl(this.urlString);
            b = getImageFromStorage(localContext, fileName, inSampleSize);

            // With reload true, even a cache hit is thrown away and downloaded again; if that
            // download fails, b ends up null.
            if (b == null || this.reload == true) {
                this.alreadyExistst = false;
                b = getBitmapFromUrl(urlString);
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            isLoadingImage = false;
            // A null result skips the cache write, the image update and the listener.
            if (b != null)
            {
                if (this.alreadyExistst == false)
                {
                    String fileName = getFileNameFromUrl(this.urlString);
                    saveToInternalSorage(localContext, b, fileName);
                }
                setImageBitmap(b, true);
                if (mOnSBImageViewListener != null)
                {
                    // Runs on the main thread after the bitmap is shown, with the position given
                    // to setImageFromUrl.
                    mOnSBImageViewListener.onSBImageViewImageLoaded(b, this.position);
                }
            }
        }
    }

    /**
     * Cache-only variant: decodes the cached file for the URL's last segment using inSampleSize
     * and fades it in when found, with no network access and no spinner.
     */
    private class SetImageAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private String urlString = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b = null;

            String url = params[0];
            String fileName = getFileNameFromUrl(url);
            b = getImageFromStorage(localContext, fileName, inSampleSize);

            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            super.onPostExecute(b);
            if (b != null)
            {
                setImageBitmap(b, true);
            }
        }
    }

    public interface OnSBImageViewListener {
        void onSBImageViewImageLoaded(Bitmap bitmap, int position);
    }
}
