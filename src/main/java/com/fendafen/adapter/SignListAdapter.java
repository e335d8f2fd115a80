/*
 * Binds a flat list of gift records to rows of four, with row p showing list indices 4p to 4p+3
 * and an image and title in each slot. The bitmap array runs parallel to the list and must be
 * non-null, since every written slot reads from it. A click on a slot starts ExchangeGiftActivity
 * with the record's Title, Price, Yf and Dhnumber as extras. Just before starting, it stores that
 * slot's bitmap in the shared static Constants.mGiftBitmap.
 */
package com.fendafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendafen.activity.ExchangeGiftActivity;
import com.fendafen.activity.R;
import com.fendafen.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses the same row indexing as GiftCenterListAdapter but shows no price or stock. It hands the
 * image over through Constants rather than through an Image extra.
 */
public class SignListAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Returned by getCount exactly as given. With 6 gifts and 2 rows, row 1 covers indices 4 to 7
	 * and shows slots 1 and 2, since the list size of 6 exceeds 4 and 5 but not 6.
	 */
	private int mNum;
	private ArrayList<HashMap<String,Object>> mList;
	/**
	 * Indexed like mList and fixed at construction, since this adapter has no method to replace
	 * it. An array shorter than the list throws ArrayIndexOutOfBoundsException when a slot past
	 * the array's end is bound.
	 */
	private Bitmap[] mBitmaps;
	
	public SignListAdapter(Context context,int number,ArrayList<HashMap<String,Object>> list,Bitmap[] bitmaps){
		mContext = context;
		mNum = number;
		mList = list;
		mBitmaps = bitmaps;
	}
	
	@Override
	public int getCount() {
		return mNum;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Inflates or reuses a row and toggles slots 2 to 4 by list size. It then fills the image and
	 * title for each index present and rewires all four click listeners to this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder mHolder;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.sign_list_item, null);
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
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		// Slots past the end of the list are hidden, since a recycled row still holds another
		// row's gifts.
		mHolder.mLayout2.setVisibility(mList.size() > (position*4+1) ? View.VISIBLE : View.INVISIBLE);
		mHolder.mLayout3.setVisibility(mList.size() > (position*4+2) ? View.VISIBLE : View.INVISIBLE);
		mHolder.mLayout4.setVisibility(mList.size() > (position*4+3) ? View.VISIBLE : View.INVISIBLE);
		
		// Unlike GiftCenterListAdapter, this reads mBitmaps without a null check, so the array
		// must already be set when the first row binds.
		if(mList.size() > (position*4)){
			mHolder.mImageView1.setImageBitmap(mBitmaps[position*4]);
			mHolder.mTextView1.setText(mList.get(position*4).get("Title").toString());
		}
		
		if(mList.size() > (position*4+1)){
			mHolder.mImageView2.setImageBitmap(mBitmaps[position*4+1]);
			mHolder.mTextView2.setText(mList.get(position*4+1).get("Title").toString());
		}
		
		if(mList.size() > (position*4+2)){
			mHolder.mImageView3.setImageBitmap(mBitmaps[position*4+2]);
			mHolder.mTextView3.setText(mList.get(position*4+2).get("Title").toString());
		}
		
		if(mList.size() > (position*4+3)){
			mHolder.mImageView4.setImageBitmap(mBitmaps[position*4+3]);
			mHolder.mTextView4.setText(mList.get(position*4+3).get("Title").toString());
		}
		
		// Rechecks the index at click time because the list may have changed since this row was
		// bound.
		mHolder.mImageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mList.size() > (position*4)){
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("flag","1");
					mBundle.putString("Title", mList.get(position*4).get("Title").toString());
					mBundle.putString("Price", mList.get(position*4).get("Price").toString());
					mBundle.putString("Yf", mList.get(position*4).get("Yf").toString());
					mBundle.putString("Dhnumber", mList.get(position*4).get("Dhnumber").toString());
					// The image travels through this static field instead of the bundle. Each
					// click overwrites it, so when the activity starts it holds the bitmap of the
					// most recently chosen gift.
					Constants.mGiftBitmap = mBitmaps[position*4];
					mIntent.putExtras(mBundle);
					mIntent.setClass(mContext,ExchangeGiftActivity.class);
					// NEW_TASK lets startActivity work when mContext is not an Activity.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent);
				}
			}
		});
		
		// Slots 2 to 4 listen on their whole layout, while slot 1 listens only on its image.
		// Layouts hidden as INVISIBLE receive no touch events, so empty slots take no clicks.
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
					Constants.mGiftBitmap = mBitmaps[position*4+1];
					mIntent.putExtras(mBundle);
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
					Constants.mGiftBitmap = mBitmaps[position*4+2];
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
					Constants.mGiftBitmap = mBitmaps[position*4+3];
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
	 * Caches each slot's image, title and container. There are no price or stock views because
	 * this binding uses only these.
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
		LinearLayout mLayout1;
		LinearLayout mLayout2;
		LinearLayout mLayout3;
		LinearLayout mLayout4;
	}
}
