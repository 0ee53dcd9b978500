/*
 * Binds a list of purchasable items to a RecyclerView. Each item gets one card with its title and
 * description, plus either a buy button showing the price or a purchased label. Buy taps go to the
 * listener set by setBuyListener with the row's adapter position, and the caller looks up the item
 * from that.
 */
package com.alririo.profit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alririo.profit.R;
import com.alririo.profit.adapters.models.Sku;

import java.util.List;

/**
 * SKU adapter for RecyclerView
 */
public class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.ViewHolder> {

    /**
     * Read at click time, so the listener may be set before or after rows are created. Taps are
     * ignored while it is null.
     */
    private IBuyClickListener mBuyClickListener;

    private List<Sku> mSkus;

    private Context mContext;

    public SkuAdapter(Context context, List<Sku> skus) {
        mContext = context;
        mSkus = skus;
    }

    @Override
    public int getItemCount() {
        return mSkus.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sku sku = mSkus.get(position);
        holder.title.setText(sku.title);
        holder.description.setText(sku.description);
        // The purchased label and the buy button are never both visible. The price text is set
        // even when the button is hidden.
        holder.purchased.setVisibility(sku.subscribedOrBuy ? View.VISIBLE : View.GONE);
        holder.buy.setVisibility(sku.subscribedOrBuy ? View.GONE : View.VISIBLE);
        holder.buy.setText(sku.price);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku, parent, false);
        return new ViewHolder(v);
    }

    public void setBuyListener(IBuyClickListener buyClickListener) {
        this.mBuyClickListener = buyClickListener;
    }

    /**
     * An inner class, not static, so its click handler can reach the adapter's current listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView description;
        public Button buy;
        public TextView purchased;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.sku_title);
            description = (TextView) v.findViewById(R.id.sku_description);
            purchased = (TextView) v.findViewById(R.id.sku_purchased);

            buy = (Button) v.findViewById(R.id.sku_btBuy);
            buy.setOnClickListener(vv -> {
                if (mBuyClickListener != null) {
                    // The position is looked up at tap time. It can be RecyclerView.NO_POSITION
                    // while the row is being removed or before the layout is updated.
                    mBuyClickListener.onBuy(this.getAdapterPosition());
                }
            });
        }
    }

    public interface IBuyClickListener {
        void onBuy(int adapterPosition);
    }
}
