package com.ant.mobile.aspect.runtime.interfaces;

import java.util.concurrent.TimeUnit;

/**
 * 线程池接口
 */
public interface MAThreadPool {

	/**
	 * 提交任务
	 * @param r 任务
	 */
	void submit(Runnable r);

	/**
	 * 执行延时任务
	 * @param r 任务
	 * @param delay 延时
	 * @param unit 单位
	 */
	void submitDelay(Runnable r, long delay, TimeUnit unit);

	/**
	 * 执行常驻任务
	 * @param r 任务
	 */
	void submitResidentTask(Runnable r);
}
