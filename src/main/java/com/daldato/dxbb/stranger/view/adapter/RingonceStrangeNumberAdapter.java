/*
 * Lists stranger call records with a selection kept as a set of row indices. Row check changes go
 * to the listener the caller supplied, not to this adapter, so the caller records them through
 * checkPosition or by editing the set from getCheckedPositions. setCallModels clears the selection
 * whenever the list is replaced.
 */
package com.daldato.dxbb.stranger.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldato.dxbb.R;
import com.daldato.dxbb.model.StrangerCallModel;
import com.daldato.dxbb.stranger.view.UnmarkedStrangeNumberItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RingonceStrangeNumberAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private UnmarkedStrangeNumberItem.OnListItemCheckedChangeListener checkedChangeListener;

	private List<StrangerCallModel> callModels = new ArrayList<StrangerCallModel>();

	private HashSet<Integer> checkedPositions = new HashSet<Integer>();

	public RingonceStrangeNumberAdapter(Context context,
			UnmarkedStrangeNumberItem.OnListItemCheckedChangeListener listener) {
		inflater = LayoutInflater.from(context);
		this.checkedChangeListener = listener;
	}

	public void setCallModels(List<StrangerCallModel> callModels) {
		this.callModels = callModels;
		checkedPositions.clear();
		notifyDataSetChanged();
	}

	public List<StrangerCallModel> getCallModels() {
		return callModels;
	}

	/**
	 * Returns the live set rather than a copy, so the caller's edits are read by the next getView.
	 */
	public HashSet<Integer> getCheckedPositions() {
		return checkedPositions;
	}

	/**
	 * Stores the given set by reference and requests no refresh; a later setCallModels clears that
	 * same object.
	 */
	public void setCheckedPositions(HashSet<Integer> checkedPositions) {
		this.checkedPositions = checkedPositions;
	}
	
	/**
	 * Adds the index without a refresh, so rows already on screen keep their look until the list
	 * redraws.
	 */
	public void checkPosition(int position) {
		checkedPositions.add(position);
	}

	@Override
	public int getCount() {
		return callModels.size();
	}

	@Override
	public Object getItem(int position) {
		return callModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnmarkedStrangeNumberItem item;

		if (convertView == null) {
			item = (UnmarkedStrangeNumberItem) inflater.inflate(
					R.layout.unmarked_strange_number_item_view, null);
		} else {
			item = (UnmarkedStrangeNumberItem) convertView;
		}

		item.setOnListItemCheckedListener(checkedChangeListener);
		// Passes whether this index is in the set, so a recycled view does not keep the previous
		// row's check.
		item.bind(callModels.get(position), position,
				checkedPositions.contains(position));

		return item;
	}

}
