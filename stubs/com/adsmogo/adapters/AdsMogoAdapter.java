// Stand-in for the AdsMogo SDK's adapter base (com.adsmogo.adapters.AdsMogoAdapter): the SDK loads and drives
// its adapters; this holds what an adapter reads and calls, with a splash timer that times the request out.
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {
	protected WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
	protected AdsMogoCoreListener adsMogoCoreListener;
	private final Ration ration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeOut = new Runnable() {
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoConfigInterface configInterface, Ration ration) {
		adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(configInterface);
		this.ration = ration;
	}

	public void setAdsMogoCoreListener(AdsMogoCoreListener listener) {
		adsMogoCoreListener = listener;
	}

	public Ration getRation() {
		return ration;
	}

	public abstract void handle();

	public abstract Ration click();

	public abstract void finish();

	public void requestTimeOut() {
	}

	protected void startSplashTimer() {
		handler.postDelayed(timeOut, 5000);
	}

	protected void shoutdownTimer() {
		handler.removeCallbacks(timeOut);
	}

	public interface AdsMogoCoreListener {
		void requestAdSuccess(android.view.ViewGroup view, int type);

		void requestAdFail(android.view.ViewGroup view);

		void playEnd();
	}
}
