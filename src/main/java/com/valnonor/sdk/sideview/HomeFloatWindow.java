/*
 * Builds an in-app panel window for the SDK, which shows the user's name, balances and avatar, and
 * holds a stack of sub-windows opened from its entries. Construction starts an asynchronous
 * home-data request. The window is only inflated, added and wired to its views when the first
 * successful result arrives. Later requests just refresh the texts. State is shared through static
 * fields: the single instance, the WindowManager, the LayoutParams, the root view and the
 * callback. The static close methods therefore work on whichever instance was last created by
 * show.
 */
package com.valnonor.sdk.sideview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.dialog.ConfirmDialog;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.floatwindow.FloatWindow;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ClickUtil;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页悬浮窗，用于截获点击事件后的行为
 */
public class HomeFloatWindow implements View.OnClickListener {

	/**
	 * Set by show and cleared by close and closeAll. The static helpers below dereference it
	 * without a check, so they need a live panel.
	 */
	public static HomeFloatWindow instance;

	// 悬浮窗View的参数
	public static WindowManager.LayoutParams layoutParams;
	/**
	 * Assigned in createWindow. Panel and sub-windows are all added and removed through this one
	 * manager.
	 */
	public static WindowManager windowManager;
	public Handler handler = new Handler();
	public TextView switchText;
	public TextView pageSetting;
	public ImageView userIcon;
	public TextView userName;
	public TextView djqText;
	public TextView ptbText;
	public TextView chargePtb;
	public ImageView ptbRefer;
	public TextView activityText;
	public TextView giftText;
	public TextView couponText;
	public TextView messageText;
	public TextView kefuText;
	public TextView taskText;
	public TextView monthText;
	public TextView goneFloat;
	public TextView fanliText;

	/**
	 * Latest home-data result with code "1". The click handlers read it, so they assume at least
	 * one successful load.
	 */
	public MainfragmentResult result;

	public static LinearLayout floatView;
	public LayoutInflater layoutInflater;

	public View redGiftDot;
	public View redMessageDot;
	public View redKefuDot;
	public View redActivityDot;
	public View redSettingDot;
	public View redCouponDot;

	public ImageView quickToggleIcon;
	/**
	 * Sub-windows in the order they were added. The last element is the topmost, which is what
	 * popView removes.
	 */
	public List<LinearLayout> viewStack = new ArrayList();

	public SharedPreferences preferences;
	public Context context;

	/**
	 * True until the first successful result has created the window. It decides whether
	 * onPostExecute builds the view tree or only refreshes it.
	 */
	public boolean firstLoad = true;

	/**
	 * Static so that the static closeAll can report the panel closed. Each new instance overwrites
	 * it.
	 */
	public static HamePageMessage pageMessage;

	/**
	 * No window exists after the constructor returns. It appears later, when fetchHomeData
	 * delivers a code "1" result on the main thread.
	 */
	public HomeFloatWindow(Context context, HamePageMessage message) {
		this.pageMessage = message;
		this.context = context;
		fetchHomeData();
	}

	/**
	 * Replaces the static instance with a fresh one. Setting the old reference to null only drops
	 * the reference.
	 */
	public static HomeFloatWindow show(Context context, HamePageMessage message) {
		if (instance != null) {
			instance = null;
		}
		instance = new HomeFloatWindow(context, message);
		return instance;
	}

	/**
	 * 关闭窗口
	 */
	public static void close() {

		// Sub-windows are removed before the panel beneath them. Unlike closeAll, the callback is
		// not told the panel closed.
		for (int i = 0; i < instance.viewStack.size(); i++) {
			windowManager.removeView(instance.viewStack.get(i));
		}

		windowManager.removeView(floatView);
		instance = null;
	}

	/**
	 * 关闭窗口并通知首页消息回调
	 */
	public static void closeAll() {

		for (int i = 0; i < instance.viewStack.size(); i++) {
			windowManager.removeView(instance.viewStack.get(i));
		}

		windowManager.removeView(floatView);
		// The false tells the callback the panel is gone, as the failed-first-load path in
		// onPostExecute does.
		pageMessage.sendMessage(false);
		instance = null;
	}

