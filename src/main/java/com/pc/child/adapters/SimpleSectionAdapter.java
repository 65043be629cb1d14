package com.pc.child.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pc.child.interfaces.Sectionizer;

import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the rows of another adapter with a header row (sectionHeaderLayoutId, its title in
 * sectionTitleTextViewId) before each run of items that the Sectionizer gives the same title. The
 * titles are asked for once, in item order, when the adapter is built. Header rows are not
 * clickable; getItem gives the wrapped adapter's item for the other rows.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter {

	private Context context;
	private BaseAdapter listAdapter;
	private int sectionHeaderLayoutId;
	private int sectionTitleTextViewId;
	/** Adapter position of each header row, with its title. */
	private TreeMap<Integer, String> sections = new TreeMap<Integer, String>();

	@SuppressWarnings("unchecked")
	public SimpleSectionAdapter(Context context, BaseAdapter listAdapter,
			int sectionHeaderLayoutId, int sectionTitleTextViewId,
			Sectionizer<T> sectionizer) {
		this.context = context;
		this.listAdapter = listAdapter;
		this.sectionHeaderLayoutId = sectionHeaderLayoutId;
		this.sectionTitleTextViewId = sectionTitleTextViewId;

		String previous = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			String title = sectionizer.getSectionTitleForItem((T) listAdapter.getItem(i));
			if (!title.equals(previous)) {
				sections.put(i + sections.size(), title);
				previous = title;
			}
		}
	}

	/**
	 * The title of the section that holds this position, header or row.
	 */
	public String getSectionTitle(int position) {
		Map.Entry<Integer, String> section = sections.floorEntry(position);
		return section == null ? "" : section.getValue();
	}

	private boolean isSection(int position) {
		return sections.containsKey(position);
	}

	private int getIndexForPosition(int position) {
		return position - sections.headMap(position, true).size();
	}

	@Override
	public int getCount() {
		return listAdapter.getCount() + sections.size();
	}

	@Override
	public Object getItem(int position) {
		return isSection(position) ? sections.get(position)
				: listAdapter.getItem(getIndexForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return listAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? listAdapter.getViewTypeCount()
				: listAdapter.getItemViewType(getIndexForPosition(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSection(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isSection(position))
			return listAdapter.getView(getIndexForPosition(position), convertView, parent);
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(sectionHeaderLayoutId, parent, false);
		((TextView) convertView.findViewById(sectionTitleTextViewId)).setText(sections.get(position));
		return convertView;
	}
}
