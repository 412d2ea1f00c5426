package com.brarelix.MobileAcceleration_V5.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brarelix.SystemOptimizer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads params[0] to <external storage>/brarelix/<key>.apk, then posts a finished notification
 * and opens the installer. A Handler given to registOb receives DOWNLOAD_START, DOWNLOAD_PROGRESS,
 * DOWNLOAD_FINISH or DOWNLOAD_FAILED, with arg1 set to appDownId cast to int.
 */
public class Download extends AsyncTask<String, Integer, Object> {

	public static final int DOWNLOAD_PROGRESS = 10801;
	public static final int DOWNLOAD_START = 10802;
	public static final int DOWNLOAD_FINISH = 10803;
	public static final int DOWNLOAD_FAILED = 10804;
	private Context mContext;
	private File mFile;
	private PendingIntent localPendingIntent;
	private String telNo;
	private String imei;
	private String macAddress;
	private String pkgName;
	private String key;
	private String fileName;
	// 应用下载专用
	private boolean isAppDown;
	private long appDownId = 0;
	/**
	 * Ids of tasks in flight; onPreExecute cancels a second task with the same id. Tasks from the
	 * three-argument (context, key, show_process) constructor all use id 0, so only one of them
	 * can run at a time.
	 */
	private static HashSet<Long> downloadList = new HashSet<Long>();
	public static boolean beDownloading = false;
	

	private NotificationManager nm = null;
	private Notification n = null;
	private int mIconId = R.drawable.ic_launcher;
	
	// 通知ID
	private static int progressId;
	
	private Handler mDownloadOb;
	public void registOb(Handler ob){
		mDownloadOb = ob;
	}

