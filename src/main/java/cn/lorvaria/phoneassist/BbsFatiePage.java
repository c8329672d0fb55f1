/*
 * Composes a reply to a forum thread identified by tid, with text, emoji inserted from a
 * server-loaded grid, and up to nine pictures from the camera or the gallery page. Selected
 * pictures live in the static SelectedImages lists (paths, bitmaps, loadedCount), which
 * PhotoGridAdapter fills from a background thread and this page, the photo page and the gallery
 * page share. Publishing needs a logged-in uid; it first uploads all selected paths on a worker
 * thread, then sends the returned image ids together with the text in a Volley form POST. Results
 * from background threads reach the UI as MessageHandler.Task objects posted to a main-looper
 * handler; on success the shared image selection is emptied and the page finishes.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.EmojiData;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.emoji.EmojiAdapter;
import cn.lorvaria.phoneassist.emoji.EmojiEditText;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.KeyboardUtils;
import cn.lorvaria.phoneassist.gametools.SelectedImages;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BbsFatiePage extends Activity {
    private LinearLayout back;
    private Button fatie;
    /**
     * Cleared at the start of openCamera, then set to the capture directory and finally to the
     * full file path, which onActivityResult reads when the camera returns.
     */
    private String cameraPath = "";// 拍照所在地址
    private final static int REQUEST_CODE_CAMERA = 0; // 相机
    /**
     * -1 means not logged in; it is read from preferences only in onCreate.
     */
    private int uid = -1;
    private String userName = "";
    private SharedPreferences sp;

    /**
     * Non-null while a publish is pending; publishPost also uses it as a guard against starting a
     * second publish while it is showing.
     */
    private ProgressDialog progressDialog;

    // MessageHandler
    private Handler myHandler;

    private EmojiEditText content;

    private ImageView picButton, emojiButton, cameraButton;

    // 表情
    private GridView emojiGrid;
    /**
     * Starts empty and is replaced wholesale by the server's emoji list; grid positions index into
     * it.
     */
    private List<EmojiData> dataList = new ArrayList<EmojiData>();
    private EmojiAdapter adapter;

    // 帖子id
    private int tid;

    // 选择图片
    private GridView noScrollgridview;
    private PhotoGridAdapter photoAdapter;

    // 内容
    private String message = "";

    // 图片对应图片ids
    private String imageIds = "";

    // Volley
    private RequestQueue requestQueue;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_fatie);

        // init request queue
        requestQueue = MainApplication.requestQueue;

        // Bound to the main looper so Tasks posted from upload callbacks and worker threads touch
        // views on the UI thread.
        myHandler = new MessageHandler(Looper.getMainLooper());

        sp = getSharedPreferences("phoneassist", Context.MODE_PRIVATE);

        Intent it = getIntent();
        Bundle bundle = it.getExtras();
        if (bundle != null) {
            // Without extras tid stays 0 and the reply is posted with tid 0.
            tid = bundle.getInt("tid");

        }
        uid = sp.getInt("uid", -1);
        userName = sp.getString("userName", "");

        back = (LinearLayout) findViewById(R.id.lin_back);
        fatie = (Button) findViewById(R.id.btn_fatie);
        emojiButton = (ImageView) findViewById(R.id.iv_addtiezi_rmoji);
        picButton = (ImageView) findViewById(R.id.iv_addtiezi_pic);
        cameraButton = (ImageView) findViewById(R.id.iv_addtiezi_carmer);
        content = (EmojiEditText) findViewById(R.id.et_bbs_message);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置点击GridView
                                                                            // 不会高亮
        emojiGrid = (GridView) findViewById(R.id.gv_emoji);

        photoAdapter = new PhotoGridAdapter(this);
        // SelectedImages is static, so paths left from an earlier visit are loaded into bitmaps
        // right away.
        photoAdapter.refresh();
        noScrollgridview.setAdapter(photoAdapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The cell whose index equals the bitmap count is the trailing add cell (with 3
                // pictures, position 3) and opens the picker popup; any other cell opens PhotoPage
                // with its index as ID.
                if (position == SelectedImages.bitmaps.size()) {
                    new PhotoPopupWindow(BbsFatiePage.this, noScrollgridview);
                } else {
                    Intent intent = new Intent(BbsFatiePage.this,
                            cn.lorvaria.phoneassist.PhotoPage.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
                KeyboardUtils.hideKeyboard(getCurrentFocus());
            }
        });

        content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emojiGrid.setVisibility(View.GONE);
                noScrollgridview.setVisibility(View.GONE);
                // Returning false lets the EditText still handle the touch, so it keeps its caret
                // and keyboard behaviour after the panels are hidden.
                return false;
            }
        });

        // 返回
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 表情
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the emoji panel closes the photo grid and the keyboard so only one input
                // panel is visible; closing it brings the keyboard back.
                if (emojiGrid.getVisibility() == View.GONE) {
                    emojiGrid.setVisibility(View.VISIBLE);
                    noScrollgridview.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                } else {
                    emojiGrid.setVisibility(View.GONE);
                    KeyboardUtils.showKeyboard(getCurrentFocus());
                }
            }

        });

        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes dataList, the same list the EmojiAdapter was built from.
                EmojiData data = dataList.get(position);
                content.insertEmoji(data);
            }
        });

        // 选择图片
        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noScrollgridview.getVisibility() == View.GONE) {
                    noScrollgridview.setVisibility(View.VISIBLE);
                    emojiGrid.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                } else {
                    noScrollgridview.setVisibility(View.GONE);
                }
            }
        });

        // 相机
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        // 发表
        fatie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Checks run in order: a missing uid goes to the login page, then empty text is
                // refused, then text over 500 characters (501 is rejected, 500 passes).
                if (uid != -1) {
                    message = content.getText().toString();
                    if (StringUtils.isEmpty(message)) {
                        ToastUtils2.showToast(BbsFatiePage.this, "请输入内容!");
                    } else if (message.length() > MAX_CONTENT_LENGTH) {
                        ToastUtils2.showToast(BbsFatiePage.this,
                                "内容长度超过限制，最多为" + MAX_CONTENT_LENGTH + "个字符");
                    } else {

                        publishPost();
                    }
                } else {
                    startActivity(new Intent(BbsFatiePage.this,
                            UserLoginPage.class));
                }
            }
        });

        // init data
        loadEmojis();

    }

    /**
     * 内容最大限制(500)
     */
    private static final int MAX_CONTENT_LENGTH = 500;

    /**
     * Flow: show the progress dialog, upload every path in SelectedImages.paths, then submitPost
     * with the returned ids; every failure path dismisses the dialog so the next attempt can
     * start.
     */
    private void publishPost() {
        // 发表
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(BbsFatiePage.this, null,
                    "正在发帖中,请稍等...", true, true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (progressDialog.isShowing()) {
            // A dialog that is still showing means a publish is in flight, so a repeated click
            // does nothing; a dialog the user cancelled is reused without being shown again.
            return;
        }

        if (HttpUtils.isNetworkAvailable(BbsFatiePage.this)) {
            new Thread() {

                @Override
                public void run() {
                    GameDataServiceImpl service = new GameDataServiceImpl();
                    // Runs on a new thread; on success the callback's StringBuffer holds the
                    // uploaded image ids, which are stored in imageIds and passed straight on to
                    // submitPost.
                    service.uploadImages(SelectedImages.paths,
                            new DataCallback() {

                                @Override
                                public void backcall(Object obj) {
                                    imageIds = ((StringBuffer) obj).toString();
                                    submitPost(imageIds);

                                }

                                @Override
                                public void errorBackcall(Object obj) {
                                    Message msg = Message.obtain();// 获取一条消息
                                    // Upload failure dismisses the dialog on the main thread and
                                    // reports it; the post itself is not sent.
                                    msg.obj = new MessageHandler.Task() {
                                        @Override
                                        public void exec() {
                                            dismissProgressDialog();
                                            ToastUtils2
                                                    .showToast(
                                                            BbsFatiePage.this,
                                                            "图片上传失败");
                                        }
                                    };
                                    myHandler.sendMessage(msg);
                                }
                            },uid);

                }
            }.start();
        } else {
            // Without network: if a dialog object exists but is not showing, it returns with no
            // message; otherwise the dialog is dropped and a network-failure toast is posted to
            // the main thread.
            if (progressDialog != null && !progressDialog.isShowing()) {
                return;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Message msg = Message.obtain();// 获取一条消息
            msg.obj = new MessageHandler.Task() {
                @Override
                public void exec() {
                    Toast.makeText(BbsFatiePage.this, "发帖失败，请检查网络是否正常",
                            Toast.LENGTH_LONG).show();
                }
            };
            // 将消息传递到主线程去显示
            myHandler.sendMessage(msg);
        }

    }

    /**
     * Setting the field back to null lets the next publishPost create and show a new dialog
     * instead of treating the old one as busy.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 加載表情
     */
    public void loadEmojis() {
        // Fetches the emoji list with a cached GET whose retry policy allows one retry at a 2500
        // ms timeout; a backoff multiplier of 1.0 keeps the retry's timeout at 2500 ms as well.
        JsonObjectRequest jr = new JsonObjectRequest(
                Request.Method.GET,
                "http://bbs.forum.example/api/zhushouapi.php?action=getsmiley",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseEmojis(response);
            }

            public void parseEmojis(JSONObject root) {
                dataList = NetAddress.getEmojiData(root);

                Message msg = Message.obtain();// 获取一条消息
                msg.obj = new MessageHandler.Task() {
                    @Override
                    public void exec() {
                        // The adapter is installed only for a non-empty list; otherwise the grid
                        // keeps no adapter and shows nothing.
                        if (dataList != null && dataList.size() > 0) {
                            adapter = new EmojiAdapter(BbsFatiePage.this,
                                    dataList);
                            emojiGrid.setAdapter(adapter);
                        }
                    }
                };
                myHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                // Errors only show a toast; the emoji grid stays empty until the page is opened
                // again.
                ToastUtils2.showToast(BbsFatiePage.this,
                        "请检查网络是否连接正常");

            }
        }) {
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        jr.setShouldCache(true);
        requestQueue.add(jr);

    }

    /**
     * 发表帖子
     *
     * @param uploadedImageIds 图片ids
     */
    private void submitPost(final String uploadedImageIds) {

        // Sends the reply as a form POST; getParams runs when Volley builds the body, so it uses
        // the message field from the click and the ids passed in.
        StringRequest jor = new StringRequest(Request.Method.POST,
                "http://bbs.forum.example/api/zhushouapi.php?",
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        parsePostResponse(response);
                    }

                    void parsePostResponse(String response) {
                        // getPosts returns a two-element array: an Integer result code, where 1
                        // means success, and a String message shown to the user on success.
                        final Object[] res = NetAddress.getPosts(response);
                        Message msg = Message.obtain();// 获取一条消息
                        msg.obj = new MessageHandler.Task() {
                            @Override
                            public void exec() {
                                dismissProgressDialog();

                                int ret = (Integer) res[0];
                                String msg = (String) res[1];
                                if (ret == 1) {
                                    // Refreshes the thread page if an instance of it is alive, so
                                    // the new reply shows up there.
                                    if (BbsDetailPage.instance != null) {
                                        BbsDetailPage.instance.refresh();
                                    }
                                    // 发表帖子后清空图片文件夹
                                    if (SelectedImages.bitmaps != null
                                            && SelectedImages.bitmaps.size() > 0) {
                                        SelectedImages.bitmaps.clear();
                                        SelectedImages.paths.clear();
                                        SelectedImages.loadedCount = 0;
                                        FileUtils.deleteDir();
                                    }
                                    finish();
                                    ToastUtils2.showToast(BbsFatiePage.this,
                                            msg);
                                    finish();
                                } else {
                                    ToastUtils2.showToast(BbsFatiePage.this,
                                            "发送帖子失败请查明具体原因!");
                                }
                            }
                        };
                        // 将消息传递到主线程去显示
                        myHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors dismiss the dialog and show a toast; the text stays in
                // the editor for another try.
                dismissProgressDialog();
                ToastUtils2.showToast(BbsFatiePage.this,
                        "请检查网络是否连接正常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "reply");
                params.put("uid", "" + uid);
                params.put("username", "" + userName);
                params.put("tid", "" + tid);
                params.put("message", message);
                params.put("imgaids", uploadedImageIds);
                // The client's local IP address, as StringUtils.getLocalHostIp finds it, goes with
                // each post.
                params.put("ip", StringUtils.getLocalHostIp());
                return params;
            }
        };

        requestQueue.add(jor);

    }

    /**
     * The constructor shows the popup at once, full screen from the bottom of parent, with
     * slide-in animations; each of its three buttons (camera, gallery page, cancel) dismisses it
     * after its action.
     */
    public class PhotoPopupWindow extends PopupWindow {

        @SuppressWarnings("deprecation")
        public PhotoPopupWindow(Context context, View parent) {

            View view = View
                    .inflate(context, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));

            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // With a background drawable set, a PopupWindow can close when touched outside its
            // content, as setOutsideTouchable asks.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button takePhotoButton = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button albumButton = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button cancelButton = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openCamera();
                    dismiss();
                }
            });
            albumButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(BbsFatiePage.this,
                            GalleryPicPage.class);
                    startActivity(intent);
                    dismiss();

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // Builds the output path as app-specific external Pictures directory plus
        // /phoneassist/Camera/ plus a file name with a second-precision timestamp, so two shots in
        // the same second get the same name.
        Intent showCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        cameraPath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The first entry of getExternalFilesDirs is the primary external storage.
            File file = ContextCompat.getExternalFilesDirs(this, Environment.DIRECTORY_PICTURES)[0];
            cameraPath = file.getAbsolutePath() + "/phoneassist/Camera/";
            File filePath = new File(cameraPath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }

        // cameraPath is still empty only when external storage is not mounted.
        if (StringUtils.isEmpty(cameraPath)) {
            Toast.makeText(this, "无法保存照片，请检查SD卡是否挂载",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String fileName = "assist_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + ".jpg";
        File out = new File(cameraPath, fileName);
        // From here cameraPath is the full file path that onActivityResult adds to the selection.
        cameraPath = out.getPath();
        Uri uri = Uri.fromFile(out);
        showCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 照相
        startActivityForResult(showCameraIntent, REQUEST_CODE_CAMERA);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK for the camera request adds the photo; once nine paths are
                // selected, new photos are silently ignored.
                if (SelectedImages.paths.size() < 9) {
                    SelectedImages.paths.add(cameraPath);
                    photoAdapter.refresh();
                }
            }
        }
    }

    /**
     * Shows SelectedImages.bitmaps followed by one add cell, so getCount is the bitmap count plus
     * one; deleting a picture edits the shared lists directly.
     */
    public class PhotoGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int selectedPosition = -1;

        private boolean editable;

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public PhotoGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void refresh() {
            loadImagesAsync();
        }

        public int getCount() {
            // Counts bitmaps, not paths, so paths that are still loading do not show up yet.
            return SelectedImages.bitmaps.size() + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            PhotoGridViewHolder holder;
            if (view == null) {
                view = inflater
                        .inflate(R.layout.item_published_grida, parent,
                                false);
                holder = new PhotoGridViewHolder();
                holder.imageView = (ImageView) view
                        .findViewById(R.id.item_grida_image);
                holder.deleteButton = (ImageView) view
                        .findViewById(R.id.item_image_del);
                view.setTag(holder);
            } else {
                holder = (PhotoGridViewHolder) view.getTag();
            }
            holder.imageView.setVisibility(View.VISIBLE);

            // The add cell shows the placeholder picture and no delete button; at nine pictures it
            // sits at position 9 and its image is hidden, so no tenth can be added from the grid.
            if (position == SelectedImages.bitmaps.size()) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.bbs_pic_null));
                holder.deleteButton.setVisibility(View.GONE);

                if (position == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {
                holder.imageView.setImageBitmap(SelectedImages.bitmaps.get(position));
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removing the last picture resets the whole selection and deletes the saved
                    // directory; otherwise the entry at this position leaves both parallel lists
                    // and loadedCount drops by one so it keeps pointing past the loaded bitmaps.
                    if (SelectedImages.paths.size() == 1) {
                        SelectedImages.bitmaps.clear();
                        SelectedImages.paths.clear();
                        SelectedImages.loadedCount = 0;
                        FileUtils.deleteDir();
                    } else {
                        SelectedImages.bitmaps.remove(position);
                        SelectedImages.paths.remove(position);
                        SelectedImages.loadedCount--;
                    }
                    notifyDataSetChanged();
                }

            });
            return view;
        }

        public class PhotoGridViewHolder {
            public ImageView imageView;
            public ImageView deleteButton;
        }

        /**
         * Created along with the adapter on the main thread in onCreate, so its messages are
         * handled there; what 1 means the bitmap list changed.
         */
        Handler updateHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    photoAdapter.notifyDataSetChanged();
                }
                super.handleMessage(msg);
            }

        };

        /**
         * Loads each path from index loadedCount up to the end of paths: decode it, append it to
         * bitmaps, save a copy named after the file (/x/assist_1.jpg is saved as assist_1), then
         * advance loadedCount so bitmaps and paths stay parallel.
         */
        public void loadImagesAsync() {
            new Thread(new Runnable() {
                public void run() {
                    while (SelectedImages.loadedCount != SelectedImages.paths.size()) {
                        try {
                            String path = SelectedImages.paths
                                    .get(SelectedImages.loadedCount);
                            Bitmap bitmap = SelectedImages.loadBitmap(path);
                            SelectedImages.bitmaps.add(bitmap);
                            String imageName = path.substring(
                                    path.lastIndexOf("/") + 1,
                                    path.lastIndexOf("."));
                            FileUtils.saveBitmap(bitmap, "" + imageName);
                            SelectedImages.loadedCount++;

                            Message message = new Message();
                            message.what = 1;
                            // A grid refresh is posted after each picture and once more when the
                            // loop ends.
                            updateHandler.sendMessage(message);

                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the bitmap was already appended, so only the save failed, the
                            // path is kept and the index moves past it; if decoding failed, the
                            // path is removed so that the same index now names the next path.
                            if (SelectedImages.bitmaps.size() > SelectedImages.loadedCount) {
                                SelectedImages.loadedCount++;
                            } else {
                                SelectedImages.paths.remove(SelectedImages.loadedCount);
                            }
                        }
                    }

                    Message message = new Message();
                    message.what = 1;
                    updateHandler.sendMessage(message);

                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TONGJI
        MobclickAgent.onPageStart("BbsFatiePage"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        // TONGJI
        MobclickAgent.onPageEnd("BbsFatiePage");
        MobclickAgent.onPause(this);
    }

    public String scanChars(String value) {

        if (value == null) {
            return "";
        }

        for (int i = value.length() - 1; i > 0; i--) {
            value.charAt(i);

        }

        return null;
    }

    @Override
    protected void onRestart() {
        // Reloads so that paths added to SelectedImages while this page was stopped show up in the
        // grid.
        photoAdapter.refresh();
        super.onRestart();
    }

}
