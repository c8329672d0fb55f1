/*
 * Tests UpdateManager's update check, with LocalNetwork's queue answering requests in place of a
 * server. The test sets a reply for the check, runs the check as a page would, and idles until a
 * dialog or the expected toast appears. It then reads that dialog or toast. A higher version code
 * than 175 brings up the offer dialog. The same code, a request with no reply set, or a non-JSON
 * reply each lead to a toast when isShowMsg is true.
 */
package cn.lorvaria.phoneassist.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** This app is installed as version code 175 (the manifest's). */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private LocalNetwork net;
	private Activity page;

	@Before
	public void setUp() {
		net = new LocalNetwork();
		// Every request made through MainApplication.requestQueue now goes to net; this has to
		// happen before checkAppUpdate runs.
		MainApplication.requestQueue = net.queue;
		page = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Checks as the page would, until a dialog or the given toast shows (a toast left by an earlier test is not it). */
	private void check(boolean isShowMsg, String toast) throws InterruptedException {
		UpdateManager.getUpdateManager().checkAppUpdate(page, isShowMsg, page.getString(R.string.updateurl));
		LocalNetwork.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| (toast != null && toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aNewerVersionIsOffered() throws Exception {
		net.answer("a=checkupdate", "[{\"appkey\":\"cn.lorvaria.phoneassist\",\"versioncode\":176,"
				+ "\"versions\":\"3.3.2\",\"title\":\"游戏助手\",\"did\":9,\"wlink\":\"http://down/zs.apk\"}]");
		// With isShowMsg false there is no toast to wait for, so only the dialog ends the wait.
		check(false, null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		// The offered versions string, not the version code, is put into the message.
		assertEquals("新版本 3.3.2 已发布，是否现在更新？", shadowOf(offer).getMessage().toString());
	}

	@Test
	public void theSameVersionIsNotOfferedAndTheUserIsToldWhenAsking() throws Exception {
		net.answer("a=checkupdate", "[{\"appkey\":\"cn.lorvaria.phoneassist\",\"versioncode\":175,\"versions\":\"3.3.1\"}]");
		// Version code 175 equals the installed one, so no dialog appears; asking explicitly gives
		// the up-to-date toast.
		check(true, "当前已经是最新版本");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedCheckIsToldOnlyWhenAsked() throws Exception {
		// No reply is set here, and the test expects the network-failure toast.
		check(true, "网络异常，检查更新失败");
		assertEquals("网络异常，检查更新失败", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anAnswerThatIsNotJsonIsToldAsAFailedCheck() throws Exception {
		net.answer("a=checkupdate", "<html>");
		// A reply that arrives but does not parse gives a different toast than a network failure.
		check(true, "检查更新失败");
		assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
