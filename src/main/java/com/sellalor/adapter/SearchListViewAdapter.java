/*
 * Lists saved search strings, each with a delete icon. A delete tap adds the string to
 * SearchRecord.delArrayRm, removes it from mArray, which is the caller's own list, and refreshes
 * the view.
 */
package com.sellalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalor.kmzyw.R;
import com.sellalor.kmzyw.SearchRecord;

import java.util.ArrayList;

public class SearchListViewAdapter extends BaseAdapter {
	private ArrayList<String> mArray = null;
	private Context mContext;

	public SearchListViewAdapter(Context context, ArrayList<String> aArray) {
		mContext = context;
		mArray = aArray;
	}

	public int getCount() {
		return mArray.size();
	}

	public Object getItem(int position) {
		return mArray.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static final class ViewHolder {
		public TextView TextInfo;
		public ImageView ImgDel;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_search_list, null);
			holder.TextInfo = (TextView) convertView
					.findViewById(R.id.search_text_ls);
			holder.ImgDel = (ImageView) convertView
					.findViewById(R.id.search_del_img_ls);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.TextInfo.setText(mArray.get(position));
		holder.ImgDel.setBackgroundResource(R.drawable.ic_del_search);

		holder.ImgDel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The text is read before removal, because remove shifts later items down and
				// position would then point at the next one.
				SearchRecord.delArrayRm.add(mArray.get(position));
				// position is the index captured at the last bind; notifyDataSetChanged rebinds
				// every row, so the remaining listeners get their new indices.
				mArray.remove(position);
				SearchListViewAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
