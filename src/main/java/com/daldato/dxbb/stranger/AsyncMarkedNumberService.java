/*
 * Background handler for the intents built by AsyncMarkedNumberManager; as an IntentService it
 * takes one intent at a time on a worker thread. Each request becomes rows in the queue table
 * through MarkStrangeNumberManager, with the queue type chosen by the intent type. The exception
 * is the ring-once type, which deletes every marked-report row.
 */
package com.daldato.dxbb.stranger;

import android.app.IntentService;
import android.content.Intent;

import com.baidu.diting.stats.DTStatsCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话专用标注服务，使用IntentService在后台处理标注请求。
 */
public class AsyncMarkedNumberService extends IntentService {

	public static final String EXTRA_NUMBERS = "numbers";

	public static final String EXTRA_NUMBER = "number";

	public static final String EXTRA_LABEL = "label";

	public static final String EXTRA_TYPE = "type";

	public static final int TYPE_UNSPECIFIED = -1;

	/**
	 * 标注类型
	 */
	public static final int TYPE_MARK = 0;

    /**
     * 拦截类型
     */
	public static final int TYPE_BLOCK = 1;

    /**
     * 标注单个号码类型
     */
	public static final int TYPE_SINGLE = 2;

    /**
     * 响一次消失类型
     */
	public static final int TYPE_RING_ONCE = 3;

	private static final String TAG = "AsyncMarkedNumberService";

	public AsyncMarkedNumberService() {
		super("AsyncMarkedNumberService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing type reads as TYPE_UNSPECIFIED and falls to the default branch, which does
		// nothing.
		int type = intent.getIntExtra(EXTRA_TYPE, TYPE_UNSPECIFIED);
		String uid = DTStatsCommon.getDeviceId2(this);
		// All extras are read whatever the type, but only those the chosen branch uses have to be
		// present.
		ArrayList<String> numbers = intent
				.getStringArrayListExtra(EXTRA_NUMBERS);
		String label = intent.getStringExtra(EXTRA_LABEL);
		String number = intent.getStringExtra(EXTRA_NUMBER);

		switch (type) {
		case TYPE_MARK:
			markNumbers(numbers, label, uid);
			break;

		case TYPE_BLOCK:
			blockNumbers(numbers, label, uid);
			break;

		case TYPE_SINGLE:
			markSingleNumber(number, label, uid);
			break;
		case TYPE_RING_ONCE:
			clearMarkedNumbers(numbers, label);
			break;

		default:
			break;
		}
	}

	/**
	 * numbers must be non-null here. Each number gets one queue row of the mark type, and all rows
	 * carry the same label.
	 */
	private void markNumbers(List<String> numbers, String label, String uid) {
		// 标记号码
		for (String number : numbers) {
			MarkStrangeNumberManager.queueMarkNumber(this, number, label);
		}
	}

	private void blockNumbers(List<String> numbers, String label, String uid) {

		for (String number : numbers) {
			MarkStrangeNumberManager.queueBlockNumber(this, number, label);
		}
	}

	/**
	 * A single-number request becomes a queue row of the report type, not the mark type.
	 */
	private void markSingleNumber(String number, String label, String uid) {
		MarkStrangeNumberManager.queueReportNumber(this, number, label);
	}

	private void clearMarkedNumbers(List<String> numbers, String label) {
		MarkStrangeNumberManager.clearMarkedReports(this);
	}

}
