/*
 * Shows an order list as rows of product name and editable quantity, and shares that list with its
 * caller rather than keeping its own. Each ViewHolder watches its own EditText and delete button.
 * It looks up its adapter position at event time, not bind time, so rows stay matched to items
 * after removals shift them. When a deletion empties the list, the listener is told so the host
 * can react.
 */
package com.dorrevio.gabrielwww.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevio.gabrielwww.R;
import com.dorrevio.gabrielwww.model.AM_DealerManualOrder;

import java.util.ArrayList;

/** Edits and deletes go to the given list itself. */
public class AM_DealerOrderDetailsAdapter extends RecyclerView.Adapter<AM_DealerOrderDetailsAdapter.ViewHolder> {
    /**
     * Called once a delete leaves the list empty, not on every deletion.
     */
    public interface ItemDeleteListener {
        void onLastItemDeleted();
    }

    private final Context context;
    private final ArrayList<AM_DealerManualOrder> orderList;
    private final ItemDeleteListener listener;

    public AM_DealerOrderDetailsAdapter(Context context, ArrayList<AM_DealerManualOrder> orderList, ItemDeleteListener listener) {
        this.context = context;
        this.orderList = orderList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dealer_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.productNameTV.setText(orderList.get(position).getProductName());
        // Quantity is a String, so this is the text overload of setText, not the resource ID one;
        // the call also fires this row's afterTextChanged.
        holder.quantityET.setText(orderList.get(position).getQuantity());
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements TextWatcher, View.OnClickListener {
        private final TextView productNameTV;
        private final EditText quantityET;

        ViewHolder(View view) {
            super(view);
            productNameTV = view.findViewById(R.id.productNameTV);
            quantityET = view.findViewById(R.id.quantityET);
            quantityET.addTextChangedListener(this);
            view.findViewById(R.id.deleteBT).setOnClickListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skip when the holder has no adapter position, as while it is being removed, so no
            // other item's quantity is overwritten.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                orderList.get(getAdapterPosition()).setQuantity(s.toString());
            }
        }

        @Override
        public void onClick(View v) {
            // Read at click time because earlier removals shift the rows below; after row 0 is
            // deleted, the former row 1 reports 0.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                orderList.remove(position);
                notifyItemRemoved(position);
                // The listener must not be null, since it is called as soon as a delete leaves no
                // rows.
                if (orderList.isEmpty()) {
                    listener.onLastItemDeleted();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
