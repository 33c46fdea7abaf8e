/*
 * Video variant of SaveMessageActivity, overriding its layout, ready and addTo hooks. The user
 * picks a video through ACTION_GET_CONTENT, and ready refuses to go on until one is chosen. addTo
 * then attaches the chosen content as the video part of the request.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;

import java.io.FileNotFoundException;

/**
 * 发视频通知：视频由系统的选择器提供，随通知一起上传
 */
public class SaveMessageVideoActivity extends SaveMessageActivity {
	private static final int PICK = 2;
	/**
	 * Content URI of the chosen video. It stays null until a successful pick, and ready() depends
	 * on that.
	 */
	Uri video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.video_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("video/*");
				startActivityForResult(pick, PICK);
			}
		});
	}

	@Override
	protected int layout() {
		return R.layout.news_save_video_message;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no URI, leaves any earlier choice in place.
		if (requestCode == PICK && resultCode == RESULT_OK && data.getData() != null) {
			video = data.getData();
			((TextView) findViewById(R.id.tv)).setText(video.getLastPathSegment());
		}
	}

	@Override
	protected boolean ready() {
		if (video == null) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "请选择视频");
		}
		return video != null;
	}

	@Override
	protected boolean addTo(RequestParams params) {
		try {
			// The stream is opened here and handed to RequestParams. The part is always labelled
			// video/mp4 and named after the URI's last path segment, whatever type was picked. If
			// the stream cannot be opened, a tip is shown and false is returned.
			params.put("video", getContentResolver().openInputStream(video), video.getLastPathSegment(), "video/mp4");
			return true;
		} catch (FileNotFoundException e) {
			TipsToast.showTips(this, R.drawable.icon_popup_sad, "视频无法读取");
			return false;
		}
	}
}
