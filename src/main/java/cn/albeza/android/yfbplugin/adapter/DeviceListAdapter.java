/*
 * Shows a list of strings as rows, one row per string, each written into the device_bluetooth_tv
 * view of item_layout; rows are reused through a ViewHolder kept as each view's tag.
 */
package cn.albeza.android.yfbplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> items;
	ViewHolder viewHolder;
	View itemView;

	public DeviceListAdapter(Context context, List<String> items) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested and items is not read.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new row is inflated and its text view is looked up once; a recycled row gets its
		// holder back from the tag, which skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_layout, null);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.device_bluetooth_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String item = items.get(pos);
		viewHolder.label.setText(item);
		return convertView;
	}

	static class ViewHolder {
		TextView label;
	}

}
