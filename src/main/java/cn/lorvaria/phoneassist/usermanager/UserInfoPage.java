/*
 * Shows the signed-in user's profile and lets the user change avatar, gender, birthday and city.
 * onCreate reads the uid from the "phoneassist" preferences, and loadUserInfo fetches the profile
 * with Volley to fill the views and seed the birth-date fields the date picker opens at. The
 * gender dialog, date picker and city popup each set their own text view and call updateUserInfo,
 * which always sends sex, birthday and address together, so each edit resends the other two fields
 * as their text views show them. Avatar changes go through AvatarPicker screens back into
 * onActivityResult, then a worker thread makes a thumbnail, uploads it and reports back. Work from
 * network callbacks or worker threads reaches the views as a TaskHandler.Task sent to handler,
 * which runs on the main looper.
 */
package cn.lorvaria.phoneassist.usermanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.BindCountActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AddressData;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.ImageUtils;
import cn.lorvaria.phoneassist.common.LoadingDialog;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.UserInfo;
import cn.lorvaria.phoneassist.gametools.SignUtils;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.usermanager.avatar.AvatarPicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.wheel.widget.WheelView;
import com.wheel.widget.OnWheelScrollListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UserInfoPage extends Activity {
	private LinearLayout backLayout,popLayout;
	private RelativeLayout editorLayout,sexLayout,birthLayout,cityLayout,bindLayout;;
	private TextView sexText,birthText,cityText,emailText,usernameText,cityNameText;
	private Button cancelButton,submitButton;
	private Uri cropUri;
	private ImageView faceImage;
	private File photoFile;
	private String photoPath;
	/**
	 * Written by prepareAvatar on the worker thread and read by showAvatar after the handler hands
	 * control back to the main thread.
	 */
	private Bitmap avatarBitmap;
	/**
	 * Null until the first profile response arrives, and replaced on every reload.
	 */
	private UserInfo userInfo;
	/**
	 * Stays -1 when the preferences hold no uid, and is read again after the bind screen returns.
	 */
	private int uid = -1;
	/**
	 * Every callback here puts a TaskHandler.Task in Message.obj and sends it here, so view
	 * updates run on the main looper.
	 */
	private Handler handler;
	private RequestQueue requestQueue;
	private LoadingDialog loadingDialog;
	public SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private GenderDialogListener genderListener;
	/**
	 * Dialog positions 0 and 1 match these entries, and loadUserInfo maps the server gender codes
	 * "1" and "2" onto the same two strings.
	 */
	private final String[] genders = new String[] { "男", "女" };
	/**
	 * Pixel size of the screen, used to size and place the city popup.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Kept apart from request codes 0, 1 and 2, which onActivityResult uses for the avatar crop,
	 * camera and album.
	 */
	private final static int REQUEST_CODE_BIND = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_userinfo);
		// The handler has to exist before loadUserInfo, because its callbacks send messages to it.
		handler = new TaskHandler(Looper.getMainLooper());
		requestQueue = MainApplication.requestQueue;
		loadingDialog = new LoadingDialog(this);
		// prefs must be set before initViews, which reads the "from" flag from it.
		prefs = getSharedPreferences("phoneassist", MODE_PRIVATE);
		uid = prefs.getInt("uid", -1);
		prefsEditor = prefs.edit();

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		initViews();

		loadUserInfo();

	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.lin_back);
		editorLayout = (RelativeLayout) findViewById(R.id.rl_userinfo_editer);
		sexLayout = (RelativeLayout) findViewById(R.id.rl_userinfo_sex);
		birthLayout = (RelativeLayout) findViewById(R.id.rl_userinfo_birth);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_userinfo_city);

		popLayout = (LinearLayout) findViewById(R.id.ll_pop_layout);

		sexText = (TextView) findViewById(R.id.tv_userinfo_sexinfo);
		birthText = (TextView) findViewById(R.id.tv_userinfo_birthinfo);
		cityText = (TextView) findViewById(R.id.tv_userinfo_cityinfo);
		faceImage = (ImageView) findViewById(R.id.iv_usercenter_face);
		emailText = (TextView) findViewById(R.id.tv_userinfo_email);
		usernameText = (TextView) findViewById(R.id.tv_userinfo_Username);
		bindLayout = (RelativeLayout) findViewById(R.id.rl_bind);
		// The bind row is shown only when the stored "from" value is 1.
		if(prefs.getInt("from", 0) == 1){
			bindLayout.setVisibility(View.VISIBLE);
		}else {
			bindLayout.setVisibility(View.GONE);
		}
		
		bindLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoPage.this,BindCountActivity.class);
				// The result comes back to onActivityResult under REQUEST_CODE_BIND, which reloads
				// the profile.
				startActivityForResult(intent, REQUEST_CODE_BIND);
			}
		});
		

		backLayout.setOnClickListener(backListener);
		editorLayout.setOnClickListener(avatarClickListener);
		sexLayout.setOnClickListener(sexClickListener);
		birthLayout.setOnClickListener(birthClickListener);
		cityLayout.setOnClickListener(cityClickListener);
	}






	/**
	 * Builds the profile URL from the current uid, and the success callback fills the views. On a
	 * network error only a toast is shown and the views keep their old text.
	 */
	@SuppressLint("NewApi")
	private void loadUserInfo() {
		String url = NetAddress.getUserInfo(String.valueOf(uid));
		JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {


			@Override
			public void onResponse(JSONObject response) {
				handleUserInfo(response);
			}

			public void handleUserInfo(JSONObject response) {
				// getUserInfoData returns an array holding the UserInfo, the status and the server
				// message, in that order.
				Object[] infos = NetAddress.getUserInfoData(response);
				// userInfo is assigned before the status is checked, so it is replaced even when
				// the Task below shows only the error toast.
				userInfo = (UserInfo) infos[0];
				final int status = (Integer) infos[1];
				final String userInfoMsg = (String) infos[2];
				Message msg = Message.obtain();
				msg.obj = new TaskHandler.Task() {
					@Override
					public void exec() {

						// Status -1 or -2 shows the server message and leaves every view as it
						// was.
						if(status == -1 || status == -2){
							Toast.makeText(UserInfoPage.this, userInfoMsg, Toast.LENGTH_SHORT).show();
							return;
						}
						ImageViewLoader.loadRoundedUserFace(faceImage,userInfo.getFacial());
						emailText.setText(userInfo.getEmail());
						usernameText.setText(userInfo.getUsername());
						// Gender code "1" shows genders[0], "2" shows genders[1], and an empty
						// code shows a placeholder that sexClickListener treats like index 0.
						if(userInfo.getGender().equals("") || userInfo.getGender() == null){
							sexText.setText("保密");
						}
						if(userInfo.getGender().equals("1")){
							sexText.setText("男");
						}
						if(userInfo.getGender().equals("2")){
							sexText.setText("女");
						}
						birthText.setText(userInfo.getBirthday());
						cityText.setText(userInfo.getAddress());
						// "--" marks an unset birthday, and then the picker is seeded with today.
						// Otherwise the text is split as year-month-day, and the month is made
						// zero-based as DatePickerDialog expects: "05" becomes 4.
						if(userInfo.getBirthday().equals("--")){
							 Calendar calendar = Calendar.getInstance(); 
	                         birthYear = calendar.get(Calendar.YEAR);
	                         birthMonth = calendar.get(Calendar.MONTH);
	                         birthDay = calendar.get(Calendar.DAY_OF_MONTH);
						}else {
							String[] birthParts = userInfo.getBirthday().split("-");
							birthYear = Integer.parseInt(birthParts[0]);
							birthMonth = Integer.parseInt(birthParts[1])-1;
							birthDay = Integer.parseInt(birthParts[2]);
						}
					}
				};
				handler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = Message.obtain();
				msg.obj = new TaskHandler.Task() {
					@Override
					public void exec() {
						Toast.makeText(UserInfoPage.this, "无法显示,加载数据为空", Toast.LENGTH_SHORT).show();
					}
				};
				handler.sendMessage(msg);
			}
		}) {
			// 超时时间
			// 最大尝试重复次数，如果不需要重复设置成0即可，不能设置为小于0的数
			// 默认退后乘数
			private final RetryPolicy socketPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				// Timeout 2500 ms, one retry, multiplier 1.0, so the retry waits 5000 ms.
				// That is up to about 7.5 s before the error toast.
				return socketPolicy;
			}
		};
		// Uses the application-wide queue from MainApplication. The request runs asynchronously
		// and both listeners post back through handler.
		requestQueue.add(jor);



	}


	/**
	 * Item 0 opens the album and item 1 the camera, in the same order as avatarClickListener
	 * builds the labels. onActivityResult takes camera results under code 1 and album results
	 * under code 2.
	 */
	public void showAvatarDialog(CharSequence[] items) {
		new AlertDialog.Builder(this)
		.setTitle("上传头像")
		.setIcon(android.R.drawable.btn_star)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					AvatarPicker.pickFromAlbum(new WeakReference<Activity>(UserInfoPage.this));
					break;
				case 1:
					AvatarPicker.takePhoto(new WeakReference<Activity>(UserInfoPage.this));
					break;
				}
			}
		}).create().show();
	}


	/**
	 * Dismissing first lets the dialog be shown again with the new text even if it was already
	 * open. Any exception from the dialog is swallowed so the upload still starts.
	 */
	private void startAvatarUpload() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
				loadingDialog.setLoadText("正在上传头像···");
				loadingDialog.show();
			} catch (Exception e) {
			}
		}


		final Runnable task = new Runnable() {
			@Override
			public void run() {
				prepareAvatar();
			}
		};
		// Runs prepareAvatar on its own thread, because it decodes a bitmap and uploads a file.
		// shutdown accepts no more tasks but lets this one finish.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(task);
		executor.shutdown();

	}

	/**
	 * Reads the path and file that AvatarPicker keeps in static fields and makes a thumbnail
	 * bounded to 200 by 200 pixels. It then posts exactly one Task: showAvatar, showUploadError,
	 * or the missing-image message.
	 */
	private void prepareAvatar() {
		final int width = 200;
		// The && stops evaluation early, so photoFile is checked only when a non-empty path is
		// stored.
		if (!StringUtils.isEmpty(AvatarPicker.photoPath) && AvatarPicker.photoFile.exists()) {
			avatarBitmap = ImageUtils.loadImgThumbnail(AvatarPicker.photoPath, width, width);
		} else {
			avatarBitmap = null;
		}

		if (avatarBitmap != null) {
			Message msg = Message.obtain();
			try {
				uploadFile(AvatarPicker.photoFile);
				// A failed upload throws into the error branch. After a successful one, any file at
				// the stored facial path is deleted and the thumbnail is saved under that path's
				// file name. If the profile has not loaded, userInfo is null and this throws into
				// the error branch instead of showAvatar.
				String avatarFileName = FileUtils.getFileName(userInfo.getFacial());
				File lastAvatarFile = new File(userInfo.getFacial());
				if (lastAvatarFile.exists()) {
					lastAvatarFile.delete();
				}
				ImageUtils.saveImage(this, avatarFileName, avatarBitmap);
				msg.obj = new TaskHandler.Task() {

					@Override
					public void exec() {
						showAvatar();
					}
				};
			} catch (Exception e) {
				msg.obj = new TaskHandler.Task() {

					@Override
					public void exec() {
						showUploadError();
					}
				};
				e.printStackTrace();
			}
			// Sent after the try/catch, so msg carries whichever Task the branch set.
			handler.sendMessage(msg);
		} else {
			postImageMissing();
		}
	}

	/**
	 * Updates the loading text and then hides the dialog, all on the main thread.
	 */
	private void postImageMissing() {
		Message msg = Message.obtain();
		msg.obj = new TaskHandler.Task() {

			@Override
			public void exec() {
				loadingDialog.setLoadText("图像不存在，上传失败·");
				loadingDialog.hide();
			}
		};
		handler.sendMessage(msg);
	}

	/**
	 * Shows the thumbnail made by prepareAvatar with a corner radius of 180 applied.
	 */
	private void showAvatar() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		faceImage.setImageBitmap(ImageUtils.getRoundedCornerBitmap(avatarBitmap, 180));
	}

	/**
	 * Hides the loading dialog and keeps the face image unchanged.
	 */
	private void showUploadError() {
		loadingDialog.setLoadText("上传出错·");
		loadingDialog.hide();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		
		// Binding can change the stored uid, so it is read again before the profile reloads.
		case REQUEST_CODE_BIND:
			uid = prefs.getInt("uid", -1);
			loadUserInfo();
			break;
		// Code 0 is taken as a finished crop and starts the upload. Codes 1 (camera) and 2 (album)
		// pass the image on to cropping with the same code. The camera returns no data, so code 1
		// reads resultCode to skip a cancelled shot; otherwise only the null checks decide whether
		// to continue.
		case 0:
			if (intent != null) startAvatarUpload();
			break;
		case 1:
			if (resultCode == RESULT_OK && AvatarPicker.cameraUri != null) {
				AvatarPicker.cropImage(AvatarPicker.cameraUri, 1, UserInfoPage.this);
			}
			break;
		case 2:
			if (intent != null && intent.getData() != null) {
				AvatarPicker.cropImage(intent.getData(), 2, UserInfoPage.this);
			}
			break;
		}
	}








	/**
	 * Callers pass sex and address already URL-encoded and birthday as a plain year-month-day
	 * string. Above HONEYCOMB_MR2 the update goes through Volley with a signed key and a time
	 * value. Otherwise a plain thread calls GameDataServiceImpl.setUserInfo without those two
	 * values.
	 */
	private void updateUserInfo(final String sex, final String birthday,final String address) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
			// The key is sign applied to sign(SIGN_KEY) followed by SERVER_TIME, and the same
			// SERVER_TIME is sent as "time" with it.
			String userUrl = NetAddress.getUserUpate(new String[][] {
					{ "uid", String.valueOf(uid) },
					{ "sex", sex },
					{ "birthday", birthday },
					{"address",address},
					{ "gamedogkey",SignUtils.sign(SignUtils.sign(SignUtils.SIGN_KEY) + SignUtils.SERVER_TIME)},
					{ "time", SignUtils.SERVER_TIME + "" } });
			JsonObjectRequest jor = new JsonObjectRequest(userUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							handleUpdateResponse(response);
						}

						public void handleUpdateResponse(JSONObject response) {
							// getUserUpateData returns the status, an error code and a message.
							// The message is then replaced by fixed text: status 0 means failure,
							// and any other status means success.
							Object[] infos = NetAddress.getUserUpateData(response);
							int status = (Integer) infos[0];
							final int errorCode = (Integer) infos[1];
							String msg = (String) infos[2];
							if(status == 0){
								msg = "资料修改失败";
							}else {
								msg = "资料修改成功";
							}
							final String resultMsg = msg;
							Message message = Message.obtain();
							message.obj = new TaskHandler.Task() {
								@Override
								public void exec() {
									// Error codes -1 and -2 show the time-mismatch and invalid-key
									// strings in place of the status message.
									if(errorCode == -1){
										Toast.makeText(	UserInfoPage.this,
												getString(R.string.different_time),
												Toast.LENGTH_LONG).show();
										return;
									}else if (errorCode == -2) {
										Toast.makeText(UserInfoPage.this,
												getString(R.string.invalid_key),
												Toast.LENGTH_LONG).show();
										return;
									}
									
									Toast.makeText(	UserInfoPage.this,
											resultMsg,Toast.LENGTH_LONG).show();

								}
							};
							handler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Message msg = Message.obtain();
							msg.obj = new TaskHandler.Task() {
								@Override
								public void exec() {
									Toast.makeText(UserInfoPage.this, "无法显示,加载数据为空", Toast.LENGTH_SHORT).show();
								}
							};
							handler.sendMessage(msg);
						}
					});

			requestQueue.add(jor);
		}else {
			// Thread for the older-API path. The callback results reach the UI only through
			// handler.
			Thread thread = new Thread(){
				@Override
				public void run() {
					GameDataServiceImpl gameServiceImpl = new GameDataServiceImpl();
					gameServiceImpl.setUserInfo(new String[][] {{"uid", String.valueOf(uid)},{"sex",sex},{"birthday",birthday},
							{"address",address}}, new DataCallback() {

								@Override
								public void backcall(Object obj) {
									Object info[] = (Object[]) obj;
									String uploadMsg = null;
									int status = (Integer) info[0];
									if(status == 0){
										uploadMsg = "资料修改失败";
									}else {
										uploadMsg = "资料修改成功";
									}
									Message message = Message.obtain();
									final String finalMsg = uploadMsg;
									message.obj = new TaskHandler.Task() {
										@Override
										@SuppressLint("NewApi")
										public void exec() {
											// Uses the application context, so the toast does not
											// depend on this activity's window.
											Toast.makeText(getApplicationContext(),finalMsg,Toast.LENGTH_LONG).show();
										}
									};
									handler.sendMessage(message);
								}

								@Override
								public void errorBackcall(Object obj) {
									Message msg = Message.obtain();
									msg.obj = new TaskHandler.Task() {
										@Override
										public void exec() {
											Toast.makeText(UserInfoPage.this, "无法显示,加载数据为空", Toast.LENGTH_SHORT).show();
										}
									};
									handler.sendMessage(msg);
								}
							},UserInfoPage.this);
				}
			};
			thread.start();
		}
	}

	/**
	 * Sends the uid and the image file to uploadAvatar and reports through the callback below,
	 * posting a toast on both success and failure.
	 */
	private void uploadFile(File file) {
		GameDataServiceImpl gameServiceImpl = new GameDataServiceImpl();
		gameServiceImpl.uploadAvatar(String.valueOf(uid), file, new DataCallback() {

			@Override
			public void backcall(Object obj) {
				Object info[] = (Object[]) obj;
				String uploadMsg = null;
				int status = (Integer) info[0];
				if(status == 0){
					uploadMsg = "头像修改失败";
				}else {
					// On success the "userImageIschange" flag is saved with commit, which writes
					// before backcall continues.
					prefsEditor.putBoolean("userImageIschange", true);
					prefsEditor.commit();
					uploadMsg = "头像修改成功";
				}
				// The toast is posted before the throw below, so a failed upload still shows its
				// message.
				Message message = Message.obtain();
				final String finalMsg = uploadMsg;
				message.obj = new TaskHandler.Task() {
					@Override
					@SuppressLint("NewApi")
					public void exec() {
						Toast.makeText(UserInfoPage.this,finalMsg,Toast.LENGTH_SHORT).show();
					}
				};
				handler.sendMessage(message);
				if(status == 0){
					// Refused: prepareAvatar's catch shows the upload error and keeps the old avatar.
					throw new IllegalStateException(finalMsg);
				}
			}

			@Override
			public void errorBackcall(Object obj) {
				// A request that never got through fails as a refused upload does.
				backcall(new Object[] { 0 });
			}
		}, this);


	}

	/**
	 * Closes the page; nothing is saved here.
	 */
	private final OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private final OnClickListener avatarClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CharSequence[] items = { getString(R.string.img_from_album), getString(R.string.img_from_camera) };
			showAvatarDialog(items);
		}
	};
	/**
	 * Preselects genders[1] only when the text already shows that entry. Every other text,
	 * including the placeholder, preselects index 0.
	 */
	private final OnClickListener sexClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(sexText.getText().equals("男")){
				genderListener = new GenderDialogListener(0);
			}else if(sexText.getText().equals("女")){
				genderListener = new GenderDialogListener(1);
			}else {
				genderListener = new GenderDialogListener(0);
			}
			Dialog dialog = new AlertDialog.Builder(UserInfoPage.this).setTitle("性别选择")
					.setIcon(android.R.drawable.btn_star)
					.setSingleChoiceItems(genders, genderListener.getSelected(), genderListener).create();
			dialog.show();

		}
	};

	/**
	 * Zero-based month, matching DatePickerDialog. Seeded by loadUserInfo and read when the picker
	 * opens.
	 */
	private int birthYear,birthMonth,birthDay;


	private final OnClickListener birthClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker opens at the date seeded by loadUserInfo.
			Dialog dialog = new DatePickerDialog(UserInfoPage.this, 
					new DatePickerDialog.OnDateSetListener() {  

						public void onDateSet(DatePicker view, int year, int month,
								int dayOfMonth) {
							if(year > currentYear()){
								ImageViewLoader.showToast(UserInfoPage.this, "选择年份不能大于当前年份，请重新设置!"); 
								return;
							}else if(year == currentYear()){
								// The month is zero-based, hence the +1 before comparing with the
								// two-digit "MM" value. Any later year is rejected. In the current
								// year, any month after the current one is also rejected, and in
								// the current month any day at or after today.
								if((month+1) > currentMonth()){
									ImageViewLoader.showToast(UserInfoPage.this, "当前月不能大于今月，请重新设置!"); 
									return;
								}else if((month + 1) == currentMonth()){
									if(dayOfMonth >= currentDay()){
										ImageViewLoader.showToast(UserInfoPage.this, "当前日不能大于或等于今日，请重新设置!"); 
										return;
									}
								}
							}
							// Month and day are zero-padded to two digits: month index 8 gives
							// "09", index 9 gives "10", and day 3 gives "03".
							String monthValue = ((month + 1) < 10) ? ("0" + (month+1)) : (month+1) + "";
							String dayValue = (dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth + "";
							final String birthStr = year + "-" + monthValue + "-" + dayValue;

							// The text changes before the request is sent, so the new date shows
							// even if the update later fails.
							birthText.setText(birthStr);

							try {
								// The sex and city are taken from their text views and
								// URL-encoded. The birthday goes in as the plain year-month-day
								// string.
								final String sex = URLEncoder.encode(sexText.getText().toString(), "UTF-8");  
								final String address = URLEncoder.encode(cityText.getText().toString(), "UTF-8");  
								updateUserInfo(sex, birthStr, address);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						// Each helper formats the current time with a new SimpleDateFormat. "MM"
						// gives 1 to 12, which is why onDateSet adds 1 to its month before
						// comparing.
						private int currentYear() {
							return Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
						}
						
						private int currentMonth() {
							return Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));
						}
						
						private int currentDay() {
							return Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
						}

					},  
					birthYear,birthMonth,birthDay
					);  
			dialog.show();

		}
	};

	/**
	 * A new popup is built on every click, shown at the bottom centre of popLayout's window, with
	 * the height set in createCityPopup.
	 */
	private final OnClickListener cityClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PopupWindow pop = createCityPopup(UserInfoPage.this);
			int[] location = new int[2];
			popLayout.getLocationOnScreen(location);
			pop.showAtLocation(popLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -screenHeight);
		}
	};
	/**
	 * selected is an index into genders. onClick stores the chosen index, shows that entry, sends
	 * it with the current birthday and city, and then closes the dialog.
	 */
	class GenderDialogListener implements DialogInterface.OnClickListener {
		private int selected;
		public GenderDialogListener(int selected) {
			this.selected = selected;
		}
		public void setSelected(int selected) {
			this.selected = selected;
		}
		public int getSelected() {
			return selected;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setSelected(which);
			sexText.setText(genders[selected]);
			try {
				// The chosen genders entry is URL-encoded and sent as sex, together with the
				// encoded city text and the plain birthday text.
				final String sex = URLEncoder.encode(genders[selected], "UTF-8");  
				final String address = URLEncoder.encode(cityText.getText().toString(), "UTF-8");  
				updateUserInfo(sex, birthText.getText().toString(), address);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			dialog.dismiss();
		}
	}

	/**
	 * Shared by all three wheels. While any wheel is being dragged, the changing listeners skip
	 * rebuilding the lower wheels, and the rebuild happens once when scrolling finishes.
	 */
	private boolean isWheelScrolling = false;
	/**
	 * Builds three linked wheels: province index i picks CITIES[i], and city index j then picks
	 * COUNTIES[i][j]. The header text follows the wheel that last stopped, and Submit reads all
	 * three current items.
	 */
	private PopupWindow createCityPopup(Context context) {
		final PopupWindow popupWindow = new PopupWindow(context);
		View customView = LayoutInflater.from(UserInfoPage.this).inflate(R.layout.userinfo_cities_layout, null);
		popupWindow.setContentView(customView);

		cityNameText = (TextView) customView.findViewById(R.id.tv_cityName);
		// 省
		WheelView province = (WheelView) customView.findViewById(R.id.provice);
		province.setVisibleItems(3);
		ProvinceAdapter provinceAdapter = new ProvinceAdapter(this);

		province.setViewAdapter(provinceAdapter);

		// 城市
		final String[][] cities = AddressData.CITIES;
		//地区
		final String[][][] areas = AddressData.COUNTIES;

		final WheelView city = (WheelView) customView.findViewById(R.id.city);
		city.setVisibleItems(0);

		province.addChangingListener(new com.wheel.widget.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (!isWheelScrolling) {
					// Rebuilds the city wheel for changes that happen without a drag, such as
					// setCurrentItem.
					updateCityWheel(city, cities, newValue);
				}
			}
		});

		province.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				isWheelScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				isWheelScrolling = false;
				// Once the drag ends, the city list is rebuilt for the final province and the
				// header shows only the province.
				updateCityWheel(city, cities, province.getCurrentItem());
				cityNameText.setText(AddressData.PROVINCES[province.getCurrentItem()]);
			}
		});

		final WheelView area = (WheelView) customView.findViewById(R.id.area);
		area.setVisibleItems(0);

		city.addChangingListener(new com.wheel.widget.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!isWheelScrolling) {
					updateCountyWheel(area, areas, province.getCurrentItem(), newValue);
				}
			}

		});


		city.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				isWheelScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				isWheelScrolling = false;
				// The county list is rebuilt for the final city, and the header shows the province
				// and city.
				updateCountyWheel(area, areas, province.getCurrentItem(), city.getCurrentItem());
				cityNameText.setText(AddressData.PROVINCES[province.getCurrentItem()] + " " 
						+ AddressData.CITIES[province.getCurrentItem()][city.getCurrentItem()]);
			}
		});
		area.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				isWheelScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				isWheelScrolling = false;
				cityNameText.setText(AddressData.PROVINCES[province.getCurrentItem()] + " " 
						+ AddressData.CITIES[province.getCurrentItem()][city.getCurrentItem()]
								+ " " + AddressData.COUNTIES[province.getCurrentItem()][city.getCurrentItem()][area.getCurrentItem()]);
			}
		});

		// Starts on province index 1. The city and county wheels are filled only through the
		// listeners above.
		province.setCurrentItem(1);

		cancelButton = (Button) customView.findViewById(R.id.tv_cacel);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		submitButton = (Button) customView.findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Joins the province, city and county with single spaces. The same string is shown
				// in cityText and sent, URL-encoded, as the address.
				String cityName = AddressData.PROVINCES[province.getCurrentItem()] + " " 
						+ AddressData.CITIES[province.getCurrentItem()][city.getCurrentItem()] 
								+ " " + AddressData.COUNTIES[province.getCurrentItem()][city.getCurrentItem()][area.getCurrentItem()];
				cityText.setText(cityName);
				try {
					final String sex = URLEncoder.encode(sexText.getText().toString(), "UTF-8");  
					final String address = URLEncoder.encode(cityName, "UTF-8");  
					updateUserInfo(sex, birthText.getText().toString(), address);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				popupWindow.dismiss();
			}
		});
		// The popup spans the full screen width and half the screen height. It is focusable and
		// accepts outside touches.
		popupWindow.setWidth(screenWidth);
		popupWindow.setHeight(screenHeight / 2);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * Gives the wheel a fresh adapter with the province's cities at text size 18 and selects index
	 * length/2: 5 cities select index 2, and 4 cities also select index 2.
	 */
	private void updateCityWheel(WheelView wheel, String[][] cities,int provinceIndex) {
		com.wheel.widget.adapters.ArrayWheelAdapter<String> cityAdapter = new com.wheel.widget.adapters.ArrayWheelAdapter<String>(this, cities[provinceIndex]);// 所选省里的城市
		cityAdapter.setTextSize(18);
		wheel.setViewAdapter(cityAdapter);// 设置第二个轮子数据适配器
		wheel.setCurrentItem(cities[provinceIndex].length/2);// 默认选中中间一项
	}


	/**
	 * Works the same way for the counties of one city. For example, 7 counties select index 3.
	 */
	private void updateCountyWheel(WheelView wheel, String[][][] areas,int provinceIndex,int cityIndex) {
		com.wheel.widget.adapters.ArrayWheelAdapter<String> areaAdapter = new com.wheel.widget.adapters.ArrayWheelAdapter<String>(this, areas[provinceIndex][cityIndex]);// 所选城市里的地区
		areaAdapter.setTextSize(18);
		wheel.setViewAdapter(areaAdapter);// 设置第三个轮子数据适配器
		wheel.setCurrentItem(areas[provinceIndex][cityIndex].length/2);// 默认选中中间一项
	}



	//省的适配器
	private class ProvinceAdapter extends com.wheel.widget.adapters.AbstractWheelTextAdapter {
		/**
		 * One entry per province, in the order of the first index of AddressData.CITIES and
		 * COUNTIES.
		 */
		private final String provinces[] = AddressData.PROVINCES;

		/**
		 * Each item inflates userinfo_country_layout and writes getItemText into its country_name
		 * view.
		 */
		protected ProvinceAdapter(Context context) {
			super(context, R.layout.userinfo_country_layout, 0);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int i, View view, ViewGroup viewgroup) {
			// Delegates to the base adapter, which reuses or inflates the item view and sets its
			// text.
			return super.getItem(i, view, viewgroup);
		}

		@Override
		public int getItemsCount() {
			// Number of provinces. getItemText(i) below returns the name at that index, which matches the
			// first index used for CITIES and COUNTIES.
			return provinces.length;
		}

		@Override
		protected CharSequence getItemText(int i) {
			return provinces[i];
		}

	}

	/**
	 * Marks the page start and resumes the analytics session. onPause ends the page and pauses the
	 * session.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserInfoPage");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserInfoPage");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

}
