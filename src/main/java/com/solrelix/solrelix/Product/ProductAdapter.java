/*
 * Shows a list of ProductItem values as RecyclerView rows, inflating the product_item layout and
 * filling its name, unit-price and price text from the item's formatted getters. A listener set
 * through setOnItemClickListener is passed to each view holder when it is created, and tapping a
 * row's icon reports that row's position through OnDeleteClick. Set the listener before the list
 * is first laid out, because each holder keeps the listener it received at creation.
 */
package com.solrelix.solrelix.Product;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrelix.solrelix.R;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private OnItemClickListener mListener;
    /**
     * Held by reference, not copied, so the caller's later edits show up only after the adapter is
     * notified.
     */
    private ArrayList<ProductItem> products;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public ProductAdapter(ArrayList<ProductItem> products) {
        super();
        this.products = products;
    }
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView price_unit;
        public TextView price;

        public ImageView icon;
        public ProductViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
             name = itemView.findViewById(R.id.name);
             price_unit = itemView.findViewById(R.id.price_unit);
             price = itemView.findViewById(R.id.price);
             icon = itemView.findViewById(R.id.icon);
             icon.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // A null listener makes icon taps do nothing.
                     if(listener !=null) {
                         int pos = getAdapterPosition();
                         // NO_POSITION (-1) occurs while the row is being removed or a layout is
                         // pending, and is skipped so no invalid index reaches the listener.
                         if(pos != RecyclerView.NO_POSITION) {
                            listener.OnDeleteClick(pos);
                         }
                     }
                 }
             });
        }

    }
    public interface OnItemClickListener {
        void OnDeleteClick(int pos);
    }
    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item,parent,false);
        // The listener is captured here, so holders created before setOnItemClickListener keep the
        // old one.
        return new ProductViewHolder(v,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        // Position ranges from 0 to getItemCount() - 1.
        ProductItem item = products.get(position);
        holder.name.setText(item.getName());
        holder.price_unit.setText(item.getUnit());
        holder.price.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
