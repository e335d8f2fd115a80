/*
 * Loads an image for a URL from a file in /mnt/sdcard/ZjxProject/images/, named after the last URL
 * segment, or else from the network on a background thread. A disk hit is returned directly. A
 * download returns null now and passes the bitmap to ImageCallBack on the calling thread, then
 * saves it to disk as PNG. The map of soft references is read but never written in this class, so
 * its branch never returns a bitmap.
 */
package com.project.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapLoader1 {

	/**
	 * Cleared on each call and set only by a disk hit. Its value is the method's return on every
	 * path except a memory-cache hit.
	 */
	private Bitmap mBitmap;

	/**
	 * 一个Hashmap来保存图片的地址和相对应的图片
	 */

	private HashMap<String, SoftReference<Bitmap>> imageCache = null;

	/**
	 * A plain HashMap is used here. Since nothing in this class writes to it, no other thread
	 * touches it.
	 */
	public BitmapLoader1() {
		// 在构造方法中进行HashMap的初始化
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * 在这个方法中从网络上获取图片并返回图片，
	 * 在这个类中将数据请求和存储都进行处理
	 * 
	 * @param imageUrl
	 * @param imageCallBack
	 * @return
	 */


	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallBack imageCallBack) {
		// 不沿用上一次加载的图片
		mBitmap = null;
		// imageCache stays empty, so every call takes the else branch and checks the disk first.
		if (imageCache.containsKey(imageUrl)) {
			Log.i("run", imageUrl+"=================imageCache.containsKey===============");
			SoftReference<Bitmap> reference = imageCache.get(imageUrl);
			Bitmap bitmap = reference.get();
			// 如果该软引用所引用的对象未被回收
			if (bitmap != null) {
				return bitmap;
			}
			// 如果该软引用所引用的对象已经被回收了，重新从网络获取

		} else {
			Log.i("run", imageUrl+"=================imageCache.containsKey===else============");
			// The file name is the text after the last '/', so any query string stays part of the
			// name.
			String bitmapName=imageUrl.substring(imageUrl.lastIndexOf("/")+1);
			File sdcardDir = new File("/mnt/sdcard/ZjxProject/images/");
			File[] fileList = sdcardDir.listFiles();
			int i;
			
				if(fileList!=null){		
			    		for(i=0; i < fileList.length;i++){   
		    		if(bitmapName.equals(fileList[i].getName())){		    			
		    			mBitmap=BitmapFactory.decodeFile("/mnt/sdcard/ZjxProject/images/"+fileList[i].getName());  
		    			
		    		}
		    	}					
						if( i <fileList.length){
							mBitmap=BitmapFactory.decodeFile("/mnt/sdcard/ZjxProject/images/"+bitmapName);	
						}	
							
				}
		    
		    // Returns at once on a successful decode. A missing or undecodable file falls through
		    // to the download.
		    if(mBitmap!=null){
		    return mBitmap;}
		}

		// Bound to the Looper of the thread calling loadBitmap, which must have one. imageLoad
		// runs on that thread, and it receives null if the download failed.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				// 调用回调对象的方法
				imageCallBack.imageLoad(bitmap);
				
				
			}

		};

		// 开启一个线程进行网络访问，获取图片
		new Thread() {
			@Override
			public void run() {

				InputStream in;
				Log.i("run", imageUrl+"=================不在内存缓存中,开启线程下载===============");
				in = HttpUtils.getStreamFromURl(imageUrl);
				// Unlike BitmapLoader, the result is not put into the memory map. Repeat calls
				// rely only on the saved file.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The callback is sent before the file is written, so the caller may get the
				// bitmap while the save is still in progress.
				handler.sendMessage(handler.obtainMessage(0, bitmap));

				Log.i("loader", bitmap+"=================不在内存缓存中,开启线程下载=====0==========");
				// 没有取到图片时不写入文件
				if (bitmap == null) {
					return;
				}
				// Creates the folder on first use so that the file below can be written.
				File sdcardDir = new File("/mnt/sdcard/ZjxProject/images/");
			      if(!sdcardDir.exists()){
			      sdcardDir.mkdirs();
			      }  
	                FileOutputStream os = null;
	                
					// The file is saved under the last URL segment, so the next call finds it in
					// the disk check. An existing file of the same name is overwritten.
					File file = new File("/mnt/sdcard/ZjxProject/images/"+imageUrl.substring(imageUrl.lastIndexOf("/")+1));
					if(!file.exists()){
						try {
							file.createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					try {
						os = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
			}
		}.start();

		Log.i("loader", mBitmap+"=================判断图片是否存在===============");
		// Returns null when a download was started, and the bitmap then arrives only through
		// imageLoad.
		return mBitmap;
	}

	// 回调函数的接口
	public interface ImageCallBack {
		public void imageLoad(Bitmap bitmap);
	}
}
