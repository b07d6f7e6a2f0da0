package com.daldato.dxbb.update.check;

/**
 * 更新检查回调
 */
public interface DataCheckCallback {
	/*
	 * 更新检查结束回调
	 */
	public void onCheckResult(String url, int size);
}
