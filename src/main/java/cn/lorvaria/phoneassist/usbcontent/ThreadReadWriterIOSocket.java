/*
 * Serves one connected desktop client over a socket. A reader thread pulls text commands off the
 * client stream into a shared list. A worker thread takes the oldest command, matches it by
 * substring against fixed command codes, and answers on the same stream, mostly with a GBK JSON
 * payload preceded by a length header from ConntectTool.padLength. The constructor must run before
 * run(), because it takes the static wake lock that the reader releases when it stops. run() opens
 * the streams before starting either thread, and the install command reads its file bytes from a
 * second socket.
 */
package cn.lorvaria.phoneassist.usbcontent;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import cn.lorvaria.phoneassist.common.AudioInfo;
import cn.lorvaria.phoneassist.common.CApk;
import cn.lorvaria.phoneassist.common.GetPhoneNumberOnPhone;
import cn.lorvaria.phoneassist.common.GetPicName;
import cn.lorvaria.phoneassist.common.HandleSmsInfoOnPhone;
import cn.lorvaria.phoneassist.common.ImageInfo;
import cn.lorvaria.phoneassist.common.PhoneNumberInfo;
import cn.lorvaria.phoneassist.common.PicSimpleInfo;
import cn.lorvaria.phoneassist.common.RingInfo;
import cn.lorvaria.phoneassist.common.SendSmsInfo;
import cn.lorvaria.phoneassist.common.SetRingLocation;
import cn.lorvaria.phoneassist.common.SmsInfo;
import cn.lorvaria.phoneassist.common.TxtBookInfo;
import cn.lorvaria.phoneassist.common.VideoInfo;
import cn.lorvaria.phoneassist.common.WifiAPkInfo;
import cn.lorvaria.phoneassist.common.WifiUninstall;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.gametools.RingtoneUtil;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;
import cn.lorvaria.phoneassist.gametools.HttpStreams;
import cn.lorvaria.phoneassist.gametools.PackageScanner;
import cn.lorvaria.phoneassist.gametools.MediaLibraryReader;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 负责处理线程通讯的类
 */
public class ThreadReadWriterIOSocket implements Runnable {

    /**
     * Set in run() before the worker starts; only the worker thread and sendPicInfo write
     * responses through it.
     */
    DataOutputStream out = null;
    /**
     * Set in run() before the reader starts; only the reader thread reads from it.
     */
    DataInputStream in = null;
    private final Socket client;
    /**
     * Used only by the install_app_xxx command, which reads the file bytes from this socket rather
     * than from the command stream.
     */
    private final Socket fileSocket;
    private final Context context;
    /**
     * Holds the user apps found by the most recent GAM_APP_INSTALL command.
     */
    private List<CApk> list;
    private GameDataServiceImpl dataGeter;
    private PackageScanner info;
    private MediaLibraryReader audio;
    /**
     * Recreated on every worker pass; sendPicInfo relies on the worker having set it before the
     * call.
     */
    Gson gson;
    /**
     * Queue shared by the two threads: the reader appends, and the worker reads index 0 and
     * removes it after handling. It is a synchronized list because both threads touch it at once.
     */
    private List<String> commands;
    /**
     * The command being handled, kept as a field so the worker's catch block can still remove it
     * from the queue after a failure.
     */
    private String flag;
    private ServerSocket server;
    private final boolean useSize = true;
    /**
     * Static, so it is shared by all instances; each new instance releases the previous instance's
     * lock if it is still held before taking its own.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * File names set by PICS_EXIST_FILE; while non-empty, they filter later album and non-album
     * image listings for the rest of the connection. Null or empty means no filtering.
     */
    private String[] retList = null;
    /**
     * Written by the reader thread and read by the worker thread, hence volatile; it turns false
     * once the command stream ends or fails.
     */
    private volatile boolean linkOpen = true;

    public ThreadReadWriterIOSocket(Context context, Socket client, Socket fileSocket) {
        this.client = client;
        this.context = context;
        this.fileSocket = fileSocket;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Releasing before overwriting the static field keeps the old lock from staying held with
        // nothing left to reference it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Neo");
        wakeLock.acquire();

    }

