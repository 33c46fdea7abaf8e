package com.galnorix.xiyuanxiaoxue.notify;

import android.view.View;
import android.widget.EditText;

import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.utils.PhoneUtils;

/**
 * 按创建人的手机号查找班级
 */
public class FindByPhone extends ClassXinX {

	@Override
	protected int layout() {
		return R.layout.news_find_class_phone;
	}

	@Override
	protected void start() {
		// The empty-state text stays hidden until a search has run. find() shows it again if
		// nothing is found.
		text.setVisibility(View.GONE);
		findViewById(R.id.sousuo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = PhoneUtils.mobileIt(((EditText) findViewById(R.id.et_pn)).getText().toString());
				if (mobile == null) {
					TipsToast.showTips(FindByPhone.this, R.drawable.icon_popup_sad, "手机号格式不正确");
				} else {
					// The trailing comma matches the list format that find() expects.
					find(mobile + ",");
				}
			}
		});
	}
}
