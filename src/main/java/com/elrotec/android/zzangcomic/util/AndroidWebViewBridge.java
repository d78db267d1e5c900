/*
 * Connects page script in a WebView to the host Android activity, so that each
 * @JavascriptInterface method is a command the page can call. These methods run on a WebView
 * worker thread, not the UI thread. So most of them either post their work with webview.post, send
 * a Message with a numeric what code to the injected Handler, or call straight into
 * ZzangMainActivity. Results go back to the page by loading "javascript:" URLs that call named
 * page functions, such as ToonAppCheckReturn or setPhoneDeviceInfo. Permission-gated commands run
 * a TedPermission check on the UI thread and answer from its listener. Several methods cast
 * activity to ZzangMainActivity, and every Handler-based method needs the three-argument
 * constructor.
 */
package com.elrotec.android.zzangcomic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.andromu.ztcomics.R;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.elrotec.android.zzangcomic.SetupActivity;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.ZzangMainActivity;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.ui.DefaultProgressDialog;

import java.util.List;

public class AndroidWebViewBridge {
	private static final String TAG = "[AndroidWebViewBridge]";
	private Activity activity;
	private WebView webview;
	/**
	 * Stays null when the two-argument constructor is used, yet activityFinish and the
	 * login/viewer methods use it without a null check.
	 */
	private Handler handler;
	/**
	 * Leaves handler unset, so only methods that never touch handler work with this instance.
	 */
	public AndroidWebViewBridge(Activity activity, WebView webview) {
		this.webview = webview;
		this.activity = activity;
	}

	/**
	 * Supplies the Handler that receives both the Runnable from activityFinish and the what-coded
	 * Messages from the login, join and viewer methods.
	 */
	@SuppressLint("HandlerLeak")
	public AndroidWebViewBridge(Activity activity, WebView webview,Handler mhandler) {
		this.webview = webview;
		this.activity = activity;
		handler=mhandler;
	}
	
	@JavascriptInterface
	public void orgUrlReload() {
		if(webview!=null){
			webview.post(new Runnable() {
				@Override
				public void run() {
					// The WebView tag must hold a String, because any other type fails this cast
					// inside the posted Runnable.
					String url = (String) webview.getTag();
					webview.loadUrl(url);
				}
			});
		}
	}
	
	@JavascriptInterface
	public void homeLoad() {
		// The resource string is read on the bridge thread; only the loadUrl call is moved onto
		// the UI thread.
		final String url = activity.getString(R.string.url_main);
		webview.post(new Runnable() {
			@Override
			public void run() {
				webview.loadUrl(url);
			}
		});
	}
	
	@JavascriptInterface
	public void activityFinish() {
		if(activity!=null) {
			// Runs on the handler's thread instead of through webview.post, so this path needs the
			// three-argument constructor.
			handler.post(new Runnable() {
				@Override
				public void run() {
					((ZzangMainActivity)activity).showMyLibraray();
				}
			});
		}
	}
	
	@JavascriptInterface
	public void launchMarket(String packageName) {
		if(activity!=null) {
			// Opens the store page for the given package id, then closes the current activity.
			CommonUtil.callBrowser(activity, "market://details?id=" + packageName);
			activity.finish();
		}
		
	}
	
