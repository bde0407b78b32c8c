/*
 * Abstract source of environment state: background flag, network type, Status snapshots and extra
 * key-value info, plus a test of a Status condition against a collected Status.
 */
package com.ant.mobile.aspect.runtime.interfaces;

import com.ant.mobile.aspect.runtime.model.Status;

import java.util.Map;

public abstract class MAEnvInfoCollecter {
	public enum STATUS_FLAG {
		/**
		 * ALL is 0, while the other flags are distinct bits that can be OR-combined. The
		 * interceptors pass ALL.value to getStatus.
		 */
		ALL(0),
		BG(1),
		NET(1 << 1),
		EXTRA_INFO(1 << 2);
		public final int value;

		STATUS_FLAG(int value) {
			this.value = value;
		}
	}

	/**
	 * 是否在前后台
	 *
	 * @return 0为前台，1为后台
	 */
	abstract public int isBackground();

	/**
	 * 获取网络类型
	 *
	 * @return 网络类型枚举值
	 */
	abstract public int getNetStatus();

	/**
	 * 根据类型获取状态
	 *
	 * @param flag 标记
	 * @return status
	 */
	abstract public Status getStatus(int flag);

	/**
	 * 检测状态是否条件
	 *
	  * @param condition 条件
	 * @param status 状态
	 * @return bool
	 */
	abstract public boolean checkStatus(Status condition, Status status);

	/**
	 * 获取额外信息
	 *
	 * @return kv
	 */
	abstract public Map<String, String> getExtraInfo();
}
