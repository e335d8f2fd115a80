/*
 * Binds a flat list of gift records to a list whose rows each show four gifts side by side, with
 * row p taking list indices 4p to 4p+3. The caller supplies the row count, the record list and a
 * bitmap array that runs parallel to the list. notifyBitmap later swaps in a new array and
 * redraws. getView fills each slot from its record's Title, Price and Dhnumber values and hides
 * slots past the end of the list. It also wires each slot's click to open ExchangeGiftActivity
 * with that record's values as intent extras.
 */
package com.fendafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendafen.activity.ExchangeGiftActivity;
import com.fendafen.activity.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Records are read by index from mList on every bind and every click. The constructor keeps the
 * caller's list reference, so changes the caller makes to that list show up on the next bind or
 * click.
 */
public class GiftCenterListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Returned by getCount exactly as given and not derived from mList. A row whose indices run
	 * past the end of the list shows only the slots that exist: with 10 gifts, row 2 covers
	 * indices 8 to 11 and shows two slots.
	 */
	private int mNum;
	private ArrayList<HashMap<String,Object>> mList;
	/**
	 * The bitmap for list index i sits at index i. The array may be null, and then the image views
	 * keep whatever they last held.
	 */
	private Bitmap[] mBitmaps;
	
	public GiftCenterListAdapter(Context context,int number,ArrayList<HashMap<String,Object>> list,Bitmap[] bitmaps){
		mContext = context;
		mNum = number;
		mList = list;
		mBitmaps = bitmaps;
	}
	
	@Override
	public int getCount() {
		return mNum;
	}

	/**
	 * No item object or id is exposed here; the row's click listeners read mList by index instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Replaces the whole bitmap array, for example once images have loaded. notifyDataSetChanged
	 * makes the list rebind its visible rows so they pick up the new images.
	 */
	public void notifyBitmap(Bitmap[] bitmaps){
		mBitmaps = bitmaps;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Binds row position to list indices 4*position through 4*position+3, reusing the holder
	 * cached on convertView when the list hands back a recycled row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder mHolder;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Only a freshly inflated row looks up its child views. The holder is stored as the row's
		// tag, so later reuse of that row skips findViewById.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.gift_mall_item, null);
			mHolder = new ViewHolder();
			mHolder.mImageView1 = (ImageView)convertView.findViewById(R.id.sign_item_commodity_image);
			mHolder.mImageView2 = (ImageView)convertView.findViewById(R.id.sign_item_commodity_image2);
			mHolder.mImageView3 = (ImageView)convertView.findViewById(R.id.sign_item_commodity_image3);
			mHolder.mImageView4 = (ImageView)convertView.findViewById(R.id.sign_item_commodity_image4);
			mHolder.mTextView1 = (TextView)convertView.findViewById(R.id.sign_item_commodity_name);
			mHolder.mTextView2 = (TextView)convertView.findViewById(R.id.sign_item_commodity_name2);
			mHolder.mTextView3 = (TextView)convertView.findViewById(R.id.sign_item_commodity_name3);
			mHolder.mTextView4 = (TextView)convertView.findViewById(R.id.sign_item_commodity_name4);
			mHolder.mLayout1 = (LinearLayout)convertView.findViewById(R.id.sign_item_commodity_detail_layout);
			mHolder.mLayout2 = (LinearLayout)convertView.findViewById(R.id.sign_item_commodity_layout2);
			mHolder.mLayout3 = (LinearLayout)convertView.findViewById(R.id.sign_item_commodity_layout3);
			mHolder.mLayout4 = (LinearLayout)convertView.findViewById(R.id.sign_item_commodity_layout4);
			mHolder.mPrice1 = (TextView)convertView.findViewById(R.id.sign_item_commodity_bi);
			mHolder.mPrice2 = (TextView)convertView.findViewById(R.id.sign_item_commodity_bi2);
			mHolder.mPrice3 = (TextView)convertView.findViewById(R.id.sign_item_commodity_bi3);
			mHolder.mPrice4 = (TextView)convertView.findViewById(R.id.sign_item_commodity_bi4);
			mHolder.mStock1 = (TextView)convertView.findViewById(R.id.sign_item_commodity_stock);
			mHolder.mStock2 = (TextView)convertView.findViewById(R.id.sign_item_commodity_stock2);
			mHolder.mStock3 = (TextView)convertView.findViewById(R.id.sign_item_commodity_stock3);
			mHolder.mStock4 = (TextView)convertView.findViewById(R.id.sign_item_commodity_stock4);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		// A slot is written only when its index exists in mList. Slots past the end of the list
		// are hidden, since a recycled row still holds another row's gifts.
		mHolder.mLayout2.setVisibility(mList.size() > (position*4+1) ? View.VISIBLE : View.INVISIBLE);
		mHolder.mLayout3.setVisibility(mList.size() > (position*4+2) ? View.VISIBLE : View.INVISIBLE);
		mHolder.mLayout4.setVisibility(mList.size() > (position*4+3) ? View.VISIBLE : View.INVISIBLE);
		// Each block below fills one slot: the image when bitmaps are present, then the title,
		// price and stock text taken from the record's values through toString.
		if(mList.size() > (position*4)){
			if(mBitmaps != null){
				mHolder.mImageView1.setImageBitmap(mBitmaps[position*4]);
			}
			mHolder.mTextView1.setText(mList.get(position*4).get("Title").toString());
			// Price is stored as a plain Object and reparsed from its string form. A non-numeric
			// value makes parseDouble throw NumberFormatException, and the bind fails.
			Double price = Double.parseDouble(mList.get(position*4).get("Price").toString());
			// The pattern keeps exactly two decimals and drops a zero integer part: 12.5 shows as
			// 12.50, 3 as 3.00 and 0.5 as .50.
			mHolder.mPrice1.setText("食尚币："+new DecimalFormat("#.00").format(price));
			mHolder.mStock1.setText("当前库存："+mList.get(position*4).get("Dhnumber").toString());
		}
		
		if(mList.size() > (position*4+1)){
			if(mBitmaps != null){
				mHolder.mImageView2.setImageBitmap(mBitmaps[position*4+1]);
			}
			mHolder.mTextView2.setText(mList.get(position*4+1).get("Title").toString());
			Double price = Double.parseDouble(mList.get(position*4+1).get("Price").toString());
			mHolder.mPrice2.setText("食尚币："+new DecimalFormat("#.00").format(price));
			mHolder.mStock2.setText("当前库存："+mList.get(position*4+1).get("Dhnumber").toString());
		}
		
		if(mList.size() > (position*4+2)){
			if(mBitmaps != null){
				mHolder.mImageView3.setImageBitmap(mBitmaps[position*4+2]);
			}
			mHolder.mTextView3.setText(mList.get(position*4+2).get("Title").toString());
			Double price = Double.parseDouble(mList.get(position*4+2).get("Price").toString());
			mHolder.mPrice3.setText("食尚币："+new DecimalFormat("#.00").format(price));
			mHolder.mStock3.setText("当前库存："+mList.get(position*4+2).get("Dhnumber").toString());
		}
		
		if(mList.size() > (position*4+3)){
			if(mBitmaps != null){
				mHolder.mImageView4.setImageBitmap(mBitmaps[position*4+3]);
			}
			mHolder.mTextView4.setText(mList.get(position*4+3).get("Title").toString());
			Double price = Double.parseDouble(mList.get(position*4+3).get("Price").toString());
			mHolder.mPrice4.setText("食尚币："+new DecimalFormat("#.00").format(price));
			mHolder.mStock4.setText("当前库存："+mList.get(position*4+3).get("Dhnumber").toString());
		}
		
		// Listeners are set on every bind, not only at inflation, so a recycled row's clicks go to
		// the records of its current position. The handler rechecks the index against mList at
		// click time. Slot 1 listens on its image only; slots 2 to 4 listen on their whole layout.
		mHolder.mImageView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mList.size() > (position*4)){
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					// The extras carry the record's values as strings plus flag set to 1. The
					// Image value is passed as text, not as a bitmap.
					mBundle.putString("flag","1");
					mBundle.putString("Title", mList.get(position*4).get("Title").toString());
					mBundle.putString("Price", mList.get(position*4).get("Price").toString());
					mBundle.putString("Yf", mList.get(position*4).get("Yf").toString());
					mBundle.putString("Dhnumber", mList.get(position*4).get("Dhnumber").toString());
					mBundle.putString("Image", mList.get(position*4).get("Image").toString());
					mIntent.putExtras(mBundle);
					mIntent.setClass(mContext,ExchangeGiftActivity.class);
					// This flag lets startActivity work when mContext is not an Activity, which
					// otherwise requires a new task.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				}
			}
		});
		
		mHolder.mLayout2.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(mList.size() > (position*4+1)){
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("flag","1");
					mBundle.putString("Title", mList.get(position*4+1).get("Title").toString());
					mBundle.putString("Price", mList.get(position*4+1).get("Price").toString());
					mBundle.putString("Yf", mList.get(position*4+1).get("Yf").toString());
					mBundle.putString("Dhnumber", mList.get(position*4+1).get("Dhnumber").toString());
					mBundle.putString("Image", mList.get(position*4+1).get("Image").toString());
					mIntent.putExtras(mBundle);
					Log.i("gift", mList.get(position*4+1).get("Image").toString()+"=====mList.get(position*4+1)======");
					mIntent.setClass(mContext,ExchangeGiftActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				}
			}
		});
		
		mHolder.mLayout3.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(mList.size() > (position*4+2)){
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("flag","1");
					mBundle.putString("Title", mList.get(position*4+2).get("Title").toString());
					mBundle.putString("Price", mList.get(position*4+2).get("Price").toString());
					mBundle.putString("Yf", mList.get(position*4+2).get("Yf").toString());
					mBundle.putString("Dhnumber", mList.get(position*4+2).get("Dhnumber").toString());
					mBundle.putString("Image", mList.get(position*4+2).get("Image").toString());
					mIntent.putExtras(mBundle);
					mIntent.setClass(mContext,ExchangeGiftActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				}
			}
		});
		
		mHolder.mLayout4.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(mList.size() > (position*4+3)){
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("flag","1");
					mBundle.putString("Title", mList.get(position*4+3).get("Title").toString());
					mBundle.putString("Price", mList.get(position*4+3).get("Price").toString());
					mBundle.putString("Yf", mList.get(position*4+3).get("Yf").toString());
					mBundle.putString("Dhnumber", mList.get(position*4+3).get("Dhnumber").toString());
					mBundle.putString("Image", mList.get(position*4+3).get("Image").toString());
					mIntent.putExtras(mBundle);
					mIntent.setClass(mContext,ExchangeGiftActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the four slots' views for one inflated row, so a recycled row is rebound without new
	 * lookups. Slot k uses the fields ending in k.
	 */
	class ViewHolder{
		ImageView mImageView1;
		ImageView mImageView2;
		ImageView mImageView3;
		ImageView mImageView4;
		TextView mTextView1;
		TextView mTextView2;
		TextView mTextView3;
		TextView mTextView4;
		TextView mPrice1;
		TextView mPrice2;
		TextView mPrice3;
		TextView mPrice4;
		TextView mStock1;
		TextView mStock2;
		TextView mStock3;
		TextView mStock4;
		LinearLayout mLayout1;
		LinearLayout mLayout2;
		LinearLayout mLayout3;
		LinearLayout mLayout4;
	}
}
