/*
 * Builds and shows the app's modal dialogs from one shared helper: a privacy consent prompt, a
 * single-button notice, a share sheet, a gift-code result, a three-code dialog that can fetch a
 * new set over the network, an overlay-permission prompt and an exit confirmation. Each show
 * method inflates a layout or builds an AlertDialog, wires its buttons, keeps the dialog in a
 * field so the listeners can dismiss it, and then shows it. Every dialog here is non-cancelable,
 * so back presses cannot close it. Copy buttons write a code to the clipboard through the
 * framework or the legacy clipboard, chosen by SDK level. State kept across calls lives in the
 * singleton: the dialog fields and a two-count latch used by the privacy refusal.
 */
package cn.lorvaria.phoneassist.H5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.H5.common.GiftData;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.PrivacyActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ContextUtil;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个用来展示dialog的帮助类, 单例对象
 */
public class DialogHelper {
    /**
     * Created lazily in getInstance. It is volatile so that the unlocked read after the
     * synchronized block sees the fully assigned reference.
     */
    public volatile static DialogHelper instance;
    /**
     * Each dialog field holds the most recently shown dialog of its kind. Showing that kind again
     * overwrites the field, and listeners read the field when clicked, so they act on the newest
     * dialog.
     */
    private AlertDialog privacyDialog;
    private AlertDialog shareDialog;
    private AlertDialog giftDialog;
    private AlertDialog giftPageDialog;
    private AlertDialog clearDialog;

    /**
     * Receives the user's answer from the privacy dialog. onAgree fires on the first confirm
     * click. onRefuse fires only once the shared latch reaches zero.
     */
    public interface PrivacyCallback {
        void onAgree();

        void onRefuse();
    }


    /**
     * Every call takes the class lock and creates the object only when none exists, so concurrent
     * first calls still produce a single instance.
     */
    public static DialogHelper getInstance() {
        synchronized (DialogHelper.class) {
            if (instance == null) {
                instance = new DialogHelper();
            }
        }
        return instance;
    }

    // 拒绝按钮需点击两次才会生效
    private CountDownLatch latch = new CountDownLatch(2);

    /**
     * Shows the privacy consent dialog over the activity. Because it is non-cancelable and ignores
     * outside touches, only the refuse and confirm handlers can dismiss it.
     */
    public void showPrivacyDialog(Activity activity, PrivacyCallback callback) {
        View contentView = View.inflate(activity, R.layout.privacy_dialog, null);
        // Opening the policy page starts another activity and leaves this dialog in place, so the
        // user returns to the same prompt afterwards.
        contentView.findViewById(R.id.textView13).setOnClickListener(v -> {
            Intent intent = new Intent(activity, PrivacyActivity.class);
            activity.startActivity(intent);
        });

        // button7 takes the refuse path and button8 the confirm path, and both receive the same
        // callback.
        contentView.findViewById(R.id.button7).setOnClickListener(v -> handlePrivacyRefuse(callback, activity, v));
        contentView.findViewById(R.id.button8).setOnClickListener(v -> handlePrivacyConfirm(callback, v));

        privacyDialog = new AlertDialog.Builder(activity).setView(contentView).setCancelable(false).create();
        // A transparent window background lets the inflated layout draw its own shape in place of
        // the default dialog frame. The other dialogs below repeat this setup.
        privacyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
    }

    /**
     * Counts the shared latch down on every click. First click: the count goes from 2 to 1, so
     * only the warning toast appears. Second click: the count reaches 0, so onRefuse runs and the
     * dialog closes. A CountDownLatch never drops below zero, so any later click keeps the count
     * at 0 and calls onRefuse again. The latch belongs to the singleton and is never recreated, so
     * refusals from earlier showings of the dialog also count.
     */
    private void handlePrivacyRefuse(PrivacyCallback callback,
                                      Activity activity,
                                      View v) {
        latch.countDown();
        if (latch.getCount() == 0) {
            callback.onRefuse();
            if (privacyDialog != null) {
                privacyDialog.dismiss();
            }
        }
        // This is checked after the zero branch. It therefore matches only the first click, where
        // the toast warns that refusing again will exit.
        if (latch.getCount() == 1) {
            ToastUtils2.showToast(activity, "不同意将无法继续使用，如果再次点击将退出应用");
        }
    }

