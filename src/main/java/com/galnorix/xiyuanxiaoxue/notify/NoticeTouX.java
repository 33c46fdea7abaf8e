/*
 * Shows the details of one class, caches them in the "newclass" preferences and lets the user
 * change the class's notify switch, contact its owner or leave it. onCreate sets the NoticeTXSX
 * flag to 1. The next onResume sees the flag, clears it and calls getData. getData stores the
 * server's fields and posts message 1, which makes the handler call start() to fill the views and
 * attach listeners from the cache. Later resumes only refresh the card name. The checkbox goes
 * through Serv and TZBack, and putBack undoes a failed switch. The exit button leads to dialog(),
 * which sends the quit request.
 */
package com.galnorix.xiyuanxiaoxue.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.galnorix.xiyuanxiaoxue.R;
import com.galnorix.xiyuanxiaoxue.base.AppManager;
import com.galnorix.xiyuanxiaoxue.discover.SchoolActivity;
import com.galnorix.xiyuanxiaoxue.helper.DialogActivity;
import com.galnorix.xiyuanxiaoxue.helper.MessageGZIP;
import com.galnorix.xiyuanxiaoxue.helper.TipsToast;
import com.galnorix.xiyuanxiaoxue.pop.BlackPOP;
import com.galnorix.xiyuanxiaoxue.pop.SelectNumTelPOP;
import com.galnorix.xiyuanxiaoxue.service.ServiceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeTouX extends Activity {
	ProgressDialog pd;
	Button exit,back;
	ImageView touxiang,image_rz;
	TextView classname,name,gonggao,shenfen,txt_rz,txt_chengyuan_num;
	RelativeLayout classshenfen,layout_rzy,layout_cj;
	SharedPreferences spuser,spnewclass;
	String token,classid,url;
	CheckBox classbox;
	 protected ImageLoader imageLoader;
	 DisplayImageOptions options;
	 LinearLayout layout_rz;
	 
	/**
	 * Created during field setup on the main thread, so start() runs on that thread even though
	 * getData posts from a response callback. Only what == 1 does anything here; the 0 messages
	 * from the failure paths fall through, because those paths dismiss pd themselves.
	 */
	Handler handler = new Handler()
	{
		 @Override
			public void handleMessage(Message msg) {
	    	 super.handleMessage(msg);
			if(msg.what ==1)
			{
				 pd.dismiss();
				 start();
			}
	 }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_noticetoux);
		AppManager.getAppManager().addActivity(this);
		spuser=getSharedPreferences("user", MODE_PRIVATE);
		spnewclass=getSharedPreferences("newclass", MODE_APPEND);
		touxiang=(ImageView) findViewById(R.id.touxiang);
		image_rz=(ImageView) findViewById(R.id.image_rz);
		classname=(TextView) findViewById(R.id.classname);
		name=(TextView) findViewById(R.id.name);
		gonggao=(TextView) findViewById(R.id.gonggao);
		shenfen=(TextView) findViewById(R.id.shenfen);
		txt_rz=(TextView) findViewById(R.id.txt_rz);
		txt_chengyuan_num=(TextView) findViewById(R.id.txt_chengyuan_num);

		layout_rzy=(RelativeLayout) findViewById(R.id.layout_rzy);
		layout_rz=(LinearLayout) findViewById(R.id.layout_rz);
		layout_cj=(RelativeLayout) findViewById(R.id.layout_cj);
		exit=(Button) findViewById(R.id.exit);
		back=(Button) findViewById(R.id.back_me);
		classbox=(CheckBox) findViewById(R.id.classbox);
		classshenfen=(RelativeLayout) findViewById(R.id.classshenfen);
		// token and classid are read once here and are used by the toggle and quit requests;
		// getData rereads both into its own locals, so a ClassID it stores later does not change
		// this field.
		token=spuser.getString("Token", null);
		classid=spnewclass.getString("ClassID", null);
		this.imageLoader = ImageLoader.getInstance();
		
		//图片loader缓存机制
		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.class_none) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.class_none)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.class_none) // 设置图片加载/解码过程中错误时候显示的图片
		
		
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(100))//设置成圆角图片
		.displayer(new FadeInBitmapDisplayer(100))//是否图片加载好后渐入的动画时间
		.build();
		// Marks that the next onResume must load from the server; onResume resets it to 0, so
		// coming back from another screen does not reload.
		spuser.edit().putInt("NoticeTXSX", 1).commit();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NoticeTouX");
	    MobclickAgent.onResume(this);
	    // The default 3 means a missing flag is treated like "already loaded", not like a request
	    // to load.
	    if(spuser.getInt("NoticeTXSX", 3) ==1)
	    {
	    	// pd is shared: the handler or one of getData's failure paths dismisses it, and the
	    	// toggle code replaces it with a new dialog.
	    	pd = ProgressDialog.show(NoticeTouX.this, "提示", "加载中，请稍后……");
	    	 getData();
	    	 spuser.edit().putInt("NoticeTXSX", 0).commit();
	    }
	    else{
	    	// Reads the cached card name so that a value stored while this screen was in the
	    	// background is shown without a reload.
	    	shenfen.setText(spnewclass.getString("CardName", null));
	    }
	   
	}
	 private void start() {
		 imageLoader.displayImage(spnewclass.getString("LogoUrl", null)+"@2x.jpg", touxiang, options);
		 // A Popem of "2" hides the exit button; a missing value defaults to "5" and leaves it
		 // visible.
		 if("2".equals(spnewclass.getString("Popem", "5")))
		 {
			 exit.setVisibility(View.GONE);
		 }
		 touxiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(NoticeTouX.this,DialogActivity.class);
				// The viewer gets the raw LogoUrl, while the avatar above loads the same URL with
				// "@2x.jpg" appended.
				in.putExtra("type", "2");
				in.putExtra("url", spnewclass.getString("LogoUrl", null));
				startActivity(in);
				
			}
		});
		 // Shown as current/maximum, for example "12/50"; both default to "0", giving "0/0".
		 txt_chengyuan_num.setText(spnewclass.getString("UserCount", "0")+"/"+spnewclass.getString("MaxUserCount", "0"));
		 Log.d("Schoolid", spnewclass.getString("SchoolID", "0"));
		 // A SchoolID of "0", or no SchoolID, counts as unverified. The row keeps a do-nothing
		 // listener and txt_rz keeps its layout text.
		 if(spnewclass.getString("SchoolID", "0").equals("0"))
			 {
			 image_rz.setBackgroundDrawable(NoticeTouX.this.getResources().getDrawable(R.drawable.icon_verity_disabled));
			
				 // 未认证学校时点击不做处理
				 layout_rzy.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						}
					});
			 }else{
				 image_rz.setBackgroundDrawable(NoticeTouX.this.getResources().getDrawable(R.drawable.icon_verity));

				 txt_rz.setText(spnewclass.getString("SchoolName", "0"));
				 txt_rz.setTextColor(getResources().getColor(R.color.Dark));
				 layout_rzy.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent in=new Intent(NoticeTouX.this,SchoolActivity.class);
							// The token is appended with "&", so a SchoolUrl of "…?id=7" becomes
							// "…?id=7&token=abc"; an empty SchoolUrl yields just "&token=…".
							in.putExtra("url", (spnewclass.getString("SchoolUrl", "")+"&token="+token));
							in.putExtra("name", spnewclass.getString("SchoolName", ""));
							startActivity(in);
							
						}
					});
				
			 }
		 layout_cj.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both popups are created on every click and stored in fields, because
					// itemsOnClick dismisses bp and menuWindow by field before acting on the
					// chosen item.
					bp= new BlackPOP(NoticeTouX.this);
					bp.showAtLocation((View) findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					menuWindow = new SelectNumTelPOP(
							NoticeTouX.this,
							itemsOnClick);
					menuWindow
							.showAtLocation((View) findViewById(R.id.main),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
					
				}
			});
		
		classname.setText(spnewclass.getString("Name", ""));
		name.setText(spnewclass.getString("OwnerName", ""));
		// An empty or missing Review leaves gonggao with its layout text and colour.
		if(!"".equals(spnewclass.getString("Review", ""))){
			gonggao.setTextColor(getResources().getColor(R.color.Dark));
			gonggao.setText(spnewclass.getString("Review", ""));
		}
		shenfen.setText(spnewclass.getString("CardName", null));
		classshenfen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the peoplenamexz flag in the user preferences before NewPeopleNameUp is
				// opened.
				spuser.edit().putInt("peoplenamexz", 1).commit();
				Intent in=new Intent(NoticeTouX.this,NewPeopleNameUp.class);
				startActivity(in);
				
			}
		});
		// The box is set before its listener is attached below, so showing the cached state sends
		// no request.
		if("1".equals(spnewclass.getString("NotifySwitch", null)))
		{
			classbox.setChecked(true);
		}else{
			classbox.setChecked(false);
		}
		 classbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A flip made by putBack must not start a new request, or a failed switch would
				// fire the opposite request.
				if (reverting) {
					return;
				}
				if(isChecked)
				{
					pd = ProgressDialog.show(NoticeTouX.this, "提示", "加载中，请稍后……");
					// switchmode 1 turns the class notifications on and 0 turns them off; the
					// request URL is kept in the url field.
					url="Notify/ClassDetailSetAlert.ashx?token="+token+"&classid="+classid+"&switchmode=1";
					Serv(url);
				}
				else{
					pd = ProgressDialog.show(NoticeTouX.this, "提示", "加载中，请稍后……");
					url="Notify/ClassDetailSetAlert.ashx?token="+token+"&classid="+classid+"&switchmode=0";
					Serv(url);
				}
				
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}
	/**
	 * Asks for confirmation, then sends the quit request; only a Result of 0 sets the Sx and Sxx
	 * flags and closes the screen.
	 */
	private void dialog() {

		 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		 builder.setMessage(R.string.exit_queren); 
		 builder.setTitle(R.string.log_xiaoxun); 
		 builder.setIcon(R.drawable.icon); 
		 builder.setPositiveButton(R.string.yes,  
	                new android.content.DialogInterface.OnClickListener() {  
	                    public void onClick(DialogInterface dialog, int which) {  
	                        dialog.dismiss();  
	                        
	                        url = "Notify/ClassDetailQuit.ashx?token=" + token + "&classid=" + classid;
	            			AsyncHttpClient client = new AsyncHttpClient();
	            			// The timeout is parsed from a string resource; a non-numeric value
	            			// would throw NumberFormatException here.
	            			int webtime = Integer.valueOf(getString(R.string.short_time));
	            			client.setTimeout(webtime);
	            			client.get(ServiceHelper.URL(url),
	            					new AsyncHttpResponseHandler() {

	            						@Override
	            						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
	            							TipsToast.showTips(NoticeTouX.this,
	            									R.drawable.icon_popup_sad,
	            									getString(R.string.web_error));
	            						}

	            						@Override
	            						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	            					// The quit reply is decoded as plain text, unlike the class
	            					// details, which getData passes through MessageGZIP.
	            					String content = new String(responseBody);
	            							System.out.println(content);
	            						

	            							try {
	            								JSONObject json = new JSONObject(content);
	            								// In both branches the server's Message is shown. A
	            								// JSONException is only printed, so the user sees no
	            								// toast and the screen stays open.
	            								if (json.getInt("Result") == 0) {
	            									spnewclass.edit().putBoolean("Sx", true).commit();
	            									spnewclass.edit().putBoolean("Sxx", true).commit();
	            									TipsToast.showTips(
	            											NoticeTouX.this,
	            											R.drawable.icon_popup_happy,
	            											json.getString("Message"));
	            									finish();
	            								} else {
	            									TipsToast.showTips(
	            											NoticeTouX.this,
	            											R.drawable.icon_popup_sad,
	            											json.getString("Message"));
	            								}
	            							} catch (org.json.JSONException e) {

	            								e.printStackTrace();
	            							}
	            						
	            						}
	            					});
	            			
	                        
	                    }  
	                });  
		       builder.setNegativeButton(R.string.no,  
		                new android.content.DialogInterface.OnClickListener() {  
		                    public void onClick(DialogInterface dialog, int which) {  
		                        dialog.dismiss();  
		                    }  
		                });  
		  
		                builder.create().show();  
	
	}
	/**
	 * Sends the switch request built by the checkbox listener. Each call uses a new client with
	 * the resource timeout, and replies go to TZBack.
	 */
	private void Serv(String url2) {
		AsyncHttpClient client=new AsyncHttpClient();
		int webtime=Integer.valueOf(getString(R.string.short_time ));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url2), new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				TipsToast.showTips(NoticeTouX.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
				pd.dismiss();
				// The request failed, so the box is flipped back to the state it had before the
				// user touched it, without sending another request.
				putBack();
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				 String content =new String(arg2);
				 System.out.println(content);
				 TZBack(content);
				 
			}
		});
	}
	private void TZBack(String content) {
		// An unreadable reply is taken as a failure: the dialog closes and the box is put back.
		try {
			JSONObject json=new JSONObject(content);
			// On Result 0 the new box state is kept and Sxx is set to true. Any other Result puts
			// the box back without a toast.
			if(json.getInt("Result")==0)
			{
				
				spnewclass.edit().putBoolean("Sxx", true).commit();
				pd.dismiss();
			}else{
				pd.dismiss();
				putBack();
			}
			
		
		} catch (JSONException e) {
			e.printStackTrace();
			pd.dismiss();
			TipsToast.showTips(NoticeTouX.this, R.drawable.icon_popup_sad, "数据异常");
			putBack();
		}
		
	}
	private void getData()
	{
		// Local copies shadow the fields so each load uses the current preference values.
		String token=spuser.getString("Token", null);
		String classid = spnewclass.getString("ClassID", null);
		String url="Notify/ClassDetailV3.ashx?token="+token+"&ClassID="+classid;
		AsyncHttpClient client=new AsyncHttpClient();
		int webtime=Integer.valueOf(getString(R.string.short_time ));
		client.setTimeout(webtime);
		client.get(ServiceHelper.URL(url), new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				TipsToast.showTips(NoticeTouX.this, R.drawable.icon_popup_sad, getString(R.string.web_error));
				handler.sendEmptyMessage(0);
				pd.dismiss();
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The detail reply is gzip-compressed and must be unpacked before parsing.
				String content=MessageGZIP.uncompressToString(arg2);
				System.out.println(content);
				try {
					JSONObject json=new JSONObject(content);
					// Each field is committed on its own. If a key is missing, getString throws
					// midway, the fields already written stay updated, the later ones keep their
					// old values, and start() is not run.
					spnewclass.edit().putString("ClassID", json.getString("ClassID")).commit();
					spnewclass.edit().putString("Name", json.getString("Name")).commit();
					spnewclass.edit().putString("OwnerName", json.getString("OwnerName")).commit();
					spnewclass.edit().putString("Mobile", json.getString("Mobile")).commit();
					spnewclass.edit().putString("LogoUrl", json.getString("LogoUrl")).commit();
					spnewclass.edit().putString("Review", json.getString("Review")).commit();
					spnewclass.edit().putString("CardName", json.getString("CardName")).commit();
					spnewclass.edit().putString("Popem", json.getString("Popem")).commit();
					spnewclass.edit().putString("NotifySwitch", json.getString("NotifySwitch")).commit();
					spnewclass.edit().putString("UserCount", json.getString("UserCount")).commit();
					spnewclass.edit().putString("MaxUserCount", json.getString("MaxUserCount")).commit();
					spnewclass.edit().putString("State", json.getString("State")).commit();
					spnewclass.edit().putString("SchoolID", json.getString("SchoolID")).commit();

					spnewclass.edit().putString("SchoolName", json.getString("SchoolName")).commit();
					spnewclass.edit().putString("SchoolUrl", json.getString("SchoolUrl")).commit();
					// Only after every field is stored does message 1 let the handler dismiss pd
					// and run start().
					handler.sendEmptyMessage(1);
					
				} catch (Exception e) {
					TipsToast.showTips(NoticeTouX.this, R.drawable.icon_popup_sad, "数据错误");
					e.printStackTrace();
					handler.sendEmptyMessage(0);
					pd.dismiss();
				}
			}
		});
	}
	SelectNumTelPOP menuWindow;
	BlackPOP bp;
	/** Set while the box is put back after a failed switch, so that sends nothing. */
	boolean reverting;
	/** Flips the box back to its state before the failed switch, without sending again. */
	private void putBack() {
		reverting = true;
		// setChecked calls the change listener at once when the state changes, so reverting is
		// still true when the listener checks it.
		classbox.setChecked(!classbox.isChecked());
		reverting = false;
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The owner's number comes from the cache filled by getData; it defaults to "0" if
			// absent.
			String Mnum=spnewclass.getString("Mobile", "0");
			bp.dismiss();
			menuWindow.dismiss();
			switch (v.getId()) {
			// tv_crame opens the dialer with the number filled in, tv_photo opens a new SMS to it,
			// and any other id only closes the popups.
			case R.id.tv_crame:
				Uri tel = Uri.parse("tel:"+Mnum);
				Intent intent = new Intent(Intent.ACTION_DIAL,tel);
						startActivity(intent);
				
				break;
			case R.id.tv_photo:
				Uri sms = Uri.parse("sms:"+Mnum);  
				Intent intents = new Intent(Intent.ACTION_VIEW,sms);  
				startActivity(intents);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page that onResume opened under the same name.
		MobclickAgent.onPageEnd("NoticeTouX");
	    MobclickAgent.onPause(this);
	}
}
