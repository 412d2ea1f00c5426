/*
 * Connects a full-screen splash ad SDK to the AdsMogo adapter lifecycle. handle() resolves the
 * activity and config center from weak references, starts the splash timer, configures the
 * displayer and requests an ad. The SDK then calls back: onReceiveAd starts a preload, and
 * onLoadAdComplete stops the timer, shows the ad in the config center's view and reports success.
 * onFailedToReceiveAd reports failure and may purge cached files. requestTimeOut, finish and
 * onAdDismiss tear the displayer down or end playback through adsMogoCoreListener.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.L;
import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * AdWo 开屏广告
 *
 */
public class AdwoSplashAdapter extends AdsMogoAdapter implements FullScreenAdListener {

	/** AdWo 开屏广告操作类 **/
	private AdDisplayer displayer;
	private AdsMogoConfigCenter configCenter;
	private Activity activity;

	/**
	 * Counts failure reports since the last handle(), which resets it to 0, so requestAdFail is
	 * sent only for the first failure callback.
	 */
	private int index = 0;

	private AdsMogoConfigInterface adsMogoConfigInterface;

	/**
	 * 构造方法
	 */
	public AdwoSplashAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "adwo splash handle");

		try {
			adsMogoConfigInterface = (AdsMogoConfigInterface)adsMogoConfigInterfaceReference.get();
			if (adsMogoConfigInterface != null) {
				WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
				if (activityReference != null) {
					activity = activityReference.get();
					if (activity != null) {
						configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
						if (configCenter != null) {
							index = 0;
							// The timer starts before the request so it covers the whole SDK round
							// trip; the success and failure callbacks stop it with shoutdownTimer.
							startSplashTimer();

							displayer = AdDisplayer.getInstance(activity);
							// 设置测试模式
							displayer.initParems(getRation().key,getRation().testmodel,this);
							displayer.setDesireAdForm((byte) 1);
							displayer.setDesireAdType((byte) 2);
							// 请求广告
							displayer.requestFullScreenAd();
						}
					}
				}
			}
		} catch (Exception e) {
			// After reporting the failure the listener is cleared, so this adapter keeps no
			// reference to it once the attempt has failed.
			L.e("AdsMOGO SDK", "adwo splash err" + e);
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdWo splash Time out");
		if (displayer != null) {
			displayer.dismissDisplayer();
			displayer = null;
		}
		adsMogoCoreListener.playEnd();
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		if (displayer != null) {
			displayer.dismissDisplayer();
			displayer = null;
		}
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener = null;
		}
	}

	/**
	 * 关闭广告视图时调用
	 */
	@Override
	public void onAdDismiss() {
		L.d("AdsMOGO SDK", "adwo splash onSplashDismiss");
		adsMogoCoreListener.playEnd();
	}

	/**
	 * 请求广告失败时调用
	 */
	@Override
	public void onFailedToReceiveAd(ErrorCode errorcode) {
		L.e("AdsMOGO SDK", "adwo splash onFailedToReceiveAd: " + errorcode);

		// The SDK may report failure more than once per request; the index guard keeps the core
		// listener from seeing duplicate failures.
		if (index == 0) {
			shoutdownTimer();
			adsMogoCoreListener.requestAdFail(null);
			index++;
		}

		// 错误码 35 时删除 SD 卡上缓存的开屏广告素材
		if (errorcode.getErrorCode() == 35) {
			// Deletion happens only when this utility flag is set, and it runs on a new thread so
			// the recursive file walk stays off the callback thread.
			if(AdsMogoUtil.isAdwoSplashSD) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						L.d("AdsMOGO SDK", "delete  adwo splash  ad");
						DeleteFile(new File("/sdcard/adwo/entryad"));
					}
				}).start();
			}
			
		}
	}

	/**
	 * 预加载完成后展示广告
	 */
	@Override
	public void onLoadAdComplete() {
		L.d("AdsMOGO SDK", "adwo splash onLoadAdComplete");
		shoutdownTimer();
		// configCenter and displayer were set in handle(), which must have run before this
		// callback arrives.
		displayer.displayFullScreenAd(configCenter.getView());
		adsMogoCoreListener.requestAdSuccess(null, 33);
	}

	/**
	 * 收到广告后开始预加载
	 */
	@Override
	public void onReceiveAd() {
		L.i("AdsMOGO SDK", "adwo splash onReceiveAd");
		// Receiving an ad only starts the preload; showing it waits for onLoadAdComplete.
		displayer.preLoadFullScreenAd();
	}
	
	// 递归删除文件或文件夹
		public void DeleteFile(File file) {
			// Walks depth-first and deletes children before their directory, because File.delete
			// fails on a non-empty directory. For entryad containing a.png and sub/b.png, the
			// order is a.png, b.png, sub, entryad. If listFiles returns null, the directory delete
			// is attempted directly.
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File adsmogoFiles[] = file.listFiles();
					if (adsmogoFiles != null && adsmogoFiles.length != 0) {
						for (File f : adsmogoFiles) {
							DeleteFile(f);
						}
						file.delete();
					} else {
						file.delete();
					}
				}
			}
		}

}
