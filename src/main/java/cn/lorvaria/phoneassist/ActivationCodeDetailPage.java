/*
 * Shows the activation-code details of one gift, chosen by the "aid" extra, loading them on a
 * worker thread and filling the views when the result arrives. Every network call runs on its own
 * Thread and reports through a DataCallback, and each callback wraps its UI work in a Task sent to
 * the handler built on the main looper. A successful detail load starts two more requests, both
 * keyed by the gift's did: one for a page of five related gifts and one for the app name shown in
 * the title. Claiming a code is gated by codeReady and the button's clickability, which stay off
 * from the request until the code dialog is closed or the request fails. The overflow popup offers
 * the user's card page and a share intent, and tapping a related gift replaces this page with a
 * new instance for that gift.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.TaskHandler.Task;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ActivationCodeDetailPage extends Activity {

	private ImageView moreBtn;
	private ImageView returnBtn;
	private Button getCodeBtn;
	private Button amoyCodeBtn;
	private Button overTimeCodeBtn;
	private Button waitOpenCodeBtn;
	private LinearLayout otherCodeLayout;
	private View popupContentView;
	private PopupWindow popupWindow;

	/**
	 * Set on the callback thread by detailCallback before any UI Task is posted, and null until
	 * the first successful load, which is why the share button checks it.
	 */
	private AppGiftNoData gift;
	private AppListItemData listItem;

	private TextView codeTitleTv;
	private TextView proportionValueTv;
	private ProgressBar proportionBar;
	private TextView companyValueTv;
	private TextView usetimeValueTv;
	private TextView endTimeValueTv;
	private TextView activationTitleTv;

	private Bundle extras;
	private LinearLayout detailLayout;
	private LinearLayout scrollMainLayout;
	private LinearLayout methodLayout;
	private ProgressBar detailProgressBar;
	private RelativeLayout headerLayout;
	private View brokenNetView;
	/**
	 * Three quarters of the screen height, e.g. 1920 px gives 1440. It is used as the height of
	 * the broken-network view, not of the popup, which wraps its content.
	 */
	private int popupHeight;
	private int screenWidth;
	private int giftAid;
	private int uid;
	/**
	 * True while a code fetch may start. requestCode clears it, and it is set again when the fetch
	 * fails or the code dialog is copied or closed, so repeated taps can't launch overlapping
	 * requests.
	 */
	private boolean codeReady = true;

	private SharedPreferences prefs;
	/**
	 * Read by showCopyDialog, which shows a toast instead of a dialog once the page has been
	 * destroyed.
	 */
	private boolean destroyed = false;
	/**
	 * Built on the main looper. Worker-thread callbacks send their Tasks through it so that view
	 * changes are queued onto the main thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_code_detail);
		handler = new TaskHandler(Looper.getMainLooper());
		prefs = getSharedPreferences("phoneassist", Activity.MODE_PRIVATE);
		destroyed = false;
		extras = getIntent().getExtras();
		// The launching intent must carry extras, and a missing "aid" reads as 0 and is sent as
		// such.
		giftAid = extras.getInt("aid");

		popupContentView = View.inflate(getApplicationContext(),
				R.layout.gift_popubwindow, null);

		popupWindow = new PopupWindow(popupContentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that outside touches and Back can dismiss the popup,
		// which older platform versions ignore when there is no background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Views must be found before listeners are bound and before loadDetail starts, because the
		// callbacks' Tasks use these fields.
		findViews();
		bindClickListeners();
		loadDetail();

		bindPopupButtons();

		// screenWidth and popupHeight are set after loadDetail starts, but posted Tasks read them
		// only after onCreate returns to the main looper.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		popupHeight = dm.heightPixels * 3 / 4;
	}

	private void bindPopupButtons() {
		popupContentView.findViewById(R.id.mygift).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMyCard();
					}
				});

		popupContentView.findViewById(R.id.share).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Before the detail load succeeds there is no title to share, so the tap
						// only closes the popup.
						if (gift == null) {
							popupWindow.dismiss();
							return;
						}
						Intent it = new Intent(Intent.ACTION_SEND);
						it.setType("text/plain");
						it.putExtra(Intent.EXTRA_SUBJECT, "分享");
						it.putExtra(
								Intent.EXTRA_TEXT,
								"我在星河游戏盒（gamebox.example）" + "发现了“"
										+ gift.getTitle() + "”"
										+ "礼包，推荐一下！http://ka.gamebox.example/card/"
										+ giftAid + ".html");
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The chooser lets the user pick the sharing app and uses the page title
						// as its caption.
						startActivity(Intent.createChooser(it, getTitle()));
						popupWindow.dismiss();
					}
				});

	}

	private final DataCallback detailCallback = new DataCallback() {

		@Override
		public void errorBackcall(Object data) {
			showNetworkError();
		}

		@Override
		public void backcall(Object data) {
			// The detail payload is an Object[] whose first element is the gift. It is stored
			// here, off the main thread, before the UI Task is posted.
			gift = (AppGiftNoData) ((Object[]) data)[0];
			Message msg = Message.obtain();
			msg.obj = new Task() {

				@Override
				public void exec() {
					// Reveals the sections hidden in findViews and swaps the spinner for the
					// filled details.
					headerLayout.setVisibility(View.VISIBLE);
					methodLayout.setVisibility(View.VISIBLE);
					detailLayout.setVisibility(View.VISIBLE);
					detailProgressBar.setVisibility(View.GONE);
					fillDetails();

					// Both follow-up requests need gift.getDid(), so they start only after gift is
					// set. They run in parallel, and each posts its own Task.
					new Thread() {
						@Override
						public void run() {
							new GameDataServiceImpl().getGiftList(
									new String[][] { { "did",
											"" + gift.getDid() },
											{ "pageSize", "5" } },
									giftListCallback,
									ActivationCodeDetailPage.this);
						}
					}.start();
					new Thread() {
						public void run() {
							loadTitle();
						}
					}.start();
				}
			};

			handler.sendMessage(msg);
		}
	};

	private void loadDetail() {
		new Thread() {
			@Override
			public void run() {
				// When offline no request is made, and the broken-network view is shown directly.
				if (HttpUtils.isNetworkAvailable(ActivationCodeDetailPage.this)) {

					new GameDataServiceImpl()
							.getCardGiftDetail(
									new String[][] { { "aid",
											String.valueOf(giftAid) } },
									detailCallback,
									ActivationCodeDetailPage.this);
				} else {
					showNetworkError();
				}

			}
		}.start();
	}

	private void loadTitle() {
		// Looks up the app item by passing the gift's did as "aid". On error the title keeps
		// whatever text the layout gave it.
		new GameDataServiceImpl().getAppItemData(
				new String[][] { { "aid", String.valueOf(gift.getDid()) } },
				new DataCallback() {

					@Override
					public void errorBackcall(Object data) {
					}

					@Override
					public void backcall(Object data) {
						listItem = (AppListItemData) data;
						Message msg = Message.obtain();
						msg.obj = new Task() {
							@Override
							public void exec() {
								activationTitleTv.setText(listItem.getName()
										+ "激活码");
							}
						};
						handler.sendMessage(msg);
					}
				}, this);
	}

	/**
	 * Hides all content sections and shows the broken-network view in the scroll area, sized to
	 * the screen width and three quarters of the screen height.
	 */
	private void showNetworkError() {
		Message msg = Message.obtain();
		msg.obj = new Task() {

			@Override
			public void exec() {
				detailProgressBar.setVisibility(View.GONE);
				headerLayout.setVisibility(View.GONE);
				methodLayout.setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				ensureBrokenNetView();
				scrollMainLayout.addView(brokenNetView,
						new ViewGroup.LayoutParams(screenWidth, popupHeight));
			}
		};
		handler.sendMessage(msg);
	}

	/**
	 * Inflates the broken-network view once and reuses it. Its refresh button removes it, restores
	 * the sections and calls loadDetail again.
	 */
	private void ensureBrokenNetView() {
		if (brokenNetView == null) {
			brokenNetView = getLayoutInflater().inflate(
					R.layout.broken_network_view, null);
			brokenNetView.findViewById(R.id.broken_net_refresh)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							headerLayout.setVisibility(View.VISIBLE);
							methodLayout.setVisibility(View.VISIBLE);
							detailLayout.setVisibility(View.VISIBLE);
							scrollMainLayout.removeView(brokenNetView);
							loadDetail();
						}
					});
		}
	}

	private void findViews() {
		moreBtn = (ImageView) findViewById(R.id.activation_code_detail_more_btn);
		returnBtn = (ImageView) findViewById(R.id.code_return_btn);
		getCodeBtn = (Button) findViewById(R.id.get_code_btn);
		amoyCodeBtn = (Button) findViewById(R.id.amoy_code_btn);
		overTimeCodeBtn = (Button) findViewById(R.id.over_time_code_btn);
		waitOpenCodeBtn = (Button) findViewById(R.id.wait_open_code_btn);
		codeTitleTv = (TextView) findViewById(R.id.code_title_tv);
		proportionValueTv = (TextView) findViewById(R.id.code_proportion_value_tv);
		companyValueTv = (TextView) findViewById(R.id.code_company_value_tv);
		usetimeValueTv = (TextView) findViewById(R.id.gift_usetime_value_tv);
		endTimeValueTv = (TextView) findViewById(R.id.gift_usetime_value_tv2);
		activationTitleTv = (TextView) findViewById(R.id.activation_code_title_tv);
		proportionBar = (ProgressBar) findViewById(R.id.code_proportion_pbar);
		detailProgressBar = (ProgressBar) findViewById(R.id.gidt_detail_progress);
		otherCodeLayout = (LinearLayout) findViewById(R.id.other_code_layout);
		detailLayout = (LinearLayout) findViewById(R.id.code_detail_relative_layout);
		scrollMainLayout = (LinearLayout) findViewById(R.id.code_scrollview_main);
		methodLayout = (LinearLayout) findViewById(R.id.code_scrollview_method);
		headerLayout = (RelativeLayout) findViewById(R.id.code_scrollview_header);
		// Content stays hidden until the detail load succeeds, so meanwhile only the progress
		// spinner shows.
		headerLayout.setVisibility(View.GONE);
		methodLayout.setVisibility(View.GONE);
		detailLayout.setVisibility(View.GONE);
	}

	private void bindClickListeners() {
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while a fetch is in progress or its dialog is open.
				if (codeReady) {
					// A uid of -1 means there is no saved login. The toast is shown first, and
					// requestCode then opens the login page.
					if (-1 == prefs.getInt("uid", -1)) {
						Toast.makeText(getApplicationContext(), "请登录",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
								"正在从库中提取卡号请稍等", Toast.LENGTH_LONG).show();
					}

					requestCode();
				}
			}
		});

		amoyCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestAmoyCode();
			}
		});

		overTimeCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ActivationCodeDetailPage.this, "该激活码已过期",
						Toast.LENGTH_LONG).show();
			}
		});

		waitOpenCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ActivationCodeDetailPage.this, "该激活码尚未开启",
						Toast.LENGTH_LONG).show();
			}
		});

		moreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
				}
			}
		});

	}

	private void requestCode() {
		// Reads the saved uid at tap time, so a login completed since the page opened is picked
		// up.
		uid = prefs.getInt("uid", -1);
		if (-1 == uid) {
			Intent login = new Intent(this, UserLoginPage.class);
			// CLEAR_TOP reuses a login activity already in the task and clears the activities
			// above it.
			login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(login);
		} else {
			if (codeReady) {
				// Both the flag and the button are disabled before the thread starts, and
				// fetchCodeCallback or the code dialog re-enables them.
				codeReady = false;
				getCodeBtn.setClickable(false);
				new Thread() {
					@Override
					public void run() {
						new GameDataServiceImpl()
								.getCardNumber(
										new String[][] {
												{ "aid",
														String.valueOf(giftAid) },
												{ "uid", String.valueOf(uid) } },
										fetchCodeCallback,
										ActivationCodeDetailPage.this);
					}
				}.start();
			}
		}
	}

	private final DataCallback fetchCodeCallback = new DataCallback() {

		@Override
		public void errorBackcall(Object data) {
			// On failure the claim button is only re-enabled, and the user gets no message.
			Message msg = Message.obtain();
			msg.obj = new Task() {
				@Override
				public void exec() {
					codeReady = true;
					getCodeBtn.setClickable(true);
				}
			};
			handler.sendMessage(msg);
		}

		@Override
		public void backcall(Object data) {
			Object[] arr = (Object[]) data;
			final String state = (String) arr[0];
			final String cardNo = (String) arr[1];
			Message msg = Message.obtain();
			// State "1" means a fresh code, shown under the gift title. Any other state shows the
			// returned number under a heading saying it is the code already claimed today.
			if (null != state && "1".equals(state)) {
				msg.obj = new Task() {

					@Override
					public void exec() {
						showCopyDialog(cardNo, gift.getTitle());
					}
				};
			} else {

				msg.obj = new Task() {
					@Override
					public void exec() {
						showCopyDialog(cardNo, "你今天已经领取的卡号");
					}
				};
			}
			handler.sendMessage(msg);
		}
	};

	private void requestAmoyCode() {
		new Thread() {
			@Override
			public void run() {
				new GameDataServiceImpl().getTaohao(
						new String[][] { { "aid", String.valueOf(giftAid) } },
						amoyCallback, ActivationCodeDetailPage.this);
			}

		}.start();
	}

	private final DataCallback amoyCallback = new DataCallback() {

		// A failed request leaves the page unchanged and shows nothing.
		@Override
		public void errorBackcall(Object data) {

		}

		@Override
		public void backcall(Object data) {
			Object[] arr = (Object[]) data;
			// The payload is {Integer state, String[] codes}; codes holds up to three numbers, and
			// the random index falls among those it holds.
			final int state = (Integer) arr[0];
			final String[] cardNos = (String[]) arr[1];
			Message msg = Message.obtain();

			if (state == 1) {

				msg.obj = new Task() {

					@Override
					public void exec() {
						// Counts the leading non-null entries and picks one at random. With {"A",
						// "B", null}, count is 2, and Math.random() = 0.7 gives i = (int) 1.4 = 1,
						// so "B" is shown.
						int count = 0;
						while (count < cardNos.length && cardNos[count] != null) {
							count++;
						}
						int i = (int) (Math.random() * count);
						showCopyDialog(cardNos[i], gift.getTitle());
					}
				};
			} else {

				// Any state other than 1 only shows a toast asking whether codes were requested
				// too often in a short time.
				msg.obj = new Task() {
					@Override
					public void exec() {
						Toast.makeText(getApplicationContext(),
								"淘号失败, 请检查是否短时间内连续淘号.", Toast.LENGTH_LONG).show();
					}
				};
			}
			handler.sendMessage(msg);
		}
	};

	private void showCopyDialog(final String cardNo, String title) {
		View dialogView = getLayoutInflater().inflate(
				R.layout.copy_gift_number, null);
		TextView nameTv = (TextView) dialogView
				.findViewById(R.id.copy_number_name_tv);
		TextView valueTv = (TextView) dialogView
				.findViewById(R.id.copy_number_value_tv);
		Button copyBtn = (Button) dialogView
				.findViewById(R.id.copy_number_btn);
		ImageView closeImg = (ImageView) dialogView
				.findViewById(R.id.number_close_img);
		// A destroyed activity can no longer host a dialog, so instead a toast says the gift has
		// been stored in the user's code box.
		if (!destroyed) {
			final Dialog dialog = new Dialog(ActivationCodeDetailPage.this,
					R.style.dialog);
			dialog.setContentView(dialogView);
			// The dialog is not cancelable, so it closes only through the copy button or the close
			// image, and each of these re-enables the claim button.
			dialog.setCancelable(false);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The dialog width is 90% of the screen width, e.g. 1080 px gives 972 px.
			lp.width = screenWidth * 9 / 10;
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);
			dialog.show();

			// Concatenating with an empty string turns a null title or number into the text
			// "null".
			nameTv.setText("" + title);
			valueTv.setText("" + cardNo);
			copyBtn.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// ClipData and the content ClipboardManager exist from Honeycomb on, while
					// older versions use the text ClipboardManager. Both paths copy the same
					// number.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("cardNo",
								cardNo));
						Toast.makeText(ActivationCodeDetailPage.this,
								"已复制到剪贴板", Toast.LENGTH_LONG).show();
					} else {
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(cardNo);
						Toast.makeText(ActivationCodeDetailPage.this,
								"已复制到剪贴板", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
					codeReady = true;
					getCodeBtn.setClickable(true);
				}
			});

			closeImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					codeReady = true;
					getCodeBtn.setClickable(true);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "礼包已经存入您的存号箱中",
					Toast.LENGTH_SHORT).show();
		}
	}

	private final DataCallback giftListCallback = new DataCallback() {

		@Override
		public void backcall(Object data) {

			Object[] arr = (Object[]) data;
			// Unchecked cast, because the first payload element is expected to be the gift list.
			List<AppGiftNoData> list = (List<AppGiftNoData>) arr[0];
			Message msg = Message.obtain();
			msg.obj = new Task() {
				@Override
				public void exec() {
					// With no related gifts the detail layout is hidden rather than left empty,
					// and the error path does the same.
					if (list == null || list.size() == 0) {
						detailLayout.setVisibility(View.GONE);
					} else {
						for (AppGiftNoData item : list) {
							addGiftItem(item);
						}
					}
				}
			};
			handler.sendMessage(msg);

		}

		@Override
		public void errorBackcall(Object data) {
			Message msg = Message.obtain();
			msg.obj = new Task() {
				@Override
				public void exec() {
					detailLayout.setVisibility(View.GONE);
				}
			};
			handler.sendMessage(msg);
		}
	};

	private void addGiftItem(final AppGiftNoData data) {
		View convertView = getLayoutInflater().inflate(
				R.layout.gift_detail_gift_item, null);
		Button getNumberBtn = (Button) convertView
				.findViewById(R.id.get_number_relative_item_btn);
		Button amoyNumberBtn = (Button) convertView
				.findViewById(R.id.amoy_number_relative_item_btn);
		Button overtimeBtn = (Button) convertView
				.findViewById(R.id.overtime_relative_item_btn);
		Button waitBtn = (Button) convertView
				.findViewById(R.id.wait_relative_item_btn);
		TextView titleTv = (TextView) convertView
				.findViewById(R.id.card_detail_item_tilte_tv);
		TextView overplusTv = (TextView) convertView
				.findViewById(R.id.card_detail_item_overplus_value_tv);

		titleTv.setText(data.getTitle());
		overplusTv.setText(data.getEndline());
		// Status mapping for related rows: -2 shows the amoy button, 0 the get button, -3 the
		// expired button, and any other value, including -1, the waiting button. Unlike
		// fillDetails, exactly one button always shows.
		if (-2 == data.getStatus()) {
			amoyNumberBtn.setVisibility(View.VISIBLE);
		} else {
			if (data.getStatus() == 0) {
				getNumberBtn.setVisibility(View.VISIBLE);
			} else {
				if (-3 == data.getStatus()) {
					overtimeBtn.setVisibility(View.VISIBLE);
				} else {
					waitBtn.setVisibility(View.VISIBLE);
				}
			}

		}
		// Every button and the row itself open the same gift page, so the visible button only
		// signals status and no code is claimed from this list.
		amoyNumberBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftDetail(data);
			}
		});
		getNumberBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftDetail(data);
			}
		});
		overtimeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftDetail(data);
			}
		});
		waitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openGiftDetail(data);
			}
		});

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openGiftDetail(data);
			}
		});
		otherCodeLayout.addView(convertView);
	}

	private void openGiftDetail(AppGiftNoData data) {
		// Opens a new instance of this page for the chosen gift and finishes the current one, so
		// Back does not return to the previous gift.
		Intent it = new Intent(this, ActivationCodeDetailPage.class);
		Bundle bundle = new Bundle();
		bundle.putInt("aid", data.getAid());
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}

	private void fillDetails() {
		codeTitleTv.setText(gift.getTitle());
		// The proportion serves as both a percent label and the bar's progress, e.g. 35 shows
		// "35%" and sets the progress to 35.
		proportionValueTv.setText(gift.getProportion() + "%");
		proportionBar.setProgress(gift.getProportion());
		companyValueTv.setText(gift.getOperat());
		usetimeValueTv.setText(gift.getDateline());
		endTimeValueTv.setText(gift.getEndline());

		// Only one of the four action buttons becomes visible, and a status outside -3..0 leaves
		// all of them hidden.
		switch (gift.getStatus()) {
		case -2:
			amoyCodeBtn.setVisibility(View.VISIBLE);
			break;
		case -3:
			overTimeCodeBtn.setVisibility(View.VISIBLE);
			break;
		case -1:
			waitOpenCodeBtn.setVisibility(View.VISIBLE);
			break;
		case 0:
			getCodeBtn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		WebView wv = (WebView) findViewById(R.id.code_way_wv);
		wv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The intro is rendered as HTML with no base URL, so relative links in it have nothing to
		// resolve against.
		wv.loadDataWithBaseURL(null, gift.getIntro(), "text/html", "utf-8",
				null);
	}

	public void onResume() {
		super.onResume();
		// Paired with the calls in onPause, so the analytics page and session timing cover only
		// the time the page is in the foreground.
		MobclickAgent.onPageStart("ActivationCodeDetailPage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivationCodeDetailPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	public void openMyCard() {
		// Rereads preferences on each call, because this method is also reached from
		// onActivityResult after a login.
		prefs = getSharedPreferences("phoneassist", Activity.MODE_PRIVATE);
		uid = prefs.getInt("uid", -1);

		if (uid == -1) {
			Intent it = new Intent(this, UserLoginPage.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Started for a result with request code 100, but onActivityResult checks only the
			// result code.
			this.startActivityForResult(it, 100);
		} else {
			if (HttpUtils.isNetworkAvailable(this)) {
				startActivity(new Intent(this, MyCardPage.class));
			} else {
				// The offline toast is sent through the handler, so it shows after the current
				// click has been handled.
				Message msg = Message.obtain();
				msg.obj = new Task() {

					@Override
					public void exec() {
						Toast.makeText(ActivationCodeDetailPage.this,
								"无法查看,请检查网络是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				};
				handler.sendMessage(msg);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. A result of 20 from any started activity reruns
		// openMyCard, which rereads uid, and other results are ignored.
		switch (resultCode) {
		case 20:
			openMyCard();
			break;
		}
	}
}
