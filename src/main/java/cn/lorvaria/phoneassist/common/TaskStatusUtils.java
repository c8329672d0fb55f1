/*
 * Reports task progress to the server through chained Volley requests on
 * MainApplication.imageQueue, each sent only after the previous one succeeds. postDownloadedStatus
 * sends status 1 and then status 2, then marks the task opened in TaskStatusStore. postOpenStatus
 * and postNorOpenStatus send status 2 and then claim the reward. They restore a progress bar and
 * button from the result, store state 6 for the task through DbUtils, and broadcast a refresh on
 * success. Every request carries the device MAC and IMEI, the task id and a task key.
 */
package cn.lorvaria.phoneassist.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * 提交文件下载完成和APP启动状态
 * 
 *
 */
public class TaskStatusUtils {

	/**
	 * The second request is built only inside the first one's success listener, so status 2 is
	 * never sent before the server has answered status 1. Any error stops the chain silently and
	 * leaves the local record unchanged.
	 */
	public static void postDownloadedStatus(final Context context, final int taskid, final String taskkey) {
		String url0 = NetAddress.setMytask(new String[][]{
				{"mac", DeviceInfo2.getMacAddress(context)},
				{"imei", DeviceInfo2.getDeviceId(context)}, {"taskid", taskid + ""}, {"taskkey", taskkey},
				{"status", "1"}});
		// request0 reports status 1; its success listener builds and queues request1 for status 2.
		StringRequest request0 = new StringRequest(url0,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s0) {
						String url1 = NetAddress.setMytask(new String[][]{
								{"mac", DeviceInfo2.getMacAddress(context)},
								{"imei", DeviceInfo2.getDeviceId(context)}, {"taskid", taskid + ""}, {"taskkey", taskkey},
								{"status", "2"}});
						StringRequest request1 = new StringRequest(url1,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String s) {
										//提交状态成功，更新本地记录
										TaskStatusStore.getInstance(context).markOpened(taskid);
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {

									}
								}
						);
						// Each attempt starts with a 2000 ms timeout and allows up to 2 retries.
						// Volley adds timeout times the 1.0 multiplier on each retry, so the three
						// attempts wait 2000, 4000 and 8000 ms.
						request1.setRetryPolicy(new DefaultRetryPolicy(
								2000,
								2,
								1.0f));
						request1.setShouldCache(true);
						MainApplication.imageQueue.add(request1);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}
		);
		request0.setRetryPolicy(new DefaultRetryPolicy(
				2000,
				2,
				1.0f));
		request0.setShouldCache(true);
		// Queuing returns at once. The chain then runs asynchronously and reports nothing back to
		// the caller.
		MainApplication.imageQueue.add(request0);
	}
	/**
	 * 提交APP启动状态，开始领取金币
	 * @param context
	 * @param dbManager
	 * @param taskDownloadInfo
	 * @param progress
	 * @param start
	 * @param info
	 */
	public static void postOpenStatus(final Context context, final DbUtils dbManager,
									  final TaskDownloadInfo taskDownloadInfo,
									  final ProgressBar progress, final Button start,
									  final TaskData info) {
		// Volley delivers these listeners on the main thread, which is why the progress bar and
		// button are changed directly inside them. info supplies the task id, key and bonus;
		// taskDownloadInfo is the row that receives state 6.
		String url1 = NetAddress.setMytask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
				{"imei", DeviceInfo2.getDeviceId(context)}, {"taskid", info.getTaskid() + ""},
				{"taskkey", info.getTaskkey()}, {"status", "2"}});
		StringRequest request1 = new StringRequest(url1,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						//提交启动状态成功，开始领取金币
						String url2 = NetAddress.setGold(new String[][]{
								{"mac", DeviceInfo2.getMacAddress(context)},
								{"imei", DeviceInfo2.getDeviceId(context)}, {"taskid", info.getTaskid() + ""},
								{"taskkey", info.getTaskkey()}});
						StringRequest request2= new StringRequest(url2,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// setGoldData must return [Boolean success, Integer code,
										// String message] in that order; the casts below throw
										// ClassCastException on any other layout.
										Object[] objects = NetAddress.setGoldData(response);
										// The spinner is hidden and the button shown before the
										// result is checked, so every reply, success or refusal,
										// restores the controls.
										progress.setVisibility(View.GONE);
										start.setVisibility(View.VISIBLE);
										// Example: a reply parsed to [false, -5, msg] skips the
										// success branch, shows the toast for code -5, and then
										// stores state 6.
										boolean flag = (Boolean) objects[0];
										int code = (Integer) objects[1];
										String msg = (String) objects[2];
										//领取金币成功
										if (flag) {
											ToastUtils2.showToast(context, "任务完成，获取" + info.getBonus() + "金币");
											start.setText("打开");
											try {
												//更新数据库状态
												taskDownloadInfo.setState(6);
												// setState(6) runs before this write, so the object
												// holds state 6 even when the update throws and the
												// error is only logged.
												dbManager.update(
														taskDownloadInfo,
														WhereBuilder.b("taskid", "=",
																info.getTaskid()), "state");
											} catch (DbException e) {
												e.printStackTrace();
											}
											//刷新金币界面
											Intent intent = new Intent();
											// The broadcast is sent only on a successful claim; a
											// refusal sends nothing.
											intent.setAction("cn.lorvaria.LOGIN");
											intent.putExtra("moneyrefresh", true);
											context.sendBroadcast(intent);
										} else {
											//领取金币失败
											if(code == -2) {
												//登录过期
												ToastUtils2.showToast(context,
														"登录过期，请退出后重新登录");
											} else {
												//其它原因
												switch (code) {
													// Each listed code has its own fixed message. Any
													// other code, such as -7, falls to default and shows
													// the server's msg text.
													case -1:
														ToastUtils2
																.showToast(context,
																		"手机机器码验证错误，领取失败！");
														break;
													case -3:
														ToastUtils2.showToast(context,
																"任务秘钥错误，领取失败！");
														break;
													case -4:
														ToastUtils2.showToast(context,
																"任务id无效，领取失败！");
														break;
													case -5:
														ToastUtils2.showToast(context,
																"对不起，该任务次数已经用完，无法继续参与！");
														break;
													case -6:
														ToastUtils2.showToast(context, "不符合领取条件！");
														break;
													case -10:
														ToastUtils2.showToast(context,
																"任务执行失败，领取失败！");
														break;
													case -11:
														ToastUtils2.showToast(context, "对不起，任务过期！");
														break;
													case -12:
														ToastUtils2.showToast(context, "任务未开始！");
														break;
													case -13:
														ToastUtils2.showToast(context,
																"对不起，您已经参加过该任务 ！");
														break;
													case -20:
														ToastUtils2.showToast(context, "参数错误，领取失败！");
														break;
													default:
														ToastUtils2.showToast(context, msg);
													}

											}
											// State 6 is written on success and on every refusal except an expired
											// login (-2), which can be claimed again after logging in; only the state
											// column is updated, matched by taskid.
											if (code == -2) {
												return;
											}
											start.setText("打开");
											try {
												//更新数据库
												taskDownloadInfo.setState(6);
												dbManager.update(
														taskDownloadInfo,
														WhereBuilder.b("taskid", "=",
																info.getTaskid()), "state");
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// A failed claim request only restores the controls. No
										// state is written, so the task stays as it was before the
										// claim.
										progress.setVisibility(View.GONE);
										start.setVisibility(View.VISIBLE);
									}
								}
						);
						request2.setRetryPolicy(new DefaultRetryPolicy(
								2000,
								2,
								1.0f));
						// Unlike the status requests, this one does not call setShouldCache.
						MainApplication.imageQueue.add(request2);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// If status 2 cannot be delivered, the claim request is never sent.
						progress.setVisibility(View.GONE);
						start.setVisibility(View.VISIBLE);
					}
				});
		request1.setRetryPolicy(new DefaultRetryPolicy(
				2000,
				2,
				1.0f));
		request1.setShouldCache(true);
		MainApplication.imageQueue.add(request1);

	}
	/**
	 * Same flow as postOpenStatus, but for an AppItemData.Task. An empty taskkey is sent in both
	 * requests and progress may be null. start is still dereferenced and must not be null.
	 */
	public static void postNorOpenStatus(final Context context, final DbUtils dbManager,
									  final TaskDownloadInfo taskDownloadInfo,
									  final ProgressBar progress, final Button start,
									  final AppItemData.Task info) {
		// The taskkey parameter is still included, with an empty value.
		String url1 = NetAddress.setMytask(new String[][]{
				{"mac", DeviceInfo2.getMacAddress(context)},
				{"imei", DeviceInfo2.getDeviceId(context)}, {"taskid", info.getTaskid() + ""},
				{"taskkey", ""}, {"status", "2"}});
		StringRequest request1 = new StringRequest(url1,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						//提交启动状态成功，开始领取金币
						String url2 = NetAddress.setGold(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
								{"imei", DeviceInfo2.getDeviceId(context)}, {"taskid", info.getTaskid() + ""},
								{"taskkey", ""}});
						StringRequest request2= new StringRequest(url2,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										Object[] objects = NetAddress.setGoldData(response);
										// progress is null-checked here and in both error
										// listeners, unlike postOpenStatus.
										if (progress != null) {
											progress.setVisibility(View.GONE);
										}
										start.setVisibility(View.VISIBLE);
										boolean flag = (Boolean) objects[0];
										int code = (Integer) objects[1];
										String msg = (String) objects[2];
										//领取金币成功
										if (flag) {
											ToastUtils2.showToast(context, "任务完成，获取" + info.getBonus() + "金币");
											start.setText("打开");
											try {
												//更新数据库状态
												taskDownloadInfo.setState(6);
												dbManager.update(
														taskDownloadInfo,
														WhereBuilder.b("taskid", "=",
																info.getTaskid()), "state");
											} catch (DbException e) {
												e.printStackTrace();
											}
											//刷新金币界面
											Intent intent = new Intent();
											intent.setAction("cn.lorvaria.LOGIN");
											// Same refresh broadcast as postOpenStatus, sent only
											// when the claim succeeds.
											intent.putExtra("moneyrefresh", true);
											context.sendBroadcast(intent);
										} else {
											//领取金币失败
											if(code == -2) {
												//登录过期
												ToastUtils2.showToast(context,
														"登录过期，请退出后重新登录");
											} else {
												//其它原因
												switch (code) {
													case -1:
														ToastUtils2
																.showToast(context,
																		"手机机器码验证错误，领取失败！");
														break;
													case -3:
														ToastUtils2.showToast(context,
																"任务秘钥错误，领取失败！");
														break;
													case -4:
														ToastUtils2.showToast(context,
																"任务id无效，领取失败！");
														break;
													case -5:
														ToastUtils2.showToast(context,
																"对不起，该任务次数已经用完，无法继续参与！");
														break;
													case -6:
														ToastUtils2.showToast(context, "不符合领取条件！");
														break;
													case -10:
														ToastUtils2.showToast(context,
																"任务执行失败，领取失败！");
														break;
													case -11:
														ToastUtils2.showToast(context, "对不起，任务过期！");
														break;
													case -12:
														ToastUtils2.showToast(context, "任务未开始！");
														break;
													case -13:
														ToastUtils2.showToast(context,
																"对不起，您已经参加过该任务 ！");
														break;
													case -20:
														ToastUtils2.showToast(context, "参数错误，领取失败！");
														break;
													default:
														ToastUtils2.showToast(context, msg);
												}

											}
											if (code == -2) {
												return;
											}
											start.setText("打开");
											try {
												//更新数据库
												taskDownloadInfo.setState(6);
												dbManager.update(
														taskDownloadInfo,
														WhereBuilder.b("taskid", "=",
																info.getTaskid()), "state");
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// A null progress bar is skipped; start is always made
										// visible again.
										if (progress != null) {
											progress.setVisibility(View.GONE);
										}
										start.setVisibility(View.VISIBLE);
									}
								}
						);
						request2.setRetryPolicy(new DefaultRetryPolicy(
								2000,
								2,
								1.0f));
						MainApplication.imageQueue.add(request2);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progress != null) {
							progress.setVisibility(View.GONE);
						}
						start.setVisibility(View.VISIBLE);
					}
				});
		// Same retry settings as every other request here: a 2000 ms first timeout, 2 retries and
		// a 1.0 multiplier.
		request1.setRetryPolicy(new DefaultRetryPolicy(
				2000,
				2,
				1.0f));
		request1.setShouldCache(true);
		MainApplication.imageQueue.add(request1);

	}
}
