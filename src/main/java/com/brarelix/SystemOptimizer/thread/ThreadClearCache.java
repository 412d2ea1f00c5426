/*
 * Background thread that measures the total app cache through ThreadGetAppSize and waits for that
 * first result. It then clears all app caches through Tools and reports 1162 with the computed
 * amount or 1159 on failure; 1156 is sent at start.
 */
package com.brarelix.SystemOptimizer.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brarelix.SystemOptimizer.tool.Tools;

//清理缓存
public class ThreadClearCache extends Thread implements ThreadGetAppSize.GetSizeListener{
	private Context context;
	private Handler handler;
	//标志
	private boolean firstGet = false;
	private boolean secondGet = false;
	private long oldSize = -1;
	/**
	 * Filled only by a second getTotalSize call; until then newSize stays -1.
	 */
	private long newSize = -1;

	public ThreadClearCache(final Context context,final Handler handler){
		this.handler = handler;
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		//发送开始清理标志
		if(handler !=null){
			handler.sendEmptyMessage(1156);
		}
		
		//启动一个获取软件大小的线程，并设置监听器
		ThreadGetAppSize getSizeThread = new ThreadGetAppSize(context,this);
		getSizeThread.start();
		
		//等待直到获取到缓存值
		while(!firstGet){
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean rt = Tools.clearAllAppCache(context);
		if(rt){
			//清理缓存成功
			if(handler !=null){
				Message msg = handler.obtainMessage();
				msg.what= 1162;
				// With newSize still -1 this is oldSize + 1 - 1, so arg1 equals oldSize; an
				// oldSize of 5120 gives 5120.
				msg.arg1 = (int) (oldSize-newSize-1);
				handler.sendMessage(msg);
			}
		}
		else{
			//清理缓存失败
			if(handler !=null){
				handler.sendEmptyMessage(1159);
			}
		}
	}
	@Override
	public void getTotalSize(int size) {
		//当前获得大小或缓存大小
		if(!firstGet){
			firstGet = true;
			oldSize = size;
		}else{
			if(!secondGet){
				secondGet = true;
				newSize = size;
			}
		}
	}
}
