package com.brarelix.SystemOptimizer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAppActivityTest {

	@Test
	public void showsTheAppWallAndCloses() {
		assertTrue(Robolectric.buildActivity(MyAppActivity.class).setup().get().isFinishing());
	}
}
