/*
 * Shows review rows from a list of string-keyed maps and lets the user vote support or oppose on
 * each row once. getView binds each row's five texts and attaches click listeners that pass the
 * row position to SupportOppose. SupportOppose records the position in mRmPositionArray, bumps the
 * count in that row's map and sends the new count through ToSurOpseDiscuss. The server's reply
 * comes back through netResponse, which shows its message as a toast on the thread of mHandler.
 * mArray is the caller's own list, so vote text changes made here show in the caller's list too.
 */
package com.sellalor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalor.common.KMConfig;
import com.sellalor.kmzyw.R;
import com.sellalor.net.NetHandler;
import com.sellalor.net.NetSendThread;
import com.sellalor.netsendrsp.RspSupopseDiscuss;

import java.util.ArrayList;
import java.util.HashMap;

public class ReviewDataListViewAdapter extends BaseAdapter implements
		NetHandler {

	private ArrayList<HashMap<String, Object>> mArray = null;
	private Context mContext;
	private String mNewsID;
	private RspSupopseDiscuss mSupportOppose;
	/**
	 * Positions already voted on in this adapter. Support and oppose share this list, so after
	 * either vote on a row, the other button on that row only shows the review_is_have toast.
	 */
	private ArrayList<Integer> mRmPositionArray = new ArrayList<Integer>();
	/**
	 * Bound to the thread that builds the adapter; netResponse posts its toast through it.
	 */
	private Handler mHandler = new Handler();

	public ReviewDataListViewAdapter(Context context,
			ArrayList<HashMap<String, Object>> aArray, String newsID) {
		mContext = context;
		mArray = aArray;
		mNewsID = newsID;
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
		public TextView mNickNameTxt;
		public TextView mDateTxt;
		public TextView mContenTxt;
		public TextView mSupportTxt;
		public TextView mOpposeTxt;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_review_list, null);
			holder.mNickNameTxt = (TextView) convertView
					.findViewById(R.id.review_nickname_text);
			holder.mDateTxt = (TextView) convertView
					.findViewById(R.id.review_date_text);
			holder.mContenTxt = (TextView) convertView
					.findViewById(R.id.review_content_text);
			holder.mSupportTxt = (TextView) convertView
					.findViewById(R.id.review_supple_text);
			holder.mOpposeTxt = (TextView) convertView
					.findViewById(R.id.review_oppose_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row map needs NickName, Date, Content, Support and Oppose entries; if one is
		// missing, toString throws.
		holder.mNickNameTxt.setText(mArray.get(position).get("NickName")
				.toString());
		holder.mDateTxt
				.setText(mArray.get(position).get("Date").toString());
		holder.mContenTxt.setText(mArray.get(position).get("Content")
				.toString());
		holder.mSupportTxt
				.setText(mArray.get(position).get("Support").toString());
		holder.mOpposeTxt
				.setText(mArray.get(position).get("Oppose").toString());

		// Listeners are set again on every bind, so a recycled view always votes for the position
		// it currently shows.
		holder.mSupportTxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SupportOppose(position, "Support", RspSupopseDiscuss.TYPE_SUP);
			}
		});

		holder.mOpposeTxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SupportOppose(position, "Oppose", RspSupopseDiscuss.TYPE_OPSE);
			}
		});
		return convertView;
	}

	private void SupportOppose(final int position, String sup_opp, int type) {
		boolean ishave = false;
		for (int i = 0; i < mRmPositionArray.size(); i++) {
			if (mRmPositionArray.get(i) == position) {
				ishave = true;
				break;
			}
		}
		if (!ishave) {
			mRmPositionArray.add(position);
			String id = mArray.get(position).get("ReviewID").toString();
			String str_num = mArray.get(position).get(sup_opp).toString();
			// Takes the count from the vote text by skipping the first three characters and
			// keeping what comes before the first "]". For example, ab[12] gives 12, which becomes
			// 13 after the increment.
			int num = Integer.parseInt(str_num.substring(3, str_num.length())
					.split("]")[0]);
			num += 1;
			// The request carries the new total, and the row is updated at once without waiting
			// for the reply.
			ToSurOpseDiscuss(type, num, id);

			HashMap<String, Object> map = mArray.get(position);
			if (type == RspSupopseDiscuss.TYPE_SUP) {
				String sup = mContext.getString(R.string.review_suppose);
				// Rebuilds the text as the label followed by the count in brackets, the shape the
				// parse above reads back.
				map.put(sup_opp, sup + "[" + num + "]");
			} else {
				String opp = mContext.getString(R.string.review_oppose);
				map.put(sup_opp, opp + "[" + num + "]");
			}

			mArray.set(position, map);
			// Redraws the list so the new count appears.
			this.notifyDataSetChanged();
		} else {
			Toast.makeText(mContext, R.string.review_is_have,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each call replaces mSupportOppose. The reply is delivered to this adapter.
	 */
	public void ToSurOpseDiscuss(int type, int disNum, String reviewId) {
		mSupportOppose = new RspSupopseDiscuss(mContext);
		mSupportOppose.setData(type, disNum, reviewId);
		mSupportOppose.handler = this;
		mSupportOppose.httpType = KMConfig.POST;
		// Queued on the shared NetSendThread instance; the reply arrives later through
		// netResponse.
		NetSendThread.getInstance().postNetMsg(mSupportOppose);
	}

	public void netResponse(Object obj) {
		new Thread(new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						// Replies of any other type are ignored.
						if (obj instanceof RspSupopseDiscuss) {
							mSupportOppose = (RspSupopseDiscuss) obj;
							String message = mSupportOppose.getRev_message();

							Toast.makeText(mContext, message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	public void netError(Object obj, int errorcode) {

	}

}