	public Download(Context context, String key, boolean show_process) {
		isAppDown = true;
		this.key = key;
		mContext = context;
		// 已带.apk的名字不再追加
		fileName = this.key.endsWith(".apk") ? this.key : this.key + ".apk";
		// key must not be null. "app" and "app.apk" both give "app.apk". The name is recorded
		// under "local_apk" before any download runs, and again on success.
		mFile = createFile(fileName);
		// 获取包名
		pkgName = context.getPackageName();
		// 缓存文件名,用来创建ApkInfo
		Tools.saveSprStr(mContext, "local_apk", fileName);
		
		// Any exception here sets imei to the fixed fallback and leaves telNo and macAddress as
		// set so far, possibly null. A null field is appended to the URL as "null".
		try{
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
			// device id
			imei = tm.getDeviceId();

			// get phone NO.
			telNo = tm.getLine1Number();
			
			if (TextUtils.isEmpty(imei)) {
				imei = Settings.System.getString(context.getContentResolver(), 
						Settings.Secure.ANDROID_ID);
			}
		}catch(Exception e){
			imei = "000000000000001";
		}
		
		nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	// 应用下载专用构造
	public Download(Context context, String key, long id, boolean show_process) {
		this(context, key, show_process);
		isAppDown = true;
		appDownId = id;
	}

	// 旧版(AppDownload)的构造
	public Download(Context context, String key, long id) {
		this(context, key, id, true);
	}
	
	// 从本地检查apk
	public static File getApk(Context context){
		/* 获取缓存文件名 */
		String fileName = Tools.getSprStr(context, "local_apk", "");
		// Returns null when nothing is recorded, the name lacks ".apk", or the file is gone. The
		// directory must match createFile.
		File mFile = null;
		// 判断是否为apk文件
		if(!TextUtils.isEmpty(fileName) && fileName.endsWith(".apk")){
			/* 存储卡路径 */
			String downpath = Environment.getExternalStorageDirectory().getAbsolutePath();
			downpath = downpath + "/" + "brarelix";
			
			/* 获取目标文件 */
			mFile = new File(downpath, fileName);
			if(!mFile.exists()){
				mFile = null;
			}
		}
		return mFile;
	}

	
	/**
	 * Must build the same path as getApk, or a finished download would not be found.
	 */
	private File createFile(String fileName) {
		/* 存储卡路径 */
		String downpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		downpath = downpath + "/" + "brarelix";

		File mfile = new File(downpath);
		if (!mfile.exists())
			mfile.mkdirs();
		File result = new File(mfile, fileName);
		return result;
	}

	@Override
	protected Object doInBackground(String... params) {
			beDownloading = true;
			// resultData[0] is 0 on success and -1 after any exception. resultData[1] is the
			// notification id, taken from progressId, which nothing here assigns, so it is 0.
			int[] resultData = {0, progressId};
			InputStream is = null;
			FileOutputStream fos = null;
			// 连接网络URL
			String url = params[0];
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpClient client = new DefaultHttpClient(httpParameters);
			
			// 记录来源
			url = url + "," + telNo + "," + imei + "," + macAddress + ","
					+ pkgName;
			HttpGet localGet = new HttpGet(url);

			HttpGet core = new HttpGet(params[0]);
			// 核心
			HttpEntity jokeResponse = null;
			if(isAppDown){
				jokeResponse = HttpHelper.processHttpRequest(core).getEntity();
			}
			else{
				jokeResponse = client.execute(localGet).getEntity();
			}
				
	
			// 获取远程文件大小
			long thismax = jokeResponse.getContentLength();

			// 获取文件内容流
			is = jokeResponse.getContent();

			// 创建输出流
			if (is != null) {
				if (mFile.exists()) {
					mFile.delete();
				}
				fos = new FileOutputStream(mFile);
				
				
				byte[] temp = new byte[1024];
				int hasread = 0;
				int i;
				int percent = 0;
				int percentOld = 0;
				long timestart = System.currentTimeMillis();
				long timestop;
				long alltime;
				int transfer;
				long startflow = 0;
				
				while ((i = is.read(temp)) != -1) {
					
					fos.write(temp, 0, i);
					hasread = hasread + i;
					
					// thismax comes from Content-Length. A value of 0 makes this long division
					// throw, and the catch reports failure.
					percent = (int) (hasread * 100 / thismax);
					// percentOld rises by only 1 per report. After a jump to 50%, a report goes
					// out on every chunk until percentOld reaches 45.
					if(percent - 5 > percentOld || percentOld == 0){
						percentOld++;
						timestop = System.currentTimeMillis();
						alltime = timestop - timestart;
						timestart = timestop;
						
						startflow = hasread - startflow;
						if (alltime > 0) {
							// Kilobytes per second since the last report: 51200 bytes over 500 ms
							// gives 1000*51200/(500*1024) = 100.
							transfer = (int) (1000l * startflow / (alltime * 1024l));
						}
						
						startflow = hasread;
						
						publishProgress((int) ((hasread / (float) thismax) * 100), resultData[1]);
				
						if(mDownloadOb != null){
							Message m = mDownloadOb.obtainMessage();
							m.what = DOWNLOAD_PROGRESS;
							// Ids outside int range are truncated, so receivers must compare with
							// the same cast.
							m.arg1 = (int) appDownId;
							m.arg2 = (int) ((hasread / (float) thismax) * 100);
							mDownloadOb.sendMessage(m);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			resultData[0] = -1;
		} finally {
			// Close failures are only logged and do not change resultData.
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultData;

	}

	@Override
	protected void onPostExecute(Object result) {
		int[] resultData = (int[]) result;
		if (resultData[0] != -1) {
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()),
					"application/vnd.android.package-archive");
			// NEW_TASK lets the installer start from a non-Activity context.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ShowOverNotification(mIconId,
					fileName,
					mContext.getString(R.string.app_down_finish), mIntent,
					resultData[1]);

			// 安装
			installApk();
			// 缓存文件名,用来创建ApkInfo
			Tools.saveSprStr(mContext, "local_apk", fileName);
			
			if(mDownloadOb != null){
				Message m = mDownloadOb.obtainMessage();
				m.what = DOWNLOAD_FINISH;
				m.arg1 = (int) appDownId;
				mDownloadOb.sendMessage(m);
			}
		}
		else{
			if(mDownloadOb != null){
				Message m = mDownloadOb.obtainMessage();
				m.what = DOWNLOAD_FAILED;
				m.arg1 = (int) appDownId;
				mDownloadOb.sendMessage(m);
			}
		}
		// AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so this
		// removal runs only for tasks that were not cancelled.
		downloadList.remove(appDownId);
		beDownloading = false;
	}

	@Override
	protected void onPreExecute() {
		if (!downloadList.contains(appDownId)) {
			downloadList.add(appDownId);
		} else {
			this.cancel(false);
			return;
		}
		boolean sdCardExist = Environment
				.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			if(mDownloadOb != null){
				Message m = mDownloadOb.obtainMessage();
				m.what = DOWNLOAD_START;
				m.arg1 = (int) appDownId;
				mDownloadOb.sendMessage(m);
			}
		}
		else{
			this.cancel(isCancelled());
		}
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	protected void ShowNotification(int iconId, String contentTitle,
			int progress, Intent intent, int progressId) {
		// The notification is built once per task; later calls only update the text and progress
		// bar.
		if (n == null) {
			n = new Notification(iconId, contentTitle,
					System.currentTimeMillis());
			n.contentView = new RemoteViews(mContext.getPackageName(),
					R.layout.dowload_notify_bar);

			n.flags = Notification.FLAG_AUTO_CANCEL;
			n.flags = Notification.FLAG_ONGOING_EVENT;
			n.contentIntent = PendingIntent.getActivity(mContext,
					2, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		n.contentView
				.setTextViewText(R.id.tv_process, mContext
						.getString(R.string.app_down_progress)
						+ progress + "%");
		n.contentView.setProgressBar(R.id.noti_progress_down, 100, progress,
				false);
		nm.notify(progressId, n);
	}

	protected void ShowOverNotification(int iconId, String contentTitle,
			String contentText, Intent intent, int progressId) {
		n = new Notification(iconId, contentTitle, System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		localPendingIntent = PendingIntent.getActivity(mContext,
				2, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(mContext, contentTitle, contentText,
				localPendingIntent);
		nm.notify(progressId, n);
	}

	protected void installApk() {
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		mIntent.setDataAndType(Uri.parse("file://" + mFile.getAbsolutePath()),
				"application/vnd.android.package-archive");
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(mIntent);
	}
}
