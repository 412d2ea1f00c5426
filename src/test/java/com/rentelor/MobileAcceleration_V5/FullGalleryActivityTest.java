package com.rentelor.MobileAcceleration_V5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brarelix.SystemOptimizer.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullGalleryActivityTest {

	@Test
	public void showsTheImageAtLocationFromTheServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// image n is n+2 pixels wide
			int n = ex.getRequestURI().getPath().charAt(1) - '0';
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(n + 2, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
			byte[] image = png.toByteArray();
			ex.sendResponseHeaders(200, image.length);
			OutputStream os = ex.getResponseBody();
			os.write(image);
			os.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ArrayList<String> urls = new ArrayList<String>();
			// more images than the five page marks
			for (int n = 0; n < 6; n++) {
				urls.add(base + "/" + n + ".png");
			}
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullGalleryActivity.class)
					.putStringArrayListExtra(FullGalleryActivity.GALLERY_URL_LIST, urls)
					.putExtra(FullGalleryActivity.GALLERY_POSITION_LIST, 5);
			FullGalleryActivity activity = Robolectric.buildActivity(FullGalleryActivity.class, intent).setup().get();
			Gallery gallery = (Gallery) activity.findViewById(R.id.app_big_gallery);
			assertEquals(5, gallery.getSelectedItemPosition());

			ImageView cover = (ImageView) gallery.getSelectedView().findViewById(R.id.img_topapp_cover);
			for (int i = 0; i < 100 && !(cover.getDrawable() instanceof BitmapDrawable); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(cover.getDrawable() instanceof BitmapDrawable);
			assertEquals(7, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		} finally {
			server.stop(0);
		}
	}
}
