package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

import cn.lorvaria.phoneassist.barcode.camera.CameraManager;
import cn.lorvaria.phoneassist.gametools.GameScanManagerTest;
import cn.lorvaria.phoneassist.gametools.MediaLibraryReaderTest;
import cn.lorvaria.phoneassist.usbcontent.androidService;
import cn.lorvaria.phoneassist.wificontent.wifiService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The PC link: the scanner reads a QR code from a camera frame; a PC's address connects the
 * sockets to the PC side written here, and wifiService answers the PC's commands over them.
 */
@RunWith(RobolectricTestRunner.class)
public class PcLinkTest {
	private ServerSocket pc;

	@Before
	public void setUp() throws Exception {
		pc = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		pc.setSoTimeout(10000);
		CaptureActivity.clientSocket = null;
		CaptureActivity.serverSocket = null;
		CaptureActivity.wifiConnection = null;
		// Installed apps are signed on a phone; the link reads each app's signature.
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.signatures = new Signature[] { new Signature("0a0b0c") };
	}

	@After
	public void tearDown() throws Exception {
		androidService.ioThreadFlag = false;
		pc.close();
	}

	/** Installs a user app whose apk path and signature are not known. */
	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Opens the scanner and shows its camera one frame holding a QR code with the text. */
	private static CaptureActivity scan(String text) throws Exception {
		CaptureActivity page = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		page.surfaceCreated(((SurfaceView) page.findViewById(R.id.preview_view)).getHolder());
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] frame = new byte[size.width * size.height];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					frame[y * size.width + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		return page;
	}

	/** One answer of the link: ten digits of length, then that many bytes of GBK text. */
	private static String answer(DataInputStream in) throws Exception {
		byte[] head = new byte[10];
		in.readFully(head);
		byte[] body = new byte[Integer.parseInt(new String(head, "GBK"))];
		in.readFully(body);
		return new String(body, "GBK");
	}

	/** Links the phone to the PC by its QR code and starts the service that answers; returns the command socket. */
	private Socket linkedCommands() throws Exception {
		CaptureActivity page = scan("127.0.0.1:" + pc.getLocalPort());
		LocalNetwork.idleUntil(() -> page.isFinishing());
		Socket commands = pc.accept();
		pc.accept();
		Robolectric.buildService(wifiService.class, shadowOf(page).getNextStartedService()).create().startCommand(0, 1);
		commands.setSoTimeout(10000);
		return commands;
	}

	@Test
	public void aPcAddressConnectsAndThePhoneAnswersThePcsCommand() throws Exception {
		CaptureActivity page = scan("127.0.0.1:" + pc.getLocalPort());
		LocalNetwork.idleUntil(() -> page.isFinishing());
		Socket commands = pc.accept();
		pc.accept();
		assertTrue(page.isFinishing());
		assertEquals("已连接电脑", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(page).getNextStartedService();
		assertEquals(wifiService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(wifiService.class, started).create().startCommand(0, 1);
		OutputStream out = commands.getOutputStream();
		out.write("SMS_MOB_MOBINFO".getBytes("GBK"));
		out.flush();
		commands.setSoTimeout(10000);
		JsonObject phone = JsonParser.parseString(answer(new DataInputStream(commands.getInputStream())))
				.getAsJsonObject();
		assertEquals(Build.MODEL, phone.get("model").getAsString());
		assertEquals("3.3.1", phone.get("help_version").getAsString());
		assertEquals(wifiService.batteryLevel + "%", phone.get("battery").getAsString());
		// the next command on the same connection: the installed apps, each with its icon
		for (String app : new String[] { "com.example.one", "com.example.two", "com.example.three" }) {
			install(app);
		}
		out.write("GAM_APP_INSTALL".getBytes("GBK"));
		out.flush();
		DataInputStream in = new DataInputStream(commands.getInputStream());
		Set<String> apps = new HashSet<String>();
		JsonObject app;
		do {
			app = JsonParser.parseString(answer(in)).getAsJsonObject();
			apps.add(app.get("packagename").getAsString());
			in.readFully(new byte[app.get("leng").getAsInt()]);
		} while (app.get("num").getAsInt() > 1);
		assertTrue(apps.toString(), apps.containsAll(Arrays.asList("com.example.one", "com.example.two", "com.example.three")));
		// A command that cannot be read is dropped, and the link answers the next one.
		out.write("install_app_xxx{".getBytes("GBK"));
		out.flush();
		// Apart in time, so that the phone reads the two commands one by one.
		Thread.sleep(1500);
		out.write("SMS_MOB_MOBINFO".getBytes("GBK"));
		out.flush();
		assertEquals(Build.MODEL, JsonParser.parseString(answer(in)).getAsJsonObject().get("model").getAsString());
	}

	@Test
	public void anAlbumPictureThatIsGoneIsAnsweredAsNone() throws Exception {
		// The PC asks for the album's second picture; the album holds one now.
		Robolectric.setupContentProvider(MediaLibraryReaderTest.FakeMediaProvider.class, "media");
		Socket commands = linkedCommands();
		commands.getOutputStream().write("PMV_MOB_ALBUMES00002".getBytes("GBK"));
		assertEquals("{\"emity\":\"ok\"}", answer(new DataInputStream(commands.getInputStream())));
	}

	@Test
	public void theUpdateListNamesEachAppThatTheServerHasNewer() throws Exception {
		AppServer.start();
		// installed at version code 0; the server has version 1.2.0 (code 12) of this game
		GameScanManagerTest.install(RuntimeEnvironment.getApplication(), "cn.lorvaria.demo.starsea", "星海传说");
		Socket commands = linkedCommands();
		commands.getOutputStream().write("GAM_APP_UPDATBL".getBytes("GBK"));
		JsonArray updates = JsonParser.parseString(answer(new DataInputStream(commands.getInputStream()))).getAsJsonArray();
		assertEquals(1, updates.size());
		JsonObject update = updates.get(0).getAsJsonObject();
		assertEquals("cn.lorvaria.demo.starsea", update.get("packagename").getAsString());
		assertEquals("101", update.get("id").getAsString());
		assertEquals("星海传说", update.get("name").getAsString());
		assertEquals("1.2.0", update.get("version2").getAsString());
	}

	@Test
	public void aCodeThatIsNotAPcAddressIsToldAndScanningGoesOn() throws Exception {
		CaptureActivity page = scan("https://example.com/app/42");
		LocalNetwork.idleUntil(() -> page.getString(R.string.not_pc_code).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(page.getString(R.string.not_pc_code), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertNull(CaptureActivity.clientSocket);
		assertNull(shadowOf(page).getNextStartedService());
	}
}
