// Stand-in for the AdsMogo SDK's config center: gives the view that a splash ad is shown in.
package com.adsmogo.controller.adsmogoconfigsource;

import android.view.ViewGroup;

public class AdsMogoConfigCenter {
	private final ViewGroup view;

	public AdsMogoConfigCenter(ViewGroup view) {
		this.view = view;
	}

	public ViewGroup getView() {
		return view;
	}
}
