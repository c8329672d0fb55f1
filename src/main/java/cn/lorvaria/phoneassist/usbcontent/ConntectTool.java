/*
 * Answers requests from a connected client by writing framed replies to a DataOutputStream. Each
 * frame is the payload's byte length padded by padLength, then the GBK-encoded JSON, and for app
 * and picture replies the raw image bytes after it. Replies cover device details, installed apps
 * with their icons, the updatable apps returned by checkUpdateApps, and picture thumbnails. sendOk
 * writes a small frame used when there is nothing to send or a step fails. receiveFile stores an
 * apk streamed from the client, then installs it with pm through executeSuCommand on system or
 * rooted setups, or through ApkInstaller otherwise.
 */
package cn.lorvaria.phoneassist.usbcontent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.lorvaria.phoneassist.CaptureActivity;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.CApk;
import cn.lorvaria.phoneassist.common.ImageInfo;
import cn.lorvaria.phoneassist.common.PCmodel;
import cn.lorvaria.phoneassist.common.PhoneUse;
import cn.lorvaria.phoneassist.common.UpdataListPc;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;
import cn.lorvaria.phoneassist.gametools.BitmapCropUtil;
import cn.lorvaria.phoneassist.gametools.DeviceInfo;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.HttpStreams;
import cn.lorvaria.phoneassist.gametools.PackageScanner;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.gametools.SystemCheckUtil;
import cn.lorvaria.phoneassist.wificontent.wifiService;

