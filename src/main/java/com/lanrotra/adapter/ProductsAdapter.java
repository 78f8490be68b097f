/*
 * Feeds a RecyclerView with CSVModel rows. Each row loads a remote icon through Picasso, picks a
 * blue or gray background from the model, and sizes both images from the screen height. setData
 * only swaps the list reference, so the caller must notify the adapter for the change to show. A
 * tapped row's model is passed to whichever ProductClickInterface is set when the tap happens.
 */
package com.lanrotra.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrotra.ProductClickInterface;
import com.lanrotra.R;
import com.lanrotra.models.CSVModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductHolder> {

    Context mContext;

    /**
     * This stays null until set, and rows ignore taps while it is null.
     */
    ProductClickInterface productClickInterface;

    public void setProductClickInterface(ProductClickInterface productClickInterface) {

        this.productClickInterface = productClickInterface;
    }

    public ProductsAdapter(Context ctx) {
        mContext = ctx;
    }

    ArrayList<CSVModel> mProductsList;

    public void setData(ArrayList<CSVModel> data) {

        mProductsList = data;
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_products, parent, false);
        // The inflated root's parameters are replaced so each row fills the width and wraps its
        // height.
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));

        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, int position) {

        CSVModel item = mProductsList.get(position);

        // The icon URL is built from the model's iconImage name plus a ".png" suffix, and Picasso
        // loads it into the row.
        Picasso.get().load("https://assets.vendor.example/color_dolls/assets/img/icons/" + item.iconImage + ".png").into(holder.imgModel);

        // iconBackgroundColor must not be null. Only the exact, case-sensitive "blue" gets the
        // blue background, and any other value gets gray.
        if (item.iconBackgroundColor.equals("blue")) {
            holder.imgBackImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bgblue));
        } else {
            holder.imgBackImage.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bggray));
        }

        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        // Heights are scaled from a 1794 px reference screen height
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // One params object is shared by both images, so the icon and its background are the
            // same height. For example, a 1080 px tall landscape screen gives 1300*1080/1794 =
            // 782.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (1300 * screenHeight / 1794));
            holder.imgModel.setLayoutParams(params);
            holder.imgBackImage.setLayoutParams(params);
        } else {

            // A 1920 px tall portrait screen gives 700*1920/1794 = 749.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (700 * screenHeight / 1794));
            holder.imgModel.setLayoutParams(params);
            holder.imgBackImage.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {

        // Before setData is called, the list is null and the adapter shows no rows.
        return mProductsList == null ? 0 : mProductsList.size();
    }

    /**
     * This is an inner class so that its click listener can reach the adapter's current list and
     * click interface.
     */
    public class ProductHolder extends RecyclerView.ViewHolder {

        ImageView imgModel, imgBackImage;

        public ProductHolder(View itemView) {
            super(itemView);

            imgModel = itemView.findViewById(R.id.imgModelImage);
            imgBackImage = itemView.findViewById(R.id.imgBackImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (productClickInterface != null) {

                        // The position is read at tap time, so the model sent matches the row as
                        // it is bound at that moment.
                        productClickInterface.onProductClick(mProductsList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
