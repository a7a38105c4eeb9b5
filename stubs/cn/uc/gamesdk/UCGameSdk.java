// Stand-in for the game SDK (sign-in and billing), not the SDK itself: only what WinEleven uses.
// It answers by events, posted to the main thread after the call returns, to each registered
// receiver's methods marked @Subscribe with that event's number. Pay answers unpaid.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
	private static final String TAG = "UCGameSdk";
	private static final int INIT_SUCC = 1;
	private static final int LOGIN_SUCC = 4;
	private static final int PAY_USER_EXIT = 8;
	private static final int EXIT_SUCC = 15;
	private static final String[] ROLE_KEYS = {"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"};
	private static final UCGameSdk INSTANCE = new UCGameSdk();

	private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
	private boolean initialized = false;

	public static UCGameSdk defaultSdk() {
		return INSTANCE;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		if (receiver != null && !receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		checkActivity(activity);
		Log.i(TAG, "initSdk " + params);
		initialized = true;
		post(INIT_SUCC, null);
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		post(LOGIN_SUCC, UUID.randomUUID().toString());
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		Log.i(TAG, "pay " + params);
		post(PAY_USER_EXIT, new OrderInfo(String.valueOf(params.get("amount"))));
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		for (String key : ROLE_KEYS) {
			if (params == null || params.get(key) == null) {
				throw new IllegalArgumentException(key + " is missing");
			}
		}
		if (!(params.get("roleLevel") instanceof Long) || !(params.get("roleCTime") instanceof Long)) {
			throw new IllegalArgumentException("roleLevel and roleCTime must be Long");
		}
		Log.i(TAG, "submitRoleData " + params);
	}

	public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		post(EXIT_SUCC, "exit");
	}

	private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		checkActivity(activity);
		if (!initialized) {
			throw new AliNotInitException("initSdk first");
		}
	}

	private static void checkActivity(Activity activity) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException("no activity");
		}
	}

	private void post(final int event, final Object arg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : receivers) {
					for (Method method : receiver.getClass().getDeclaredMethods()) {
						Subscribe subscribe = method.getAnnotation(Subscribe.class);
						// copies that a bytecode tool (Robolectric) adds have '$' in their names
						if (subscribe == null || subscribe.event() != event || method.getName().contains("$")) {
							continue;
						}
						try {
							method.setAccessible(true);
							if (method.getParameterCount() == 0) {
								method.invoke(receiver);
							} else {
								method.invoke(receiver, arg);
							}
						} catch (ReflectiveOperationException e) {
							Log.e(TAG, "event " + event, e);
						}
					}
				}
			}
		});
	}
}
