/*
 * Shows a web page in a centered popup whose size comes from scaled panel art. The constructor
 * needs an Activity context. It reads the screen size, derives one scale factor so that the
 * le_back_panel1 drawable would span the screen width, and computes the popup size from the
 * default background size. showWebView then inflates the layout, scales the background and button
 * images by that factor, wires the back and exit buttons to the shared mPop, and shows the popup.
 * Calling initPopViewSize changes the size used by later showWebView calls.
 */
package com.telveno.wineleven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.telveno.wineleven.uc.R;

@SuppressLint("NewApi")
public class PopUtils {
	private Context mContext;

	private int mScreenWidth, mScreenHeight;

	private int mPopScreenWidth, mPopScreenHeight;

	private PopupWindow mPop;

	/**
	 * Ratio of screen width to the le_back_panel1 width, with 0 meaning not yet computed. Example:
	 * a 1080-pixel screen and a 540-pixel panel give 2.0.
	 */
	private float mBitmapScale;
	/**
	 * Default background size in dp, used when initPopViewSize is given a zero width or height.
	 */
	private static final int POP_BKG_WIDTH_DEFAULT = 604;
	private static final int POP_BKG_HEIGHT_DEFAULT = 874;
	private int mPopBkgWidth, mPopBkgHeight;

	public PopUtils(Context context) {
		mContext = context;
		mBitmapScale = 0f;
		init();
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		Log.e("--", "(" + mScreenWidth + "," + mScreenHeight + ")");
		initBitmapScale();
		initPopViewSize(0, 0);
	}

	// 根据资源文件获取缩放比例
	private void initBitmapScale() {
		Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.le_back_panel1);
		Bitmap oldBitmap = drawableToBitmap(drawable1);
		int oldWidth = oldBitmap.getWidth();
		if (mBitmapScale <= 0f) {
			mBitmapScale = mScreenWidth / ((float) oldWidth);
			Log.e("initBitmapScale", "initBitmapScale---scale--:" + mBitmapScale);
		}
	}

	// 图形缩放
	private Drawable formatDrawable(int drawableId) {
		Drawable drawable1 = mContext.getResources().getDrawable(drawableId);
		Bitmap oldBitmap = drawableToBitmap(drawable1);
		int oldWidth = oldBitmap.getWidth();
		int oldHeight = oldBitmap.getHeight();

		if (mBitmapScale <= 0f) {
			initBitmapScale();
		}

		Matrix matrix = new Matrix();
		// Scales both axes by the same factor, e.g. a 100x40 image with scale 2.0 becomes 200x80.
		matrix.postScale(mBitmapScale, mBitmapScale);

		// 创建新的图片
		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldWidth, oldHeight, matrix, false);

		return new BitmapDrawable(mContext.getResources(), newBitmap);

	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable must report a positive intrinsic size; width and height are taken as the
		// bitmap size.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Opaque drawables use the 16-bit RGB_565 format; the rest keep alpha in ARGB_8888.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	private int Dp2Px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 20 dp at density 3.0 gives 60.5, which the cast turns into
		// 60.
		return (int) (dpValue * scale + 0.5f);
	}

	public void initPopViewSize(int popBkgWidth, int popBkgHeight) {
		if (popBkgWidth == 0 || popBkgHeight == 0) {
			mPopBkgWidth = POP_BKG_WIDTH_DEFAULT;
			mPopBkgHeight = POP_BKG_HEIGHT_DEFAULT;
		} else {
			mPopBkgWidth = popBkgWidth;
			mPopBkgHeight = popBkgHeight;
		}
		// Pixel size is the scale times the dp value converted to px. For example, 604 dp at
		// density 2.0 is 1208 px, and a scale of 1.5 gives 1812.
		mPopScreenWidth = (int) (mBitmapScale * Dp2Px(mPopBkgWidth));
		mPopScreenHeight = (int) (mBitmapScale * Dp2Px(mPopBkgHeight));
	}

	public void showWebView(String url) {
		// 为弹出框指定一个布局
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View view = mLayoutInflater.inflate(R.layout.le_webview1, null);

		//默认获取焦点  
		view.setFocusable(true);
		//设置返回事件焦点  
		view.setFocusableInTouchMode(true);
		WebView webView = view.findViewById(R.id.web1_webview);
		ImageButton backButton = view.findViewById(R.id.web1_back);
		ImageButton exitButton = view.findViewById(R.id.web1_exit);

		RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setBackground(formatDrawable(R.drawable.le_web_bkg1));
		view.setLayoutParams(mRelativeParams);

		StateListDrawable backBitmapDrawable = new StateListDrawable();
		// StateListDrawable uses the first entry that matches, so the pressed and selected images
		// are checked before the normal one.
		backBitmapDrawable.addState(new int[]{android.R.attr.state_pressed}, formatDrawable(R.drawable.le_back_bt1_2t));
		backBitmapDrawable.addState(new int[]{android.R.attr.state_selected}, formatDrawable(R.drawable.le_back_bt1_2t));
		backBitmapDrawable.addState(new int[]{-android.R.attr.state_pressed, -33685821}, formatDrawable(R.drawable.le_back_bt1_1t));
		backButton.setBackground(backBitmapDrawable);

		StateListDrawable exitBitmapDrawable = new StateListDrawable();
		exitBitmapDrawable.addState(new int[]{android.R.attr.state_pressed}, formatDrawable(R.drawable.le_exit_bt1_2t));
		exitBitmapDrawable.addState(new int[]{android.R.attr.state_selected}, formatDrawable(R.drawable.le_exit_bt1_2t));
		exitBitmapDrawable.addState(new int[]{-android.R.attr.state_pressed, -33685821}, formatDrawable(R.drawable.le_exit_bt1_1t));
		exitButton.setBackground(exitBitmapDrawable);

		// 添加反回、退出监听
		backButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Back walks the web history first and closes the popup only when there is no
					// page to go back to.
					if (mPop != null && mPop.isShowing() == true) {
						// Looks the WebView up again from the current popup, so the button acts on
						// whichever popup mPop holds now.
						WebView wv = mPop.getContentView().findViewById(R.id.web1_webview);
						if (wv.canGoBack() == true) {
							wv.goBack();
						} else {
							mPop.dismiss();
						}
					}
				}
			}
		);
		exitButton.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					if (mPop != null && mPop.isShowing() == true) {
						mPop.dismiss();
					}
				}
			}
		);

		RelativeLayout.LayoutParams mRelativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Margins are scaled the same way as the popup size; the top margin is 92 dp, and the
		// sides and bottom are 20 dp.
		mRelativeParams2.setMargins((int) (mBitmapScale * Dp2Px(20)), (int) (mBitmapScale * Dp2Px(92)), (int) (mBitmapScale * Dp2Px(20)), (int) (mBitmapScale * Dp2Px(20)));
		webView.setLayoutParams(mRelativeParams2);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setLightTouchEnabled(true);
		webView.setHapticFeedbackEnabled(true);  // 震动效果
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);  // 滚动条 左右靠边
		webView.setWebViewClient(
			new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView webview, String url) {
					webview.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
				}
			}
		);
		webView.loadUrl(url);

		// Each call creates a new PopupWindow and overwrites mPop, so the button handlers act on
		// the latest popup.
		mPop = new PopupWindow(view, mPopScreenWidth, mPopScreenHeight);
		mPop.setFocusable(true);// 获取焦点  
		mPop.setOutsideTouchable(false);// 设置是否允许在Touch区域收到消失
		// 防止虚拟软键盘被弹出菜单遮住  
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//  设置位置  居中
		mPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
