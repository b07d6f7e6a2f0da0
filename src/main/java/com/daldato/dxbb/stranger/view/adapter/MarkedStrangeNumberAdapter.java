/*
 * Shows marked numbers and, in edit mode, tracks which rows are checked by their index in the
 * current list. Row views report check changes to a shared listener that adds or removes the
 * index; selectAll and leaving edit mode reset the set, and getCheckedNumbers maps indices back to
 * models. Because indices are positions, the set is cleared whenever a new list is installed.
 */
package com.daldato.dxbb.stranger.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberModel;
import com.daldato.dxbb.stranger.view.MarkedStrangeNumberItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 已标记陌生号码列表的适配器
 */
public class MarkedStrangeNumberAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private boolean editMode = false;
	
	private List<MarkedStrangeNumberModel> numbers = new ArrayList<MarkedStrangeNumberModel>();
	
	/**
	 * Holds indices into numbers, not models, so it only means something for the list it was
	 * recorded against.
	 */
	private HashSet<Integer> checkedPositions = new HashSet<Integer>();
	
	public MarkedStrangeNumberAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setNumbers(List<MarkedStrangeNumberModel> numbers) {
		checkedPositions.clear();
		this.numbers = numbers;
		notifyDataSetChanged();
	}
	
	public List<MarkedStrangeNumberModel> getCheckedNumbers() {
		List<MarkedStrangeNumberModel> list = new ArrayList<MarkedStrangeNumberModel>();
		// Walks the list rather than the set, so results come out in list order and indices past
		// the list's end are skipped.
		for (int i = 0; i < numbers.size(); i++) {
			if (checkedPositions.contains(i)) {
				list.add(numbers.get(i));
			}
		}
		return list;
	}
	
	public void setEditMode(boolean inEditMode) {
		editMode = inEditMode;
		if (!editMode) {
			checkedPositions.clear();
		}
		notifyDataSetChanged();
	}
	
	public void selectAll(boolean checked) {
		checkedPositions.clear();
		if (checked) {
			// Example: five numbers put indices 0 through 4 in the set.
			for (int i = 0; i < numbers.size(); i++) {
				checkedPositions.add(i);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MarkedStrangeNumberItem item;
		if (convertView == null) {
			item = (MarkedStrangeNumberItem) inflater.inflate(R.layout.marked_strange_number_item_view, null);
		} else {
			item = (MarkedStrangeNumberItem) convertView;
		}
		
		// Edit mode and this position's checked flag are passed in so a recycled view shows this
		// row's state, not the one it last displayed.
		item.bind(numbers.get(position), editMode, checkedPositions.contains(position), position);
		item.setOnListItemCheckedListener(checkedChangeListener);
		
		return item;
	}
	
	private MarkedStrangeNumberItem.OnListItemCheckedChangeListener checkedChangeListener = new MarkedStrangeNumberItem.OnListItemCheckedChangeListener() {
		
		@Override
		public void onItemCheckedChanged(MarkedStrangeNumberItem view, int position, boolean isChecked) {
			// Only the set changes here; no notifyDataSetChanged follows.
			if (isChecked) {
				checkedPositions.add(position);
			} else {
				checkedPositions.remove(position);
			}
		}
	};
}
