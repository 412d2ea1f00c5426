/*
 * Marks a list entry as selected; equality is still identity-based for ListItem instances.
 */
package com.brarelix.MobileAcceleration_V5.dao;

public class ListItem {
	public boolean mIsSelected = false;

	@Override
	public boolean equals(Object o) {
		if (o instanceof ListItem) {
			return super.equals(o);
		}
		return false;
	}
}
