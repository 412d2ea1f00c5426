/*
 * Shows an image for a URL from the local copy that BitmapUtil returns, and falls back to a
 * default drawable while a background download runs. setImageUrl looks for the local bitmap first
 * and starts a DownloadTask only if none is found. The task calls setImageUrl again when it
 * finishes. mUrl, mLastUrl, mIsDownload and mFailure are shared between setImageUrl and the task's
 * callbacks, and they limit retries for one URL.
 */
package com.brarelix.MobileAcceleration_V5.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brarelix.MobileAcceleration_V5.tool.BitmapUtil;
import com.brarelix.SystemOptimizer.R;

import java.util.concurrent.RejectedExecutionException;

public class RemoteImageView extends ImageView {
    private String mUrl;

    private String mLastUrl;

    private boolean mIsDownload;

    /**
     * Counts download attempts for the current mUrl; it is reset whenever a different URL is set.
     */
    private int mFailure;

    private Context mContext;

    private static int MAX_FAILURES = 3;

    private int mDefaultImage = R.drawable.ic_download_defalut;

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public RemoteImageView(Context context) {
        super(context);
        mContext = context;
    }

    public void setImageUrl(String url) {
        // Empty or null URLs are ignored and the current image stays.
        if(!TextUtils.isEmpty(url)){
	        // A new URL restarts the attempt count. The same URL after more than MAX_FAILURES
	        // attempts gets only the default image: attempts 1 to 4 run, and the fifth call stops.
	        if (mUrl == null || !mUrl.equals(url)) {
	            mUrl = url;
	            mFailure = 0;
	        } else if (mFailure > MAX_FAILURES) {
	            loadDefaultImage();
	            return;
	        }
	        Bitmap localBmp = BitmapUtil.getLocalBitmap(url, mContext);
	        if (localBmp != null) {
	            setScaleType(ScaleType.FIT_XY);
	            setImageBitmap(localBmp);
	        } else {
	            loadDefaultImage();
	            // While a task is running, the same URL starts nothing new; a different URL starts
	            // a parallel task and resets the count.
	            if (!mIsDownload) {
	                mFailure++;
	                mLastUrl = url;
	                try{
		                // If the executor rejects the task, the default image stays and the
		                // attempt is still counted.
		                new DownloadTask().execute(url);
	                }catch(RejectedExecutionException rex){
	                	
	                }
	            } else if (!url.equals(mLastUrl)) {
	                mLastUrl = url;
	                mFailure = 0;
	                try{
		                new DownloadTask().execute(url);
	                }catch(RejectedExecutionException rex){
	                	
	                }
	            }
	        }
        }
    }

    private void loadDefaultImage() {
        setScaleType(ScaleType.FIT_CENTER);
        if (mDefaultImage > 0) {
            setImageResource(mDefaultImage);
        }
    }

    class DownloadTask extends AsyncTask<String, Void, String> {
        private String mTaskUrl;

        @Override
        public void onPreExecute() {
            mIsDownload = true;
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                mTaskUrl = params[0];
                BitmapUtil.getBitmap(mTaskUrl, mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mTaskUrl;
        }

        @Override
        public void onPostExecute(String url) {
            super.onPostExecute(url);
            mIsDownload = false;
            // A result is applied only if the view still wants this URL, so a late task for an old
            // URL does not replace the newer image.
            if (mTaskUrl.equals(mUrl)) {
                Bitmap bmp = BitmapUtil.getLocalBitmap(url, mContext);
                // With no local copy yet, setImageUrl is called again, which increments mFailure
                // and may start another download until the limit is reached.
                if (bmp == null && url.equals(mLastUrl)) {
                    setImageUrl(url);
                } else {
                    setImageBitmap(bmp);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
