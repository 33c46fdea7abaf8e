/*
 * Shows a translucent, title-less progress popup with a looping frame animation and an optional
 * line of text. Both constructors pass the tip to initUi, which inflates the layout, sizes and
 * centres the window, and hides the text when the tip is empty. initUi also defers the animation
 * start to a posted Starter. show, isShowing and dismiss wrap the base calls so that they do not
 * throw.
 */
package com.galnorix.xiyuanxiaoxue.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorix.xiyuanxiaoxue.R;

public class ProgressDialog extends Dialog
{
  /**
   * Created in initUi, started by Starter and stopped in dismiss.
   */
  private AnimationDrawable animation;
  private Context context;
  private boolean isModal;
  private TextView textView1;

  public ProgressDialog(Context context, int resId)
  {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.context = context;
    this.isModal = false;
    initUi(context.getString(resId));
  }

  public ProgressDialog(Context context, String tip)
  {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.context = context;
    this.isModal = false;
    initUi(tip);
  }

  /**
   * Relies on initUi having set textView1, and ignores a null one. It makes the text visible again
   * in case an empty tip hid it.
   */
  public void setDialogText(String tip){
    try
    {
      this.textView1.setText(tip);
      this.textView1.setVisibility(View.VISIBLE);
    }
    catch (NullPointerException e)
    {
    }
  }

  public void initUi(String tip)
  {
    super.setContentView(R.layout.xnw_progress_dialog_layout);
    WindowManager.LayoutParams params;
    if (!this.isModal)
    {
      // Only non-modal dialogs get this fixed size and position; isModal is always false from both
      // constructors.
      Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Window win = getWindow();
      // With TOP|LEFT gravity, params.x and params.y act as absolute offsets from the top-left
      // corner.
      win.setGravity(Gravity.LEFT | Gravity.TOP);
      params = win.getAttributes();
      // Width is eight image-widths and height is one image-height, both read as pixel dimensions.
      params.width = 8 * this.context.getResources().getDimensionPixelOffset(R.dimen.async_image_width);
      params.height = this.context.getResources().getDimensionPixelOffset(R.dimen.async_image_height);
      // This centres the window: a 1080-pixel display and an 800-pixel width give x = 140.
      params.x = (width - params.width) / 2;
      params.y = (height - params.height) / 2;
      win.setAttributes(params);
      setCanceledOnTouchOutside(true);
    }
    this.textView1 = (TextView)findViewById(R.id.textView1);
    // A null tip and an empty tip both hide the text view.
    if (tip != null && !"".equals(tip))
      {
        this.textView1.setText(tip);
      }else{
        this.textView1.setVisibility(View.GONE);
      }
    
    ImageView imageView = (ImageView)findViewById(R.id.imageView1);
    Resources resources = this.context.getResources();
    this.animation = (AnimationDrawable)resources.getDrawable(R.drawable.progress_dialog);
    imageView.setImageDrawable(this.animation);
    this.animation.setCallback(imageView);
    this.animation.setVisible(true, true);
    // The animation is started from a runnable posted to the image view, not directly here.
    imageView.post(new Starter());
    setCancelable(true);
  }

  public boolean isShowing()
  {
    try
    {
      return super.isShowing();
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Any exception from showing is discarded.
   */
  public void show()
  {
    try
    {
      super.show();
    }
    catch (Exception e){
    }

  }

  public void dismiss()
  {
    try
    {
      // Stops the animation before closing; any exception, including a null animation, is printed
      // instead of thrown.
      if (this.animation.isRunning())
        this.animation.stop();
      super.dismiss();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  private class Starter
  implements Runnable
{
  public void run()
  {
    ProgressDialog.this.animation.start();
  }
}}
