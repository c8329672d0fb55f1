/*
 * Runs the welfare tab and its task page under Robolectric with both queues replaced by a
 * LocalNetwork. User state lives in the phoneassist shared preferences under uid, bindPhone and
 * signdate. The sign-in test walks the button through its gates in order: no login opens the login
 * page, an unbound phone opens the bind page, and only then is setsign sent. Success hides the
 * list header, stores the day, broadcasts and later shows a notice linking to the shop page. The
 * other tests check that a failed sign-in leaves the button ready, and that a request finishing
 * after removal shows no toast.
 */
package cn.lorvaria.phoneassist.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The welfare tab: its task page with the daily sign-in, and the shop page next to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWelfareFragmentTest {

	@Test
	public void signingInNeedsALoginAndABoundPhoneAndCountsOncePerDay() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		// setsign answers status 1, which this test expects to count as a sign-in; getSignView
		// gives the streak and coins the notice shows.
		net.answer("m=task&a=lists", "{data:[]}");
		net.answer("m=Tasksign&a=setsign", "{status:1,msg:'获得1金币'}");
		net.answer("m=Tasksign&a=getSignView", "{data:{lasted:3,money:120}}");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0);
		// uid -1 is how these tests mark that no one is logged in.
		prefs.edit().putInt("uid", -1).commit();

		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MainWelfareFragment welfare = new MainWelfareFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, welfare).commitNow();
		View screen = host.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		// viewPager is static, so it is read through the class; page 0 is the task page.
		assertEquals(0, MainWelfareFragment.viewPager.getCurrentItem());
		ListView tasks = (ListView) welfare.getView().findViewById(R.id.lorvaria_ty_list_ty);
		Button sign = (Button) welfare.getView().findViewById(R.id.btn_sign);
		// One header holds the sign-in row before signing.
		assertEquals(1, tasks.getHeaderViewsCount());

		sign.performClick();
		// Each blocked click only starts an activity; the check below shows no setsign request
		// went out.
		assertEquals(UserLoginPage.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		prefs.edit().putInt("uid", 7).putInt("bindPhone", 0).commit();
		sign.performClick();
		assertEquals(UserBindPhone.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertFalse(net.urls.stream().anyMatch(u -> u.contains("setsign")));

		prefs.edit().putInt("bindPhone", 1).commit();
		sign.performClick();
		// The button is disabled once the answer is handled, so the wait ends there.
		LocalNetwork.idleUntil(() -> !sign.isEnabled());
		assertEquals("已签到", sign.getText().toString());
		assertEquals(0, tasks.getHeaderViewsCount());
		// signdate holds today's yyyy-MM-dd followed by the uid, here 7.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "7", prefs.getString("signdate", ""));
		String sent = net.urls.stream().filter(u -> u.contains("setsign")).findFirst().get();
		// The uid sits between ampersands, so 7 is not matched inside a longer number.
		assertTrue(sent, sent.contains("&uid=7&") && sent.contains("&sign="));
		// A login broadcast with moneyrefresh true is sent after the sign-in.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "cn.lorvaria.LOGIN".equals(i.getAction()) && i.getBooleanExtra("moneyrefresh", false)));

		// A second later the streak and the coins are shown; its link leads to the shop page.
		LocalNetwork.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The 3 days come from lasted and the 120 from money in the getSignView answer.
		assertEquals("签到成功，您目前已经累计签到3天，获得签到奖励3金币。",
				((TextView) notice.getContentView().findViewById(R.id.tv_content)).getText().toString());
		TextView bottom = (TextView) notice.getContentView().findViewById(R.id.tv_cntent_bottom);
		assertEquals("您目前拥有的钱币数量是120，快去商城挑挑喜欢的宝贝吧!点击跳转", bottom.getText().toString());
		Spanned text = (Spanned) bottom.getText();
		// Clicking the link span moves the pager to page 1, colors the shop tab 0xFF118FE3 and
		// closes the notice.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(bottom);
		assertEquals(1, MainWelfareFragment.viewPager.getCurrentItem());
		assertEquals(0xFF118FE3, ((TextView) welfare.getView().findViewById(R.id.gift_new)).getCurrentTextColor());
		assertEquals(0xFF777777, ((TextView) welfare.getView().findViewById(R.id.gift_all)).getCurrentTextColor());
		assertFalse(notice.isShowing());
	}

	@Test
	public void anExpiredLoginLeavesTheSignInToRetry() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		net.answer("m=task&a=lists", "{data:[]}");
		// status -2 is the expired-login answer, shown as a toast.
		net.answer("m=Tasksign&a=setsign", "{status:-2,msg:'登录已过期'}");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0);
		prefs.edit().putInt("uid", 7).putInt("bindPhone", 1).commit();

		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		TaskListFragment page = new TaskListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		ListView tasks = (ListView) page.getView().findViewById(R.id.lorvaria_ty_list_ty);
		// The sign button lives in row 0 of the adapter, a header, built here with the list as
		// parent.
		Button sign = (Button) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.btn_sign);
		sign.performClick();
		LocalNetwork.idleUntil(() -> "登陆验证已经过期，请注销重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登陆验证已经过期，请注销重新登录", ShadowToast.getTextOfLatestToast());
		// The failure leaves the button enabled, the header in place and signdate empty, so the
		// sign-in can be tried again.
		assertTrue(sign.isEnabled());
		assertEquals(1, tasks.getHeaderViewsCount());
		assertEquals("", prefs.getString("signdate", ""));
		// The sign-in info that is asked for a second later stays within this test.
		LocalNetwork.idleUntil(() -> net.urls.toString().contains("m=Tasksign&a=getSignView"));
	}

	@Test
	public void aTaskListFailingAfterTheTabIsLeftIsIgnored() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		TaskListFragment page = new TaskListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		// Removed at once, before its task list request is answered.
		host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();

		// The server has no answer: the task list request fails once the fragment is gone.
		boolean[] failed = { false };
		// A one-element array lets the lambda set the flag; it is set when the task list request
		// finishes, which with no answer given is a failure.
		net.queue.addRequestEventListener((request, event) -> failed[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED
				&& request.getUrl().contains("m=task&a=lists"));
		LocalNetwork.idleUntil(() -> failed[0]);
		assertTrue(failed[0]);
		// The late failure shows no toast for a fragment that is gone.
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
