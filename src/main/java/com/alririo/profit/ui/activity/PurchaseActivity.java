/*
 * Purchase screen that lists products in a RecyclerView, with the screen orientation locked. The
 * adapter is built over the mSkus list itself, so marking an item in that list and notifying the
 * adapter redraws the row.
 */
package com.alririo.profit.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alririo.profit.R;
import com.alririo.profit.adapters.SkuAdapter;
import com.alririo.profit.adapters.models.Sku;
import com.alririo.profit.tool.ScreenOrientation;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends BaseActivity{
	private RecyclerView mRecyclerView;
	private SkuAdapter mAdapter;
	private List<Sku> mSkus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ScreenOrientation.lockScreenOrientation(this);

		mRecyclerView = findViewById(R.id.recycler_view);

		mSkus = new ArrayList<>();

		// The adapter gets the same list instance that displayPurchased edits, which is why a
		// notify call alone is enough to refresh it.
		mAdapter = new SkuAdapter(this, mSkus);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mAdapter);

		// buying is not handled
		mAdapter.setBuyListener(pos -> {
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the first item whose productId matches is marked. If nothing matches, the list is left
	 * as it was but the adapter is still notified.
	 */
	private void displayPurchased(String productId) {//handle a newly purchased item
		for (Sku sku : mSkus)
			if (sku.productId.equals(productId)) {
				sku.subscribedOrBuy = true;
				break;
			}

		mAdapter.notifyDataSetChanged();
	}

}
