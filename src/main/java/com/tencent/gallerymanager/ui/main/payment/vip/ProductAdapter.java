package com.tencent.gallerymanager.ui.main.payment.vip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.product.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Product grid of ProductListView. Each tile is a VipNewProductView; a tap selects the tile and
 * tells the listener its position.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {

    private final Context context;
    private final ItemSelectListener listener;
    private List<ProductInfo> products = new ArrayList<>();
    private int selectedPosition = 0;
    private int vipType = 0;

    public ProductAdapter(Context context, ItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the products; the one flagged default (or the first) becomes the selection.
     */
    public void setData(List<ProductInfo> list, int vipType) {
        this.vipType = vipType;
        products = list != null ? list : new ArrayList<ProductInfo>();
        selectedPosition = 0;
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).isDefault) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Null while the list is empty. */
    public ProductInfo getSelectedProduct() {
        if (selectedPosition >= 0 && selectedPosition < products.size()) {
            return products.get(selectedPosition);
        }
        return null;
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VipNewProductView view = new VipNewProductView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProductHolder holder, int position) {
        holder.view.loadProducts(products.get(position), products.size(), position, selectedPosition, null, null, vipType);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemSelected(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final VipNewProductView view;

        ProductHolder(VipNewProductView view) {
            super(view);
            this.view = view;
        }
    }
}
