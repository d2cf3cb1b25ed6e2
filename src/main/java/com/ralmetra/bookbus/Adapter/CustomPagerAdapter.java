/*
 * Pages through a list of bus images, one inflated page per model, loading each image URL into the
 * page's ImageView with Picasso. The pager adds each page to the container in instantiateItem and
 * removes it in destroyItem. Both isViewFromObject and destroyItem cast the page object to
 * LinearLayout, so the pager_item root must be one.
 */
package com.ralmetra.bookbus.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmetra.bookbus.Model.BusImageModel;
import com.ralmetra.bookbus.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<BusImageModel> busImageArrayList;

    public CustomPagerAdapter(Context context, ArrayList<BusImageModel> busImageArrayList) {
        mContext = context;
        this.busImageArrayList = busImageArrayList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return busImageArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        BusImageModel busImageModel = busImageArrayList.get(position);
        String img_url = busImageModel.getImage_url();
        // With a null URL the image view keeps whatever the layout gives it.
        if (img_url != null)
            Picasso.with(mContext).load(img_url).into(imageView);

        container.addView(itemView);

        // The page view itself is the key object the pager later passes back to isViewFromObject
        // and destroyItem.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