	/**
	 * 移除最上层的子窗口，没有子窗口时关闭全部
	 */
	public static void popView() {
		// With no sub-windows left, a back step closes the whole panel. Otherwise only the top one
		// goes. For example, with two pushed views, the second is removed from the screen and then
		// from the list.
		if (instance.viewStack.size() == 0) {
			closeAll();
		} else {
			windowManager.removeView(instance.viewStack.get(instance.viewStack
					.size() - 1));
			instance.viewStack.remove(instance.viewStack.size() - 1);
		}

	}

	public static void addView(LinearLayout view) {
		instance.viewStack.add(view);
		// Every sub-window reuses the panel's LayoutParams, so it gets the same size and centre
		// position and lies over the panel.
		windowManager.addView(view, layoutParams);
	}

	/**
	 * 创建悬浮窗
	 * 
	 * @param pure 公版标识，"0" 使用普通布局，否则使用 _c 布局
	 */
	public final void createWindow(String pure) {
		// 获取WindowManager服务
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 设置LayoutParams(全局变量）相关参数
		layoutParams = new WindowManager.LayoutParams();
		// An attached dialog window type, drawn over the window it is attached to.
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		// RGBA_8888 allows the layout's translucent areas to be drawn.
		layoutParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_TOUCH_MODAL sends touches outside the window's bounds to the windows behind it.
		// Touches inside stay with the panel.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.CENTER;

		// Sizes are given in dp and multiplied by density. At density 2.0, landscape gives
		// 1000×560 px and portrait gives 640×800 px.
		final float scale = context.getResources().getDisplayMetrics().density;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (ValnonorSDKAppService.isLandscape) {
			layoutParams.width = (int) (500 * scale);
			layoutParams.height = (int) (280 * scale);
			floatView = (LinearLayout) layoutInflater.inflate(
					MResource.getIdByName(context, "layout",
							pure.equals("0") ? "home_page" : "home_page_l_c"),
					null);
		} else {
			layoutParams.width = (int) (320 * scale);
			layoutParams.height = (int) (400 * scale);
			floatView = (LinearLayout) layoutInflater.inflate(
					MResource.getIdByName(context, "layout",
							pure.equals("0") ? "home_page_p" : "home_page_p_c"),
					null);
		}
		// This sets floatView. bindRedDotViews and bindViews look up views in it, so this must run
		// first.
		windowManager.addView(floatView, layoutParams);
	}

	/**
	 * 请求首页的数据
	 */
	public void fetchHomeData() {
		// The network call runs in doInBackground. Views are touched only in onPostExecute, on the
		// main thread.
		AsyncTask<Void, Void, MainfragmentResult> fetchHomeData = new AsyncTask<Void, Void, MainfragmentResult>() {
			@Override
			public MainfragmentResult doInBackground(Void... params) {
				MainfragmentResult result = null;
				try {
					// Any exception becomes a null result, which onPostExecute treats as a failed
					// request.
					result = ApiClient.getInstance(getContext(HomeFloatWindow.this)).getMainfragmentResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void onPostExecute(final MainfragmentResult result) {
				super.onPostExecute(result);
				// A failed first load creates no window: report the panel closed, so that the float
				// button comes back.
				if (firstLoad && (result == null || !"1".equals(result.getA()))) {
					pageMessage.sendMessage(false);
				}
				// A null result ends here. On a first load, the callback has already been told,
				// just above.
				if (getContext(HomeFloatWindow.this) == null || result == null) {
					return;
				}

				// Only a result code of "1" updates the panel. Any other code, a failed request,
				// or a null context leaves the window as it is.
				if (result.getA().equals("1")) {
					// Order matters here. The window must exist before the dot views are bound,
					// bindRedDotViews sets goneFloat before bindViews uses it, and it loads
					// preferences before updateMessageDot reads them.
					if (isFirstLoad(HomeFloatWindow.this)) {
						createWindowOf(HomeFloatWindow.this, result.getC()
								.getGinfo().getPure_version());
						bindRedDots(HomeFloatWindow.this);
						firstLoad = false;
					}

					// Stored before updateMessageDot, which reads the message id from the stored
					// result.
					setResult(HomeFloatWindow.this, result);
					updateMessageDotOf(HomeFloatWindow.this);
					getUserName(HomeFloatWindow.this).setText(
							"用户名: " + ValnonorSDKAppService.userInfo.username);
					getDjqText(HomeFloatWindow.this).setText(
							"代金券: " + getResult(HomeFloatWindow.this).getC().getUinfo().getDjq());
					getPtbText(HomeFloatWindow.this).setText(
							"平台币: " + getResult(HomeFloatWindow.this).getC().getUinfo().getMoney());
					// The avatar is loaded only for a non-null, non-empty address. Otherwise the
					// icon keeps whatever the layout shows.
					if (!(getResult(HomeFloatWindow.this).getC().getUinfo().getAvatar() == null || getResult(HomeFloatWindow.this).getC().getUinfo().getAvatar()
							.equals(""))) {
						ClickUtil.loadImage(getResult(HomeFloatWindow.this).getC().getUinfo().getAvatar(), getUserIcon(HomeFloatWindow.this), 1);
					}
				}
			}
		};
		fetchHomeData.execute();

	}

	/**
	 * These static wrappers give the anonymous listeners and the task a way to reach instance
	 * members and methods through an explicit instance.
	 */
	public static void bindRedDots(HomeFloatWindow homeFloatWindow) {
		homeFloatWindow.bindRedDotViews();
	}

	public static TextView getDjqText(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.djqText;
	}

	public static TextView getPtbText(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.ptbText;
	}

	public static TextView getUserName(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.userName;
	}

	public static ImageView getUserIcon(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.userIcon;
	}

	public static ImageView getQuickToggleIcon(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.quickToggleIcon;
	}

	public static MainfragmentResult getResult(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.result;
	}

	public static MainfragmentResult setResult(HomeFloatWindow homeFloatWindow,
			MainfragmentResult mainfragmentResult) {
		homeFloatWindow.result = mainfragmentResult;
		return mainfragmentResult;
	}

	public static Context getContext(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.context;
	}

	/**
	 * Returns the value it was given, not the previous one.
	 */
	public static boolean setFirstLoad(HomeFloatWindow homeFloatWindow,
			boolean firstLoad) {
		homeFloatWindow.firstLoad = firstLoad;
		return firstLoad;
	}

	public static boolean isFirstLoad(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.firstLoad;
	}

	public static ImageView getPtbRefer(HomeFloatWindow homeFloatWindow) {
		return homeFloatWindow.ptbRefer;
	}

	public static void createWindowOf(HomeFloatWindow homeFloatWindow,
			String pure) {
		homeFloatWindow.createWindow(pure);
	}

	public static void updateMessageDotOf(HomeFloatWindow homeFloatWindow) {
		homeFloatWindow.updateMessageDot();
	}

	/**
	 * Called from bindRedDotViews, after goneFloat has been found. goneFloat is dereferenced below
	 * without a lookup here.
	 */
	public void bindViews() {
		floatView.findViewById(MResource.getIdByName(context, "id", "back"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back and close both run closeAll, so the callback is told the panel
						// closed.
						closeAll();
					}
				});

		floatView.findViewById(MResource.getIdByName(context, "id", "close"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeAll();
					}
				});

		userName = floatView.findViewById(MResource.getIdByName(
				context, "id", "user_name"));
		djqText = floatView.findViewById(MResource.getIdByName(
				context, "id", "user_djq"));
		ptbText = floatView.findViewById(MResource.getIdByName(
				context, "id", "user_ptb"));

		userIcon = floatView.findViewById(MResource.getIdByName(
				context, "id", "user_icon"));
		quickToggleIcon = floatView.findViewById(MResource
				.getIdByName(context, "id", "quick_open_close"));
		// The icon starts from the in-memory quickLogin flag, not from the saved preference.
		if (ValnonorSDKAppService.quickLogin) {
			quickToggleIcon.setImageResource(MResource.getIdByName(context,
					"drawable", "valnonor_safe_open"));
		} else {
			quickToggleIcon.setImageResource(MResource.getIdByName(context,
					"drawable", "valnonor_safe_close"));
		}

		goneFloat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog comfirmDialog = new ConfirmDialog(
						getContext(HomeFloatWindow.this), new ConfirmCallback() {
							@Override
							public void onConfirm() {
								// Turning off the floating button removes both the small floating
								// window and this panel. ValnonorSDKAppService.floatEnabled is cleared first.
								ValnonorSDKAppService.floatEnabled = false;
								// The floating button is closed before this panel, through the
								// static close.
								FloatWindow.close();
								HomeFloatWindow.close();
							}
						}, 0);
				comfirmDialog.show();
				// Clearing these flags on the dialog's window lets it take focus and keyboard
				// input.
				comfirmDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				comfirmDialog.setCancelable(false);
				comfirmDialog.setCanceledOnTouchOutside(false);
			}
		});

		quickToggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = HomeFloatWindow.getContext(HomeFloatWindow.this)
						.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit();
				// Flips the flag and swaps the icon to match. The new value is then saved under
				// "isquicklogin" in the same "user_setting" file that holds the red-dot flags.
				if (ValnonorSDKAppService.quickLogin) {
					ValnonorSDKAppService.quickLogin = false;
					getQuickToggleIcon(HomeFloatWindow.this)
							.setImageResource(
									MResource.getIdByName(HomeFloatWindow.getContext(HomeFloatWindow.this),
											"drawable", "valnonor_safe_close"));
				} else {
					ValnonorSDKAppService.quickLogin = true;
					getQuickToggleIcon(HomeFloatWindow.this).setImageResource(
							MResource.getIdByName(HomeFloatWindow.getContext(HomeFloatWindow.this),
									"drawable", "valnonor_safe_open"));
				}
				editor.putBoolean("isquicklogin", ValnonorSDKAppService.quickLogin);
				// commit writes synchronously, on the main thread, before the click returns.
				editor.commit();
			}
		});
		switchText = floatView.findViewById(MResource.getIdByName(
				context, "id", "switch_text"));
		switchText.setOnClickListener(HomeFloatWindow.this);

		ptbRefer = floatView.findViewById(MResource.getIdByName(
				context, "id", "ptb_refer"));
		ptbRefer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two full turns (0 to 720 degrees) about the icon's centre, over 1500 ms.
				RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(1500);
				// 设置重复次数
				rotateAnimation.setRepeatCount(0);
				// fillAfter keeps the final angle. As 720 is a multiple of 360, the icon ends
				// upright.
				rotateAnimation.setFillAfter(true);
				// 设置插值器
				rotateAnimation.setInterpolator(new DecelerateInterpolator());
				getPtbRefer(HomeFloatWindow.this).setAnimation(rotateAnimation);
				getPtbRefer(HomeFloatWindow.this).startAnimation(rotateAnimation);
				// firstLoad is false by now, so a successful refresh only updates the texts,
				// balances, avatar and message dot. A failed one changes nothing.
				fetchHomeData();
			}
		});
		pageSetting = floatView.findViewById(MResource.getIdByName(
				context, "id", "page_setting"));
		pageSetting.setOnClickListener(this);
		activityText = floatView.findViewById(MResource
				.getIdByName(context, "id", "activity_text"));
		activityText.setOnClickListener(this);
		giftText = floatView.findViewById(MResource.getIdByName(
				context, "id", "gift_text"));
		giftText.setOnClickListener(this);
		couponText = floatView.findViewById(MResource.getIdByName(
				context, "id", "coupon_text"));
		couponText.setOnClickListener(this);
		messageText = floatView.findViewById(MResource
				.getIdByName(context, "id", "message_text"));
		messageText.setOnClickListener(this);
		kefuText = floatView.findViewById(MResource.getIdByName(
				context, "id", "kefu_text"));
		kefuText.setOnClickListener(this);
		taskText = floatView.findViewById(MResource.getIdByName(
				context, "id", "task_text"));
		taskText.setOnClickListener(this);
		monthText = floatView.findViewById(MResource.getIdByName(
				context, "id", "month_text"));
		monthText.setOnClickListener(this);
		chargePtb = floatView.findViewById(MResource.getIdByName(
				context, "id", "charge_ptb"));
		chargePtb.setOnClickListener(this);
		fanliText = floatView.findViewById(MResource.getIdByName(
				context, "id", "fanli_text"));
		fanliText.setOnClickListener(this);

	}

	/**
	 * Found here rather than in bindViews, but bindViews attaches its listener.
	 */
	public final void bindRedDotViews() {
		goneFloat = floatView.findViewById(MResource.getIdByName(
				context, "id", "gone_float"));
		redActivityDot = floatView.findViewById(MResource.getIdByName(context,
				"id", "red_activity"));
		redSettingDot = floatView.findViewById(MResource.getIdByName(context,
				"id", "red_setting"));
		redMessageDot = floatView.findViewById(MResource.getIdByName(context,
				"id", "red_message"));
		redGiftDot = floatView.findViewById(MResource.getIdByName(context, "id",
				"red_gift"));
		redCouponDot = floatView.findViewById(MResource.getIdByName(context,
				"id", "red_coupon"));
		redKefuDot = floatView.findViewById(MResource.getIdByName(context, "id",
				"red_kefu"));

		// The same file also stores the quick-login flag and the last read message id.
		preferences = context.getSharedPreferences("user_setting",
				Context.MODE_PRIVATE);
		// Each red dot defaults to visible until its entry is opened once.
		// Opening the entry writes false into "user_setting".
		redKefuDot
				.setVisibility(preferences.getBoolean("red_kefu", true) ? View.VISIBLE : View.GONE);
		redActivityDot.setVisibility(preferences
				.getBoolean("red_activity", true) ? View.VISIBLE : View.GONE);
		redSettingDot.setVisibility(preferences
				.getBoolean("red_setting", true) ? View.VISIBLE : View.GONE);
		redGiftDot.setVisibility(preferences.getBoolean("red_gift", true) ? View.VISIBLE
				: View.GONE);
		redCouponDot.setVisibility(preferences.getBoolean("red_coupon", true) ? View.VISIBLE
				: View.GONE);

		// Runs last, so every dot and goneFloat is already bound when the listeners are set.
		bindViews();
	}
	/**
	 * The dot shows only while the server's latest message id is above the id saved when messages
	 * were last opened, with 0 if none is saved. Saved 12 and server 15 show it. Saved 15 and
	 * server 15 hide it.
	 */
	public final void updateMessageDot() {
		redMessageDot
				.setVisibility(result.getC().getOther().getLast_new_id() <= preferences
						.getInt("red_message1", 0) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The checks are independent ifs on view ids, so one click can only act on the control
		// whose id matches.
		if (switchText.getId() == v.getId()) {

			LogoutcallBack logoutcallBack =null;
			// The logout listener is called once and then cleared, so a second switch in the same
			// session does not call it again.
			if (FloatWindow.logoutListener != null) {
				logoutcallBack = new LogoutcallBack();
				logoutcallBack.username = ValnonorSDKAppService.userInfo.username;
				FloatWindow.logoutListener.logoutSuccess(logoutcallBack);
				FloatWindow.logoutListener = null;
				Logger.msg("已回调退出登录");
			}else {
				Logger.msg("logoutlistener为空");
			}
			ValnonorSDKAppService.loggedIn = false;
			FloatWindow.hide();
			ValnonorSDKAppService.accountSwitched = true;
		}
		// The entries from here to kefu follow one pattern: push a sub-window, then save false
		// under the entry's red-dot key and hide the dot. That keeps the dot hidden on later
		// panels too.
		if (pageSetting.getId() == v.getId()) {
			addView(SettingWindow.createView(context, result.getC()
					.getUinfo()));

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("red_setting", false);
			editor.commit();
			redSettingDot.setVisibility(View.GONE);
		}
		if (activityText.getId() == v.getId()) {
			addView(ActivityListWindow.show(context, result.getC().getNews()));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("red_activity", false);
			editor.commit();
			redActivityDot.setVisibility(View.GONE);
		}
		if (giftText.getId() == v.getId()) {
			addView(GiftWindow.show(context));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("red_gift", false);
			editor.commit();
			redGiftDot.setVisibility(View.GONE);
		}
		if (couponText.getId() == v.getId()) {
			addView(CouponWindow.show(context));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("red_coupon", false);
			editor.commit();
			redCouponDot.setVisibility(View.GONE);
		}
		if (messageText.getId() == v.getId()) {
			addView(MessageWindow.show(context));

			// Saving the current latest id turns the dot off until the server reports a higher
			// one.
			preferences
					.edit()
					.putInt("red_message1",
							result.getC().getOther().getLast_new_id()).commit();
			redMessageDot.setVisibility(View.GONE);
		}
		if (kefuText.getId() == v.getId()) {
			addView(KefuWindow.show(context));
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("red_kefu", false);
			editor.commit();
			redKefuDot.setVisibility(View.GONE);
		}
		if (taskText.getId() == v.getId()) {
			// A non-empty address from the result opens it in an ACTION_VIEW activity. An empty
			// one asks for confirmation before starting the SDK's own activity with the bundle
			// below.
			if (!result.getC().getOther().getUrl_gold_center().equals("")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(result.getC().getOther()
						.getUrl_gold_center());
				intent.setData(content_url);
				context.startActivity(intent);
				return;
			} else {
				AlertDialog comfirmDialog = new ConfirmDialog(context,
						new ConfirmCallback() {
							@Override
							public void onConfirm() {
								Bundle bundle = new Bundle();
								bundle.putBoolean("issdk", true);
								bundle.putString("id", "2");
								ClickUtil
										.startActivity(getContext(HomeFloatWindow.this), bundle);
							}
						}, 1);
				comfirmDialog.show();
				comfirmDialog.setCancelable(false);
				comfirmDialog.setCanceledOnTouchOutside(false);
			}

		}
		if (monthText.getId() == v.getId()) {
			// Same pattern as the task entry, using the save-card address, and the bundle also
			// carries the username.
			if (!result.getC().getOther().getUrl_save_card().equals("")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(result.getC().getOther()
						.getUrl_save_card());
				intent.setData(content_url);
				context.startActivity(intent);
				return;
			} else {
				AlertDialog comfirmDialog = new ConfirmDialog(context,
						new ConfirmCallback() {
							@Override
							public void onConfirm() {
								Bundle bundle = new Bundle();
								bundle.putBoolean("issdk", true);
								bundle.putString("id", "3");
								bundle.putString("username",
										ValnonorSDKAppService.userInfo.username);
								ClickUtil
										.startActivity(getContext(HomeFloatWindow.this), bundle);
							}
						}, 1);
				comfirmDialog.show();
				comfirmDialog.setCancelable(false);
				comfirmDialog.setCanceledOnTouchOutside(false);
			}
		}
		if (chargePtb.getId() == v.getId()) {
			// The charge window gets a callback that ignores its result, so closing it does not
			// affect this panel.
			addView(PtbChargeWindow.show(context, new HamePageMessage() {
				@Override
				public void sendMessage(boolean isSuccess) {
				}
			}));
		}
		if (fanliText.getId() == v.getId()) {
			// Unlike the other entries, this one has no red dot to clear.
			addView(RebateListWindow.createView(context));
		}
	}

	/**
	 * The action ConfirmDialog is handed. The goneFloat, task and month entries each give their
	 * own onConfirm body.
	 */
	public interface ConfirmCallback {
		public void onConfirm();
	}
}
