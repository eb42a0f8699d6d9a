/*
 * Helps with unread-count badges: it submits a background task and shows or hides a count
 * TextView.
 */
package com.renlario.childrenpalace.app.common;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 未读提示
 */
public class PromptUtil {

	/**
	 * 在线程池中执行 runnable；上一次的任务（future）还没结束时先取消它
	 *
	 * @param num 调用方当前的提示数量（这里不用）
	 */
	public static void StartThread(ExecutorService threadPool, Runnable runnable, Future<?> future, int num) {
		if (future != null && !future.isDone()) {
			// cancel(true) also interrupts the earlier task if it is running; the new task is
			// submitted whatever cancel returns.
			future.cancel(true);
		}
		threadPool.submit(runnable);
	}

	/**
	 * 未读数量：大于 0 时显示数量，否则隐藏
	 */
	public static void onPrompt(TextView textView, int num) {
		// Zero and negative counts both hide the badge.
		if (num > 0) {
			textView.setText(String.valueOf(num));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
