/*
 * Renders DiagnoseItem rows for a ListView. It inflates the row layout only when no recycled view
 * is offered, and caches that row's icon and text views in a view holder stored as the view's tag.
 * Because getView is overridden without calling the base version, the textViewResourceId passed to
 * the constructor does not affect how rows are drawn.
 */
package com.vivo.doctors.diagnose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.doctors.R;

import java.util.List;

public class DiagnoseItemAdapter extends ArrayAdapter<DiagnoseItem> {

    private Context context;
    private LayoutInflater inflater;

    public DiagnoseItemAdapter(Context context, int textViewResourceId, List<DiagnoseItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiagnoseItemViewHolder holder = new DiagnoseItemViewHolder();
        DiagnoseItem item = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diagnosis_fragment_list, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (DiagnoseItemViewHolder) convertView.getTag();
        }
        // A null item leaves the row showing whatever a recycled view last held.
        if (item != null) {
            holder.icon.setImageDrawable(item.icon);
            holder.text.setText(item.title);
        }
        return convertView;
    }
}
