package com.sellalor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

/**
 * Adapter for review rows. Each row can send one vote (support or oppose) from this adapter
 * instance, and the shown count is raised at once. The server reply arrives through netResponse.
 */
public class ReviewDataListViewAdapter extends BaseAdapter implements
		NetHandler {

	private ArrayList<HashMap<String, Object>> mArray = null;
	private Context mContext;
	private String mNewsID;
	private RspSupopseDiscuss mSupplyOppse;
	/**
	 * Positions already voted on. A position is added before the request goes out, so a second tap
	 * on either button of that row only shows the review_is_have toast. The list is keyed by list
	 * position, not by ReviewID.
	 */
	private ArrayList<Integer> mRmPositionArray = new ArrayList<Integer>();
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
		public TextView mSupplyTxt;
		public TextView mOpposeTxt;
	}

	/**
	 * Rows are recycled, so both click listeners are set again on every call to capture the
	 * current position.
	 */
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
			holder.mSupplyTxt = (TextView) convertView
					.findViewById(R.id.review_supple_text);
			holder.mOpposeTxt = (TextView) convertView
					.findViewById(R.id.review_oppose_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row map must hold non-null NickName, Date, Content, Support and Oppose values, or
		// toString throws a NullPointerException.
		holder.mNickNameTxt.setText(mArray.get(position).get("NickName")
				.toString());
		holder.mDateTxt
				.setText(mArray.get(position).get("Date").toString());
		holder.mContenTxt.setText(mArray.get(position).get("Content")
				.toString());
		holder.mSupplyTxt
				.setText(mArray.get(position).get("Support").toString());
		holder.mOpposeTxt
				.setText(mArray.get(position).get("Oppose").toString());

		holder.mSupplyTxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SupplyOppose(position, "Support", 1);
			}
		});

		holder.mOpposeTxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SupplyOppose(position, "Oppose", 2);
			}
		});
		return convertView;
	}

	/**
	 * type is 1 for support and 2 for oppose. sup_opp is the map key whose text is read and
	 * rewritten.
	 */
	private void SupplyOppose(final int position, String sup_opp, int type) {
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
			// Drops the first three characters and keeps the text before the first "]". The label
			// must therefore be two characters followed by "[". For example, "AB[12]" gives "12]",
			// then "12", then 12, which becomes 13. Anything else throws NumberFormatException.
			int num = Integer.parseInt(str_num.substring(3, str_num.length())
					.toString().split("]")[0]);
			num += 1;
			// The request carries the new total, not an increment.
			ToSurOpseDiscuss(type, num, id);

			HashMap<String, Object> map = mArray.get(position);
			if (type == 1) {
				String sup = mContext.getString(R.string.review_suppose)
						.toString();
				map.put(sup_opp, sup + "[" + num + "]");
			} else {
				String opp = mContext.getString(R.string.review_oppose)
						.toString();
				map.put(sup_opp, opp + "[" + num + "]");
			}

			// The same map object is stored back. notifyDataSetChanged redraws the row with the
			// new label.
			mArray.set(position, map);
			this.notifyDataSetChanged();
		} else {
			Toast.makeText(mContext, R.string.review_is_have,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each call replaces mSupplyOppse. The reply is delivered to this adapter.
	 */
	public void ToSurOpseDiscuss(int type, int disNum, String reviewId) {
		mSupplyOppse = new RspSupopseDiscuss(mContext);
		mSupplyOppse.setData(type, disNum, reviewId);
		mSupplyOppse.handler = this;
		mSupplyOppse.httpType = KMConfig.POST;
		NetSendThread.getInstance().postNetMsg(mSupplyOppse);
	}

	/**
	 * The toast is posted to mHandler, so it runs on the thread that created the adapter.
	 */
	public void netResponse(Object obj) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage();
				mHandler.post(new Runnable() {
					public void run() {
						if (obj instanceof RspSupopseDiscuss) {
							mSupplyOppse = (RspSupopseDiscuss) obj;
							String message = mSupplyOppse.getRev_message();

							Toast.makeText(mContext, message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				msg.setTarget(mHandler);
			}
		}).start();
	}

	/**
	 * A failed request shows nothing. The raised count and the locked position stay as they are.
	 */
	public void netError(Object obj, int errorcode) {

	}

}
