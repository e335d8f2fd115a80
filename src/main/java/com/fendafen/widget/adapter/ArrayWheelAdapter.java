/*
 * Turns the items it is given into the texts a wheel shows, one per item by toString, in the same
 * order.
 */
package com.fendafen.widget.adapter;

import android.content.Context;

/**
 * The items a wheel shows.
 */
public class ArrayWheelAdapter<T> {

	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mItems = items;
	}

	public String[] getItemTexts() {
		String[] texts = new String[mItems.length];
		for (int i = 0; i < mItems.length; i++) {
			texts[i] = mItems[i].toString();
		}
		return texts;
	}
}
