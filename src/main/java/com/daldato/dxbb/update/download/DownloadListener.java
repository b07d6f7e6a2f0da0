package com.daldato.dxbb.update.download;

/**
 * 任务进度更新监听器
 */
public interface DownloadListener {
	/**
	 * 任务进度更新,通知UI
	 * 
	 * @param percent
	 */
	public void onProgress(int percent);

	/**
	 * 任务被取消
	 */
	public void onCancelled(String type);

	/**
	 * 任务下载完成，资源已是最新的
	 */
	public void onLatest(String type);

	/**
	 * 任务开始
	 */
	public void onStart(String type);

	/**
	 * 任务发生了错误
	 */
	public void onError(String type);
}
