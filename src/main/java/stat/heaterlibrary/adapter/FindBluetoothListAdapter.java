/*
 * Collects the devices the finder reports, with no repeats, and shows each one as a row. addBin is
 * the only way in. A click on a row passes its BluetoothBin to the owner's Handler, so the list
 * itself does nothing with the choice.
 */
package stat.heaterlibrary.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import stat.heaterlibrary.Bin.BluetoothBin;
import stat.heaterlibrary.R;

/**
 * The finder's list: one row per device, labelled with its show name. A tapped row goes to the
 * handler as message 102 with the device.
 */
public class FindBluetoothListAdapter extends BaseAdapter {
    private final Context context;
    private final Handler handler;
    /**
     * Filled only by addBin, which appends and never removes, so a device keeps its position once
     * listed.
     */
    private final List<BluetoothBin> list = new ArrayList<>();

    public FindBluetoothListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * MyEquals compares name and address. If the same heater is reported twice, the linear scan
     * finds the first entry and the second report leaves the list and its view as they were.
     */
    public void addBin(BluetoothBin bin) {
        for (BluetoothBin b : list) {
            if (b.MyEquals(bin)) {
                return;
            }
        }
        list.add(bin);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which holds because rows are only ever appended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when Android offers none to reuse; a reused row is relabelled
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.bluetooth_item, parent, false);
        }
        final BluetoothBin bin = list.get(position);
        ((TextView) convertView.findViewById(R.id.name_textView)).setText(bin.getShowName());
        // The listener is set again on every bind, so a reused row reports the device it now
        // shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(102, bin).sendToTarget();
            }
        });
        return convertView;
    }
}
