/*
 * Hosts a Cocos2d-x game activity and links the native game code with the UC game SDK and an
 * in-app APK update flow. Native code calls the private static entry points such as ucLogin, ucPay
 * and cdnUpdate. Each one packs its arguments into a Message and posts it to the static handler
 * built in onCreate, which then runs the matching SDK call, dialog, browser or clipboard action on
 * the main thread. Results go back to native code through the static native methods, fed by the
 * SDK event receiver and the handler cases. The static fields STATIC_REF, instance and handler are
 * shared by all these paths, so the static entry points assume onCreate has already run. The
 * update path runs from a confirm dialog through a storage-permission check and a Wi-Fi check to
 * DownloadService, then through the public onProgress, onSuccess and onFail callbacks, with an
 * optional patch merge before install.
 */
package com.telveno.wineleven;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCCallbackListener;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.cundong.utils.ApkUtils;
import com.cundong.utils.AsyncTaskListener;
import com.telveno.wineleven.download.DownloadReceiver;
import com.telveno.wineleven.download.DownloadService;
import com.telveno.wineleven.download.UpdateParams;
import com.telveno.wineleven.uc.R;
import com.telveno.wineleven.update.PatchApkTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressLint("InlinedApi")
public class WinEleven extends Cocos2dxActivity
{
    /**
     * The tag is taken from Cocos2dxActivity, not from this class, so these logs appear under the
     * engine activity's simple name.
     */
    private static final String TAG = Cocos2dxActivity.class.getSimpleName();
    // 消息类型
    private static final int HANDLER_MSG_LOGIN = 1;
    /**
     * Each message code is matched only by the handler switch in onCreate, and each sender pairs
     * its code with a fixed msg.obj type that the matching case casts back.
     */
    private static final int HANDLER_MSG_UCPAY = 2;
    private static final int HANDLER_MSG_PLAYVIDEO = 3;
    private static final int HANDLER_MSG_APPINFO = 4;
    private static final int HANDLER_MSG_UPDATE = 5;
    private static final int HANDLER_MSG_TOAST = 6;
    private static final int HANDLER_MSG_UPDATE_UMENG = 7;
    private static final int HANDLER_MSG_NOTICE = 8;
    private static final int HANDLER_MSG_INITUCSDK = 9;
    private static final int HANDLER_MSG_RELOGIN = 10;
    private static final int HANDLER_MSG_QUITGAME = 11;
    private static final int HANDLER_MSG_UCSUBMITDATA = 12;
    private static final int HANDLER_MSG_SDKUPDATE = 13;
    private static final int HANDLER_MSG_GETDEVICEID = 14;  //获取设备id
    private static final int HANDLER_MSG_UM_ADDTAG = 15;
    private static final int HANDLER_MSG_UM_ADDALIAS = 16;
    private static final int HANDLER_MSG_UM_DELETETAG = 17;
    private static final int HANDLER_MSG_UM_REMOVEALIAS = 18;

    private static final int HANDLER_MSG_SHOWWEBVIEW = 19;

    /**
     * These codes are not in declaration order. The switch only needs every what value to be
     * distinct, so a new code must not reuse any of 1 to 23 or 100 to 102.
     */
    private static final int HANDLER_MSG_INSTALL = 101;
    private static final int HANDLER_MSG_CDN_UPDATE = 100;
    private static final int HANDLER_MSG_COMBINE_FAILED = 102;
    private static final int HANDLER_MSG_UPLOADDEVICEID = 20;

    private static final int HANDLER_MSG_SHOWWEBVIEWWITHBROWSER = 21;
    private static final int HANDLER_MSG_ClipBoard = 22;
    private static final int HANDLER_MSG_INITUCSDK_AFTER_AGREE = 23;

    /**
     * Assigned in onCreateView. hideSystemUI dereferences it without a check, so hideSystemUI must
     * not run before the view has been created.
     */
    private Cocos2dxGLSurfaceView m_glSurfaceView = null;

    /**
     * Set by cdnUpdate from the native delta string and read later by onSuccess. A value of 1
     * makes the downloaded file be treated as a patch to merge with the installed APK; any other
     * value installs the file directly.
     */
    private static int m_delta = 0;

    /**
     * Assigned in onCreate and returned by getContext. Dialogs, the progress dialog and
     * getNetWorkStatus all use it, so before onCreate it is null and those paths fail.
     */
    public static Context STATIC_REF; // 保留当前环境引用，慎用！

    /**
     * Set to true only on the UI thread by the init-success event. It gates initUCGameSdk,
     * startLoginUc and the back-key choice between the SDK exit flow and the local quit dialog.
     */
    private boolean isUcSdkInit = false;
    /**
     * Alias for the activity, used inside anonymous classes where this would refer to the inner
     * object.
     */
    private final WinEleven me = this;

    /**
     * Created by initReceiver. registerDownloadReceive and unRegisterDownloadReceive both skip
     * their work while it is null.
     */
    DownloadReceiver receiver;

    private DownloadManager dm;
    File updateFile = null;

    /**
     * Same object as STATIC_REF but typed as WinEleven. getDeviceIdStr reads it, so that call
     * needs onCreate to have run.
     */
    static WinEleven instance;

    private ProgressDialog mpDialog = null;

    // CDN
    private static ProgressDialog mpCdnDialog = null;
    /**
     * Both are static and are assigned together only by setNotification. Code that checks either
     * one for null then uses both.
     */
    private static Notification.Builder mBuilder = null;
    private static NotificationManager mNm = null; // 通知栏

    private int umPayAcount = 0;

    // 防止重入
    private boolean mRepeatCreate = false;

    private String pullupInfo = null;
    /**
     * Both native libraries load when the class is first initialized, before any native method
     * below can be called. If either library is missing, class initialization fails with
     * UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("ApkPatchLibrary");
        System.loadLibrary("cocos2dcpp");
    }

    /**
     * Stays null until onCreate builds it. Every static entry point calls handler.sendMessage
     * without a check, so a call that comes before onCreate throws NullPointerException.
     */
    private static Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        hideStateVirtualBar();