import com.google.gson.Gson;
import com.lidroid.xutils.PackageUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConntectTool {

    /**
     * The -r flag lets pm replace an app that is already installed.
     */
    private static String cmd_install = "pm install -r ";
    /**
     * 获取手机型号操作系统相关信息
     */

    public static void getPhoneInfo(Context context, DataOutputStream out,
                                    Gson gson) throws IOException, PackageManager.NameNotFoundException {
        PhoneUse phoneUse = DeviceInfo.getSdCardUsage(context);
        phoneUse.setImei(DeviceInfo2.getDeviceId(context));
        phoneUse.setModel(android.os.Build.MODEL);
        phoneUse.setSystem_version(android.os.Build.VERSION.RELEASE);
        phoneUse.setCpu(DeviceInfo.getCpuModel());
        phoneUse.setHelp_version(context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionName);
        phoneUse.setMarket_version("0" + "." + "0" + "." + "0");
        phoneUse.setRam(DeviceInfo.getTotalMemoryText());
        String battery;
        // The battery level comes from androidService.level when there is no Wi-Fi connection, and
        // from wifiService.batteryLevel otherwise.
        if (CaptureActivity.wifiConnection == null) {
            battery = androidService.level + "%";
            phoneUse.setBattery(battery);
        } else {
            battery = wifiService.batteryLevel + "%";
            phoneUse.setBattery(battery);
        }
        if (DeviceInfo.isRooted()) {
            phoneUse.setRoot("已ROOT");
        } else {
            phoneUse.setRoot("没有ROOT");
        }

        String json = gson.toJson(phoneUse);
        try {
            // The header counts GBK bytes rather than characters, so the client can read exactly
            // that many bytes. For example, a 123-byte JSON gets the header "0000000123".
            byte[] bb = json.getBytes("GBK");
            int leng = bb.length;
            String leg = leng + "";
            String newleg = padLength(leg);
            newleg = newleg + json;

            out.write(newleg.getBytes("GBK"));
            out.flush();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统用户安装的app信息已集和
     */
    public static void getUpdateInfo(final Context context, final DataOutputStream out,
                                     final Gson gson, GameDataServiceImpl gameDataServiceImpl) {


        List<PackageInfo> packageInfos = PackageUtils2.getLaunchableNonSystemPackages(context);
        Map<String, PackageInfo> map = new HashMap<String, PackageInfo>();
        for (PackageInfo packageInfo : packageInfos) {
            map.put(packageInfo.packageName, packageInfo); // 存储该app所对应的包名
        }


        // The reply is written from the callback, so this method returns before anything is sent.
        // An empty list or an error callback still answers with sendOk so the client gets a frame.
        gameDataServiceImpl.checkUpdateApps(packageInfos, new DataCallback() {

            @Override
            public void backcall(Object t) {

                List<AppListItemData> lists = (List<AppListItemData>) t;
                List<UpdataListPc> pclist = new ArrayList<UpdataListPc>();
                if (lists.size() == 0) {
                    sendOk(out);
                } else {
                    for (int i = 0; i < lists.size(); i++) {
                        PackageManager pm = context.getPackageManager();
                        // Each item is built in its own try block. If getPackageInfo throws for an
                        // app, only that app is left out, and the rest of the list is still sent.
                        try {
                            UpdataListPc pc = new UpdataListPc();
                            String token = lists.get(i).getToken();
                            String id = lists.get(i).getId() + "";
                            String version1 = pm.getPackageInfo(
                                    lists.get(i).getPackageName(), 0).versionName;
                            String version2 = lists.get(i).getVersion();
                            String size = lists.get(i).getSize() + "M";
                            String name = lists.get(i).getShortName();
                            String packagename = lists.get(i).getPackageName();
                            String imageUrl = lists.get(i).getImageUrl();
                            // The icon path is just the package name plus .png, the same file name
                            // the icon cache in getappinfo uses.
                            String icon = lists.get(i).getPackageName() + ".png";
                            String updateURL = getDownString(lists.get(i).getId()
                                    + "", lists.get(i).getToken());
                            pc.setName(name);
                            pc.setSize(size);
                            pc.setUpdateURL(updateURL);
                            pc.setVersion1(version1);
                            pc.setVersion2(version2);
                            pc.setIconPath(icon);
                            pc.setImageUrl(imageUrl);
                            pc.setPackagename(packagename);
                            pc.setToken(token);
                            pc.setId(id);
                            pclist.add(pc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String json = gson.toJson(pclist);
                    try {
                        byte[] bb = json.getBytes("GBK");
                        int leng = bb.length;
                        String leg = leng + "";
                        String newleg = padLength(leg);
                        newleg = newleg + json;
                        out.write(newleg.getBytes("GBK"));

                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void errorBackcall(Object t) {
                sendOk(out);
            }
        }, context);
    }

    /**
     * 获取系统安装的app
     */
    public static void getappinfo(Context context, List<CApk> list, Gson gson,
                                  DataOutputStream out) {

        for (int i = 0; i < list.size(); i++) {

            PackageManager pm = context.getPackageManager();
            DataInputStream in1 = null;
            try {

                String path;
                // Icons are cached under /sdcard/gdicon/ when external storage is mounted, and in
                // the app's files directory otherwise. The decode below reads the freshly saved
                // file back from this same path.
                if (Environment.getExternalStorageState().equals("mounted")) {

                    path = "/sdcard/gdicon/";
                } else {

                    path = context.getFilesDir().getAbsolutePath() + "/";
                }

                if (new File(path + list.get(i).getM_PkgName() + ".png").exists()) {
                    in1 = new DataInputStream(
                            new FileInputStream(path
                                    + list.get(i).getM_PkgName() + ".png"));

                } else {


                    // With no cached file, the icon is loaded from PackageManager and saved to the
                    // cache. It is then decoded back from the saved PNG, so the next request finds
                    // it on disk.
                    Drawable drawable = pm.getPackageInfo(
                            list.get(i).getM_PkgName(), 0).applicationInfo.loadIcon(pm);
                    Bitmap bitmap = HttpStreams.drawableToBitmap(drawable);
                    HttpStreams.saveBitmap(context, bitmap, list.get(i).getM_PkgName());
                    in1 = new DataInputStream(HttpStreams.bitmapToInputStream(BitmapFactory.decodeFile(path + list.get(i).getM_PkgName() + ".png")));
                }


                // available() is taken as the icon's full length. The same number goes into the
                // JSON as leng and sizes the byte array read below, telling the client how many
                // raw bytes follow the JSON.
                int iconSize = in1.available();
                String img = iconSize + "";

                String img1 = padLength(img);
                PCmodel pCmodel = new PCmodel();
                pCmodel.setVersion(list.get(i).getM_Version());
                pCmodel.setPackagename(list.get(i).getM_PkgName());

                pCmodel.setIconname(list.get(i).getM_apkName()+".png");
                pCmodel.setLeng(iconSize + "");
                pCmodel.setApksize(list.get(i).getM_FileSize());
                list.get(i).getM_softName().getBytes();

                pCmodel.setAppname(list.get(i).getM_softName().trim());
                // num counts down to 1: with three apps the frames carry 3, 2, 1, the number of
                // apps left including the current one.
                pCmodel.setNum(list.size() - i);
                if (PackageScanner.isInstalledOnSdCard(context,
                        list.get(i).getM_PkgName())) {
                    pCmodel.setLocation("SD卡");
                } else {
                    pCmodel.setLocation("内存");
                }

                String json = gson.toJson(pCmodel);
                byte[] bb = json.getBytes("GBK");
                int leng = bb.length;
                String leg = leng + "";
                String newleg = padLength(leg);
                newleg = newleg + json;
                byte[] icon = new byte[iconSize];
                in1.read(icon);
                // Each app's frame goes out in order: padded header, JSON, then the icon bytes. A
                // failure for one app is logged and the loop moves on to the next.
                out.write(newleg.getBytes("GBK"));
                out.write(icon);
                out.flush();
                in1.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in1 != null) {
                    try {
                        in1.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * 将手机里面的图片资料发送到客户端
     */
    public static void getPic(List<ImageInfo> list, boolean isPic,
                              DataOutputStream out, String readJson, Gson gson) {
        try {

            if (list.size() == 0) {
                sendOk(out);
            } else {
                // Characters 15 to 19 of the request JSON are parsed as a 1-based picture number;
                // for example, "00002" selects list.get(1).
                int index = Integer.valueOf(readJson.substring(15, 20));

                InputStream is = HttpStreams.bitmapToInputStream(BitmapCropUtil.scaleAndCrop(BitmapFactory.decodeFile(list.get(index -
                        1).getUrl()), 150, 150));
                DataInputStream in1 = new DataInputStream(is);
                if (in1.available() > 0) {
                    int image = in1.available();
                    String image1 = image + "";
                    String image2 = padLength(image1);
                    ImageInfo imageInfo = list.get(index - 1);
                    // leng is the number of pictures from this one to the end: with 5 pictures and
                    // index 2 it is 4.
                    imageInfo.setLeng(list.size() - index + 1);
                    imageInfo.setPicsize(in1.available() + "");
                    String json = gson.toJson(imageInfo);
                    byte[] bb = json.getBytes("GBK");
                    int leng = bb.length;
                    String leg = leng + "";
                    String newleg = padLength(leg);
                    newleg = newleg + json;
                    byte[] img = new byte[image];
                    in1.read(img);
                    out.write(newleg.getBytes("GBK"));
                    // The JSON frame is always sent, and picsize reports the thumbnail size either
                    // way. The thumbnail bytes themselves follow only when isPic is true.
                    if (isPic) {
                        out.write(img);
                    }
                    out.flush();
                    in1.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a malformed request or an index out of range, still answers the
            // client with the ok frame.
            sendOk(out);
        }
    }

    /**
     * 统一发送的指令长度
     */
    public static String padLength(String str) {
        // For example, "123" becomes "0123" and is then padded with leading zeros to ten
        // characters, "0000000123". A string of nine or more characters becomes "0" plus its first
        // eight characters, nine in all. So only lengths of under nine digits give a ten-character
        // header.
        String returnString = "";
        if (str.length() >= 9) {
            returnString = "0" + str.substring(0, 8);
        } else if (str.length() < 9) {
            str = "0" + str;
            returnString = str;
            while (true) {
                if (returnString.length() < 10) {
                    returnString = "0" + returnString;
                    continue;
                }
                break;
            }
        }
        return returnString;
    }

    /**
     * 呼应操作告诉客户端已经完成操作
     */

    public static void sendOk(DataOutputStream out) {
        // The payload is the JSON {"emity":"ok"}, 14 ASCII bytes. Because it is pure ASCII, the
        // default-charset count used for the header equals its GBK length, giving "0000000014".
        String str = "{" + '"' + "emity" + '"' + ":" + '"' + "ok" + '"' + "}";
        int length = str.getBytes().length;
        String st = length + "";
        String st1 = padLength(st);
        st = st1 + str;

        try {

            out.write(st.getBytes("GBK"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 合成用于下载的地址
     *
     * @param id    应用id
     * @param token token
     * @return 下载地址
     */

    public static String getDownString(String id, String token) {

        // The app id and token are appended unencoded as query parameters.
        return "http://marketapi.appmarket.example/index.php?m=index&a=download&aid="
                + id + "&token=" + token;
    }

    /**
     * 以byte方式将从客户端的apk续写进File，并进行安装
     *
     * @param fileName 文件路径
     * @param in       输入流
     * @param length   apk大小
     */
    public static File receiveFile(String fileName,
                                               InputStream in, Context context, final long length) {
        FileOutputStream out = null;
        int n = 0;
        // maxLength starts at one chunk and shrinks to the bytes still owed, so the last read
        // never takes bytes beyond the apk from the shared stream. For example, with length 2500
        // the reads take 1024, then 1024, then at most the remaining 452.
        int maxLength = 1024;
        int totalLen = 0;
        long len = 0;
        boolean received = false;
        byte[] bb = new byte[1024];
        final File file = new File(fileName);
        if (!file.exists())// 如果文件不存在则新建一个文件
        {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        try {
            out = new FileOutputStream(file);
            do {
                n = in.read(bb, 0, maxLength);
                // A read that returns -1 or 0 ends the loop early, and the length check below
                // turns that into an IOException.
                if (n <= 0)// 没有读到数据时跳出循环
                    break;
                totalLen += n;
                len = totalLen;
                long remaining = length - len;
                if (remaining < maxLength)// 如果剩余字节小于当前读取长度，则只读取剩余字节。
                    maxLength = (int) remaining;
                Log.i("hahaha", bb.length + "长度");
                out.write(bb, 0, n);

            } while (length != len);// 当读进的总字节数和文件大小一致时退出循环。
            if (len != length) {
                throw new IOException("incomplete apk: " + len + "/" + length);
            }
            Log.d("difitest", bb.length + "结束");
            out.flush();
            received = true;

            // System apps and devices with root access install silently through pm in a su shell;
            // otherwise installation is handed to ApkInstaller.
            if (PackageUtils.isSystemApplication(context) || SystemCheckUtil.hasRootAccess()) {
                // 路径加引号，防止被shell解释
                executeSuCommand(cmd_install + "'" + file.toString().replace("'", "'\\''") + "'");
            } else {
                ApkInstaller.installApk(file.toString());
            }
        } catch (Exception e) {

            Log.i("wifitest", e.toString());
            e.printStackTrace();
            // Only a file not received in full is deleted; a full apk stays when installing it fails.
            if (!received) {
                file.delete();
            }
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same File is returned whether the transfer and install succeeded or not. After an
        // incomplete transfer it no longer exists on disk.
        return file;
    }

    /**
     * 安装传过来的Apk
     */

    public static void installApk(File file, Context context) {

        // A missing file returns without starting anything.
        if (!file.exists()) {

            return;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, "cn.lorvaria.phoneassist.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                intent.setDataAndType(
                        Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Runs one command in a root shell. It starts su, writes the command and exit to the shell's
     * stdin, waits for the shell to end and returns its exit value. It returns -1 when starting,
     * writing or waiting throws.
     */
    public static int executeSuCommand(String cmd) {
        int result = -1;
        DataOutputStream dos = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());
            // Sets the library search path in the shell before the command runs.
            dos.writeBytes("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n");

            dos.writeBytes(cmd + "\n");
            dos.flush();
            // The exit line ends the su shell so that waitFor can return.
            dos.writeBytes("exit\n");
            dos.flush();
            p.waitFor();
            result = p.exitValue();

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                // destroy is called on every path, including after an exception.
                p.destroy();
            }
        }
        return result;
    }

}
