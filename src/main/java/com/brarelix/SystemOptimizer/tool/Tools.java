/*
 * Static helpers for an Android optimizer app: package lookups, storage and memory figures, named
 * SharedPreferences access, drawable scaling and recolouring, reflective calls to hidden
 * PackageManager and ConnectivityManager methods, and root shell execution. Package-level root
 * work goes through doRootProcess and doRootKillProcess. They build a shell script from
 * exportForceStopJar, which copies op2.jar into the app's files and exports CLASSPATH, and from
 * appProssBat, which builds app_process lines, then pass it to the other Tools.runScript. Plain su
 * commands go through Terminal, runRootCommand, execRootCmd and execRootCmdSilent. Preference
 * helpers share getSpr and getEditor. The class holds no mutable state.
 */
package com.brarelix.SystemOptimizer.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.brarelix.SystemOptimizer.R;
import com.brarelix.SystemOptimizer.config.Constants;
import com.brarelix.SystemOptimizer.data.PkgSizeObserver;
import com.brarelix.MobileAcceleration_V5.tool.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public class Tools {
	
	/**
	 * Integer values of the manifest installLocation attribute as matched by isSoftwareMove; only
	 * auto and preferExternal lead to true there, and internalOnly falls to the default branch.
	 */
	private static final int auto= 0;
    private static final int internalOnly =1 ;
    private static final int preferExternal =2 ;
    
	/**
	 * Returns true only when getApplicationInfo finds the package; a NameNotFoundException is
	 * caught and leaves appInf null, so a missing package gives false, and a null context or empty
	 * name gives false without any lookup.
	 */
	public static final boolean isAppInstall(Context ctx, String packageName) {
		if (ctx == null || TextUtils.isEmpty(packageName)) 
			return false;
		PackageManager pManager = ctx.getPackageManager();
		ApplicationInfo appInf = null;
		try {
			appInf = pManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (appInf != null)
			return true;
		return false;
	}

	/**
	 * Any exception, including a failed lookup of this app's own ApplicationInfo, is swallowed and
	 * control falls through to false.
	 */
	public static final boolean showAdv(Context ctx) {
		try {
			boolean bAde = true;
			ApplicationInfo appInf = null;
			PackageManager pManager = ctx.getPackageManager();
			appInf = pManager.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInf != null && appInf.metaData != null) {
				Object o = null;
				try {
					o = appInf.metaData.get("UMENG_CHANNEL");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!bAde) {
					String str = MobclickAgent.getConfigParams(ctx, "adscontrol");
					if (!TextUtils.isEmpty(str)) {
						if (str.equals("1"))
							return true;
					}
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * True only when the network is available and the MobclickAgent online config value for
	 * configName equals needSign exactly (case-sensitive); offline it returns false without
	 * reading the config.
	 */
	public static boolean getUMark(String configName,String needSign,Context ctx) {
		boolean needShow = false;

		if (HttpHelper.isNetworkAvailable(ctx)) {
			String str = MobclickAgent.getConfigParams(ctx, configName);
			if (!TextUtils.isEmpty(str)) {
				if (str.equals(needSign))
					needShow = true;
			}
		}

		return needShow;
	}
	
	/**
	 * get the sdcard's availale size
	 * 
	 * 
	 * */
	public static final long getAvailaleSize() {
		// Free bytes are availableBlocks times blockSize in long arithmetic, e.g. 1000 blocks of
		// 4096 bytes give 4,096,000; unmounted storage gives 0.
		if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
        File path = Environment.getExternalStorageDirectory(); 
        StatFs stat = new StatFs(path.getPath()); 
        long blockSize = stat.getBlockSize(); 
        long availableBlocks = stat.getAvailableBlocks(); 
        return availableBlocks * blockSize; }
        else
        {
            return 0;
        }
	}
	
	/**
	 * judge whether is  system is greater 2.2
	 * 
	 * */
	public static final boolean isAfter2_2()
	{
		// True for API level 8 and above.
		return android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.FROYO?true:false;
	}
	
	public  static final boolean isAfter2_3()
	{
		return android.os.Build.VERSION.SDK_INT<=android.os.Build.VERSION_CODES.FROYO?true:false;
	}

	/**
	 * Defaults to true and only turns false when this app's channel metadata, lowercased, equals
	 * an entry of Constants.donotShowOfferList; then the remote "showmyapp" value "1" restores
	 * true, while "0", empty or anything else keeps false. A missing ApplicationInfo or metadata
	 * keeps the default true.
	 */
	public static boolean isShowOffer(Context ctx)  {
		ApplicationInfo appInf = null;
			boolean showFlag = true;
			try {
				appInf = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
	
			if(appInf != null && appInf.metaData != null){
				Object o = null;
				try{
					o = appInf.metaData.get("UMENG_CHANNEL");
				}catch(Exception e){
					e.printStackTrace();
				}
	
				if(o != null){
					for(String name : Constants.donotShowOfferList){
						// The channel is lowercased but the list entry is compared as stored, so
						// only lowercase entries can match.
						if(o.toString().toLowerCase().equals(name)){
							showFlag = false;
							try{
								String str = MobclickAgent.getConfigParams(ctx, "showmyapp");
								if(!TextUtils.isEmpty(str) && str.equalsIgnoreCase("1")){
									showFlag = true;
								}else if(!TextUtils.isEmpty(str) && str.equalsIgnoreCase("0")){
									showFlag = false;
								}
							}catch(Exception e){
							}
						}
					}
				}
			}
			return showFlag ;
		}
	/**
	 * Uses a marker file named name inside the external folder firstLanuchState: unmounted storage
	 * counts as permitted (true), otherwise the folder is created if missing and the result is
	 * whether the marker exists.
	 */
	public static boolean hasPermit(String name, String firstLanuchState){
		String storageState = Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}else{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			path += File.separator + firstLanuchState;
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, name);
			if(file.exists())
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Both this and onUninstallApp are synchronized on the Tools class, so they never run root
	 * scripts at the same time; doRootProcess itself takes no lock. type is passed through
	 * unchanged as the helper's flag.
	 */
	public static synchronized boolean onMoveApp(Context context,String packageName,String type){
		return doRootProcess(context,packageName,type);
	}
	
	public static  synchronized boolean onUninstallApp(Context context, String packName){
		return doRootProcess(context, packName, "-uninstall");
	}
	
	/**
	 * Runs the LFS helper as root for one package.
	 * @param context
	 * @param packName
	 * @param flag
	 * @return true if the root script exited with 0
	 */
	public static boolean doRootProcess(Context context,String packName,String flag){
		
		// The export line must come before the app_process line so that the started process finds
		// the helper class on CLASSPATH.
		String jar = exportForceStopJar(context);
		String dv = appProssBat(packName,flag);
		StringBuffer buffer = new StringBuffer();
		buffer.append(jar).append("\n");
		buffer.append(dv).append("\n");
		String shbuffer = buffer.toString();
		boolean state = false;
		try{
			// Only an exit code of 0 counts as success; any exception thrown while running the
			// script also yields false.
			int ret = com.brarelix.MobileAcceleration_V5.tool.Tools.runScript(context, shbuffer, new StringBuilder(), true);
			if (ret == 0) {
				state = true;
			}
		}catch(Exception e){
		}
		return state;
	}
	
	/**
	 * Runs the LFS helper as root for each of the given packages.
	 * @param context
	 * @param packnames
	 * @param flag
	 * @return true if the root script exited with 0
	 */
	public static boolean doRootKillProcess(Context context,List<String> packnames,String flag){
		// All packages share one script and one root session: a single CLASSPATH export followed
		// by one app_process line per package, so a single exit code stands for the whole batch.
		if(packnames == null) return false;
		StringBuffer buffer = new StringBuffer();
		String jar = exportForceStopJar(context);
		buffer.append(jar).append("\n");
		for(String packName : packnames){
			String dv = appProssBat(packName,flag);
			buffer.append(dv).append("\n");
		}
		String shbuffer = buffer.toString();
		boolean state = false;
		try{
			int ret = com.brarelix.MobileAcceleration_V5.tool.Tools.runScript(context, shbuffer, new StringBuilder(), true);
			if (ret == 0) {
				state = true;
			}
		}catch(Exception e){
		}
		return state;
	}

	/**
	 * For flag "-uninstall" and package "com.x" this yields "/system/bin/app_process /system/bin
	 * com.brarelix.mobile.LFS -uninstall com.x" plus a newline; callers add another newline, and
	 * the resulting blank lines are ignored by the shell.
	 */
	public static String appProssBat(String packageName,String flag)
	{		
		return String.format( "%s/%s %s %s %s\n",
				"/system/bin",
				"app_process",
				"/system/bin",
				"com.brarelix.mobile.LFS",
				flag+" "+ packageName);
	}
	
	/**
	 * An op2.jar already present in the app's files directory is reused as is and never refreshed
	 * from the raw resource; otherwise R.raw.op2 is copied over in 1 KB chunks.
	 */
	public static String exportForceStopJar(Context mContext)
	{
		File jarFile = mContext.getFileStreamPath("op2.jar");
		
		if(jarFile != null && jarFile.exists()){
			String jarPath = jarFile.getAbsolutePath();
			return String.format("export CLASSPATH=%s\n", jarPath);
		}
		
		try {
			jarFile.createNewFile();
			FileOutputStream outStream = new FileOutputStream(jarFile);
			InputStream input = mContext.getResources().openRawResource(R.raw.op2);	
			int bufsiz=1024;		
			byte[] buffer=new byte[bufsiz];
			int len1;
			while ( (len1 = input.read(buffer)) > 0) {
				outStream.write(buffer, 0, len1);
			}
			outStream.close();
			input.close();
		}catch (Exception e) {
			// A failed copy is only logged, and the export line is still returned for the path.
			e.printStackTrace();
		}
		
		String jarPath = jarFile.getAbsolutePath();
		return String.format("export CLASSPATH=%s\n", jarPath);
	}
	
    /**
     * From API 9 the public application-details settings action is used with a package: URI; older
     * releases start InstalledAppDetails directly, passing the package under "pkg" on API 8 and
     * under APP_PKG_NAME_21 below that.
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = android.os.Build.VERSION.SDK_INT;
        if (apiLevel >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else {
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }
    private static final String SCHEME = "package";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
     */
    private static final String APP_PKG_NAME_22 = "pkg";

    /**
     * InstalledAppDetails所在包名
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

    /**
     * InstalledAppDetails类名
     */
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    
    /**
     * Reads the installLocation of a package's manifest; true for auto or preferExternal.
     */
    public static final boolean isSoftwareMove(Context context, String packageName)
    {
    	boolean result = false;
    	try
    	{
    		// Reads the target package's compiled manifest through its own package context, so the
    		// parser sees the binary XML attributes with installLocation as a decimal integer.
    		XmlResourceParser xml = context.createPackageContext(packageName, 0).getAssets()
    				.openXmlResourceParser("AndroidManifest.xml");
    		int eventType = xml.getEventType();
    		while (eventType != XmlResourceParser.END_DOCUMENT)
    		{
    			if (eventType == XmlResourceParser.START_TAG)
    			{
    				// The first start tag is the manifest element; the next start tag (for example
    				// uses-sdk) returns the result already set, so only the manifest's own
    				// attributes are examined.
    				if (!xml.getName().matches("manifest"))
    				{
    					return result;
    				}
    				for (int j = 0; j < xml.getAttributeCount(); j++)
    				{
    					if (xml.getAttributeName(j).matches("installLocation"))
    					{
    						switch (Integer.parseInt(xml.getAttributeValue(j)))
    						{
    						case auto:
    							result = true;
    							break;
    						case preferExternal:
    							result = true;
    							break;
    						default:
    							break;
    						}
    						// Stops scanning attributes after installLocation; a manifest without
    						// that attribute leaves result false.
    						break;
    					}
    				}
    			}
    			eventType = xml.nextToken();
    		}
    	}
    	catch (Exception e)
    	{
    		// An unknown package or a non-numeric value ends up here and leaves result false,
    		// because parseInt throws before result is assigned.
    		Log.w("Tools", e);
    	}
    	return result;
    }

   public static final String  cutString(String info)
   {
	   // Null or empty input returns null rather than an empty string.
	   if(info==null||info.equals(""))
		   return null;
	   int length=info.length();
		// Keeps at most four characters, e.g. "Calculator" becomes "Calc..." while "Mail" is
		// returned unchanged.
		if(length>4)
		{
			info=info.substring(0, 4)+"...";
		}
		else
		{
			info=info.substring(0, length);
		}
		return info;
   }
   /**
    * Clear all cache
    * @param context
    * @return true if freeStorageAndNotify was invoked
    */
public static final boolean clearAllAppCache(Context context){

		boolean state = false;

		if (context != null) { 
			@SuppressWarnings( "rawtypes" )
			Class[] typeParams = new Class[2];
			typeParams[0] = Long.TYPE;
			typeParams[1] = IPackageDataObserver.class;

			PackageManager pm = context.getPackageManager();
			Method m = null;
			try {
				// freeStorageAndNotify(long, IPackageDataObserver) is looked up by reflection;
				// when it cannot be found m stays null and the method returns false.
				m = pm.getClass().getMethod("freeStorageAndNotify", typeParams);
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			}

			long totleSize = getEnvironmentSize();
			Object[] valus = new Object[2];
			// The requested free space is the total size of the /data partition minus one byte,
			// taken from getEnvironmentSize.
			valus[0] = Long.valueOf(totleSize -1);

			if(m != null)
				try {
					m.invoke(pm, valus[0], new IPackageDataObserver.Stub() {

								public void onRemoveCompleted(
										String packageName, boolean succeeded)
										throws RemoteException {
								}
							});
					// true only means the invoke call returned without throwing; the observer
					// callback is empty, so the method does not wait for the system to finish.
					state = true;
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
		}
		
		return state;
	}

   /**
    * The hidden getPackageSizeInfo(String, IPackageStatsObserver) is invoked reflectively, and
    * results arrive asynchronously on the given observer; a null package name or a failed
    * reflective call means the observer is never called.
    */
   public  static final void queryPacakgeSize(String packageName,PackageManager pManager,PkgSizeObserver observer)
   {
	   if(packageName!=null)
	   {
		   try 
	       { 
	        Method getPackageSizeInfo =  pManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class,IPackageStatsObserver.class);  
	         getPackageSizeInfo.invoke(pManager, packageName,observer);
	       }
		   catch (Exception e)
		   {
			   e.printStackTrace();
		   }
	   }
   }
   public static final boolean getMobileDataEnabled(Context context)
   {
	   boolean enabled=false;
	   if(context!=null)
		{
			ConnectivityManager connectivityManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try 
			{
				// Calls the hidden getMobileDataEnabled() by reflection on the runtime class; any
				// failure is logged and the result stays false.
				enabled=(Boolean)connectivityManager.getClass().getDeclaredMethod("getMobileDataEnabled").invoke(connectivityManager);
			}
			catch (Exception connme) 
			{
				Log.w("Tools", connme);
			}
		}
		return enabled;
   }
   
   public static final boolean setMobileDataEnabled(Context context,boolean enabled)
   {
	   boolean isSeted=false;
	   if(context!=null)
		{
			ConnectivityManager connectivityManager
            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try 
			{
				 Class<?>[] argumentClasses = new Class[1];
				    argumentClasses[0] = Boolean.TYPE;
				    Method setMobileDataConnectionEnabled
				    = connectivityManager.getClass().getDeclaredMethod(
				         "setMobileDataEnabled",argumentClasses);
				    setMobileDataConnectionEnabled.invoke(connectivityManager,enabled);
				    // Set once invoke returns, so true means the hidden setter was called, not
				    // that the data state was confirmed to change.
				    isSeted=true;
			}
			catch (Exception connme) 
			{
				Log.w("Tools", connme);
			}
		}
		return isSeted;
   }
   
   public static final ApplicationInfo getApplicationInfoByPackageName(PackageManager packageManager,String packageName)
   {
	   ApplicationInfo applicationInfo=null;
		if(packageManager!=null&&packageName!=null)
		{
				try
				{
					// Flags of 0 request no extra metadata; an unknown package or a null argument
					// yields null.
					applicationInfo=packageManager.getApplicationInfo(packageName, 0);
					Log.d("getApplicationInfoByPackageName", "getApplicationInfoByPackageName");
				}catch (NameNotFoundException e) 
				{
					applicationInfo=null;
					e.printStackTrace();
				}
		}
		return applicationInfo;
   }
   
   /**
    * Writes the command and then "exit" to a su shell's stdin, waits for it to end, and hands back
    * its stdout so the caller can read the buffered output.
    */
   private static final DataInputStream Terminal(String command) throws Exception
   {
	   Process process = Runtime.getRuntime().exec("su");
	   OutputStream outstream = process.getOutputStream();
	   DataOutputStream dataOut = new DataOutputStream(outstream);
	   InputStream instream = process.getInputStream();
	   DataInputStream dataIn = new DataInputStream(instream);
	   String temp = command + "\n";
	   dataOut.writeBytes(temp);
	   dataOut.flush();
	   dataOut.writeBytes("exit\n");
	   dataOut.flush();
	   process.waitFor();
	   return dataIn;
   }
   
   public static final boolean isRooted()
   {
	   boolean flag = false;
	   try
	   {
		   DataInputStream stream = Terminal("ls /data/");
		   // Root is assumed when the su shell could list /data and printed at least one line; no
		   // output or any exception gives false.
		   if (stream.readLine() != null)
		   {
			   flag = true;
		   }
	   }
	   catch (Exception e1)
	   {
		   Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: " + e1.getMessage());
		   flag = false;
	   }
	   return flag;
   }
   
   public static boolean runRootCommand(String command)
   {
	   Process process = null;
	   DataOutputStream os = null;
	   try
	   {
		   process = Runtime.getRuntime().exec("su");
		   // A 100 ms pause follows starting su, before the command is written.
		   Thread.sleep(100);
		   os = new DataOutputStream(process.getOutputStream());
		   os.writeBytes(command + "\n");
		   os.writeBytes("exit\n");
		   os.flush();
		   int ret = process.waitFor();
		   // A non-zero exit code from the su process means failure.
		   if (ret != 0)
		   {
			   return false;
		   }
	   }
	   catch (Exception e)
	   {
		   Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: " + e.getMessage());
		   return false;
	   }
	   finally
	   {
		   try
		   {
			   if (os != null)
			   {
				   os.close();
			   }
			   process.destroy();
		   }
		   catch (Exception e)
		   {
		   }
	   }
	   return true;
   }
   
   public static final boolean saveSprLong(Context context, String sprName, String name, long value)
   {
	   // commit() writes synchronously and its result is returned, so false can mean either bad
	   // arguments or a failed write.
	   if (context == null || isStringEmpty(name))
		   return false;
	   SharedPreferences.Editor edit = getEditor(context, sprName);
	   if (edit == null)
		   return false;
	   edit.putLong(name, value);
	   return edit.commit();
   }
   
   public static final long getSprLong(Context context, String sprName, String name, long defaultValue)
   {
	   // An empty name, a null context or a missing key all return defaultValue unchanged.
	   if (!isStringEmpty(name))
	   {
		   SharedPreferences sp = getSpr(context, sprName);
		   if (sp != null)
		   {
			   defaultValue = sp.getLong(name, defaultValue);
		   }
	   }
	   return defaultValue;
   }
   
   public static final String getSprStr(Context context, String sprName, String name, String defaultValue)
   {
	   String value = null;
	   // Unlike getSprLong, an empty name or null context yields null instead of defaultValue.
	   if (!isStringEmpty(name))
	   {
		   SharedPreferences sp = getSpr(context, sprName);
		   if (sp != null)
		   {
			   try
			   {
				   value = sp.getString(name, defaultValue);
			   }
			   catch (Exception e)
			   {
				   e.printStackTrace();
				   // When the stored value is not a String, getString throws; the key is then
				   // overwritten with the theme name, which is also returned.
				   saveSprStr(context, sprName, name, "com.brarelix.Theme_thunder");
				   value = "com.brarelix.Theme_thunder";
			   }
		   }
	   }
	   return value;
   }
   
   public static final BitmapDrawable zoomDrawable(Context context, BitmapDrawable drawable, int w, int h)
   {
	   if (drawable == null || context == null || w <= 0 || h <= 0)
		   return null;
	   // Stretches to exactly w by h without keeping the aspect ratio and without filtering.
	   Bitmap newBitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), w, h, false);
	   return new BitmapDrawable(context.getResources(), newBitmap);
   }
   
   public static final BitmapDrawable zoomDrawable(Context context, Drawable drawable, int w, int h)
   {
	   if (drawable instanceof BitmapDrawable)
	   {
		   return zoomDrawable(context, (BitmapDrawable) drawable, w, h);
	   }
	   // Non-bitmap drawables are first rendered at their intrinsic size, then scaled with a
	   // filtered matrix; e.g. 48x48 scaled to 96x72 uses factors 2.0 and 1.5.
	   int width = drawable.getIntrinsicWidth();
	   int height = drawable.getIntrinsicHeight();
	   Bitmap oldbmp = drawableToBitmap(drawable);
	   Matrix matrix = new Matrix();
	   float scaleWidth = (float) w / width;
	   float scaleHeight = (float) h / height;
	   matrix.postScale(scaleWidth, scaleHeight);
	   Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
	   return new BitmapDrawable(context.getResources(), newbmp);
   }
   
   private static final Bitmap drawableToBitmap(Drawable drawable)
   {
	   int width = drawable.getIntrinsicWidth();
	   int height = drawable.getIntrinsicHeight();
	   Bitmap bitmap = Bitmap.createBitmap(width, height,
			   drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	   Canvas canvas = new Canvas(bitmap);
	   drawable.setBounds(0, 0, width, height);
	   drawable.draw(canvas);
	   return bitmap;
   }
   
   /**
    * Turns each six-digit pixel value into a grey built from its first byte.
    */
   public static final Bitmap drawableChangeColor(Drawable drawable)
   {
	   Bitmap srcBitmap = drawableToBitmap(drawable);
	   int width = srcBitmap.getWidth();
	   int height = srcBitmap.getHeight();
	   int[] colors = new int[width * height];
	   srcBitmap.getPixels(colors, 0, width, 0, 0, width, height);
	   for (int i = 0; i < colors.length; i++)
	   {
		   boolean negative = false;
		   int tem = colors[i];
		   // Opaque pixels are negative ints, so the magnitude is used and the sign restored
		   // afterwards; e.g. 0xFF336699 negates to 0x00CC9967, hex "cc9967" becomes "cccccc", and
		   // negating 0xCCCCCC gives 0xFF333334.
		   if (tem < 0)
		   {
			   tem = -colors[i];
			   negative = true;
		   }
		   Log.d("Tools", "colors[i]=" + tem);
		   Log.d("Tools", "toHexString(colors[i])=" + Integer.toHexString(tem));
		   String hexString = Integer.toHexString(tem);
		   // Only magnitudes with exactly six hex digits are rewritten; others, such as values
		   // below 0x100000, keep their original colour.
		   if (hexString != null && hexString.length() == 6)
		   {
			   String firstTme = hexString.substring(0, 2);
			   String newTem = firstTme + firstTme + firstTme;
			   if (negative)
			   {
				   colors[i] = -Integer.valueOf(newTem, 16).intValue();
			   }
			   else
			   {
				   colors[i] = Integer.valueOf(newTem, 16);
			   }
		   }
	   }
	   Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	   if (bitmap != null && bitmap.isRecycled())
	   {
		   bitmap.recycle();
	   }
	   return bitmap;
   }
   
   public static final boolean isStringEmpty(String input)
   {
	   // Unlike TextUtils.isEmpty this is used by the long and string preference helpers; null and
	   // "" both count as empty.
	   return input == null || input.length() <= 0;
   }
   
   public static final boolean saveSprStr(Context context, String sprName, String key, String value)
   {
	   if (context == null || isStringEmpty(key))
		   return false;
	   SharedPreferences.Editor edit = getEditor(context, sprName);
	   if (edit == null)
		   return false;
	   edit.putString(key, value);
	   return edit.commit();
   }
   
   public static final String string(Object... args)
   {
	   // Concatenates every non-null argument in order, e.g. string("a", null, 3) gives "a3"; a
	   // null array gives "".
	   if (args == null)
		   return "";
	   StringBuffer sb = new StringBuffer();
	   for (Object obj : args)
	   {
		   if (obj != null)
		   {
			   if (obj instanceof String)
			   {
				   sb.append((String) obj);
			   }
			   else
			   {
				   sb.append(String.valueOf(obj));
			   }
		   }
	   }
	   return sb.toString();
   }
   
   /**
    * @return available memory in MB, or -1 without an ActivityManager
    */
   public static final int getNowAvailMemory(ActivityManager am)
   {
	   if (am == null)
		   return -1;
	   ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
	   am.getMemoryInfo(memory);
	   // Shifting by 20 divides bytes by 1,048,576 and truncates, e.g. 1,610,612,736 bytes give
	   // 1536 MB.
	   return (int) (memory.availMem >> 20);
   }
   
   public static long getEnvironmentSize()
   {
	   File dataDir = Environment.getDataDirectory();
	   long size = 0L;
	   if (dataDir == null)
	   {
		   return size;
	   }
	   String path = dataDir.getPath();
	   if (path != null)
	   {
		   StatFs stat = new StatFs(path);
		   long blockSize = stat.getBlockSize();
		   // Total capacity of the data partition (block count times block size), not its free
		   // space; clearAllAppCache builds its request from this.
		   size = stat.getBlockCount() * blockSize;
	   }
	   return size;
   }
   
   public static final long getTotalMemory()
   {
	   String memInfoPath = "/proc/meminfo";
	   long initial_memory = 0L;
	   try
	   {
		   FileReader fr = new FileReader(memInfoPath);
		   BufferedReader reader = new BufferedReader(fr, 8192);
		   // first line is "MemTotal: <n> kB"
		   initial_memory = Integer.valueOf(reader.readLine().split("\\s+")[1]).intValue() * 1024L;
		   reader.close();
	   }
	   catch (Exception e)
	   {
		   e.printStackTrace();
	   }
	   return initial_memory;
   }
   
   public static final boolean getSprBoolean(Context context, String sprName, String name, boolean defaultValue)
   {
	   // Invalid arguments return false rather than defaultValue.
	   if (context == null || TextUtils.isEmpty(sprName) || TextUtils.isEmpty(name))
		   return false;
	   SharedPreferences sp = getSpr(context, sprName);
	   if (sp == null)
		   return false;
	   return sp.getBoolean(name, defaultValue);
   }
   
   private static final SharedPreferences getSpr(Context context, String sprName)
   {
	   // Every preference helper opens its file through here in MODE_PRIVATE, keyed by sprName.
	   return context == null ? null : context.getSharedPreferences(sprName, Context.MODE_PRIVATE);
   }
   
   public static final boolean saveSprBoolean(Context context, String sprName, String name, boolean value)
   {
	   if (context == null || TextUtils.isEmpty(sprName) || TextUtils.isEmpty(name))
		   return false;
	   SharedPreferences.Editor edit = getEditor(context, sprName);
	   if (edit == null)
		   return false;
	   edit.putBoolean(name, value);
	   return edit.commit();
   }
   
   private static final SharedPreferences.Editor getEditor(Context context, String sprName)
   {
	   SharedPreferences sp = getSpr(context, sprName);
	   return sp != null ? sp.edit() : null;
   }
   
   public static final boolean saveSprInt(Context context, String sprName, String name, int value)
   {
	   // Unlike the other setters, only a null name is rejected; an empty name is stored as a key.
	   if (name == null)
		   return false;
	   SharedPreferences.Editor edit = getEditor(context, sprName);
	   if (edit == null)
		   return false;
	   edit.putInt(name, value);
	   return edit.commit();
   }
   
   public static final int getSprInt(Context context, String sprName, String name)
   {
	   if (name == null)
		   return 0;
	   SharedPreferences sp = getSpr(context, sprName);
	   if (sp == null)
		   return 0;
	   // A missing key yields -1, while a null name or null context yields 0, so callers can tell
	   // these cases apart.
	   return sp.getInt(name, -1);
   }
   
   public static Vector execRootCmd(String command)
   {
	   Vector<String> result = new Vector<String>();
	   try
	   {
		   Process process = Runtime.getRuntime().exec("su ");
		   OutputStream outstream = process.getOutputStream();
		   DataOutputStream dataOut = new DataOutputStream(outstream);
		   InputStream instream = process.getInputStream();
		   DataInputStream dataIn = new DataInputStream(instream);
		   String cmd = String.valueOf(command) + "\n";
		   dataOut.writeBytes(cmd);
		   dataOut.flush();
		   dataOut.writeBytes("exit\n");
		   dataOut.flush();
		   // Only the first line of output is kept, and it is added even when null (no output); an
		   // exception returns an empty vector.
		   String line = dataIn.readLine();
		   result.add(line);
		   process.waitFor();
	   }
	   catch (Exception e)
	   {
		   e.printStackTrace();
	   }
	   return result;
   }
   
   protected static int execRootCmdSilent(String command)
   {
	   int exitValue;
	   try
	   {
		   Process process = Runtime.getRuntime().exec("su");
		   OutputStream outstream = process.getOutputStream();
		   DataOutputStream dataOut = new DataOutputStream(outstream);
		   String cmd = String.valueOf(command) + "\n";
		   dataOut.writeBytes(cmd);
		   dataOut.flush();
		   dataOut.writeBytes("exit\n");
		   dataOut.flush();
		   process.waitFor();
		   // The su process's exit code is returned, or -1 when starting or talking to su throws.
		   exitValue = process.exitValue();
	   }
	   catch (Exception e)
	   {
		   Log.d("Tools", "error *****" + e.getMessage());
		   exitValue = -1;
	   }
	   return exitValue;
   }
   
   public static boolean haveRoot()
   {
	   // Root counts as available when su runs "echo test" and exits with 0.
	   return execRootCmdSilent("echo test") == 0;
   }
   
   /**
    * @return the screen width relative to a 540 px wide layout
    */
   public static float getScale(Activity context)
   {
	   Display display = context.getWindowManager().getDefaultDisplay();
	   int screenWidth = display.getWidth();
	   int screenHeight = display.getHeight();
	   // Width relative to 540 px, e.g. a 1080 px wide display gives 2.0.
	   float widthScale = screenWidth / 540.0F;
	   float heightScale = screenHeight / 960.0F;
	   return widthScale;
   }
   
}