        // 防止重入
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            // A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT marks this instance as a duplicate.
            // It finishes before touching any static field, and mRepeatCreate makes the other
            // lifecycle methods return early so they leave the first instance's receiver and SDK
            // state alone.
            Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;
            finish();
            return;
        }

        // From here on, the static fields point at this instance; a later non-duplicate onCreate
        // would overwrite them.
        STATIC_REF = this;
        instance = this;

        // 注册下载广播接收者
        initReceiver();
        // initReceiver must run first, or registration is skipped and no download broadcasts
        // arrive.
        registerDownloadReceive();

        Util.createCompanyDir();

        // A Handler built with no Looper argument binds to the current thread's looper. onCreate
        // runs on the main thread, so every case below runs on the UI thread whatever thread
        // posted the message.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Dispatches on msg.what, and each case casts msg.obj to the type its sender
                // stored. A code with no case falls through the switch without effect.
                Log.d(TAG, "handleMessage: " + msg.what);

                switch(msg.what)
                {
                    case HANDLER_MSG_LOGIN:
                        ucSdkLogin();
                        break;
                    case HANDLER_MSG_UCPAY:
                        // The pay request comes from ucPay as a UcPayInfo and is turned into SDK
                        // parameters by ucSdkPay.
                        UcPayInfo ucPayInfo = (UcPayInfo)msg.obj;
                        ucSdkPay(ucPayInfo);
                        break;
                    // Calls back into native login handling only when the SDK has already reported
                    // init success; otherwise the message has no effect.
                    case HANDLER_MSG_INITUCSDK:
                        startLoginUc();
                        break;
                    case HANDLER_MSG_RELOGIN:
                        onLoginAfterInit();
                        break;
                    case HANDLER_MSG_QUITGAME:
                        // The quit dialog cannot be dismissed with back, so its single button,
                        // which calls Util.quitGame, is the only way out.
                        String str = (String)msg.obj;
                        AlertDialog.Builder myDialog = new AlertDialog.Builder(getContext());
                        myDialog.setTitle("退出");
                        myDialog.setMessage(str);
                        myDialog.setCancelable(false);
                        myDialog.setNegativeButton("退出", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Util.quitGame();
                            }
                        });
                        myDialog.create().show();
                        break;
                    case HANDLER_MSG_UCSUBMITDATA:
                        GameExtendData gameExtendData = (GameExtendData)msg.obj;
                        submitExtendData(gameExtendData);
                        break;
                    case HANDLER_MSG_PLAYVIDEO: // 播放视频
                        break;
                    case HANDLER_MSG_TOAST: // JAVA烤土司
                        String toast = (String)msg.obj;
                        Util.toast(WinEleven.this, toast);
                        break;
                    // The shutdown notice uses the same non-cancelable single-exit-button pattern
                    // as the quit dialog.
                    case HANDLER_MSG_NOTICE: // 停服公告
                        String notice = (String)msg.obj;
                        AlertDialog.Builder myDialog2 = new AlertDialog.Builder(getContext());
                        myDialog2.setTitle("停服公告");
                        myDialog2.setMessage(notice);
                        myDialog2.setCancelable(false);
                        myDialog2.setNegativeButton("退出", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Util.quitGame();
                            }
                        });
                        myDialog2.create().show();
                        break;
                    case HANDLER_MSG_SDKUPDATE:
                        // Whatever text the native side passes is shown as the dialog message, and
                        // the only button quits the game.
                        String sdkUpdateUrl = (String)msg.obj;
                        AlertDialog.Builder myDialog3 = new AlertDialog.Builder(getContext());
                        myDialog3.setTitle("提示");
                        myDialog3.setMessage(sdkUpdateUrl);
                        myDialog3.setCancelable(false);
                        myDialog3.setNegativeButton("退出", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Util.quitGame();
                            }
                        });
                        myDialog3.create().show();
                        break;
                    case HANDLER_MSG_APPINFO:
                        try
                        {
                            // The version name, channel id and APK md5 are gathered here and sent
                            // back through getAppInfoResp. Any exception is only printed, and
                            // native code then gets no reply.
                            String strVersion = getVersionName();
                            int nChannel = Channel.getChannelId(getContext());
                            String md5 = Util.getFileMd5(getContext());

                            Log.d(TAG, "app version: " + strVersion
                                + ",channelId=" + nChannel + ",md5=" + md5);
                            getAppInfoResp(nChannel, strVersion, md5);

                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case HANDLER_MSG_UPDATE: // app基础包更新
                        // Final so the button listener can capture it. The positive button hands
                        // this URL to whatever app handles ACTION_VIEW for it.
                        final String url = (String)msg.obj;
                        AlertDialog updateDialog
                            = new AlertDialog.Builder(getContext())
                                .setTitle("版本升级")
                                .setMessage("检测到新版本，是否下载?")
                                .setCancelable(false)
                                .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                            Log.i(TAG, "下载apk,更新");
                                            // Opens the URL in an external app, then finishes this
                                            // activity and quits, so the game does not keep
                                            // running beside the download.
                                            Uri uri = Uri.parse(url);
                                            Intent it = new Intent(
                                                Intent.ACTION_VIEW, uri);
                                            startActivity(it);
                                            finish(); // 结束程序
                                            Util.quitGame();
                                        }
                                    })
                                .setNegativeButton("退出",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which)
                                        {
                                            // Tells native code to quit first, then finishes the
                                            // activity and calls Util.quitGame.
                                            quitGame();
                                            finish();
                                            Util.quitGame();
                                        }
                                    }).create();
                        updateDialog.show();
                        break;
                    // Reads the same device info as HANDLER_MSG_GETDEVICEID but replies through
                    // uploadDeviceIdResp, so native code can tell the two requests apart.
                    case HANDLER_MSG_UPLOADDEVICEID:
                        String deviceInfo = Util.getDeviceInfo(me);
                        Log.d(TAG, "deviceId---------: " + deviceInfo);
                        uploadDeviceIdResp(deviceInfo);
                        break;
                    // Replies through getDeviceIdResp with the value from Util.getDeviceInfo.
                    case HANDLER_MSG_GETDEVICEID:
                        String deviceId = Util.getDeviceInfo(me);
                        Log.d(TAG, "deviceId---------: " + deviceId);
                        getDeviceIdResp(deviceId);
                        break;
                    case HANDLER_MSG_SHOWWEBVIEW:
                        String urlStr = (String)msg.obj;
                        // A new PopUtils is built for each request, so no web view state carries
                        // over between calls.
                        PopUtils popUtils = new PopUtils(WinEleven.this);
                        popUtils.showWebView(urlStr);
                        break;
                    // Unpacks the parameters that cdnUpdate built and opens the update confirm
                    // dialog. The delta flag was already copied to m_delta when the message was
                    // sent.
                    case HANDLER_MSG_CDN_UPDATE:
                        UpdateParams updateParams = (UpdateParams)msg.obj;
                        String cdnUrl = updateParams.getUrl();
                        String updateDesc = updateParams.getUpdateDesc();
                        String updatesize = updateParams.getUpdatesize();
                        int nThreadNum = updateParams.getThreadNum();
                        showCdnDownloadConfirmDialog(cdnUrl, updateDesc,
                            updatesize, nThreadNum);
                        break;
                    case HANDLER_MSG_INSTALL:
                        String description = (String)msg.obj;
                        // Reuses the download progress dialog to show install or merge status: the
                        // bar is set to 100 and the message replaced. Nothing happens if the
                        // dialog was never created.
                        if(mpCdnDialog != null)
                        {
                            mpCdnDialog.setProgress(100);
                            mpCdnDialog.setMessage(description);
                        }
                        break;
                    // Reached from onCombineFailed so that the failure dialog is built on the UI
                    // thread even when the merge reports from a worker thread.
                    case HANDLER_MSG_COMBINE_FAILED:
                        showCombineFailedDialog();
                        break;
                    case HANDLER_MSG_SHOWWEBVIEWWITHBROWSER:
                        String urlImgStr = (String)msg.obj;
                        showWebWithBrowser(urlImgStr);
                        break;
                    case HANDLER_MSG_ClipBoard:
                        String str2 = (String)msg.obj;
                        //得到剪贴板管理器
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The copied text is stored as plain text under the fixed label "Label",
                        // replacing the current primary clip.
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", str2));
                        break;
                    // The SDK is initialized only after native code reports user consent through
                    // initOtherSdkAfterAgree, not during onCreate.
                    case HANDLER_MSG_INITUCSDK_AFTER_AGREE:
                        initUCGameSdk();
                        break;
                }
            };
        };
        // Device info from getDeviceInfo2 is only logged here and not passed on.
        String deviceInfo = Util.getDeviceInfo2(getApplicationContext());
        Log.e(TAG, "-----------deviceInfo:" + deviceInfo);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A duplicate instance never registered the receiver or the SDK event receiver, so it
        // skips the teardown that belongs to the first instance.
        if(mRepeatCreate)
        {
            Log.i(TAG, "onDestroy is repeat activity!");
            return;
        }

        // Unregisters the SDK event receiver before dropping the reference, so SDK events stop
        // reaching this destroyed activity.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(
            ucSdkEventReceiver);
        ucSdkEventReceiver = null;
        // Pairs with registerDownloadReceive in onCreate; unregistering is skipped when the
        // receiver was never created.
        unRegisterDownloadReceive();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(mRepeatCreate)
        {
            Log.i("onResume", "is repeat activity!");
            return;
        }

        // If the download service is still alive on return, the progress dialog is rebuilt and set
        // to the service's current progress, because showCdnDownloadProgress resets it to zero.
        if(DownloadService.getInstance() != null)
        {
            showCdnDownloadProgress();
            onProgress(DownloadService.getInstance().getProgress());
        }

        // Removes notification id 1, the one setNotification posts when the activity is paused
        // during a download.
        if(mNm != null)
            mNm.cancel(1);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if(mRepeatCreate)
        {
            Log.i(TAG, "AppActivity:onPause is repeat activity!");
            return;
        }

        // While a download service instance exists, leaving the activity posts a progress
        // notification so the download stays visible.
        if(DownloadService.getInstance() != null)
        {
            setNotification();
        }
    }

    @Override
    protected void onStart()
    {
        Log.i(TAG, "onStart");
        super.onStart();

        if(mRepeatCreate)
        {
            Log.i(TAG, "onStart is repeat activity!");
            return;
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        if(mRepeatCreate)
        {
            Log.i(TAG, "onRestart is repeat activity!");
            return;
        }
    }

    @Override
    protected void onStop()
    {
        Log.i(TAG, "onStop");
        super.onStop();

        if(mRepeatCreate)
        {
            Log.i(TAG, "onStop is repeat activity!");
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if(mRepeatCreate)
        {
            Log.i(TAG, "onNewIntent is repeat activity!");
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent intent)
    {
        // Any result, including the return from the Settings screen started by the offline dialog,
        // re-runs the network check and SDK init with null pull-up data.
        if(mRepeatCreate)
        {
            Log.i(TAG, "onActivityResult is repeat activity!");
            return;
        }

        ucNetworkAndInitUCGameSDK(null);
    }

    /**
     * Returns the last non-duplicate activity, or null before any onCreate has run.
     */
    public static Context getContext()
    {
        return STATIC_REF;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView()
    {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Picks a surface with RGB565 color, no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        m_glSurfaceView = glSurfaceView;
        // Must follow the assignment above, since hideSystemUI uses m_glSurfaceView.
        hideSystemUI();

        return glSurfaceView;
    }

    // 沉浸式适配
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again each time the window regains focus, for example after a
        // dialog closes, so the game returns to full screen.
        if(hasFocus)
        {
            hideSystemUI();
        }
    }

    private void hideSystemUI()
    {
        // Sticky immersive mode: status and navigation bars stay hidden, and a swipe shows them
        // only for a moment, while layout keeps the full-screen size.
        m_glSurfaceView.setSystemUiVisibility(Cocos2dxGLSurfaceView.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | Cocos2dxGLSurfaceView.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | Cocos2dxGLSurfaceView.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | Cocos2dxGLSurfaceView.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
            // nav
            // bar
            | Cocos2dxGLSurfaceView.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            | Cocos2dxGLSurfaceView.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void hideStateVirtualBar()
    {
        View decorView = getWindow().getDecorView();
        // On releases before KitKat the decor view flags are left unchanged; on later ones both
        // the navigation and the status bar are hidden early in onCreate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    private void initUCGameSdk()
    {
        // Init is attempted only while no init success has been reported. The pull-up data comes
        // from the launching intent's "pullupInfo" extra, which may be null.
        if(!isUcSdkInit)
        {
            ucNetworkAndInitUCGameSDK(getIntent().getStringExtra("pullupInfo"));
            UCGameSdk.defaultSdk().registerSDKEventReceiver(ucSdkEventReceiver);
        }
    }

    private void ucNetworkAndInitUCGameSDK(String data)
    {
        // With no network, init waits for the user. "设置" opens Settings for a result so
        // onActivityResult retries, and "退出" ends the process through System.exit(0).
        if(!Util.isNetworkAvailable(this))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("网络未连接,请设置网络");
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    System.exit(0);
                }
            });
            builder.show();
        }
        else
        {
            // With a network present, init goes straight to the SDK.
            ucSdkInit(data);
        }
    }

    /**
     * Returns the intent's data URI as a string, or null when the intent or its data is null.
     */
    private String getPullupInfo(Intent intent)
    {
        Log.e(TAG, "-----拉起intent：" + intent);
        if(intent == null)
            return null;
        String data = intent.getDataString();
        Log.e(TAG, "-----拉起参数：" + data);
        return data;
    }

    private void ucSdkInit(final String data)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The SDK gets the game id and debug mode from UCSdkConfig and a fixed portrait
                // orientation. The pull-up data is passed as given, including null.
                ParamInfo gameParamInfo = new ParamInfo();
                gameParamInfo.setGameId(UCSdkConfig.GAMEID);
                gameParamInfo.setOrientation(UCOrientation.PORTRAIT);

                SDKParams sdkParams = new SDKParams();
                sdkParams.put("debugMode", UCSdkConfig.DEBUGMODE);
                sdkParams.put("gameParams", gameParamInfo);
                sdkParams.put("pullup_info", data);

                try
                {
                    // The init outcome does not come back from this call but through the event
                    // receiver: event 1 sets isUcSdkInit, and event 2 quits the game.
                    UCGameSdk.defaultSdk().initSdk(me, sdkParams);
                }
                catch(AliLackActivityException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startLoginUc()
    {
        // Only forwards to native code when the SDK is initialized; before that the request is
        // dropped.
        if(isUcSdkInit)
            onLoginAfterInit();
    }

    private void ucSdkLogin()
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Login runs with null parameters. The session id returns through event 4 and
                    // a failure through event 5, while the exceptions below are only printed, so
                    // native code hears nothing if the SDK was not ready.
                    UCGameSdk.defaultSdk().login(me, null);
                }
                catch(AliLackActivityException e)
                {
                    e.printStackTrace();
                }
                catch(AliNotInitException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    private void ucSdkExit()
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A normal exit reports through events 15 and 16. If the call throws, the
                    // local quit dialog is shown instead so the back key still offers a way out.
                    UCGameSdk.defaultSdk().exit(me, null);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    showQuitDialog();
                }
            }
        });
    }

    /**
     * Copies the pay fields from UcPayInfo into a map, loads the map into SDKParams, and then adds
     * the sign on its own. The payment outcome is not returned here, and any exception is only
     * printed.
     */
    private void ucSdkPay(UcPayInfo ucPayInfo)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("callbackInfo", ucPayInfo.getCustomInfo());
        map.put("serverId", ucPayInfo.getServerId());
        map.put("roleId", ucPayInfo.getRoleId());
        map.put("roleName", ucPayInfo.getRoleName());
        map.put("grade", ucPayInfo.getRoleName());
        map.put("notifyUrl", ucPayInfo.getNotifyUrl());
        map.put("amount", ucPayInfo.getAmount());
        map.put("cpOrderId", ucPayInfo.getCpOrderId());
        map.put("accountId", ucPayInfo.getAccountId());
        map.put("signType", ucPayInfo.getSignType());

        SDKParams sdkParams = new SDKParams();
        sdkParams.putAll(map);
        sdkParams.put("sign", ucPayInfo.getSign());
        try
        {
            UCGameSdk.defaultSdk().pay(me, sdkParams);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The role level and creation time are converted with Long.valueOf before being passed. Each
     * failure from submitRoleData is only printed, and the success log runs only when the call
     * returns normally.
     */
    private void submitExtendData(GameExtendData gameExtendData)
    {
        SDKParams sdkParams = new SDKParams();

        sdkParams.put("roleId", gameExtendData.getRoleId());
        sdkParams.put("roleName",
            gameExtendData.getRoleName());
        sdkParams.put("roleLevel",
            Long.valueOf(gameExtendData.getRoleLevel()));
        sdkParams.put("roleCTime",
            Long.valueOf(gameExtendData.getRoleCTime()));
        sdkParams.put("zoneId", gameExtendData.getZoneId());
        sdkParams.put("zoneName",
            gameExtendData.getZoneName());
        try
        {
            UCGameSdk.defaultSdk().submitRoleData(me, sdkParams);
            Log.e("UCGameSdk", "提交游戏扩展数据功能调用成功");
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(AliNotInitException e)
        {
            e.printStackTrace();
        }
        catch(AliLackActivityException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The native methods are implemented in the cocos2dcpp library loaded in the static block.
     * Java calls them to hand results back to the game, and this one runs the game's login step
     * once the SDK is ready.
     */
    public static native void onLoginAfterInit();

    /**
     * Receives the paid amount as a whole number, built by payResultListener from the order
     * amount.
     */
    public static native void onUcPayResult(int result);

    /**
     * Asks native code to quit. Several paths call it and then also finish the activity and call
     * Util.quitGame.
     */
    public static native void quitGame();

    public static native void getAppInfoResp(int chn, String version,
                                             String md5);

    public static native void onUpdateResult(int isCancel);

    /**
     * Carries the SDK session id from event 4 to native code.
     */
    public static native void onSendUcSidToServer(String sid);

    public static native void onGetMyMd5(String md5);// 获取apk的md5

    public static native void getDeviceIdResp(String deviceId);

    /**
     * Carries the account information string from SDK event 23 to native code.
     */
    public static native void onAccountSwitch(String uid);

    public static native void onVideoEnd(); // 视频播放结束回调

    /**
     * Called on login failure (event 5) so the game can show its login button again.
     */
    public static native void onShowLoginBt();

    public static native void uploadDeviceIdResp(String deviceInfo);

    /**
     * Called from native code with every argument as a string. threadNum and delta are parsed with
     * Integer.valueOf and parseInt, so a non-numeric value throws NumberFormatException before
     * anything is posted. For example, delta "1" with threadNum "3" yields an UpdateParams with 3
     * threads and sets m_delta to 1, so the later download is merged as a patch.
     */
    private static void cdnUpdate(String delta, String url, String updateDesc,
                                  String updateSize, String nThreadNum)
    {
        Log.i(TAG, "CheckUpdate:" + url + ",updateDesc:" + updateDesc
            + ",updateSize=" + updateSize + ",threadNum:" + nThreadNum
            + ",delta=" + delta);
        Message message = new Message();
        UpdateParams updateParams = new UpdateParams();
        updateParams.setUrl(url);
        updateParams.setUpdateDesc(updateDesc);
        updateParams.setThreadNum(Integer.valueOf(nThreadNum));
        updateParams.setUpdatesize(updateSize);
        updateParams.setDelta(Integer.parseInt(delta));
        // Kept in a static field as well as in UpdateParams, because onSuccess reads m_delta
        // rather than the params object.
        m_delta = Integer.parseInt(delta);

        message.obj = updateParams;
        message.what = HANDLER_MSG_CDN_UPDATE;
        handler.sendMessage(message);

    }

    /**
     * Native code calls this once the user has agreed, which leads to initUCGameSdk on the UI
     * thread.
     */
    private static void initOtherSdkAfterAgree()
    {
        Log.d(TAG, "initOtherSdkAfterAgree");
        Message message = new Message();
        message.what = HANDLER_MSG_INITUCSDK_AFTER_AGREE;
        handler.sendMessage(message);
    }

    /**
     * Despite its name, this does not initialize the SDK: its message leads to startLoginUc, which
     * only calls onLoginAfterInit when init has already succeeded.
     */
    private static void initUcSdk()
    {
        Log.d(TAG, "initUcSDK");
        Message message = new Message();
        message.what = HANDLER_MSG_INITUCSDK;
        handler.sendMessage(message);
    }

    /**
     * Posts a login request; ucSdkLogin then opens the SDK login on the UI thread.
     */
    private static void ucLogin()
    {
        Log.d(TAG, "ucLogin");
        Message message = new Message();
        message.what = HANDLER_MSG_LOGIN;
        handler.sendMessage(message);
    }

    /**
     * Unlike initUcSdk, the relogin case calls onLoginAfterInit without checking isUcSdkInit.
     */
    private static void ucReLogin()
    {
        Log.d(TAG, "ucReLogin");
        Message message = new Message();
        message.what = HANDLER_MSG_RELOGIN;
        handler.sendMessage(message);
    }

    /**
     * All values arrive from native code as strings and are stored unchanged, including the
     * amount, and the server id is fixed to "0".
     */
    private static void ucPay(String customInfo,
                              String roleId,
                              String roleName,
                              String payAmount,
                              String notifyUrl,
                              String cpOrderId,
                              String accountId)
    {
        UcPayInfo payInfo = new UcPayInfo();
        payInfo.setCustomInfo(customInfo);
        payInfo.setServerId("0");
        payInfo.setRoleId(roleId);
        payInfo.setRoleName(roleName);
        payInfo.setAmount(payAmount);
        payInfo.setNotifyUrl(notifyUrl);
        payInfo.setCpOrderId(cpOrderId);
        payInfo.setAccountId(accountId);

        Message message = new Message();
        message.obj = payInfo;
        message.what = HANDLER_MSG_UCPAY;
        handler.sendMessage(message);
    }

    /**
     * Role data is packed into a GameExtendData and submitted on the UI thread by
     * submitExtendData.
     */
    private static void ucSdkSubmitExtendData(String roleId,
                                              String roleName,
                                              String rolelevel,
                                              String roleCTime,
                                              String zoneId,
                                              String zoneName)
    {
        GameExtendData gameExtendData = new GameExtendData(roleId, roleName,
            rolelevel, roleCTime, zoneId, zoneName);
        Message message = new Message();
        message.obj = gameExtendData;
        message.what = HANDLER_MSG_UCSUBMITDATA;
        handler.sendMessage(message);
    }

    private static void playVideo()
    {
        Log.d(TAG, "playVideo");
        Message message = new Message();
        message.what = HANDLER_MSG_PLAYVIDEO;
        handler.sendMessage(message);
    }

    /**
     * Sends the new APK URL to the HANDLER_MSG_UPDATE dialog, which leaves both buttons ending the
     * game.
     */
    private static void onNewVersion(String url) // app基础包更新
    {
        Log.d(TAG, "onNewVersion,url=" + url);
        Message message = new Message();
        message.what = HANDLER_MSG_UPDATE;
        message.obj = url;
        handler.sendMessage(message);
    }

    /**
     * The reply comes back asynchronously through getAppInfoResp, not as a return value.
     */
    private static void getAppInfo()
    {
        Log.d(TAG, "getVersion");
        Message message = new Message();
        message.what = HANDLER_MSG_APPINFO;
        handler.sendMessage(message);
    }

    private static void getDeviceId_2()
    {
        Log.d(TAG, "getDeviceID");
        Message message = new Message();
        message.what = HANDLER_MSG_GETDEVICEID;
        handler.sendMessage(message);
    }

    /**
     * The reply comes back through uploadDeviceIdResp once the handler runs.
     */
    private static void uploadDeviceID()
    {
        Log.d(TAG, "uploadDeviceID");
        Message message = new Message();
        message.what = HANDLER_MSG_UPLOADDEVICEID;
        handler.sendMessage(message);
    }

    /**
     * The text is shown in a non-cancelable dialog whose only button quits.
     */
    private static void sdkAppUpdate(String des)
    {
        Message message = new Message();
        message.what = HANDLER_MSG_SDKUPDATE;
        message.obj = des;
        handler.sendMessage(message);
    }

    private static void UmengCheckUpdate()
    {
        Message message = new Message();
        message.what = HANDLER_MSG_UPDATE_UMENG;
        handler.sendMessage(message);
    }

    /**
     * Lets native code on any thread show a toast, since the handler shows it on the UI thread.
     */
    private static void toast(String content)
    {
        Log.d(TAG, "toast");
        Message message = new Message();
        message.what = HANDLER_MSG_TOAST;
        message.obj = content;
        handler.sendMessage(message);
    }

    /**
     * Shows the shutdown notice, after which the only choice is to quit.
     */
    private static void serverDown(String content)
    {
        Log.d(TAG, "serverDown:" + content);
        Message message = new Message();
        message.what = HANDLER_MSG_NOTICE;
        message.obj = content;
        handler.sendMessage(message);
    }

    // -------------友盟推送---------------
    private static void upushAddTags(String tags)
    {
        // The tag string is forwarded unchanged as the message object under HANDLER_MSG_UM_ADDTAG.
        Log.d(TAG, "upushAddTags:" + tags);
        Message message = new Message();
        message.what = HANDLER_MSG_UM_ADDTAG;
        message.obj = tags;
        handler.sendMessage(message);
    }

    private static void upushDeleteTags(String tags)
    {
        Log.d(TAG, "upushDeleteTags:" + tags);
        Message message = new Message();
        message.what = HANDLER_MSG_UM_DELETETAG;
        message.obj = tags;
        handler.sendMessage(message);
    }

    private static void upushAddAlias(String alias, String type)
    {
        Log.d(TAG, "upushAddAlias:" + alias + "===" + type);
        Message message = new Message();
        message.what = HANDLER_MSG_UM_ADDALIAS;
        // Alias and type are joined with a comma into one string. For example, alias "u1" and type
        // "game" become "u1,game", so an alias that itself contains a comma cannot be split back
        // apart.
        message.obj = alias + "," + type;
        handler.sendMessage(message);
    }

    /**
     * The URL is shown inside the app through PopUtils, not in an external browser.
     */
    private static void showWebView(String url)
    {
        Log.d(TAG, "showWebView:" + url);
        Message message = new Message();
        message.what = HANDLER_MSG_SHOWWEBVIEW;
        message.obj = url;
        handler.sendMessage(message);
    }

    /**
     * Opens the URL in an external app through the HANDLER_MSG_SHOWWEBVIEWWITHBROWSER case.
     */
    private static void showWebViewWithBrowser(String url)
    {
        Log.d(TAG, "showWebViewWithBrowser:" + url);
        Message message = new Message();
        message.what = HANDLER_MSG_SHOWWEBVIEWWITHBROWSER;
        message.obj = url;
        handler.sendMessage(message);
    }

    /**
     * Returns 2 for Wi-Fi and 1 for mobile data. It returns 0 when there is no active network,
     * when that network is not available, or when it is of any other type. Unlike the other
     * queries it runs on the caller's thread and needs STATIC_REF to be set.
     */
    private static int getNetWorkStatus()
    {
        ConnectivityManager manager = (ConnectivityManager)STATIC_REF.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if(activeNetworkInfo != null && activeNetworkInfo.isAvailable())
        {
            if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return 2;// wifi
            if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return 1;// wap流量
        }
        return 0;
    }

    /**
     * Wall-clock time in milliseconds since the Unix epoch, read on the caller's thread.
     */
    private static long getNow()
    {
        return System.currentTimeMillis();
    }

    /**
     * Returns the fixed value 100 on every call; it does not read the device battery.
     */
    private static int getBattery()
    {
        return 100;
    }

    /**
     * Reads device info through instance, so it returns only after onCreate has set that field.
     */
    private static String getDeviceIdStr()
    {
        return Util.getDeviceInfo(instance);
    }

    private static String getCompanyDir()
    {
        return Util.getCompanyDir();
    }

    private static String getPhoneModel()
    {
        return Util.getPhoneModel();
    }

    private static void copyStrToClipBoard(String str)
    {
        Message message = new Message();
        message.what = HANDLER_MSG_ClipBoard;
        message.obj = str;
        handler.sendMessage(message);
    }

    private static void javaQuitGame(String content)
    {
        Log.d(TAG, "javaQuitGame:" + content);
        Message message = new Message();
        message.what = HANDLER_MSG_QUITGAME;
        message.obj = content;
        handler.sendMessage(message);
    }

    /**
     * Unlike javaQuitGame, this calls the native quit directly on the caller's thread, with no
     * dialog and without going through the handler.
     */
    private static void commonQuitGame()
    {
        quitGame();
    }

    /**
     * If no installed app handles ACTION_VIEW for this URL, startActivity throws
     * ActivityNotFoundException.
     */
    private void showWebWithBrowser(String url)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Returns the versionName of this package from the package manager, or an empty string if the
     * lookup fails.
     */
    private String getVersionName()
    {
        PackageInfo packInfo = null;
        PackageManager packageManager = getPackageManager();
        try
        {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            return "";
        }
        return packInfo.versionName;
    }

    /**
     * 退出dialog
     */
    private void showQuitDialog()
    {
        // Both buttons use the shared listener: positive quits native code, finishes the activity
        // and calls Util.quitGame, while negative only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = builder.create();
        alert.setTitle("系统提示");
        alert.setMessage("确定要退出游戏吗?");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
        alert.show();
    }

    /**
     * 支付结果回调
     */
    private UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>()
    {
        // Only status 0 is reported. The order amount string is parsed as a float and truncated,
        // so "6.00" gives 6 and "9.99" gives 9.
        public void callback(int statuscode, OrderInfo orderinfo)
        {
            if(statuscode == 0)
            {
                onUcPayResult((int)Float.parseFloat(orderinfo.getOrderAmount()));
            }
        }
    };

    /**
     * UC账号相关回调
     */
    private SDKEventReceiver ucSdkEventReceiver = new SDKEventReceiver()
    {
        // Each handler is bound to an SDK event number through @Subscribe. Init success switches
        // to the UI thread before setting isUcSdkInit, so the flag is only written there.
        @Subscribe(event = 1)
        private void onInitSucc()
        {
            WinEleven.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(me, "初始化成功", Toast.LENGTH_SHORT).show();
                    me.isUcSdkInit = true;
                }
            });
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg)
        {
            // A failed init is treated as fatal: native quit, finish, then Util.quitGame.
            Toast.makeText(me, "初始化失败", Toast.LENGTH_SHORT).show();
            WinEleven.quitGame();
            WinEleven.this.finish();
            Util.quitGame();
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid)
        {
            // Passes the session id straight to native code, which sends it to the game server.
            onSendUcSidToServer(sid);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg)
        {
            onShowLoginBt();
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo)
        {
        }

        // After a successful logout the SDK login screen opens again right away.
        @Subscribe(event = 13)
        private void onLogoutSucc()
        {
            ucSdkLogin();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed()
        {
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo)
        {
        }

        // A confirmed SDK exit ends the game with the same three calls used on init failure.
        @Subscribe(event = 15)
        private void onExit(String msg)
        {
            WinEleven.quitGame();
            WinEleven.this.finish();
            Util.quitGame();
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg)
        {
        }

        // Passes the account information string unchanged to onAccountSwitch.
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String accountInfo)
        {
            onAccountSwitch(accountInfo);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        Log.d(TAG, ",keyEvent=" + keyEvent);
        if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
            && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
        {
            // On a back-key press, the SDK exit flow is used once init has succeeded, and the
            // local quit dialog otherwise.
            if(isUcSdkInit)
            {
                ucSdkExit();
            }
            else
                showQuitDialog();
        }

        // The event is always passed on to the superclass, so the default back handling also runs
        // after the dialog opens.
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Returns "WIFI" or "MOBILE", and returns an empty string for no connectivity service, no
     * connected network, or any other network type. downloadApk treats every result other than
     * "WIFI" as metered.
     */
    public String getNetworkType()
    {
        String netType = "";
        ConnectivityManager connectityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectityManager == null)
        {
            return netType;
        }
        NetworkInfo networkInfo = connectityManager.getActiveNetworkInfo();
        if(networkInfo == null || !networkInfo.isConnected())
        {
            return netType;
        }
        if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return "WIFI";
        }

        switch(networkInfo.getType())
        {
            case ConnectivityManager.TYPE_MOBILE:
                netType = "MOBILE";
                break;
        }
        return netType;
    }

    // -------------------------------CDN更新start-------------------------------
    private void initReceiver()
    {
        // Must run before registerDownloadReceive, which does nothing while receiver is null.
        receiver = new DownloadReceiver();
    }

    /**
     * 注册下载进度、成功、失败的广播接收者
     */
    private void registerDownloadReceive()
    {
        // Listens for the progress, success and failure broadcasts; the matching unregister
        // happens in onDestroy.
        if(receiver != null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com_telveno_wineleven_uc_action_download_progress");
            filter.addAction("com_telveno_wineleven_uc_download_success");
            filter.addAction("com_telveno_wineleven_uc_download_fail");
            registerReceiver(receiver, filter);
        }
    }

    private void unRegisterDownloadReceive()
    {
        if(receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Shows the size and notes, for example "更新大小：20MB" followed by the text. Download continues
     * only if the package holds WRITE_EXTERNAL_STORAGE; otherwise a prompt leads to the permission
     * page or to quit.
     */
    private void showCdnDownloadConfirmDialog(final String url,
                                              String updateDesc,
                                              String updateSize,
                                              final int nThreadNum)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("更新大小：" + updateSize + "\r\n更新内容：\r\n"
            + updateDesc);
        builder.setTitle("检测到新版本");
        builder.setCancelable(false);

        builder.setPositiveButton("下载",
            new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // 检测权限
                    boolean hasPermission = (getPackageManager().checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);

                    // PackageManager.checkPermission reports whether this package holds the
                    // permission, so the prompt appears whenever it is not granted.
                    if(!hasPermission)
                    {
                        // 如果没有权限则弹出提示
                        AlertDialog.Builder myDialog = new AlertDialog.Builder(getContext());
                        myDialog.setTitle("权限提示");
                        myDialog.setMessage("手机存储权限尚未授权，请开启后重试！");
                        myDialog.setCancelable(false);
                        myDialog.setPositiveButton("继续", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Util.jumpToPemissionPage(getContext());
                                // The confirm dialog is shown again at once, so it is waiting when
                                // the user returns from the permission page.
                                showCdnDownloadConfirmDialog(url, updateDesc, updateSize, nThreadNum);
                            }
                        });
                        myDialog.setNegativeButton("退出", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Only the native quit is called here; the activity itself is not
                                // finished.
                                quitGame();
                            }
                        });
                        myDialog.create().show();
                        return;
                    }

                    // 有权限直接下载
                    downloadApk(url, nThreadNum);
                }
            });

        // Declining the update quits native code without finishing the activity, the same as the
        // permission prompt.
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                quitGame();
            }
        });
        builder.create().show();
    }

    private void downloadApk(final String url, final int nThreadNum)
    {
        // 检测网络
        String networkType = getNetworkType();
        // On any network other than Wi-Fi, including an unknown one, the user must confirm before
        // the download starts.
        if(!networkType.equals("WIFI"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您现在使用的是非WIFI网络。您确定要继续下载么？");
            builder.setTitle("警告");
            builder.setCancelable(false);
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    startDownloadApk(url, nThreadNum);
                }
            });
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    quitGame();
                }
            });
            builder.create().show();
        }
        else
        {
            startDownloadApk(url, nThreadNum);
        }
    }

    private void startDownloadApk(String url, int nThreadNum)
    {
        // A live service with a non-zero flag counts as an active download, so a second start only
        // shows a toast.
        if(DownloadService.getInstance() != null
            && DownloadService.getInstance().getFlag() != 0)
        {
            Toast.makeText(this, "已经在下载", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Log.d(TAG, "startService");
            // The service receives the "start" flag, the URL and the thread count under the keys
            // "flag", "url" and "num".
            Intent service = new Intent(this, DownloadService.class);
            service.putExtra("flag", "start");
            service.putExtra("url", url);
            service.putExtra("num", nThreadNum);
            startService(service);

            // The progress dialog opens at 0 and is then updated through onProgress.
            showCdnDownloadProgress();
        }
    }

    /**
     * 下载成功回调
     */
    public void onSuccess(String downloadPath)
    {
        // 安装APK
        Log.d(TAG, "filename is :" + downloadPath);
        // A delta of 1 means the downloaded file is a patch to merge with the installed APK. Any
        // other value means a full APK that is installed directly.
        Log.d(TAG, "delta is :" + m_delta);

        //  有patch要求
        if(m_delta == 1)
        {
            //拿到本地的安装包信息
            PackageInfo pi = ApkUtils.getPackageName(STATIC_REF,
                getApplicationContext().getPackageResourcePath());
            Log.d(TAG,
                "packname is :" + getApplicationContext().getPackageResourcePath());
            // The package info is read from this app's own APK path. If it cannot be read, the
            // merge is abandoned and reported as a failure.
            if(pi != null)
            {
                Log.d(TAG, "pi is : not null");
                // The source APK path is looked up by package name, and the patch at downloadPath
                // is merged with it by combineApk.
                combineApk(ApkUtils.getSourceApkPath(STATIC_REF, pi.packageName),
                    downloadPath);
            }
            else
            {
                Log.d(TAG, "pi is : null");
                onCombineFailed();
            }
        }
        else
        {
            //直接安装
            updateCdnDialogMessage("下载完!请稍候...");
            // A full APK is handed to the installer right away, and then the notification, service
            // and game are closed.
            ApkUtils.installApk(STATIC_REF, downloadPath);

            updateNotification(downloadPath);
            stopService();
            // Native code quits after the installer is launched, and the activity itself is left
            // to the system.
            quitGame();
        }

    }

    /**
     * 合并apk
     */
    private void combineApk(String srcpath, String patchpath)
    {
        // PatchApkTask runs the merge in the background and reports through this listener. onStart
        // and onFailed reach the UI through the handler, while onSuccess installs the merged file.
        AsyncTaskListener listener = new AsyncTaskListener()
        {
            @Override
            public void onSuccess(String filepath)
            {
                Log.d(TAG, "onSuccess");
                ApkUtils.installApk(STATIC_REF, filepath);
                updateNotification(filepath);
                stopService();
                quitGame();
            }

            @Override
            public void onFailed()
            {
                Log.d(TAG, "onFailed");
                onCombineFailed();
            }

            @Override
            public void onStart()
            {
                Log.d(TAG, "onStart");
                // The dialog message goes through the handler, so it is applied on the UI thread.
                updateCdnDialogMessage("下载完成！正在合并安装包，请稍候！");
            }
        };

        PatchApkTask patchApkTask = new PatchApkTask(srcpath, patchpath, listener);

        // The task runs once per call; a new PatchApkTask is built for each merge.
        patchApkTask.execute();
    }

    // 合并失败处理
    public void onCombineFailed()
    {
        // Goes through the handler so showCombineFailedDialog always builds its dialog on the UI
        // thread.
        Message message = new Message();
        message.what = HANDLER_MSG_COMBINE_FAILED;
        handler.sendMessage(message);
    }

    @SuppressLint("NewApi")
    public void showCombineFailedDialog()
    {
        // The notification text changes only when a background notification was created.
        if(mNm != null)
        {
            mBuilder.setContentText("合包失败");
            mNm.notify(1, mBuilder.build());
        }

        // The error dialog appears only if the progress dialog exists. Its positive "退出" button
        // goes to the shared listener, which quits.
        if(mpCdnDialog != null)
        {
            mpCdnDialog.dismiss();
            AlertDialog myDialog = new AlertDialog.Builder(this).create();
            myDialog.setTitle("系统提示");
            myDialog.setMessage("解析包出错！");
            myDialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出", listener);
            myDialog.show();
        }
        // The service is told to stop whether or not any dialog was shown.
        stopService();
    }

    /**
     * Only posts a message, so it can be called from any thread; the text is applied on the main
     * thread.
     */
    public void updateCdnDialogMessage(String description)
    {
        Message message = new Message();
        message.what = HANDLER_MSG_INSTALL;
        message.obj = description;
        handler.sendMessage(message);
    }

    // 通知栏点击后打开安装包
    @SuppressLint("NewApi")
    private void updateNotification(String downloadPath)
    {
        // Only a notification that setNotification created is updated; tapping it opens the
        // installer for the APK.
        if(mBuilder != null)
        {
            mBuilder.setAutoCancel(true);

            Intent intent = new Intent();
            // NEW_TASK is needed to start an activity from a PendingIntent outside this activity's
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            // android 7.0以上
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                File file = new File(downloadPath);
                Uri uri = FileProvider.getUriForFile(this,
                    getContext().getPackageName()
                        + ".fileProvider",
                    file);

                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            else
            {
                intent.setDataAndType(Uri.parse("file://" + downloadPath),
                    "application/vnd.android.package-archive");
            }

            // Request code 0 and flags 0, so a later call for the same intent may reuse the
            // existing PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
            mBuilder.setContentIntent(contentIntent);

            mNm.notify(1, mBuilder.build());
        }
    }

    /**
     * 下载进度回调
     */
    @SuppressLint("NewApi")
    public void onProgress(int progress)
    {
        // Updates the progress dialog when it exists and the notification when it exists. Either
        // may be absent on its own.
        if(mpCdnDialog != null)
        {
            mpCdnDialog.setProgress(progress);
        }

        // 后台通知会更新
        if(mBuilder != null)
        {
            // For example, progress 45 sets the bar to 45 of 100 and the text to "下载进度 ：45%",
            // while 100 or more shows "下载完成".
            mBuilder.setProgress(100, progress, false);
            if(progress < 100)
            {
                mBuilder.setContentText(String.format("下载进度 ：%s%%", progress));
            }
            else
            {
                mBuilder.setContentText("下载完成");
            }

            mNm.notify(1, mBuilder.build());
        }
    }

    /**
     * 下载失败回调
     */
    @SuppressLint("NewApi")
    public void onFail()
    {
        // Like the merge failure, it updates the notification when present and shows a dialog only
        // over an existing progress dialog. Its "确定" button uses the shared listener, whose
        // positive branch quits the game.
        if(mNm != null)
        {
            mBuilder.setContentText("下载失败");
            mNm.notify(1, mBuilder.build());
        }

        if(mpCdnDialog != null)
        {
            mpCdnDialog.dismiss();
            AlertDialog myDialog = new AlertDialog.Builder(this).create();
            myDialog.setTitle("系统提示");
            myDialog.setMessage("下载失败！");
            myDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
            myDialog.show();
        }
        // The service is told to stop on every failure path.
        stopService();
    }

    /**
     * 结束下载服务
     */
    private void stopService()
    {
        // Stops the download by sending the "stop" flag through startService, so DownloadService
        // shuts itself down.
        Log.d(TAG, "stopService");
        Intent service = new Intent(this, DownloadService.class);
        service.putExtra("flag", "stop");
        // startService, not stopService, is used so that the service receives the "stop" extra.
        startService(service);
    }

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Only the positive button does anything: it quits native code, finishes the activity
            // and calls Util.quitGame. Every other button just closes the dialog.
            switch (which)
            { // 根据id判断是哪个按钮被点击
                case DialogInterface.BUTTON_POSITIVE: // "确认"按钮退出程序
                    quitGame();
                    finish(); // 结束程序
                    Util.quitGame();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 展现下载进度条
     */
    private void showCdnDownloadProgress()
    {
        // The dialog is static and reused. It is created with STATIC_REF, so a dialog made by an
        // earlier activity stays tied to that activity.
        if(mpCdnDialog == null)
            mpCdnDialog = new ProgressDialog(STATIC_REF);

        mpCdnDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mpCdnDialog.setTitle("正在下载...");
        mpCdnDialog.setMessage("如果下载比较慢，您可以点击后台下载。下载完成后，会自动安装");
        mpCdnDialog.setMax(100);
        // Progress resets to 0 each time. onResume then sets the real value from the service.
        mpCdnDialog.setProgress(0);
        mpCdnDialog.setCancelable(false);

        // 后台下载
        mpCdnDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "后台下载",
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Moves the whole task to the background while the service keeps downloading;
                    // onPause then posts the notification.
                    moveTaskToBack(true);
                }
            });

        // The dialog cannot be cancelled, so the neutral button is the only way to leave it
        // besides download completion or failure.
        mpCdnDialog.show();
    }

    /**
     * 设置通知栏
     */
    @SuppressLint("NewApi")
    private void setNotification()
    {
        // android 7.0及以上不显示后台下载通知
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // On Android 7.0 and later no background notification is posted, so mNm and mBuilder
            // remain null unless an earlier call set them.
            return;
        }
        // mNm is set together with mBuilder so that later null checks on either one cover both.
        mNm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder is created once and reused, so each call resets its progress and text to
        // zero.
        if(mBuilder == null)
        {
            mBuilder = new Notification.Builder(this);
        }

        mBuilder.setProgress(100, 0, false);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(String.format("下载进度 ：%s%%", 0));
        mBuilder.setAutoCancel(true);

        // 通过action 接收广播
        Intent notificationIntent = new Intent("com.telveno.wineleven.uc.action.BringToFront");
        // Tapping the notification sends a broadcast with the BringToFront action instead of
        // opening an activity. FLAG_UPDATE_CURRENT replaces the extras of any earlier
        // PendingIntent.
        PendingIntent intent = PendingIntent.getBroadcast(
            getApplicationContext(), 0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(intent);

        // Always posts under id 1, the same id that onProgress, onFail and updateNotification
        // update and that onResume cancels.
        mNm.notify(1, mBuilder.build());
    }
    // -------------------------------CDN更新end-------------------------------
}
