/*
 * Lists albums as rows with a checkbox, a name and a cover image that Glide loads from the cover
 * path. A row whose isused is above zero gets the primary color as background; every other row
 * gets a copy of a ripple drawable resolved once from the theme in the constructor. favAlb passes
 * its own albums list, changes isused in it and calls notifyDataSetChanged to redraw.
 * releaseResources drops the list and context, and the adapter must not serve rows after that.
 */
package com.bralebex.floatpicture.picc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralebex.floatpicture.R;

import java.util.ArrayList;

public class alblAdapter  extends BaseAdapter {
    private Drawable rippleDrawable;
    private Context context;
    private ArrayList<albbean> albums;


    public alblAdapter(Context context, ArrayList<albbean> albums) {
        this.context=context;
        this.albums=albums;
        // Reads the theme's selectableItemBackground once; the TypedArray is a pooled object, so
        // it is recycled right after the drawable is taken.
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        rippleDrawable =typedArray.getDrawable(0);
        typedArray.recycle();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    public void releaseResources(){
        albums=null;
        context=null;
    }



    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        viewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.albl_item, null);
            holder = new viewHolder();
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.albi_parent);
            holder.cb_isused = (CheckBox) convertView.findViewById(R.id.albi_isused);
            holder.img_cover = (ImageView) convertView.findViewById(R.id.albi_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.albi_name);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }


        albbean b= albums.get(i);
        // The checkbox is set only for isused exactly 1, while the background uses any value above
        // zero; the shown code only ever sets 0 or 1, so both agree.
        holder.cb_isused.setChecked(b.isused==1);
        holder.tv_name.setText(b.name);
        // Glide loads off the UI thread and clears any earlier request into the same recycled
        // ImageView, so a reused row does not end up with a stale cover; the placeholder shows
        // until the image arrives.
        Glide.with(context).load(b.cover)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop()
                .into(holder.img_cover);

        if (b.isused>0) {
            holder.linearLayout.setBackgroundResource(R.color.colorPrimary);
        } else {
            // Each row gets its own copy, since a drawable draws its touch feedback for one view.
            holder.linearLayout.setBackground(rippleDrawable.getConstantState().newDrawable());
        }
        return convertView;
    }

    class viewHolder {
        LinearLayout linearLayout;
        CheckBox cb_isused;
        ImageView img_cover;
        TextView tv_name;
    }
}