    /**
     * Agreeing needs one click and leaves the latch untouched. The callback runs before the
     * dismiss, so it is called even if no dialog reference is held.
     */
    private void handlePrivacyConfirm(PrivacyCallback callback, View v) {
        callback.onAgree();
        if (privacyDialog != null) {
            privacyDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable notice whose only way out is the sure button, which dismisses
     * whatever clearDialog refers to at click time.
     */
    public void showClearDialog(Activity activity) {
        View contentView = View.inflate(activity, R.layout.dialog_clear_layout, null);
        contentView.findViewById(R.id.sure)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clearDialog != null) {
                            clearDialog.dismiss();
                        }
                    }
                });
        clearDialog = new AlertDialog.Builder(activity).setView(contentView).setCancelable(false).create();
        clearDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        clearDialog.setCanceledOnTouchOutside(false);
        clearDialog.show();
    }

    /**
     * iconUrl is the image URL used for the thumbnails. url is the shared link, and gameName is
     * inserted into the title.
     */
    public void showShareDialog(Activity activity, UMShareListener umShareListener, String url, String gameName, String iconUrl) {
        // Each platform button builds its share payload at click time from url, gameName and
        // iconUrl, and passes the caller's listener to ShareAction. Sharing does not close the
        // dialog; only the close button dismisses it.
        View contentView = View.inflate(activity, R.layout.dialog_share_layout, null);
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        });
        // The first three platform buttons follow one recipe: a web link whose title embeds
        // gameName and whose thumbnail loads from iconUrl. They differ only in the platform
        // constant and the subject string. This button targets WEIXIN_CIRCLE.
        contentView.findViewById(R.id.py).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(activity, iconUrl);
                UMImage thumb = new UMImage(activity, iconUrl);
                image.compressStyle = UMImage.CompressStyle.SCALE;
                image.setThumb(thumb);
                UMWeb web = new UMWeb(url);
                // The game name is spliced between 《 and 》 after a fixed prefix. For example,
                // gameName "2048" produces the prefix followed by 《2048》.
                web.setTitle("我刚刚在星乐手游助手玩了《" + gameName + "》");
                web.setThumb(thumb);
                web.setDescription("星乐火爆手机游戏,HTML5游戏平台，各种手机游戏资源，一网打尽");
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withText("手机玩游戏，就在星乐手游助手。赶紧和小伙伴一起来玩吧")
                        .withSubject("H5游戏盒").withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        // Same payload as above, sent to WEIXIN with a different subject text.
        contentView.findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(activity, iconUrl);
                UMImage thumb = new UMImage(activity, iconUrl);
                image.compressStyle = UMImage.CompressStyle.SCALE;
                image.setThumb(thumb);
                UMWeb web = new UMWeb(url);
                web.setTitle("我刚刚在星乐手游助手玩了《" + gameName + "》");
                web.setThumb(thumb);
                web.setDescription("星乐火爆手机游戏,HTML5游戏平台，各种手机游戏资源，一网打尽");
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withText("手机玩游戏，就在星乐手游助手。赶紧和小伙伴一起来玩吧")
                        .withSubject("星乐手游助手").withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        // Same payload again, sent to QQ.
        contentView.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(activity, iconUrl);
                UMImage thumb = new UMImage(activity, iconUrl);
                image.compressStyle = UMImage.CompressStyle.SCALE;
                image.setThumb(thumb);
                UMWeb web = new UMWeb(url);
                web.setTitle("我刚刚在星乐手游助手玩了《" + gameName + "》");
                web.setThumb(thumb);
                web.setDescription("星乐火爆手机游戏,HTML5游戏平台，各种手机游戏资源，一网打尽");
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withText("手机玩游戏，就在星乐手游助手。赶紧和小伙伴一起来玩吧")
                        .withSubject("星乐手游助手").withMedia(web)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        // This button differs from the other three. The image loaded from iconUrl is both the web
        // thumbnail and the media actually shared, and its own thumb is the bundled
        // R.drawable.icon. The web object is not passed to ShareAction, so the link reaches the
        // post only through the text, which appends url at the end.
        contentView.findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(activity, iconUrl);
                UMImage thumb = new UMImage(activity, R.drawable.icon);
                image.setThumb(thumb);
                UMWeb web = new UMWeb(url);
                web.setTitle("我刚刚在星乐手游助手玩了《" + gameName + "》");
                web.setThumb(image);
                web.setDescription("星乐火爆手机游戏,HTML5游戏平台，各种手机游戏资源，一网打尽");
                new ShareAction(activity)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .withText("我刚刚在星乐手游助手玩了《" + gameName + "》。尽情享受，快来点击链接吧" + url)
                        .withSubject("星乐手游助手").withMedia(image)
                        .setCallback(umShareListener)
                        .share();
            }
        });
        // Sets the close listener a second time. A view keeps only its last click listener, so
        // this one runs, and it performs the same dismiss.
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        });

        // The dialog is created after all listeners are wired. Listeners read shareDialog when
        // clicked, by which time it holds this dialog, or a newer one if the method ran again.
        shareDialog = new AlertDialog.Builder(activity).setView(contentView).setCancelable(false).create();
        shareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();

    }

    /**
     * Shows the result of a gift-code claim, with code compared as a string. "1" and "2" display
     * cardNo and keep a copy button. Each listed negative value shows a fixed message and hides
     * the button. Any other value, including null, displays cardNo without the copy button.
     */
    public void showGiftDialog(final Activity activity, String code, final String cardNo) {
        View gView = View.inflate(activity, R.layout.dialog_gift_layout, null);
        gView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftDialog != null) {
                    giftDialog.dismiss();
                }
            }
        });
        TextView txt_code = (TextView) gView.findViewById(R.id.txt_code);
        // Both success values are handled identically: cardNo is displayed, and the sure button
        // copies it and shows a long toast.
        if (code != null && "1".equals(code)) {
            txt_code.setText(cardNo);
            gView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClipData and android.content.ClipboardManager arrived with HONEYCOMB. Older
                    // levels fall back to the deprecated android.text.ClipboardManager, which
                    // accepts plain text only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager copy = (ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // The label "cardNo" is only descriptive metadata on the clip; the text
                        // copied is the cardNo value.
                        ClipData clip = ClipData.newPlainText("cardNo", cardNo);
                        copy.setPrimaryClip(clip);
                        Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_LONG).show();
                    } else {
                        android.text.ClipboardManager copy = (android.text.ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        copy.setText(cardNo);
                        Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (code != null && "2".equals(code)) {
            txt_code.setText(cardNo);
            gView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager copy = (ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("cardNo", cardNo);
                        copy.setPrimaryClip(clip);
                        Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_LONG).show();
                    } else {
                        android.text.ClipboardManager copy = (android.text.ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        copy.setText(cardNo);
                        Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (code != null && "-1".equals(code)) {
            // From here on, each branch maps one failure code to a fixed message and hides sure,
            // because there is no code to copy.
            txt_code.setText("登录过期，请重新登录！");
            gView.findViewById(R.id.sure).setVisibility(View.GONE);
        } else if (code != null && "-3".equals(code)) {
            txt_code.setText("已经结束");
            gView.findViewById(R.id.sure).setVisibility(View.GONE);
        } else if (code != null && "-4".equals(code)) {
            txt_code.setText("同ip一天只能领取3次");
            gView.findViewById(R.id.sure).setVisibility(View.GONE);
        } else if (code != null && "-2".equals(code)) {
            txt_code.setText("活动已过期！");
            gView.findViewById(R.id.sure).setVisibility(View.GONE);
        } else if (code != null && "-6".equals(code)) {
            txt_code.setText("验证码错误！");
            gView.findViewById(R.id.sure).setVisibility(View.GONE);
        } else if (code != null && "-7".equals(code)) {
            // For -7, the message gives the wait until the next full hour in the GMT+8 zone. For
            // example, at minute 25 it says 35 minutes; at minute 0 it says 60.
            Time t = new Time("GMT+8");
            t.setToNow(); // 取得系统时间。
            txt_code.setText("本时段号已经发完了,请在" + (60 - t.minute) + "分钟后再领取!");
            gView.findViewById(R.id.sure).setVisibility(View.GONE);
        } else if (code != null && "-10".equals(code)) {
            txt_code.setText("对不起，您的金币不足！");
            gView.findViewById(R.id.sure).setVisibility(View.GONE);
        } else {
            // Fallback for unlisted codes: cardNo is shown as received, and copying is
            // unavailable.
            txt_code.setText(cardNo);
            gView.findViewById(R.id.sure).setVisibility(View.GONE);
        }
        giftDialog = new AlertDialog.Builder(activity).setView(gView).setCancelable(false).create();
        giftDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        giftDialog.setCanceledOnTouchOutside(false);
        giftDialog.show();
    }

    /**
     * Shows three codes from data[0] to data[2], each with a copy button. A change button fetches
     * a fresh set for giftData's aid and rewires the buttons to the new values. data must hold at
     * least three entries, or the initial setText calls throw ArrayIndexOutOfBoundsException. A
     * null entry is displayed as the text "null" because of the string concatenation.
     */
    public void showThreeCardDialog(final String[] data, String title, final Activity activity,
                                    final GiftData giftData) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.th_gift_dialog_page, null);

        TextView cardView1 = (TextView) layout.findViewById(R.id.card1);
        // The card views and copy buttons are captured by the change listener, which rewrites them
        // when a new set arrives.
        final TextView cardView2 = (TextView) layout.findViewById(R.id.card2);
        final TextView cardView3 = (TextView) layout.findViewById(R.id.card3);

        Button copy1 = (Button) layout.findViewById(R.id.copy1);
        Button copy2 = (Button) layout.findViewById(R.id.copy2);
        Button copy3 = (Button) layout.findViewById(R.id.copy3);
        ImageView close = (ImageView) layout.findViewById(R.id.number_close_img);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress);
        Button change = (Button) layout.findViewById(R.id.change);
        // Shows the progress bar, then queues a GET on the app-wide Volley queue. Volley delivers
        // both callbacks on the main thread, so they may update views directly.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    // Expected JSON: an optional errcode string parsed as an int, a required int
                    // status, and an optional data array of objects that each have a number field.
                    // A missing status throws JSONException and ends in the generic failure toast.
                    // A non-numeric errcode raises NumberFormatException, which is not a
                    // JSONException and so leaves this method.
                    public void parseResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject json = new JSONObject(response);
                            // A fresh local array shadows the method argument. Unfilled slots stay
                            // null: a data array of length 2 skips the loop entirely, leaving all
                            // three slots null.
                            String[] data = new String[3];
                            int errorCode = 0;
                            if (json.has("errcode")) {
                                errorCode = Integer.parseInt(json.getString("errcode"));
                            }
                            if (json.has("msg")) {
                                json.getString("msg");
                            }
                            int status = json.getInt("status");
                            if (json.has("data")) {
                                JSONArray result_data = json.getJSONArray("data");

                                // Only the first three entries are read. A malformed entry is
                                // skipped silently and leaves its slot null, while the other slots
                                // still fill.
                                if (result_data.length() >= 3) {
                                    for (int i = 0; i < 3; i++) {
                                        try {
                                            JSONObject object = result_data.getJSONObject(i);
                                            data[i] = object.getString("number");
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                // These errcode toasts are independent of status. -1 reports a
                                // wrong device clock and -2 an expired key, and either can be
                                // followed by the status outcome below.
                                if (errorCode == -1) {
                                    ToastUtils2.showToast(activity, "手机时间不正确，获取数据失败，请调整手机时间为标准时间");
                                } else if (errorCode == -2) {
                                    ToastUtils2.showToast(activity, "秘钥失效，获取数据失败，请重新登录");
                                }
                                // The progress bar is hidden before parsing starts, so every
                                // outcome leaves it hidden.
                                if (status == 1) {
                                    // With status 1, all three cards and copy buttons are
                                    // replaced. The new listeners capture this local array, so
                                    // later copies use the fetched codes instead of the original
                                    // argument.
                                    progressBar.setVisibility(View.GONE);
                                    cardView1.setText("" + data[0]);
                                    cardView2.setText("" + data[1]);
                                    cardView3.setText("" + data[2]);
                                    copy1.setOnClickListener(new View.OnClickListener() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onClick(View v) {
                                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                ClipboardManager copy = (ClipboardManager) activity
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("cardNo", data[0]);
                                                copy.setPrimaryClip(clip);
                                                ToastUtils2.showToast(activity, "已复制到剪贴板");
                                            } else {
                                                android.text.ClipboardManager copy = (android.text.ClipboardManager) activity
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                copy.setText(data[0]);
                                                ToastUtils2.showToast(activity, "已复制到剪贴板");
                                            }
                                            // Copying also closes the dialog through the
                                            // giftPageDialog field, so the user gets one copy per
                                            // dialog.
                                            giftPageDialog.dismiss();
                                        }
                                    });
                                    copy2.setOnClickListener(new View.OnClickListener() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onClick(View v) {
                                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                ClipboardManager copy = (ClipboardManager) activity
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("cardNo", data[1]);
                                                copy.setPrimaryClip(clip);
                                                ToastUtils2.showToast(activity, "已复制到剪贴板");
                                            } else {
                                                android.text.ClipboardManager copy = (android.text.ClipboardManager) activity
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                copy.setText(data[1]);
                                                ToastUtils2.showToast(activity, "已复制到剪贴板");
                                            }
                                            giftPageDialog.dismiss();
                                        }
                                    });
                                    copy3.setOnClickListener(new View.OnClickListener() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onClick(View v) {
                                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                ClipboardManager copy = (ClipboardManager) activity
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("cardNo", data[2]);
                                                copy.setPrimaryClip(clip);
                                                ToastUtils2.showToast(activity, "已复制到剪贴板");
                                            } else {
                                                android.text.ClipboardManager copy = (android.text.ClipboardManager) activity
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                copy.setText(data[2]);
                                                ToastUtils2.showToast(activity, "已复制到剪贴板");
                                            }
                                            giftPageDialog.dismiss();
                                        }
                                    });

                                } else {
                                    // Any status other than 1, when a data field is present, is
                                    // reported as a failed swap, hinting at too many requests in a
                                    // short time.
                                    ToastUtils2.showToast(activity, "淘号失败, 请检查是否短时间内连续淘号.");
                                }
                            } else {
                                // A response without a data field is treated as a failed claim,
                                // whatever its status.
                                ToastUtils2.showToast(activity, "领号失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils2.showToast(activity, "获取失败");
                        }
                    }
                };

                // Network or HTTP failure: show a toast and hide the progress bar. The card texts
                // and copy targets keep their previous values.
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils2.showToast(activity, "获取失败");
                        progressBar.setVisibility(View.GONE);
                    }
                };

                // The URL is Connect.Tao with the aid appended directly, with no separator added
                // here. The retry policy starts with a 2500 ms timeout and allows one retry. With
                // multiplier 1, Volley grows the timeout by its own size, so the retry waits 5000
                // ms, about 7.5 s in total before onErrorResponse.
                StringRequest request = new StringRequest(Connect.Tao + giftData.getAid(), listener, errorListener) {
                    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500,
                            1,
                            1f);

                    @Override
                    public RetryPolicy getRetryPolicy() {
                        return retryPolicy;
                    }
                };
                // Lets Volley store the response in its cache and reuse it, subject to the
                // server's cache headers.
                request.setShouldCache(true);
                MainApplication.requestQueue.add(request);
            }
        });

        // The dialog is assigned to giftPageDialog before any copy or close listener can be
        // clicked, so those listeners find it set.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        giftPageDialog = builder.setView(layout).setCancelable(false).create();
        giftPageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        giftPageDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = giftPageDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = 15158787;
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.CENTER);
        giftPageDialog.show();
        // The initial codes come from the data argument. A successful change request later
        // overwrites these texts and the copy targets.
        cardView1.setText("" + data[0]);
        cardView2.setText("" + data[1]);
        cardView3.setText("" + data[2]);

        // These initial copy listeners capture the argument array. They stay in place until a
        // status-1 refresh replaces them.
        copy1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager copy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("cardNo", data[0]);
                    copy.setPrimaryClip(clip);
                    ToastUtils2.showToast(activity, "已复制到剪贴板");
                } else {
                    android.text.ClipboardManager copy = (android.text.ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(data[0]);
                    ToastUtils2.showToast(activity, "已复制到剪贴板");
                }
                giftPageDialog.dismiss();
            }
        });
        copy2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager copy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("cardNo", data[1]);
                    copy.setPrimaryClip(clip);
                    ToastUtils2.showToast(activity, "已复制到剪贴板");
                } else {
                    android.text.ClipboardManager copy = (android.text.ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(data[1]);
                    ToastUtils2.showToast(activity, "已复制到剪贴板");
                }
                giftPageDialog.dismiss();
            }
        });
        copy3.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager copy = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("cardNo", data[2]);
                    copy.setPrimaryClip(clip);
                    ToastUtils2.showToast(activity, "已复制到剪贴板");
                } else {
                    android.text.ClipboardManager copy = (android.text.ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(data[2]);
                    ToastUtils2.showToast(activity, "已复制到剪贴板");
                }
                giftPageDialog.dismiss();
            }
        });

        // Closing discards the dialog without copying. A request still in flight is not cancelled,
        // and when it returns it updates the views of the dismissed dialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                giftPageDialog.dismiss();
            }
        });
    }

    /**
     * 显示悬浮窗权限弹出框
     *
     * @param activity
     */
    public void showFloatWindowTip(final Activity activity) {
        // Prompts only when the manufacturer matches one of the two checked strings and the
        // overlay app-op is not allowed. On every other device nothing is shown, whatever the
        // permission state. AlertDialog buttons also close the dialog once their listener returns.
        if (("Xiaomi".equals(Build.MANUFACTURER) || "Meizu".equals(Build.MANUFACTURER)) && !isFloatWindowAllowed(activity)) {
            final AlertDialog alert = new AlertDialog.Builder(activity).setCancelable(false).create();
            alert.setMessage("检测到没有开启悬浮窗权限，有些功能可能无法实用，现在去开启");
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    openPermissionSettings(activity);
                }
            });
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new

                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // Any exception from dismiss is ignored so that the click handler
                            // cannot crash.
                            try {
                                alert.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
            alert.show();
        }
    }

    /**
     * 打开应用权限设置界面
     *
     * @param context
     */
    public void openPermissionSettings(Context context) {
        // Tries the most specific permission screen first, then falls back. The first vendor gets
        // its permission editor by component, retried with setClassName on failure. The second
        // vendor gets its own action, with the standard app-details screen as fallback. Every
        // other device tries a third vendor's permission manager, then app details. The outer
        // catch handles an ActivityNotFoundException thrown by a fallback start by opening app
        // details once more.
        try {
            if ("Xiaomi".equals(Build.MANUFACTURER)) {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                // The package name placed in the extras comes from the share library's ContextUtil
                // rather than from context.
                localIntent.putExtra("extra_pkgname", ContextUtil.getPackageName());
                try {
                    context.startActivity(localIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    localIntent.putExtra("extra_pkgname", ContextUtil.getPackageName());
                    context.startActivity(localIntent);
                }
            } else if ("Meizu".equals(Build.MANUFACTURER)) {
                // 魅族
                Intent meizuIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                meizuIntent.addCategory(Intent.CATEGORY_DEFAULT);
                meizuIntent.putExtra("packageName", ContextUtil.getPackageName());
                try {
                    context.startActivity(meizuIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 否则跳转到应用详情
                    Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    detailsIntent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
                    context.startActivity(detailsIntent);
                }
            } else {
                // 其他手机 先尝试华为权限管理, 失败则跳转到应用详情
                try {
                    Intent huaweiIntent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK allows this start from a context that is not an
                    // Activity.
                    huaweiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    huaweiIntent.setComponent(new ComponentName("com.huawei.systemmanager",
                            "com.huawei.permissionmanager.ui.MainActivity"));//跳转到"安全管家"授权管理
                    context.startActivity(huaweiIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent;
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // GINGERBREAD and later use the standard app-details action. FROYO and earlier
                    // use the old InstalledAppDetails component with its package extra. No API
                    // level falls between the two checks, so exactly one branch runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", ContextUtil.getPackageName());
                    }
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException e) {
            // Last resort for an ActivityNotFoundException from any branch above. An exception
            // thrown by this start is not caught here and reaches the caller.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", ContextUtil.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * Calls AppOpsManager.checkOp by reflection with the op code, the calling uid and this
     * package, and returns true only for MODE_ALLOWED. Outside an incoming binder call,
     * Binder.getCallingUid returns this process's own uid. Any failure becomes false, whether a
     * missing service, a reflective error, or a null result unboxed in the comparison. So the
     * caller treats an unknown state as not allowed.
     */
    public static boolean isFloatWindowAllowed(Context context) {
        try {
            Object appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsService == null) {
                return false;
            }
            Method method = appOpsService.getClass().getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            if (method == null) {
                return false;
            }
            // 24 为悬浮窗权限对应的操作码
            Integer mode = (Integer) method.invoke(appOpsService, new Object[]{24, Binder.getCallingUid(), context.getPackageName()});
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks for confirmation before leaving. The positive button finishes the activity that was
     * passed in, and the negative one only dismisses. Because the dialog is non-cancelable, back
     * cannot close it without a choice.
     */
    public void showExitDialog(final Activity activity) {
        final AlertDialog alert = new AlertDialog.Builder(activity).setCancelable(false).create();
        alert.setMessage("确定退出当前页面吗？");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "退出", new

                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // finish ends the passed activity only; the dialog's window closes along
                        // with it.
                        activity.finish();
                    }
                });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                try {
                    alert.dismiss();
                } catch (Exception e) {
                }
            }
        });
        alert.show();
    }
}
