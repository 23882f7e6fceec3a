/*
 * Expandable-list adapter that reads SideMenuFragment's groupItems and childItems on every call
 * and keeps no copy. childItems holds one ArrayList of MenuItem per group, in the same order as
 * groupItems. Views are inflated and scaled by screenAdapter once, then reused. Every bind sets
 * all texts and colours, so a recycled view shows no stale state.
 */
package com.zenlavik;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.eeyelog.R;

import java.util.ArrayList;

/**
 * Shows the side menu's groupItems (icon and title) and childItems (title and value, or a section header).
 */
class MenuAdapter extends BaseExpandableListAdapter {
	final SideMenuFragment fragment;

	MenuAdapter(SideMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getGroupCount() {
		return fragment.groupItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The raw cast requires the entry at the group's index to be an ArrayList. A missing index
		// throws rather than returning zero.
		return ((ArrayList) fragment.childItems.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fragment.groupItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((ArrayList) fragment.childItems.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(fragment.activity).inflate(R.layout.adapter_menugroup, parent, false);
			fragment.screenAdapter.scaleView(view);
		}
		MenuItem item = (MenuItem) getGroup(groupPosition);
		((ImageView) view.findViewById(R.id.img)).setImageResource(isExpanded ? item.iconExpanded : item.icon);
		((TextView) view.findViewById(R.id.txt_title)).setText(item.ssid);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(fragment.activity).inflate(R.layout.adapter_menuitem, parent, false);
			fragment.screenAdapter.scaleView(view);
		}
		MenuItem item = (MenuItem) getChild(groupPosition, childPosition);
		// A header row shows its text (held in status) as the title, on a darker band.
		boolean header = item.type == -1 && item.ssid == null;
		TextView title = (TextView) view.findViewById(R.id.txt_title);
		title.setText(header ? item.status : item.ssid);
		title.setTextColor(header ? 0xFF80C8FF : 0xFFFFFFFF);
		((TextView) view.findViewById(R.id.txt_value)).setText(header ? null : item.status);
		view.setBackgroundColor(header ? 0xFF101010 : 0x00000000);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every type -1 row is blocked, both headers and info rows.
		return ((MenuItem) getChild(groupPosition, childPosition)).type != -1;
	}
}