	@JavascriptInterface
	public void launchWebBrowser(String strUrl) {
		LogUtil.d( "launchWebBrowser 호출");
		// If callBrowser throws, finish is skipped and the error is dropped without logging, so
		// the activity stays open.
		try {
			CommonUtil.callBrowser(activity, strUrl);
			activity.finish();
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void toonLaunchAPP(final String launchCheckYN, final String componentNm, final String strUrl, final String appName) {
		LogUtil.d("toonLaunchAPP 호출");
		webview.post(new Runnable() {
			@Override
			public void run() {
				String appYN = "N";
				boolean isInstalled = false;
				
				// The check runs inside the posted Runnable, so it happens on the UI thread just
				// before the reply is built.
				isInstalled = AndroidUtil.isPackageInstalled(activity,componentNm);
				if (isInstalled) appYN = "Y";

				// Both branches send the same reply; launchCheckYN only decides whether strUrl is
				// opened first. For example, "Y" with the package installed opens strUrl and then
				// calls ToonAppCheckReturn('Y', 'name'), while "N" never opens it.
				if (launchCheckYN.equalsIgnoreCase("Y")) {
					if (appYN.equalsIgnoreCase("Y")) {
						CommonUtil.callBrowser(activity, strUrl);
					}
					// appYN is always 'Y' or 'N', so plain quoting is enough there, while appName
					// goes through toJsStringLiteral so its content cannot end the string early.
					webview.loadUrl("javascript:ToonAppCheckReturn('" + appYN + "', " + toJsStringLiteral(appName) + ")");
				}
				else {
					webview.loadUrl("javascript:ToonAppCheckReturn('" + appYN + "', " + toJsStringLiteral(appName) + ")");
				}
			}
		});
	}
	
	@JavascriptInterface
	public void showCircleProgressDialog() {
		// Uses the shared DefaultProgressDialog instance, and dismissCircleProgressDialog closes
		// it whichever message it was opened with.
		DefaultProgressDialog.getInstance().show(activity, activity.getString(R.string.message_downloading));
	}
	
	@JavascriptInterface
	public void showMp3CircleProgressDialog() {
		DefaultProgressDialog.getInstance().show(activity, activity.getString(R.string.message_loading_wait));
	}
	
	@JavascriptInterface
	public void dismissCircleProgressDialog() {
		DefaultProgressDialog.getInstance().closeDialog();
	}
	
	@JavascriptInterface
	public void showTnkAd() {
		
		try {
			LogUtil.d("Tnk광고 호출");
			webview.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}		
	}
	
	@JavascriptInterface
	public void showAdSyncAd() {
		
		try {
			LogUtil.d("AdSync광고 호출");
			webview.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}		
	}
	
	@JavascriptInterface
	public void showTapJoyAd() {

		try {
			LogUtil.d("Tabjoy광고 호출");
			webview.post(new Runnable() {
				@Override
				public void run() {
					((ZzangMainActivity) activity).showTapjoyAd();
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}	
	
	@JavascriptInterface
	public void showSucommAd() {
		
		try {
			LogUtil.d("Flex광고 호출");
			String[] permissions;
			final String denyMessage;
			// On API 30 and later only READ_PHONE_NUMBERS is requested. Older versions request
			// READ_PHONE_STATE and GET_ACCOUNTS with their own deny text. Both values are chosen
			// before posting so the Runnable can capture them.
			if (Build.VERSION.SDK_INT >= 30) {
				/** TED 권한 설정 */
				permissions = new String[] {
						android.Manifest.permission.READ_PHONE_NUMBERS
				};
				denyMessage = activity.getString(R.string.string_permissions_phone_text);
			} else {
				/** TED 권한 설정 */
				permissions = new String[] {
						android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.GET_ACCOUNTS
				};
				denyMessage = activity.getString(R.string.string_permissions_phone_accounts_text);
			}
			webview.post(new Runnable() {
				@Override
				public void run() {
					// The ad is shown only after permission is granted, and a denial sends nothing
					// back to the page.
					TedPermission.create()
							.setPermissionListener(new PermissionListener() {
								@Override
								public void onPermissionGranted() {
									((ZzangMainActivity)activity).showSucommAd();
								}

								@Override
								public void onPermissionDenied(List<String> deniedPermissions) {
								}
							})
							.setDeniedTitle(R.string.app_name)
							.setDeniedCloseButtonText(R.string.label_permission_cancel)
							.setGotoSettingButtonText(R.string.label_permission_confirm)
							.setDeniedMessage(denyMessage)
							.setPermissions(permissions)
							.check();
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@JavascriptInterface
	public void showPayApp(final String payAppUrl, final String successUrl, final String returnUrl) {
		
		try {
			LogUtil.d("payAppUrl = " + payAppUrl);
			LogUtil.d("successUrl = " + successUrl);
			LogUtil.d("returnUrl = " + returnUrl);
			((ZzangMainActivity)activity).showPayApp(payAppUrl, successUrl, returnUrl);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@JavascriptInterface
	public void ContSaveLaunchAPP() {
		LogUtil.d("ContSaveLaunchAPP 호출");
		webview.post(new Runnable() {
			@Override
			public void run() {
				// Reads the two saved flags that are sent back to the page.
				String str1 = StringUtils.getAppPreferences(activity, "SharedPreferences_key_Cabinet_YN");
				String str2 = StringUtils.getAppPreferences(activity, "SharedPreferences_key_Zzim_YN");
				
				// An empty or missing flag counts as "Y" and is saved as "Y", so the first call
				// sets the default for later calls.
				if (TextUtils.isEmpty(str1)) {
					str1 = "Y";
					StringUtils.setAppPreferences(activity, "SharedPreferences_key_Cabinet_YN", "Y");
				}
				
				if (TextUtils.isEmpty(str2)) {
					str2 = "Y";
					StringUtils.setAppPreferences(activity, "SharedPreferences_key_Zzim_YN", "Y");
				}
				
				// The page receives "T" for an enabled flag and "N" for anything else. For
				// example, a stored value of "" gives 'T' (after "Y" is saved), and a stored "n"
				// gives 'N'.
				if (str1.equalsIgnoreCase("Y")) 
					str1 = "T";
				else 
					str1 = "N";
				
				if (str2.equalsIgnoreCase("Y")) 
					str2 = "T";
				else 
					str2 = "N";
				
				LogUtil.d("str1 = " + str1 + ", str2 = " + str2);
				
				webview.loadUrl("javascript:ContSaveAppCallReturn('" + str1 + "', '" + str2 + "')");
			}
		});
	}
	
	@JavascriptInterface
	public void showSetupActivity() {
		
		try {
			LogUtil.d("showSetupActivity 호출");
			Intent intent = new Intent(activity, SetupActivity.class);
			// CLEAR_TOP plus SINGLE_TOP brings an existing SetupActivity back to the front instead
			// of stacking a new one. The intro message is copied from the main activity as an
			// extra.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("introResMessage",((ZzangMainActivity)activity).getIntroResMessage());
			activity.startActivity(intent);			
			
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}
		
	
	@JavascriptInterface
	public void setLogin(final String message) {
		try {
			final String data = message;
			LogUtil.d("setLogin() 호출 data = " + data);
			// The what codes used here tell the handler which action is meant: 1000 login, 2000
			// logout, 3000 comic view, 5000 novel view, 6000 simple join, 7000 comic view with no
			// user, 8000 novel view with no user. The raw page string goes in obj.
			Message msg=new Message();
			msg.what=1000;
			msg.obj=data;
			handler.sendMessage(msg);				
			
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}	
	
	@JavascriptInterface
	public void setLogout(final String message) {
		try {
			final String data = message;
			LogUtil.d("setLogout() 호출 data = " + data);
			Message msg=new Message();
			msg.what=2000;
			msg.obj=data;
			handler.sendMessage(msg);				
			
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}
	
	
	@JavascriptInterface
	public void showComicView(final String message) {
		try {
			final String data = message;
			LogUtil.d("showComicView() 호출 data = " + data);
			Message msg=new Message();
			msg.what=3000;
			msg.obj=data;
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}
	
	@JavascriptInterface
	public void showNovelView(final String message) {
		try {
			final String data = message;
			LogUtil.d("showNovelView() 호출 data = " + data);
			Message msg=new Message();
			msg.what=5000;
			msg.obj=data;
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}
	
	@JavascriptInterface
	public void showComicViewNoUser(final String message) {
		try {
			final String data = message;
			LogUtil.d("showComicViewNoUser() 호출 data = " + data);
			Message msg=new Message();
			msg.what=7000;
			msg.obj=data;
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}
	
	@JavascriptInterface
	public void showNovelViewNoUser(final String message) {
		try {
			final String data = message;
			LogUtil.d("showNovelViewNoUser() 호출 data = " + data);
			Message msg=new Message();
			msg.what=8000;
			msg.obj=data;
			handler.sendMessage(msg);
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}
	
	@JavascriptInterface
	public void setSimpleJoin(final String message) {
		try {
			final String data = message;
			LogUtil.d("setSimpleJoin() 호출 data = " + data);
			Message msg=new Message();
			msg.what=6000;
			msg.obj=data;
			handler.sendMessage(msg);			
			
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}
	
	@JavascriptInterface
	public void checkPermissionCookieState(final String postUrl, final String returnUrl) {
		try {
			// Only logs its arguments; nothing is sent back to the page.
			LogUtil.d("checkPermissionCookieState() 호출 postUrl = " + postUrl + ", returnUrl = " + returnUrl);
		} catch (Exception e) {
			LogUtil.e( e);
		}
	}
	
	@JavascriptInterface
	public void showWebBrowser(String strUrl) {
		LogUtil.d( "showWebBrowser 호출");
		try {
			// Unlike launchWebBrowser, this keeps the current activity open after launching the
			// browser.
			CommonUtil.callBrowser(activity, strUrl);
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public String checkPermissionPhoneState(){
		LogUtil.d("checkPermissionPhoneState() 호출");
		String sReturn = "N";
		try {
			int permissionCheckPhone = ContextCompat.checkSelfPermission(activity,
					((Build.VERSION.SDK_INT >= 30) ? android.Manifest.permission.READ_PHONE_NUMBERS : android.Manifest.permission.READ_PHONE_STATE)
			);
			if (permissionCheckPhone == PackageManager.PERMISSION_GRANTED) {		
				sReturn = "Y";
			}			
		} catch (Exception e) {
		}
		return sReturn;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 암호화된 폰번호 정보 가져오기 //////////////////////////////////////////////////////////////
	@JavascriptInterface
	@SuppressLint("MissingPermission")
	public void getPermissionEncryptPhoneNumber(){
		LogUtil.d("getPermissionEncryptPhoneNumber() 호출");
		try{
			webview.post(new Runnable() {
				@Override
				public void run() {
					/** TED 권한 설정 */
					TedPermission.create()
							.setPermissionListener(new PermissionListener() {
								@Override
								public void onPermissionGranted() {
									// Grant and denial both call setEncryptPhoneNumber with the
									// same lookup, so the page always gets an answer whatever the
									// user chooses.
									webview.loadUrl("javascript:setEncryptPhoneNumber('"+ZzangApp.getEnctypedPhoneNum(activity, false)+"')");
								}

								@Override
								public void onPermissionDenied(List<String> deniedPermissions) {
									webview.loadUrl("javascript:setEncryptPhoneNumber('"+ZzangApp.getEnctypedPhoneNum(activity, false)+"')");
								}
							})
							.setDeniedTitle(R.string.app_name)
							.setDeniedCloseButtonText(R.string.label_permission_cancel)
							.setGotoSettingButtonText(R.string.label_permission_confirm)
							.setDeniedMessage(R.string.string_permissions_phone_text)
							.setPermissions(((Build.VERSION.SDK_INT >= 30) ? android.Manifest.permission.READ_PHONE_NUMBERS : android.Manifest.permission.READ_PHONE_STATE))
							.check();
				}			
			});
		}catch (Exception e) {
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// 암호화된 디바이스Id값 가져오기 //////////////////////////////////////////////////////////////
	@JavascriptInterface
	@SuppressLint("MissingPermission")
	public void getPermissionEncryptDeviceId(){
		try{
			webview.post(new Runnable() {
				@Override
				public void run() {
					// AID값으로 Encrypt 등록.
					webview.loadUrl("javascript:setEncryptDeviceId('"+ ZzangApp.getEncryptedGoogleAID(activity)+"')");
				}			
			});
		}catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public String checkPermissionStorageState(){
		LogUtil.d("checkPermissionStorageState() 호출");
		String sReturn = "N";
		try {
			// From API 33 the answer is always "Y". Below that it depends on
			// WRITE_EXTERNAL_STORAGE being granted, and an exception leaves "N".
			if (Build.VERSION.SDK_INT >= 33) {
				sReturn = "Y";
			} else {
				int permissionCheckStorage = ContextCompat.checkSelfPermission(activity,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permissionCheckStorage == PackageManager.PERMISSION_GRANTED) {
					sReturn = "Y";
				}
			}
		} catch (Exception e) {
		}
		return sReturn;
	}		
	
	
	@JavascriptInterface
	public void actionPermissionStorageState(final String str){
		LogUtil.d("actionPermissionStorageState() 호출 str = " + str);
		try{
			webview.post(new Runnable() {
				@Override
				public void run() {
					final String value = str; 
					// Below API 33 the page's string is echoed back only after storage permission
					// is granted, and a denial sends nothing. From API 33 it is echoed at once.
					if (Build.VERSION.SDK_INT < 33) {
						/** TED 권한 설정 */
						TedPermission.create()
								.setPermissionListener(new PermissionListener() {
									@Override
									public void onPermissionGranted() {
										webview.loadUrl("javascript:actionPermissionStorageState(" + toJsStringLiteral(value) + ")");
									}

									@Override
									public void onPermissionDenied(List<String> deniedPermissions) {
									}
								})
								.setDeniedTitle(R.string.app_name)
								.setDeniedCloseButtonText(R.string.label_permission_cancel)
								.setGotoSettingButtonText(R.string.label_permission_confirm)
								.setDeniedMessage(R.string.string_permissions_storage_text)
								.setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.check();
					} 
					else
					{
						webview.loadUrl("javascript:actionPermissionStorageState(" + toJsStringLiteral(value) + ")");
					}
				}			
			});
		}catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void getPhoneDeviceInfo(){
		LogUtil.d("getPhoneDeviceInfo() 호출 ");
		
		try{
			webview.post(new Runnable() {
				@Override
				public void run() {

					// Uses the same API 33 storage gate as actionPermissionStorageState before
					// reading the device info pair.
					if (Build.VERSION.SDK_INT < 33) {
						/** TED 권한 설정 */
						TedPermission.create()
								.setPermissionListener(new PermissionListener() {
									@Override
									public void onPermissionGranted() {
										Pair<String, String> pairDeviceIdInfo = ZzangApp.getPhoneDeviceInfo(activity);
										// A null pair is reported as 'N' with empty fields, and
										// the WebView steps back one history entry if it can. The
										// denial path below does the same.
										if (pairDeviceIdInfo != null) {
											LogUtil.d("javascript:setPhoneDeviceInfo('Y', '" + pairDeviceIdInfo.first + "', '" + pairDeviceIdInfo.second + "')");
											// The pair values are placed between single quotes as
											// they are, without toJsStringLiteral.
											webview.loadUrl("javascript:setPhoneDeviceInfo('Y', '" + pairDeviceIdInfo.first + "', '" + pairDeviceIdInfo.second + "')");
										}
										else {
											webview.loadUrl("javascript:setPhoneDeviceInfo('N', '', '')");
											if (webview.canGoBack())
												webview.goBack();
										}
									}

									@Override
									public void onPermissionDenied(List<String> deniedPermissions) {
										webview.loadUrl("javascript:setPhoneDeviceInfo('N', '', '')");
										if (webview.canGoBack())
											webview.goBack();
									}
								})
								.setDeniedTitle(R.string.app_name)
								.setDeniedCloseButtonText(R.string.label_permission_cancel)
								.setGotoSettingButtonText(R.string.label_permission_confirm)
								.setDeniedMessage(R.string.string_permissions_storage_text)
								.setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.check();
					} 
					else
					{
						Pair<String, String> pairDeviceIdInfo = ZzangApp.getPhoneDeviceInfo(activity);
						if (pairDeviceIdInfo != null) {
							LogUtil.d("javascript:setPhoneDeviceInfo('Y', '" + pairDeviceIdInfo.first + "', '" + pairDeviceIdInfo.second + "')");
							webview.loadUrl("javascript:setPhoneDeviceInfo('Y', '" + pairDeviceIdInfo.first + "', '" + pairDeviceIdInfo.second + "')");
						}
						else {
							webview.loadUrl("javascript:setPhoneDeviceInfo('N', '', '')");
							if (webview.canGoBack())
								webview.goBack();
						}
					}
				}			
			});
		}catch (Exception e) {
		}
	}
	
	
	@JavascriptInterface
	public void setPhoneDeviceUUID(final String uuidStr){
		// An empty or null uuid is answered with 'N' at once, and the database is not touched.
		if (TextUtils.isEmpty(uuidStr)) {
			webview.post(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl("javascript:setPhoneDeviceUUID('N')");
				}
			});
			return;
		}
		
		LogUtil.d("setPhoneDeviceUUID() 호출 uuid = " + uuidStr);
		
		try{
			webview.post(new Runnable() {
				@Override
				public void run() {
					// Saves the uuid with the "U" argument before reporting 'Y', so the page sees
					// success only after processUUIDT has returned.
					MyLibraryExternalDBClass.getInstance(activity).processUUIDT("U",uuidStr);
					webview.loadUrl("javascript:setPhoneDeviceUUID('Y')");
				}			
			});
		}catch (Exception e) {
			// This catch covers only the post call. An exception thrown later inside processUUIDT
			// on the UI thread never reaches it.
			webview.loadUrl("javascript:setPhoneDeviceUUID('N')");
		}
	}
	
	@JavascriptInterface
	public void getGoogleLogin() {
		LogUtil.d("webBridge getGoogleLogin()");
		try {
			webview.post(new Runnable() {
				@Override
				public void run() {
					((ZzangMainActivity)activity).getGoogleLogin();
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@JavascriptInterface
	public void getFacebookLogin() {
		LogUtil.d("webBridge getFacebookLogin()");
		try {
			webview.post(new Runnable() {
				@Override
				public void run() {
					((ZzangMainActivity)activity).getFacebookLogin();
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@JavascriptInterface
	public void moveWebUrl(final String moveUrl) {
		LogUtil.d("moveWebUrl()");
		try {
			if(webview!=null){
				webview.post(new Runnable() {
					@Override
					public void run() {
						// A null or empty moveUrl is ignored without loading anything.
						if (!TextUtils.isEmpty(moveUrl)) {
							try {
								webview.loadUrl(moveUrl);
							} catch (Exception e) {
								LogUtil.e(e);
							}
						}
					}
				});
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	@JavascriptInterface 
	public void showGooglePayment(final String itemcode, final String memid, final String payid, final String price, final String tradeid, final String returnurl, final String cIdx, final String vIdx, final String gIdx, final String nIdx) {
		try {
			// All payment arguments are logged, and then the request goes to the activity directly
			// on the bridge thread.
			LogUtil.d("showGooglePayment itemcode = " + itemcode + ", memid = " + memid + ", payid = " + payid + ", price = " + price + ", tradeid = " + tradeid);
			LogUtil.d("showGooglePayment returnurl = " + returnurl + ", cidx = " + cIdx + ", vidx = " + vIdx + ", gidx = " + gIdx + ", nidx = " + nIdx);

			((ZzangMainActivity)activity).showGooglePayment(itemcode, memid, payid, price, tradeid, returnurl, cIdx, vIdx, gIdx, nIdx);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private static String toJsStringLiteral(String value) {
		// A null value turns into the text "null" here, so the page receives 'null' instead of an
		// error.
		String s = String.valueOf(value);
		// The capacity fits the case where nothing is escaped; each escaped character adds five
		// more characters, so the builder grows as needed.
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				// Characters outside the Basic Multilingual Plane come through as two surrogate
				// escapes, which JavaScript joins back into one character.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}
}
