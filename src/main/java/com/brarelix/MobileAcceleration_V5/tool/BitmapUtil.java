package com.brarelix.MobileAcceleration_V5.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片：下载后存在缓存目录，以后从本地读取
 */
public class BitmapUtil {

	private static File getFile(String url, Context ctx) {
		return new File(ctx.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
	}

	/** 下载并保存图片，返回图片，失败返回 null */
	public static Bitmap getBitmap(String url, Context ctx) {
		File file = getFile(url, ctx);
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			tmp.renameTo(file);
		} catch (Exception e) {
			tmp.delete();
			return null;
		}
		return getLocalBitmap(url, ctx);
	}

	/** 已保存的图片，没有则返回 null */
	public static Bitmap getLocalBitmap(String url, Context ctx) {
		File file = getFile(url, ctx);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
