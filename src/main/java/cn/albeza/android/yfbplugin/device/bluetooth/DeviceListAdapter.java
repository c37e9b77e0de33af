/*
 * Feeds a list of name strings to a list widget, one row per entry, each row inflated from a
 * layout holding a single TextView. Rows are recycled: a new row stores its ViewHolder as the view
 * tag, so later calls reuse the TextView lookup instead of searching the row again.
 */
package cn.albeza.android.yfbplugin.device.bluetooth;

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
    private List<String> deviceNames;
    private LayoutInflater inflater;
    ViewHolder holder;

    View itemView;

    public DeviceListAdapter(Context context, List<String> deviceNames) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.deviceNames = deviceNames;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the widget shows zero rows instead of failing.
        int ret = 0;
        if (deviceNames != null) {
            ret = deviceNames.size();
        }

        return ret;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.device_bluetoo_list_item, null);
            holder.deviceName = (TextView) convertView
                    .findViewById(R.id.device_bluetooth_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The widget only asks for positions below getCount, so a null list never reaches this
        // line and the index stays in range.
        String deviceName = deviceNames.get(position);
        holder.deviceName.setText(deviceName);
        return convertView;
    }

    static class ViewHolder {

        TextView deviceName;

    }
}
