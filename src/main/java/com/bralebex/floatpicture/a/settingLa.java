/*
 * Shows a list of setli settings as rows of name and value text, reusing each row's two text views
 * through a holder kept in the view's tag. getView takes the name directly and builds the value
 * text in extractText, which picks a format by the item's type field and casts to the matching
 * subclass. releaseData drops the adapter's references and empties the list it was given.
 */
package com.bralebex.floatpicture.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.bean.setItemInput;
import com.bralebex.floatpicture.bean.setItemSeek;
import com.bralebex.floatpicture.bean.setItemSelect;
import com.bralebex.floatpicture.bean.setli;
import com.bralebex.floatpicture.storehelp;
import com.bralebex.floatpicture.tools.formalData;

import java.util.ArrayList;

public class settingLa extends BaseAdapter {
    /**
     * This is the caller's own list, not a copy, so releaseData empties it for the caller as well.
     */
    private ArrayList<setli> items;
    private LayoutInflater inflater;
    private storehelp store;

    public settingLa(Context context, ArrayList<setli> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        store = new storehelp(context, "main");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its two text
        // views are cached in the tag; a recycled row skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.settinglitem, null);
            holder = new viewHolder();
            holder.titletextv = (TextView) convertView.findViewById(R.id.stitletext);
            holder.valuetext = (TextView) convertView.findViewById(R.id.svaluetext);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.titletextv.setText(items.get(position).name);
        holder.valuetext.setText(extractText(items.get(position)));
        return convertView;
    }

    /**
     * The type field decides the cast, so each subclass must set its matching constant. Input
     * gives value plus unit, e.g. 2.5 with unit "s" gives "2.5s". Select gives the string at index
     * value, e.g. 1 in {"a","b"} gives "b". Seek formats value with formalData.F2ScaleString and
     * 2, then adds the unit. Any other type shows "0".
     */
    private String extractText(setli bean) {
        String value;
        switch (bean.type) {
            case setli.TYPE_INPUT:
                value = String.valueOf(((setItemInput) bean).getValue()) + ((setItemInput) bean).getLm().unit;
                break;
            case setli.TYPE_SELECT:
                value = ((setItemSelect) bean).getItem()[((setItemSelect) bean).getValue()];
                break;
            case setli.TYPE_SEEK:
                value = formalData.F2ScaleString(((setItemSeek) bean).getValue(), 2) + ((setItemSeek) bean).getLm().unit;
                break;
            default:
                value = "0";
                break;
        }

        return value;
    }

    /**
     * After this call the adapter holds no list, so it must not be asked for rows again.
     */
    public void releaseData() {
        inflater = null;
        store = null;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    class viewHolder {
        TextView titletextv;
        TextView valuetext;
    }
}
