package cn.lorvaria.phoneassist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support: a Volley queue whose network answers on this machine from canned bodies chosen by a
 * part of the URL (404 when none matches) and records every URL asked, so pages that talk to the
 * app's servers run without leaving the machine.
 */
public class LocalNetwork {
	public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> answers = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public final RequestQueue queue;

	public LocalNetwork() {
		queue = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
			@Override
			public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) {
				urls.add(request.getUrl());
				synchronized (answers) {
					for (Map.Entry<String, String> answer : answers.entrySet()) {
						if (request.getUrl().contains(answer.getKey())) {
							return new HttpResponse(200,
									Collections.singletonList(new Header("Content-Type", "application/json; charset=UTF-8")),
									answer.getValue().getBytes(StandardCharsets.UTF_8));
						}
					}
				}
				return new HttpResponse(404, Collections.emptyList());
			}
		}));
		queue.start();
	}

	public LocalNetwork answer(String urlPart, String body) {
		answers.put(urlPart, body);
		return this;
	}

	/** Runs the main looper until done holds (Volley answers from its own threads), for at most 5 s. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Counted rather than timed: the test's clock is Robolectric's, which stands still here.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
	}

	/** The comment store is a process-wide singleton; each test gets a fresh application, so drop it. */
	public static void freshCommentStore() throws Exception {
		Field instance = CyanSdk.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
