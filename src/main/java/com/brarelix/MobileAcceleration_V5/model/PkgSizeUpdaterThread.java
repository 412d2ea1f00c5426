/*
 * Collects package sizes for a list of apps in batches of 32 on its own thread. Each batch gets a
 * CountDownLatch sized to the batch and a PkgSizeObserver that is asked for every package in it;
 * the thread waits on the latch, then sends the what message, so the handler receives one message
 * per finished batch.
 */
package com.brarelix.MobileAcceleration_V5.model;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.brarelix.MobileAcceleration_V5.domain.AppMessage;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PkgSizeUpdaterThread extends Thread {
	private Activity ac;
	private List<AppMessage> apps;
	private Handler handler;
	private int what;

	public PkgSizeUpdaterThread(Activity ac, List<AppMessage> mapps,
			Handler handler,int what) {
		super("SizeUpdater");
		this.what = what;
		this.ac = ac;
		this.apps = mapps;
		this.handler = handler;
	}

	@Override
	public void run() {
		PackageManager pm = ac.getPackageManager();
		final int secSize = 32;
		int totalSize = apps.size();
		int num = totalSize / secSize;
		// Ceiling division: 70 apps give 2, then 3 batches.
		if(num * secSize < totalSize) num = num + 1;
		for (int k = 0; k < num; k++) {
			int secCount = secSize;
			// The last batch may be shorter: with 70 apps, batch k=2 holds 70 - 64 = 6.
			if((k+1) * secSize > totalSize) {
				secCount = totalSize - k*secSize;
			}
			CountDownLatch count = new CountDownLatch(secCount);
			PkgSizeObserver observer = new PkgSizeObserver(count, ac,apps);
			for (int i = 0; i < secCount; i++) {
				 if(k * secSize +i < apps.size()) observer.invokeGetPkgSize(apps.get(k * secSize +i).getPkgName(), pm);
			}
			try {
				// An interrupt skips this batch's message and moves on to the next batch.
				count.await();
				handler.sendEmptyMessage(what);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
