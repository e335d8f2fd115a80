/*
 * Scans QR codes from the live camera preview and closes itself once a frame decodes. The camera
 * is opened and made to call back into this activity for each frame in onResume, and released in
 * onPause, so it is held only while the page is in front. Each frame goes to onPreviewFrame, which
 * either decodes a code and finishes the page or leaves the preview running for the next frame.
 */
package com.fendafen.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.fendafen.application.ExitApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * @description：扫描二维码；flag 为 "3" 时把扫到的推荐码以粘性广播发给推荐码页面，它回到前台重新注册时收到
 */
public class ScanningCodeActivity extends Activity implements Camera.PreviewCallback {

	private SurfaceView mSurfaceView; // 预览

	private Camera mCamera;

	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanning_code_layout);

		ExitApplication.getInstance().addActivity(this);

		mSurfaceView = (SurfaceView) findViewById(R.id.scanning_code_surface);

		// flag picks what happens to a decoded code; only "3" leads to the broadcast, and any
		// other value or null just closes the page.
		flag = getIntent().getExtras().getString("flag");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before the camera is stopped and released, and the next onResume
		// opens a new Camera.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 预览帧为 NV21，前 width*height 个字节即亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			String text = new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The callback is removed at once, so frames that still arrive before finish takes
			// effect are not decoded again.
			camera.setPreviewCallback(null);
			if ("3".equals(flag)) {
				Intent intent = new Intent("example.broadcast.action");
				intent.putExtra("fid", text);
				sendStickyBroadcast(intent);
			}
			finish();
		} catch (ReaderException e) {
			// A frame without a readable code is only logged, and the preview keeps running.
			Log.i("scan", "=========no code in this frame=========");
		}
	}
}
