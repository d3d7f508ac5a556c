/*
 * Shows a list of BillItem rows in a RecyclerView and reports taps on a row by its adapter
 * position. The adapter keeps a reference to the list it was given and reads it on every bind and
 * count, so changes to that list appear only after the RecyclerView is notified. Each holder gets
 * the listener when it is created, so setOnItemClickListener must be called before rows are
 * created for their taps to be reported. Items whose getState is true are drawn in red.
 */
package com.solrelix.solrelix.Bill;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrelix.solrelix.R;

import java.util.ArrayList;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> {
    /**
     * This listener is passed to each new holder, and a null value means taps are ignored.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public static class BillViewHolder extends RecyclerView.ViewHolder{
        public TextView code;
        public TextView price;
        public TextView type;
        public LinearLayout item;
        /**
         * These are the code field's colours as inflated, taken before any bind can turn it red,
         * so that rows not drawn in red can be restored.
         */
        public ColorStateList colors;

        public BillViewHolder(View itemView, final OnItemClickListener listener){
            super(itemView);
            code = itemView.findViewById(R.id.code);
            price = itemView.findViewById(R.id.price);
            type = itemView.findViewById(R.id.type);
            item = itemView.findViewById(R.id.boleta_item);
            colors = code.getTextColors();

            item.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if (listener != null){
                        // The position is read when the tap happens rather than fixed at bind, so
                        // it follows inserts and removals. NO_POSITION occurs while the row is
                        // being removed or its update is pending, and such taps are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    private ArrayList<BillItem> items;
    public BillAdapter(ArrayList<BillItem> mItems){
        items = mItems;
    }

    @NonNull
    @Override
    public BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // Passing attachToRoot as false leaves attaching the row to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_item, parent, false);
        return new BillViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BillViewHolder holder, int position){
        BillItem currentItem = items.get(position);
        // Cancelled items are drawn in red on all three text fields; the others get the row's own
        // colours back, as a recycled row may have shown a cancelled item.
        if (currentItem.getState()){
            holder.code.setTextColor(Color.RED);
            holder.price.setTextColor(Color.RED);
            holder.type.setTextColor(Color.RED);
        }
        else {
            holder.code.setTextColor(holder.colors);
            holder.price.setTextColor(holder.colors);
            holder.type.setTextColor(holder.colors);
        }
        // The price field shows the grouped text from getValue, not the raw int.
        holder.code.setText(currentItem.getName());
        holder.price.setText(currentItem.getValue());
        holder.type.setText(currentItem.getType());
    }

    @Override
    public int getItemCount(){
        return items.size();
    }
}
