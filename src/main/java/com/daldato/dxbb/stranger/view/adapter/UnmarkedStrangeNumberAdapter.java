/*
 * Lists merged call-log entries for unmarked numbers, keeping the selection as a set of row
 * indices. The adapter changes that set only through checkPosition, clearCheckedPositions and
 * setCallLogs, while the caller's listener receives each row's check changes; getView reads the
 * set to bind each row's checked state.
 */
package com.daldato.dxbb.stranger.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldato.dxbb.R;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.stranger.view.UnmarkedStrangeNumberItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 未标记陌生号码列表的适配器
 */
public class UnmarkedStrangeNumberAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private UnmarkedStrangeNumberItem.OnListItemCheckedChangeListener checkedChangeListener;

	private List<MergedCallLogModel> callLogs = new ArrayList<MergedCallLogModel>();
	
	private HashSet<Integer> checkedPositions = new HashSet<Integer>();

	public UnmarkedStrangeNumberAdapter(Context context, UnmarkedStrangeNumberItem.OnListItemCheckedChangeListener listener) {
		inflater = LayoutInflater.from(context);
		this.checkedChangeListener = listener;
	}
	
	public List<MergedCallLogModel> getCallLogs() {
		return callLogs;
	}
	
	/**
	 * Returns the live set, not a copy.
	 */
	public HashSet<Integer> getCheckedPositions() {
		return checkedPositions;
	}

	/**
	 * Replaces the set by reference without calling notifyDataSetChanged.
	 */
	public void setCheckedPositions(HashSet<Integer> checkedPositions) {
		this.checkedPositions = checkedPositions;
	}


	public void setCallLogs(List<MergedCallLogModel> calls) {
		callLogs = calls;
		// Cleared after the swap because indices from the old list would mark unrelated rows in
		// the new one.
		checkedPositions.clear();
		notifyDataSetChanged();
	}

	public void checkPosition(int position) {
		checkedPositions.add(position);
	}

	/**
	 * No refresh is requested, so visible rows keep their checks until the list redraws.
	 */
	public void clearCheckedPositions() {
		checkedPositions.clear();
	}

	@Override
	public int getCount() {
		return callLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return callLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnmarkedStrangeNumberItem item;
		
		if (convertView == null) {
			item = (UnmarkedStrangeNumberItem) inflater.inflate(R.layout.unmarked_strange_number_item_view, null);
		} else {
			item = (UnmarkedStrangeNumberItem) convertView;
		}
		
		item.setOnListItemCheckedListener(checkedChangeListener);
		item.bind(callLogs.get(position), position, checkedPositions.contains(position));
		
		return item;
	}

}
