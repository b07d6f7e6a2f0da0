/*
 * Backs a list whose row 0 is always the add-label row and whose later rows show label names, so
 * any position past 0 maps to label index position minus one. Callers install labels together with
 * whether the add button is disabled, and toggle whether label rows are enabled; each change calls
 * notifyDataSetChanged so rows are rebuilt from the new state.
 */
package com.daldato.dxbb.stranger.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.model.MarkedLabelModel;
import com.daldato.dxbb.stranger.view.MarkedLabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记标签的列表适配器
 * 第一行固定为“添加标签”，其后为各个标记标签
 */
public class MarkedLabelsListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Stored by reference as passed; must not be null, since getCount calls size on it.
	 */
	private List<MarkedLabelModel> labels = new ArrayList<MarkedLabelModel>();
	
	private boolean enabled = false; // 标签行是否可用
	private boolean addDisabled = false; // 是否禁用“添加标签”按钮

	public MarkedLabelsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	/** 设置标签行是否可用 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		notifyDataSetChanged();
	}
	
	/** 设置标签，“添加标签”按钮可用 */
	public void setLabels(List<MarkedLabelModel> labels) {
		updateLabels(labels, false);
	}
	
	/** 设置标签，“添加标签”按钮被禁用 */
	public void setLabelsWithAddDisabled(List<MarkedLabelModel> labels) {
		updateLabels(labels, true);
	}
	
	private void updateLabels(List<MarkedLabelModel> labels, boolean addDisabled) {
		this.labels = labels;
		this.addDisabled = addDisabled;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: three labels give four rows.
		return labels.size() + 1; // 加上固定显示的“添加标签”
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0) { // 固定显示一行“添加标签”
			// The add-label row is inflated fresh on every call and never reuses convertView.
			view = inflater.inflate(R.layout.add_marked_label_view, null);
			Button addLabelButton = (Button) view.findViewById(R.id.add_label);
			if (addDisabled) {
				// 添加标签被禁用
				addLabelButton.setEnabled(false);
			}
			
		} else {
			MarkedLabelView markedLabelView;
			// With the default single view type, the list may hand the add-label row back as
			// convertView for a label row, so the type check decides whether reuse is possible.
			if (convertView != null && convertView instanceof MarkedLabelView) {
				markedLabelView = (MarkedLabelView) convertView;
			} else { 
				markedLabelView = (MarkedLabelView) inflater.inflate(R.layout.marked_label_view, null);
			}
			// Example: position 2 shows labels.get(1).
			markedLabelView.setMarkedLabel(labels.get(position - 1).getName()); // 第0行是“添加标签”
			markedLabelView.setEnabled(enabled);
			view = markedLabelView;
		}
		
		return view;
	}
}
