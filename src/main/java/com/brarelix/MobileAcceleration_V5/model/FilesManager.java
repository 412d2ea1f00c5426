/*
 * Scans external storage on a background thread for files whose path contains ".apk" and keeps
 * them in one shared list, with sizes formatted as K/M/G text. getSoftwareInstall starts a scan
 * only if none is running; the scan clears the list, walks the tree recursively and then posts
 * SEARCH_SD_APKS to the registered Handler. Callers then read the results with getApks and
 * finishScan. One process-wide instance comes from getInstance.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.brarelix.MobileAcceleration_V5.domain.ApkMessage;
import com.brarelix.MobileAcceleration_V5.tool.Tools;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FilesManager {

	public static final int SEARCH_SD_APKS = 2400;
	
	private ArrayList<ApkMessage> mApks;
	private Handler mOb;
	/**
	 * The scan thread sets finishScan, and the first finishScan() call that sees it clears it
	 * again; isScaning stops a second scan from starting while one runs.
	 */
	private boolean finishScan = false,isScaning = false;
	
	private static volatile FilesManager singleton;
	
	private FilesManager(Context c){
		mApks = new ArrayList<ApkMessage>();
	}
	
	/**
	 * Formats the currently available storage with mem extra bytes added.
	 */
	public String getAvilableSd(long mem){			
		return getAppSize(Tools.getAvailaleSize() + mem);
	}
	
	/**
	 * Returns null for a null context; otherwise double-checked locking on the volatile field
	 * creates the instance once. The context is not stored.
	 */
	public static FilesManager getInstance(Context context) {
		if(context ==null)
			return null;
		
        if (singleton == null) {
        	synchronized (FilesManager.class) {
        		if (singleton == null) {
        			singleton = new FilesManager(context);
        		}
        	}
        }
        return singleton;
    }
	
	/**
	 * A null Handler leaves the previously registered one in place.
	 */
	public void registOb(Handler ob){
		if(ob!=null){
			mOb = ob;
		}
	}
	
	/**
	 * Returns true only once per completed scan.
	 */
	public boolean finishScan(){
		if(finishScan){
			finishScan = false;
			return true;
		}
		return false;
	}
	
	public ArrayList<ApkMessage> getApks(){
		return mApks;
	}
	
	public String getApksSize(){
		return mApks!=null?(mApks.size()+"个"):"0个";
	}
	
	/**
	 * The worker thread clears and refills the same list object that getApks returns, so a reader
	 * can see a partial list until SEARCH_SD_APKS arrives.
	 */
	public  void getSoftwareInstall() {
		if(!isScaning){
			isScaning = true;
			finishScan = false;
			
			new Thread(){
				public void run() {
					mApks.clear();
					// 获得SD卡状态
					String sDStateString = Environment.getExternalStorageState();
					// 判断SD卡是否已挂载
					if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
						// 获得SD卡对应的存储目录
						File SDFile = Environment.getExternalStorageDirectory();
			
						if (SDFile != null)
							readFile(SDFile);
					}
					
					finishScan = true;
					isScaning = false;
					if(mOb != null){
						mOb.sendEmptyMessage(SEARCH_SD_APKS);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Walks the tree depth-first. Directories are always entered, hidden ones included, and
	 * readable non-hidden files that pass isApkFile are added. An exception on one entry is
	 * printed and the walk continues.
	 */
	private void readFile(File file) {
		// 判断file不为空
		if (file == null)
			return;
		// 返回文件下的文件及文件夹
		File[] files = file.listFiles();
		if (files == null || files.length <= 0)
			return;

		for (File f : files) {
			try {
				// 使用try-cache保证程序稳健
				if (f.isDirectory()) {
					// 判断是文件夹
					// 回调自身继续查找该目录
					readFile(f);
					continue;
				} else if (f.canRead() && f.isFile() && !f.isHidden()) {
					// 判断是文件,且可读,并且不是隐含文件
					File file2 = f;
					String filePath = file2.getAbsolutePath();
					// 如果不是apk文件,扫描下一个文件
					if (isApkFile(filePath)) {
						ApkMessage apk = new ApkMessage();
						apk.setAkpFileSize(this.getAppSize(f.length()));
						apk.setFileSize(f.length());
						apk.setApkPath(filePath);
						mApks.add(apk);
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断文件是否是APK文件
	 * 
	 * @param filePath 文件的路径
	 * @return true 是APK文件，false 不是APK文件
	 */
	private boolean isApkFile(String filePath) {
		boolean b = false;
		if (!TextUtils.isEmpty(filePath)) {
			// 获取文件路径中后缀名的位置
			if (filePath.lastIndexOf(".apk") == -1)
				return b;
			b = true;
		}

		return b;
	}
	
	/**
	 * Converts bytes to text with two decimals and moves to the next unit only when the value
	 * exceeds 1024. For example, 1536 bytes gives "1.50K" and 3145728 gives "3.00M", while exactly
	 * 1048576 stays "1024.00K".
	 */
	private String getAppSize(long totalSize) {

		String appSize = "";

		float tem = totalSize * 1.0f / 1024;
		DecimalFormat fnum = new DecimalFormat("##0.00");
		if (tem > 1024) {
			// 兆
			tem = tem / 1024;
			if (tem > 1024) {
				tem = tem / 1024;
				appSize = appSize + fnum.format(tem) + "G";
			} else {
				appSize = appSize + fnum.format(tem) + "M";
			}
		} else {
			// 千字节
			appSize = appSize + fnum.format(tem) + "K";
		}

		return appSize;
	}
}
