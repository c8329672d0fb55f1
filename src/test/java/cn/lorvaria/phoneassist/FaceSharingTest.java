package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.DataSender;
import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.database.DbTestSupport;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Face-to-face sharing on this machine: the sending page opens its hotspot and, once Android says
 * it is up, sends the chosen app over a socket to the receiving page that joined it (the hotspot's
 * gateway set to this machine), which stores the APK and lists it in its history.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSharingTest {
	private Context context;
	private WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		context = DbTestSupport.freshContext();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	@After
	public void tearDown() {
		// Restores the default accept timeout, because withNoReceiverTheSenderSaysSo lowers this
		// static field and it would otherwise carry over into later tests.
		DataSender.acceptTimeout = 60000;
	}

	/**
	 * The extras carry the nickname, the file count, the total size (0.2 M, matching the 200 KB
	 * APK) and the list of files to send.
	 */
	private FaceSharingSendingPage send(ShareFileEntity file) {
		ArrayList<ShareFileEntity> files = new ArrayList<ShareFileEntity>();
		files.add(file);
		Intent intent = new Intent(context, FaceSharingSendingPage.class).putExtra("ssidName", "Tom")
				.putExtra("checkNum", 1).putExtra("sumSize", 0.2f).putExtra("sfEntityList", files);
		FaceSharingSendingPage page = Robolectric.buildActivity(FaceSharingSendingPage.class, intent).setup().get();
		// Android tells that the hotspot is up.
		context.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
		return page;
	}

	/** Opens the receiving page, which joins the sender's hotspot lorvaria_Tom, whose gateway is this machine. */
	private FaceSharingRecevicePage receive() {
		// The page takes its folder once per process, as a phone keeps one storage; each test here gets another.
		ShadowEnvironment.setExternalStorageDirectory(new File(FaceSharingRecevicePage.saveDirPath).getParentFile().toPath());
		FaceSharingRecevicePage receiver = Robolectric.buildActivity(FaceSharingRecevicePage.class,
				new Intent(context, FaceSharingRecevicePage.class).putExtra("ssidName", "lorvaria_Ann")).setup().get();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiInfo joined = ShadowWifiInfo.newInstance();
		// lorvaria_ plus the sender's nickname Tom; the receiver takes this as the hotspot it
		// joined.
		shadowOf(joined).setSSID("lorvaria_Tom");
		shadowOf(wifi).setConnectionInfo(joined);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		// Delivers the network-change broadcast, so the receiver acts on the connection before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return receiver;
	}

	/** Runs the main looper until done holds, for at most 5 s, moving its clock a frame at a time. */
	private static void stepUntil(BooleanSupplier done) throws InterruptedException {
		// Each step moves the looper clock 16 ms and sleeps 10 ms of real time so socket threads
		// progress; after 2000 steps it returns silently and the caller's assertions fail instead.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(10);
		}
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Installs the app com.example.tom with an APK of 200 KB. */
	private PackageInfo installApp() throws Exception {
		File apk = new File(context.getCacheDir(), "tom.apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[200 * 1024]);
		out.close();
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.tom";
		app.versionName = "1.0";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.sourceDir = apk.getPath();
		// The package is marked installed so that the selection grid lists it among the device's
		// apps.
		app.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		shadowOf(context.getPackageManager()).installPackage(app);
		return app;
	}

	@Test
	public void theEntryPageLeadsThroughTheChoiceToTheSendingPage() throws Exception {
		installApp();
		FaceSharingPage entry = Robolectric.buildActivity(FaceSharingPage.class).setup().get();
		((EditText) entry.findViewById(R.id.apNameInput)).setText("Tom");
		entry.findViewById(R.id.hotspotButton).performClick();

		FaceSharingSelectPage select = Robolectric.buildActivity(FaceSharingSelectPage.class,
				shadowOf(entry).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) select.findViewById(R.id.facesharing_select_grid);
		// The grid holds every installed package, so the test searches for com.example.tom and
		// clicks only its row to select it.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((PackageInfo) grid.getAdapter().getItem(i)).packageName.equals("com.example.tom")) {
				grid.getAdapter().getView(i, null, grid).performClick();
			}
		}
		select.findViewById(R.id.selectall_next_button).performClick();

		FaceSharingSendingPage sender = Robolectric.buildActivity(FaceSharingSendingPage.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		assertEquals(1, sender.files.size());
		assertEquals("com.example.tom", sender.files.get(0).getPackagename());
		assertEquals("1.0", sender.files.get(0).getVersion());
		// 200 × 1024 bytes is about 0.195 MB, which the page shows rounded to 0.20M.
		assertEquals("共有1个文件要分享,共0.20M", text(sender, R.id.faceSharingSendingInfoText));
		// The hotspot name is the nickname entered on the entry page, with lorvaria_ put in front.
		assertEquals("lorvaria_Tom", wifi.getWifiApConfiguration().SSID);
	}

	@Test
	public void theChosenAppGoesToTheReceiverWhichStoresAndListsIt() throws Exception {
		PackageInfo app = installApp();
		ShareFileEntity chosen = new ShareFileEntity();
		chosen.setGamename("星际远征");
		chosen.setPackagename(app.packageName);
		chosen.setVersion("1.0");

		FaceSharingSendingPage sender = send(chosen);
		// dataSender appears only after the page has handled the hotspot-up broadcast sent in
		// send.
		stepUntil(() -> sender.dataSender != null);
		assertEquals("lorvaria_Tom", wifi.getWifiApConfiguration().SSID);
		assertEquals("我的昵称：lorvaria_Tom", text(sender, R.id.faceSharingSendingApNameText));
		// Gives the sender time to start listening before the receiver tries to connect.
		Thread.sleep(300);

		FaceSharingRecevicePage receiver = receive();
		// The sending page's rings turn forever once the transfer begins; no frames are drawn from
		// here on, or idling would not end.
		ShadowChoreographer.setPaused(true);

		View finished = receiver.findViewById(R.id.finished_layout);
		stepUntil(() -> finished.getVisibility() == View.VISIBLE);
		assertEquals("接收完成", text(receiver, R.id.mc_scan_statusTXT));
		File stored = new File(FaceSharingRecevicePage.saveDirPath, "星际远征.apk");
		// The stored APK must match the 200 KB source byte for byte in length, so the whole file
		// arrived.
		assertEquals(200 * 1024, stored.length());
		stepUntil(() -> sender.findViewById(R.id.faceSharingSendingDoneButton).getVisibility() == View.VISIBLE);
		assertEquals("100%", text(sender, R.id.faceSharingSendingProgressText));
		assertEquals(context.getString(R.string.full_transfer), text(sender, R.id.faceSharingSendingInfoText));

		FaceSharingHistoryPage history = Robolectric.buildActivity(FaceSharingHistoryPage.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.historyList);
		stepUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		ShareFileEntity kept = (ShareFileEntity) list.getAdapter().getItem(0);
		assertEquals("星际远征", kept.getGamename());
		// The receiver records the announced size in its history: 0.2 MB for the 200 KB file.
		assertEquals(0.2f, kept.getSize(), 0.001f);
	}

	@Test
	public void aHotspotNamedWithoutAnUnderscoreShowsItsWholeNameAsTheNickname() {
		FaceSharingRecevicePage receiver = Robolectric.buildActivity(FaceSharingRecevicePage.class,
				new Intent(context, FaceSharingRecevicePage.class).putExtra("ssidName", "lorvaria")).setup().get();
		assertEquals("我的昵称：lorvaria", text(receiver, R.id.tv_game_name));
	}

	@Test
	public void withNoReceiverTheSenderSaysSo() throws Exception {
		// With no receiver, the sender gives up after 200 ms instead of the default 60000, which
		// tearDown restores.
		DataSender.acceptTimeout = 200;
		ShareFileEntity chosen = new ShareFileEntity();
		chosen.setGamename("Tom");
		chosen.setPackagename(context.getPackageName());
		FaceSharingSendingPage sender = send(chosen);
		// The failure message names the hotspot by the nickname Tom, not by lorvaria_Tom.
		stepUntil(() -> text(sender, R.id.faceSharingSendingStatusText).endsWith("不能连接"));
		assertEquals("热点Tom不能连接", text(sender, R.id.faceSharingSendingStatusText));
		assertTrue(sender.findViewById(R.id.faceSharingSendingWaitLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aTransferCutOffMidFileLeavesNoPartialApk() throws Exception {
		// The test takes the sender's role by listening on the port the receiver dials, so it
		// controls every byte the receiver reads.
		try (ServerSocket sender = new ServerSocket(DataSender.PORT)) {
			sender.setSoTimeout(5000);
			receive();
			try (Socket socket = sender.accept()) {
				socket.setSoTimeout(5000);
				// The sender announces 200 KB, sends 1 KB and stops.
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				// Fields go in the order the receiver reads them: file count, game name, package,
				// version, length in bytes, then the content.
				out.writeInt(1);
				out.writeUTF("半截");
				out.writeUTF("com.example.tom");
				out.writeUTF("1.0");
				out.writeLong(200 * 1024);
				out.write(new byte[1024]);
				// Ends the stream after 1 KB of the 200 KB announced, so the receiver meets end of
				// stream in the middle of the file.
				socket.shutdownOutput();
				// The receiver closes its end once it has given up.
				assertEquals(-1, socket.getInputStream().read());
			}
		}
		// The file would be named after the announced game name; it must not exist, so nothing
		// partial was left behind.
		assertFalse(new File(FaceSharingRecevicePage.saveDirPath, "半截.apk").exists());
	}
}
