/*
 * Feeds a RecyclerView with picbean rows. Each row shows an image loaded by
 * bitmaploader.setwBitmap, a background colour that reflects isused, and a delete button. Tapping
 * the image flips isused between 0 and 1 in picdb, in the list and in the colour. Tapping the
 * button deletes the row from picdb and from the list, then notifies the removal. The list passed
 * in is kept by reference and edited in place. releaseData empties it and drops the context, so
 * after that the adapter must not be asked to count or bind rows.
 */
package com.bralebex.floatpicture.picc;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bralebex.floatpicture.R;

import java.util.ArrayList;

/**
 * 自定义的Adapter
 */
public class picladapter extends RecyclerView.Adapter{

    private Context c;

    /**
     * Rows in display order; adapter positions index this list directly, so every edit to it must
     * be matched by a notify call.
     */
    private ArrayList<picbean> data;


    public picladapter(Context c,ArrayList<picbean> data){

        this.c=c;

        this.data=data;

    }

    /**
     * The view is inflated against parent for its layout params but not attached, because
     * RecyclerView attaches it itself.
     */
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyviewHolder(LayoutInflater.from(c).inflate(R.layout.picl_item,parent,false));

    }

    @Override
    public int getItemCount() {

        return data.size();

    }

    /**
     * The image path comes from the position argument, while bindData picks its row by
     * getLayoutPosition.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        setBitmap(((MyviewHolder) holder).imageView,data.get(position).path);

        ((MyviewHolder)holder).bindData();

    }

    /**
     * The Runnable is invoked with run(), not on a new thread, so the image loads synchronously
     * inside onBindViewHolder.
     */
    private void setBitmap(final ImageView imageView,final String path){

        new Runnable() {
            @Override
            public void run() {
                bitmaploader.setwBitmap(c,imageView,path);
            }
        }.run();

    }

    /**
     * Only the reference is swapped and nothing is notified, so the caller must tell the adapter
     * that the data changed.
     */
    public void setData(ArrayList<picbean> imgdatas){
        this.data=imgdatas;
    }

    /**
     * The list is the caller's object, so clearing it here empties it for them too.
     */
    public void releaseData(){
        c=null;
        if(data!=null){
            data.clear();data=null;
        }
    }

    /**
     * A non-static inner class, so its listeners can reach data, c and the adapter's
     * notifyItemRemoved.
     */
    class MyviewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;

        FrameLayout frameLayout;

        ImageButton imageButton;

        MyviewHolder(View view){

            super(view);

            frameLayout=(FrameLayout)view.findViewById(R.id.picl_iteml);

            imageView=(ImageView)view.findViewById(R.id.picl_itemp);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position counts removals that the grid has not laid out yet, so
                    // it indexes data, the database row and the replaced entry; a removed row has
                    // none.
                    int position=getAdapterPosition();

                    if(position==RecyclerView.NO_POSITION)
                        return;

                    picbean tempbean=data.get(position);

                    int temp_id=tempbean.id;

                    String temp_path=tempbean.path;

                    int temp_isused=tempbean.isused;

                    // Example: isused 0 makes the db row 1, stores a new picbean with 1 and paints
                    // the row picitemlimb; a second tap writes 0 and paints it white.
                    if(temp_isused==0){

                        picdb.getInstance(c).update(temp_id,1);

                        data.set(position,new picbean(temp_id,temp_path,1));

                        frameLayout.setBackgroundColor(c.getResources().getColor(R.color.picitemlimb));

                    }else{

                        picdb.getInstance(c).update(temp_id,0);

                        data.set(position,new picbean(temp_id,temp_path,0));

                        frameLayout.setBackgroundColor(Color.WHITE);

                    }

                }
            });

            imageButton=(ImageButton)view.findViewById(R.id.picl_itemb);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A second tap on a row already removed finds no adapter position.
                    int remove_pos=getAdapterPosition();

                    if(remove_pos==RecyclerView.NO_POSITION)
                        return;

                    // The id is read before the row leaves the list; the same index then goes to
                    // notifyItemRemoved, so later rows shift down by one.
                    picdb.getInstance(c).delete(data.get(remove_pos).id);

                    data.remove(remove_pos);

                    notifyItemRemoved(remove_pos);

                }
            });

        }

        public void bindData(){

            picbean bean=data.get(getLayoutPosition());

            // Both states set a colour here, so a recycled view never keeps another row's.
            if(bean.isused==0){

                frameLayout.setBackgroundColor(Color.WHITE);

            }else{

                frameLayout.setBackgroundColor(c.getResources().getColor(R.color.picitemlimb));

            }

        }


    }

}
