package com.galnorix.xiyuanxiaoxue.discover;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;

import java.io.IOException;

/**
 * 扫描二维码：相机预览的每一帧交给zxing解码，解出后返回RESULT_OK和"result"
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	Camera camera;
	final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		AppManager.getAppManager().addActivity(this);
		String message = getIntent().getStringExtra("message");
		if (message != null) {
			((TextView) findViewById(R.id.status_view)).setText(message);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CaptureActivity");
		MobclickAgent.onResume(this);
		try {
			// Opened on every resume and released in onPause, so the camera is held only while
			// this screen is in front.
			camera = Camera.open();
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			// Camera.open throws a RuntimeException when the camera cannot be opened; the screen
			// stays open without a preview.
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "无法打开相机");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CaptureActivity");
		MobclickAgent.onPause(this);
		if (camera != null) {
			// The callback is cleared before stopping so no frame reaches this activity after
			// release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		// The whole frame is decoded, with no crop and no mirroring; only the luminance bytes are
		// read.
		Camera.Size size = c.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有二维码，等下一帧
		} finally {
			// Reset after every frame, decoded or not, so no reader state carries into the next
			// frame.
			reader.reset();
		}
	}
}
