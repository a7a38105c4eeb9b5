/*
 * Detects display cutouts and records their size, which callers read through getNotchWidth and
 * getNotchHeight after calling one of the openFullScreenModel methods. On Android 8.0–8.1 it
 * probes vendor APIs by reflection. The Huawei path extends the window into the notch, but only
 * when the secure setting reads 0, and then stores the size the vendor reports, while the Oppo
 * path stores the status bar height. On later versions it sets the short-edges cutout mode on the
 * window attributes and reads the top safe inset, either at once or when the root view attaches.
 * Reflection failures are caught and leave the stored size at 0.
 */
package com.telveno.wineleven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class NotchUtils {
	/**
	 * Flag passed to the Huawei addHwFlags call so that the window may draw into the notch.
	 */
	public  static final int FLAG_NOTCH_SUPPORT = 0X00010000;     //是否有缺口，刘海
	public  static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008; //是否有缺口，圆角
	/**
	 * Feature id passed to FtFeature.isFeatureSupport in hasNotchInScreenAtVoio.
	 */
	public  static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;   //是否有缺口，缺口
	private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";//是否开启缺口显示
	/**
	 * The constructor replaces this initial value; 0 is the value that enables the Huawei
	 * full-screen branch.
	 */
	private        int          mIsNotchSwitchOpen    = 1;
	/**
	 * Cutout size in pixels; it stays 0 until one of the openFullScreenModel paths sets it.
	 */
	private        int          mCutoutWidth;
	private        int          mCutoutHeight;
	private        Context      mContext;

	public NotchUtils(Context context) {
		mContext = context;
		// Defaults to 0 when the setting is absent, so on such devices the Huawei branch goes full
		// screen.
		mIsNotchSwitchOpen = Settings.Secure.getInt(mContext.getContentResolver(),
													DISPLAY_NOTCH_STATUS,
													0);
		mCutoutWidth = 0;
		mCutoutHeight = 0;
	}

	//获取宽
	public int getNotchWidth() {
		return mCutoutWidth;
	}

	//获取高
	public int getNotchHeight() {
		return mCutoutHeight;
	}

	/**
	 * Same as openFullScreenModel except on Android P and later, where the inset is read at once
	 * from the current root view instead of on attach. If the view has no insets yet, the
	 * reflective calls fail and the height stays 0.
	 */
	public void openFullScreenModel2(Activity activity) {
		// 华为  默认 刘海占领状态栏
		// 0为 隐藏刘海（全屏），1为 不隐藏刘海
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
			&& android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O_MR1) {
			// 华为
			if (hasNotchInScreenHuawei(activity)) {
				if (mIsNotchSwitchOpen == 0) {
					setFullScreenWindowLayoutInDisplayCutout(activity);
					int[] notchSize = getNotchSize(activity);

					mCutoutWidth = notchSize[0];
					mCutoutHeight = notchSize[1];
				}
				// oppo
			} else if (hasNotchInScreenAtOppo(activity)) {
				// The Oppo check gives no size, so the status bar height is stored as the cutout
				// height and the width stays 0.
				mCutoutHeight = getStatusBarHeight(activity.getApplicationContext());
			}
		} else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O_MR1) {
			// anddroidP 刘海屏全面屏设置
			final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			setAndroidPCutoutMode(lp);
			activity.getWindow().setAttributes(lp);
			getAndroidPNotchHeight2(activity);
		}
	}

	/**
	 * On Android P and later the height is filled in later: a listener sets mCutoutHeight when the
	 * root view attaches. A listener added to a view that is already attached does not fire until
	 * a later attach, so getNotchHeight can still return 0 right after this call.
	 */
	public void openFullScreenModel(Activity activity) {
		// 华为  默认 刘海占领状态栏
		// 0为 隐藏刘海（全屏），1为 不隐藏刘海
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
			&& android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O_MR1) {
			// 华为
			if (hasNotchInScreenHuawei(activity)) {
				if (mIsNotchSwitchOpen == 0) {
					setFullScreenWindowLayoutInDisplayCutout(activity);
					int[] notchSize = getNotchSize(activity);

					mCutoutWidth = notchSize[0];
					mCutoutHeight = notchSize[1];
				}
				// oppo
			} else if (hasNotchInScreenAtOppo(activity)) {
				mCutoutHeight = getStatusBarHeight(activity.getApplicationContext());
			}
		} else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O_MR1) {
			// anddroidP 刘海屏全面屏设置
			final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			setAndroidPCutoutMode(lp);
			activity.getWindow().setAttributes(lp);
			getAndroidPNotchHeight(activity);
		}
	}

	// 获取状态栏高度
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform dimen by name; an id of 0 means it was not found, and the method
		// then returns 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Linear scan that returns the first field whose name matches pField, or null if none matches.
	 */
	private Field searchFields( Field[] pFields, String pField ) {
		pField = pField.intern();
		for ( int f = 0; f < pFields.length; ++f ) {
			if ( pFields[ f ].getName() == pField ) {
				return pFields[ f ];
			}
		}
		return null;
	}

	public void setAndroidPCutoutMode( Object lp ) {
		// getDeclaredFields sees only fields declared on lp's own class, not inherited ones. The
		// caller must pass lp back to setAttributes for the new mode to apply.
		Field field = searchFields( lp.getClass().getDeclaredFields(), "layoutInDisplayCutoutMode" );
		if ( field != null ) {
			try {
				field.setAccessible( true );
				// If the field is missing or the set fails, the window mode stays unchanged.
				field.set( lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES );
			} catch ( Exception e ) {//Exception
				e.getMessage();
			}
		}
	}

	public boolean getAndroidPNotchHeight( Activity activity ) {
		// Root of the view hierarchy that holds the content frame; the attach listener is
		// registered on it.
		View rootView = activity.getWindow().getDecorView().findViewById( Window.ID_ANDROID_CONTENT ).getRootView();
		rootView.addOnAttachStateChangeListener(
				new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow( View view ) {
						int cutoutHeight = 0;
						try {
							final Class<?> viewClazz = Class.forName( "android.view.View" );
							final Method getRootWindowInsets = viewClazz.getMethod( "getRootWindowInsets" );
							if ( getRootWindowInsets != null ) {
								getRootWindowInsets.setAccessible( true );
								Object windowsInset = getRootWindowInsets.invoke( view );
								final Class<?> windowInsetClazz = Class.forName( "android.view.WindowInsets" );
								final Method getDisplayCutout = windowInsetClazz.getMethod( "getDisplayCutout" );
								if ( getDisplayCutout != null ) {
									getDisplayCutout.setAccessible( true );
									Object cutout = getDisplayCutout.invoke( windowsInset );
									if ( cutout != null ) {
										final Class<?> cutoutClazz = Class.forName( "android.view.DisplayCutout" );
										final Method getSafeInsetTop = cutoutClazz.getMethod( "getSafeInsetTop" );
										if ( getSafeInsetTop != null ) {
											getSafeInsetTop.setAccessible( true );
											// The reflective call returns a boxed value, which is
											// turned into text and parsed back to an int.
											cutoutHeight = Integer.parseInt( String.valueOf( getSafeInsetTop.invoke( cutout ) ) );
										}
									}
								}
							}
						} catch ( Exception e ) {//Exception
							e.getMessage();
						}
						// Width is reset to 0 because only the top inset is read.
						mCutoutWidth = 0;
						mCutoutHeight = cutoutHeight;
					}

					@Override
					public void onViewDetachedFromWindow( View view ) {
					}
				} );
		// Evaluated when the listener is registered, before it runs, so it reflects the height
		// from an earlier call, not from this one.
		return mCutoutHeight > 0;
	}

	/**
	 * Reads the top safe inset of the current root view at once, stores it as the height with
	 * width 0, and returns true when it is positive. Any reflective failure leaves the height at
	 * 0.
	 */
	public boolean getAndroidPNotchHeight2( Activity activity ) {
		int cutoutHeight = 0;
		View rootView = activity.getWindow().getDecorView().findViewById( Window.ID_ANDROID_CONTENT ).getRootView();
		try {
			final Class<?> viewClazz = Class.forName( "android.view.View" );
			final Method getRootWindowInsets = viewClazz.getMethod( "getRootWindowInsets" );
			if ( getRootWindowInsets != null ) {
				getRootWindowInsets.setAccessible( true );
				Object windowsInset = getRootWindowInsets.invoke( rootView );
				final Class<?> windowInsetClazz = Class.forName( "android.view.WindowInsets" );
				final Method getDisplayCutout = windowInsetClazz.getMethod( "getDisplayCutout" );
				if ( getDisplayCutout != null ) {
					getDisplayCutout.setAccessible( true );
					Object cutout = getDisplayCutout.invoke( windowsInset );
					if ( cutout != null ) {
						final Class<?> cutoutClazz = Class.forName( "android.view.DisplayCutout" );
						final Method getSafeInsetTop = cutoutClazz.getMethod( "getSafeInsetTop" );
						if ( getSafeInsetTop != null ) {
							getSafeInsetTop.setAccessible( true );
							cutoutHeight = Integer.parseInt( String.valueOf( getSafeInsetTop.invoke( cutout ) ) );
						}
					}
				}
			}
		} catch ( Exception e ) {//Exception
			e.getMessage();
		}
		mCutoutWidth = 0;
		mCutoutHeight = cutoutHeight;
		return mCutoutHeight > 0;
	}

	/**
	 * 判断是否刘海屏
	 *
	 * @return true 刘海屏
	 */
	public static boolean hasNotchInScreenHuawei(Context context) {
		// Probes Huawei's HwNotchSizeUtil by reflection; on other devices loadClass throws and
		// false is returned. The class object is passed as the receiver, which is ignored when the
		// method is static.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			get.setAccessible(true);
			ret = Boolean.parseBoolean(String.valueOf(get.invoke(HwNotchSizeUtil)));
		} catch (ClassNotFoundException e) {
			Log.e("test", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "hasNotchInScreen Exception");
		}
		return ret;
	}

	/**
	 * 华为刘海屏手机 适配 get To 高度
	 */
	public static int[] getNotchSize(Context context) {
		// Returns {width, height} from the vendor call, or {0, 0} when the class or method is
		// missing or the call fails.
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			get.setAccessible(true);
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("test", "getNotchSize ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "getNotchSize Exception");
		}
		return ret;
	}

	/**
	 * 华为：让窗口内容延伸到刘海区域
	 */
	public static void setFullScreenWindowLayoutInDisplayCutout(Activity activity) {
		if (activity == null) {
			return;
		}
		// Builds Huawei's LayoutParamsEx around the window's attribute object and adds
		// FLAG_NOTCH_SUPPORT; any failure, such as the class being absent, is only logged.
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		try {
			Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
			Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
			Object layoutParamsExObj = con.newInstance(layoutParams);
			Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
			method.setAccessible(true);
			method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
		} catch (Exception e) {
			Log.e("test", "other Exception");
		}
	}

	public static boolean hasNotchInScreenAtOppo(Context context) {
		// True when the package manager reports Oppo's notch system feature.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	public static boolean hasNotchInScreenAtVoio(Context context) {
		// Asks the vendor FtFeature class whether NOTCH_IN_SCREEN_VOIO is supported; returns false
		// when the class or method is absent or the call throws.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class ftFeature = cl.loadClass("android.util.FtFeature");
			Method get = ftFeature.getMethod("isFeatureSupport", int.class);
			get.setAccessible(true);
			ret = Boolean.parseBoolean(String.valueOf(get.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO)));
		} catch (ClassNotFoundException e) {
			Log.e("test", "hasNotchInScreen ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("test", "hasNotchInScreen NoSuchMethodException");
		} catch (Exception e) {
			Log.e("test", "hasNotchInScreen Exception");
		}
		return ret;
	}
}
