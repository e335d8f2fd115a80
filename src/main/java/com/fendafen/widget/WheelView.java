package com.fendafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.fendafen.widget.adapter.ArrayWheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of items, drawn and scrolled by the framework's NumberPicker.
 */
public class WheelView extends NumberPicker implements NumberPicker.OnValueChangeListener {

	private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnValueChangedListener(this);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] items = adapter.getItemTexts();
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
	}

	/**
	 * NumberPicker always shows three items, so the count asked for is not used.
	 */
	public void setVisibleItems(int count) {
	}

	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * Tells the changing listeners each time, as the item at the index may be new to the wheel.
	 */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		onValueChange(this, old, getValue());
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldVal, newVal);
		}
	}
}