    /**
     * 读取数据的核心方法，从网络中读取最多4000字节的数据
     */
    public String readCMDFromSocket(DataInputStream in) {

        // Returns whatever a single read() delivers, decoded as GBK, with no framing. If the
        // client sends two commands back to back they may come back as one string, and a long
        // command may come back split. Both end of stream (len -1) and any exception return null,
        // which the reader treats as a closed link.
        String ret = "";
        byte[] buffer = new byte[4048];
        try {
            // Blocks until at least one byte arrives, and takes at most 4000 bytes, so part of the
            // 4048-byte buffer is never filled.
            int len = in.read(buffer, 0, 4000);
            if (len < 0) {
                return null;
            }
            ret = EncodingUtils.getString(buffer, 0, len, "GBK");
        } catch (Exception e) {
            Log.v("chl", Thread.currentThread().getName() + "---->readFromSocket error");
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    /**
     * Reads up to 4096 bytes in one call and returns them decoded as GBK; on any exception it logs
     * and returns the empty string instead of null.
     */
    private String readJsonFromSocket(DataInputStream in) {
        String ret = "";
        byte[] buffer = new byte[4096];
        try {
            int len = in.read(buffer, 0, buffer.length);
            ret = EncodingUtils.getString(buffer, 0, len, "GBK");
            String json = EncodingUtils.getString(buffer, 0, len, "UTF-8");

        } catch (Exception e) {

            Log.v("chl", Thread.currentThread().getName() + "---->read json from socket error");
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void run() {
        // Created before the worker starts because the GAM_APP_UPDATBL branch passes it to
        // ConntectTool.getUpdateInfo.
        dataGeter = new GameDataServiceImpl();
        try {
            // Both streams must exist before the threads start, since the threads use the fields
            // directly.
            out = new DataOutputStream(client.getOutputStream());
            in = new DataInputStream(client.getInputStream());
            // 全局变量标志，为true时持续读取客户端指令
            androidService.ioThreadFlag = true;
            // The list is created before the reader starts, so the reader's first add never finds
            // it null.
            commands = Collections.synchronizedList(new ArrayList<String>());
            startCommandReader();
            Log.d("wifitest", "!!!!!!!!!!!!!!!!!!!!!!!!!!");
            startCommandWorker();
        } catch (Exception e) {
            // Any failure while setting up closes both streams and the client socket.
            try {
                in.close();
                out.close();
                client.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Appends id and token unescaped to a fixed download query string, so a token containing '&'
     * would add extra query parameters.
     */
    private String getDownString(String id, String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://marketapi.appstore.example/index.php?m=index&a=download&aid=");

        builder.append(id);
        builder.append("&token=");
        builder.append(token);
        return builder.toString();

    }

    private void startCommandReader() {
        // The lock is captured at start, so that when a later instance replaces the static field
        // this thread still releases the lock it was started with and not the newer one.
        final PowerManager.WakeLock lock = wakeLock;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Stops when androidService.ioThreadFlag turns false or when a read returns null.
                while (androidService.ioThreadFlag) {
                    String command = readCMDFromSocket(in);
                    if (command == null) {
                        // Clearing linkOpen is what ends the worker loop.
                        linkOpen = false;
                        break;
                    }
                    if (command != null && command != "") {
                        // 去掉收到的重复指令
                        if (!commands.contains(command)) {
                            // The same text is only kept out while it is still queued; after the
                            // worker removes it, the client can send it again and it will be
                            // queued.
                            commands.add(command);
                        }
                    }
                }
                // The screen wake lock is held for as long as this reader keeps reading, and is
                // released only when it stops.
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }

            }
        }).start();
    }

    private void startCommandWorker() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs until the reader clears linkOpen; any commands still queued at that point
                // are left unhandled.
                while (linkOpen) {
                    try {
                        gson = new Gson();
                        // New scanner and media reader objects are built on every pass, so each
                        // command sees the current device state.
                        info = new PackageScanner();
                        audio = new MediaLibraryReader(context);
                        if (commands.size() > 0) {
                            // Branches are tested in order with contains(), so the code may appear
                            // anywhere in the text, and a command containing two codes goes to the
                            // earlier branch.
                            flag = commands.get(0);
                            if (flag.contains("GAM_APP_INSTALL")) {
                                list = info.getUserApps(context);
                                if (list.size() == 0) {
                                    // An empty result is answered with sendOk instead of an empty
                                    // JSON array.
                                    ConntectTool.sendOk(out);
                                } else {
                                    ConntectTool.getappinfo(context, list, gson, out);
                                }
                            } else if (flag.contains("SMS_MOB_MOBINFO")) {
                                ConntectTool.getPhoneInfo(context, out, gson);
                            } else if (flag.contains("PMV_MOB_MUSICES")) {
                                List<AudioInfo> audioInfos = audio.getAudioList();
                                if (audioInfos.size() == 0) {
                                    ConntectTool.sendOk(out);
                                } else {

                                    String str = gson.toJson(audioInfos);
                                    byte[] bit = str.getBytes("GBK");
                                    // The header counts GBK bytes, not characters. A JSON string
                                    // with 10 ASCII characters and 2 Chinese characters has 12
                                    // characters but 14 GBK bytes, so padLength("14") goes in
                                    // front.
                                    str = ConntectTool.padLength("" + bit.length) + str;
                                    out.write(str.getBytes("GBK"));
                                    out.flush();
                                }

                            } else if (flag.contains("PMV_MOB_RINGING")) {

                                List<RingInfo> ringIof = audio.getInternalRingList();
                                // All six sources are merged into the list returned for internal
                                // ringtones, in this order: internal ring, external ring, external
                                // alarm, internal notification, external notification, internal
                                // alarm.
                                ringIof.addAll(audio.getExternalRingList());
                                ringIof.addAll(audio.getExternalAlarmList());
                                ringIof.addAll(audio.getInternalNotificationList());
                                ringIof.addAll(audio.getExternalNotificationList());
                                ringIof.addAll(audio.getInternalAlarmList());

                                if (ringIof.size() == 0) {
                                    ConntectTool.sendOk(out);
                                } else {

                                    String str = gson.toJson(ringIof);
                                    byte[] bit = str.getBytes("GBK");
                                    str = ConntectTool.padLength("" + bit.length) + str;
                                    out.write(str.getBytes("GBK"));
                                    out.flush();
                                }

                            } else if (flag.contains("PMV_MOB_ALBUMES")) {
                                List<ImageInfo> imageSystemIof = audio.getAlbumImageList();
                                // A null or empty retList means the client has not reported any
                                // existing files, so every image is sent.
                                if (retList == null || retList.length == 0) {
                                    ConntectTool.getPic(imageSystemIof, true, out, flag, gson);
                                } else {
                                    ConntectTool.getPic(audio.removeMatchingImages(retList, imageSystemIof),
                                            true, out, flag, gson);
                                }
                            } else if (flag.contains("PMV_MOB_OTHERES")) {
                                List<ImageInfo> imageSystemIof = audio.getNonAlbumImageList();
                                if (retList == null || retList.length == 0) {
                                    ConntectTool.getPic(imageSystemIof, true, out, flag, gson);
                                } else {
                                    ConntectTool.getPic(audio.removeMatchingImages(retList, imageSystemIof),
                                            true, out, flag, gson);
                                }

                            } else if (flag.contains("GET_PIC_NO_DATA")) {
                                // Sends only the url, title and total count of each image, via
                                // sendPicInfo, instead of the image data that getPic sends.
                                List<ImageInfo> imageSystemIof = audio.getAlbumImageList();
                                sendPicInfo(imageSystemIof);
                            } else if (flag.contains("GET_OTH_NO_DATA")) {
                                List<ImageInfo> imageSystemIof = audio.getNonAlbumImageList();
                                sendPicInfo(imageSystemIof);
                            } else if (flag.contains("PICS_EXIST_FILE")) {
                                // Assumes the command starts with its 15-character code, so the
                                // JSON payload begins at index 15; the other payload commands
                                // below do the same.
                                String jsonString = flag.substring(15);
                                Gson gson = new Gson();
                                GetPicName getPicName = gson.fromJson(jsonString,
                                        GetPicName.class);
                                if (getPicName != null) {
                                    // A payload that parses to null leaves the previous retList in
                                    // place.
                                    retList = getPicName.getExistFileName();
                                }
                            } else if (flag.contains("PMV_MOB_VEDIOES")) {
                                List<VideoInfo> vedioSystemIof = audio.getVideoList();
                                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

                                if (vedioSystemIof.size() == 0) {
                                    ConntectTool.sendOk(out);
                                } else {
                                    Log.i("time", formatter.format(System.currentTimeMillis()) + "start");

                                    // Each video goes out as its own frame: a header and the JSON
                                    // for that video, followed by the raw thumbnail bytes.
                                    for (int i = 0; i < vedioSystemIof.size(); i++) {
                                        InputStream is = HttpStreams.openStream(audio
                                                .getVideoThumbnail(vedioSystemIof.get(i)
                                                        .getUrl()));
                                        DataInputStream dis = new DataInputStream(is);
                                        // The byte count from available() is stored in the video's
                                        // length field, so the client knows how many raw bytes
                                        // follow the JSON.
                                        int len = is.available();
                                        VideoInfo video = vedioSystemIof.get(i);

                                        video.setLength(len);
                                        // itemsize counts the videos left including this one: with
                                        // 3 videos it is 3, 2, 1, so 1 marks the last frame.
                                        video.setItemsize(vedioSystemIof.size() - i);
                                        String str = gson.toJson(video);
                                        str = ConntectTool.padLength(""
                                                + str.getBytes("GBK").length)
                                                + str;

                                        byte[] data = new byte[len];
                                        dis.read(data);

                                        out.write(str.getBytes("GBK"));
                                        out.write(data);
                                        out.flush();

                                        dis.close();
                                    }
                                }

                            } else if (flag.contains("PMV_MOB_EBOOKES")) {

                                List<TxtBookInfo> bookInfos = info
                                        .scanBooks(new File("/sdcard"));
                                if (bookInfos.size() == 0) {
                                    ConntectTool.sendOk(out);
                                } else {
                                    String str = gson.toJson(bookInfos);
                                    str = ConntectTool.padLength(""
                                            + str.getBytes("GBK").length)
                                            + str;
                                    Log.i("test", str);
                                    out.write(str.getBytes("GBK"));
                                    out.flush();
                                }

                            } else if (flag.contains("GAM_MAN_PREINST")) {

                                // Same reply format as GAM_APP_INSTALL, but the list comes from
                                // getSystemApps.
                                List<CApk> preinstalledApps = info.getSystemApps(context);
                                if (preinstalledApps.size() == 0) {
                                    ConntectTool.sendOk(out);
                                } else {
                                    ConntectTool.getappinfo(context, preinstalledApps, gson, out);
                                }

                            } else if (flag.contains("GAM_APP_UPDATBL")) {
                                ConntectTool.getUpdateInfo(context, out, gson, dataGeter);
                            } else if (flag.contains("SMS_MOB_SMSAGES")) {
                                List<SmsInfo> smsInfos = new HandleSmsInfoOnPhone(
                                        context).getSmsInfos();

                                if (smsInfos.size() == 0) {
                                    ConntectTool.sendOk(out);
                                } else {
                                    // This local Gson hides the field for the rest of this branch.
                                    Gson gson = new Gson();
                                    String json = gson.toJson(smsInfos);
                                    // 输出返回的json数据
                                    LogUtil.logInfo(json);
                                    String str = ConntectTool.padLength(""
                                            + json.getBytes("GBK").length);
                                    LogUtil.logInfo(str);
                                    str += json;
                                    out.write(str.getBytes("GBK"));
                                    out.flush();
                                }
                            } else if (flag.contains("SMS_MOB_CONTACT")) {
                                List<PhoneNumberInfo> phoneNumberInfos = new GetPhoneNumberOnPhone(
                                        context).getPhoneInfos();

                                if (phoneNumberInfos.size() == 0) {
                                    ConntectTool.sendOk(out);
                                } else {
                                    Gson gson = new Gson();
                                    String json = gson.toJson(phoneNumberInfos);
                                    // 输出返回的json数据
                                    LogUtil.logInfo(json);
                                    String str = ConntectTool.padLength(""
                                            + json.getBytes("GBK").length);
                                    LogUtil.logInfo(str);
                                    str += json;
                                    out.write(str.getBytes("GBK"));
                                    out.flush();
                                }

                            } else if (flag.contains("SET_MOB_RINGMSC")) {
                                String jsonString = flag.substring(15);
                                Gson gson = new Gson();
                                SetRingLocation ringInfo = gson.fromJson(jsonString, SetRingLocation.class);
                                // The JSON payload supplies only the location handed to
                                // RingtoneUtil.setRingtone; this command sends no reply.
                                RingtoneUtil.setRingtone(context, ringInfo.getLocation());
                            } else if (flag.contains("SMS_MOB_SENDMSG")) {
                                String jsonString = flag.substring(15);
                                // Uses the worker's shared gson to parse the payload, then hands
                                // the message to HandleSmsInfoOnPhone; no reply is written.
                                SendSmsInfo sendSmsInfo = gson.fromJson(jsonString, SendSmsInfo.class);
                                new HandleSmsInfoOnPhone(context).sendSmsMsg(sendSmsInfo);

                            } else if (flag.contains("install_app_xxx")) {

                                String jsonString = flag.substring(15);

                                WifiAPkInfo wifiAPkInfo = gson.fromJson(jsonString, WifiAPkInfo.class);

                                // A null file name skips the whole install with no reply.
                                if (wifiAPkInfo.getFile_name() != null && wifiAPkInfo.getFile_name() != "") {
                                    if (fileSocket.isConnected()) {
                                        InputStream is = fileSocket.getInputStream();
                                        // Files are received into a phoneassist folder on external
                                        // storage, which is created if it does not exist.
                                        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/phoneassist");
                                        if (!path.exists()) {
                                            path.mkdirs();
                                        }
                                        String target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/phoneassist/" + wifiAPkInfo.getFile_name();
                                        // The name from the client is checked after resolving it
                                        // against the folder, so a name like "../x.apk" is refused
                                        // and only logged. The declared file size is passed on to
                                        // receiveFile along with the stream.
                                        if (isInsideFolder(path, new File(target))) {
                                            ConntectTool.receiveFile(target, is, context, wifiAPkInfo.getFile_size());
                                        } else {
                                            Log.i("wifitest", "失败");
                                        }

                                    } else {
                                        Log.i("wifitest", "失败");
                                    }
                                }
                            } else if (flag.contains("uninstall_app_x")) {
                                String jsonString = flag.substring(15);

                                WifiUninstall wifiUninstall = gson.fromJson(jsonString,
                                        WifiUninstall.class);
                                // Only the package name from the payload is used; no reply is
                                // written.
                                ApkInstaller.uninstallApp(wifiUninstall.getPack_name());
                            }
                            // Removes the first entry equal to this text, which frees the reader
                            // to queue the same command again.
                            commands.remove(flag);
                        }

                    } catch (Exception e) {
                        Log.v("chl", Thread.currentThread().getName() + "---->command error");
                        e.printStackTrace();
                        // Removing the failed command stops the worker from picking the same head
                        // entry again on every pass.
                        commands.remove(flag);
                    }
                }

            }
        }).start();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
     * separator keeps a sibling such as /sdcard/phoneassist2/a from matching the base
     * /sdcard/phoneassist. An IOException from resolving the paths propagates to the worker's
     * catch block.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Builds one summary per image, each carrying the total image count, and sends them all in one
     * frame with the same GBK length header. Write errors are only logged here, so the worker
     * still removes the command as handled.
     */
    private void sendPicInfo(List<ImageInfo> imageSystemIof) {
        String json = "";
        List<PicSimpleInfo> picSimpleInfos = new ArrayList<PicSimpleInfo>();
        if (imageSystemIof.size() == 0) {
            ConntectTool.sendOk(out);
        } else {
            for (int i = 0; i < imageSystemIof.size(); i++) {

                PicSimpleInfo picSimpleInfo = new PicSimpleInfo();
                picSimpleInfo.setUrl(imageSystemIof.get(i).getUrl());
                // Every entry carries the same total: with 4 images, each of the 4 summaries has
                // count 4.
                picSimpleInfo.setCount(imageSystemIof.size());
                picSimpleInfo.setTitle(imageSystemIof
                        .get(i).getTitle());
                picSimpleInfos.add(picSimpleInfo);
            }
            json = gson.toJson(picSimpleInfos);
            try {
                String response = ConntectTool.padLength(""
                        + json.getBytes("GBK").length) + json;

                out.write(response.getBytes("GBK"));
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
