/*
 * Shows a teacher's redemption records in a pull-to-refresh list that is fetched from the server
 * one page at a time. Pulling down resets to page 1 and rebuilds the list and its adapter, and
 * pulling up requests the next page and appends it. Each request goes through getData, whose
 * shared RecordHandler parses the JSON reply into maps and feeds RecordAdapter. The adapter draws
 * a summary header at position 0 and one row per record after it. The page and type fields carry
 * state between the refresh listener and the handler.
 */
package com.syvorix.teacher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.net.HttpHelper;
import com.syvorix.teacher.utils.TLog;
import com.syvorix.teacher.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationRecordActivity extends BaseActivity implements View.OnClickListener{
	PullToRefreshListView pullToRefreshListView;
	ListView recordListView;
	List<Map<String,String>> data;
	/**
	 * Last page requested; starts at 1 and is rolled back by the handler when a load-more returns
	 * nothing or a later page fails.
	 */
	int page=1;
	/**
	 * Set by the listener before each request; onSuccess branches on this value as it stands when
	 * the reply arrives.
	 */
	int type=0;
	final int REFRESH = 0;
	final int LOADMORE = 1;
	RecordAdapter recordAdapter;
	RecordHandler recordHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_record);
		data=new ArrayList<Map<String,String>>();
		((TextView)findViewById(R.id.top_bar_back_text_middle_text)).setText("核销记录");
		findViewById(R.id.top_bar_back_text_left).setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lesson_record_listView);
		recordListView=pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setOnRefreshListener(new RefreshListener());
		// The first load runs with type still REFRESH (0), so its reply builds the adapter.
		getData(page);
	}
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>
	{
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			page=1;
			type=REFRESH;
			getData(page);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// No page has loaded yet, so there is nothing to add to: load the first one.
			if (recordAdapter == null) {
				onPullDownToRefresh(refreshView);
				return;
			}
			// Example: with pages 1 and 2 shown, this asks for page 3; if page 3 comes back empty,
			// onSuccess sets page back to 2.
			page=page+1;
			type=LOADMORE;
			getData(page);
		}
		
	}
	public void getData(int pageNum)
	{
		// A single handler is created lazily and reused for every request.
		if (recordHandler == null) {
			recordHandler = new RecordHandler();
		}
		HttpHelper httpHelper = new HttpHelper();
		httpHelper.getLessonRecord(pageNum, recordHandler);
	}
	class RecordHandler extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The spinner is stopped before parsing, so it ends even when the reply is malformed
			// or reports an error.
			pullToRefreshListView.onRefreshComplete();
			String result = new String(responseBody);
			TLog.i("result", result);
			try {
				JSONObject object = new JSONObject(result);
				// A nonzero error shows the server's msg, while a missing error key or bad JSON
				// falls to the catch and shows a generic toast.
				if (0 == object.getInt("error")) {
					JSONObject dataObject = object.getJSONObject("data");
					if(type==REFRESH)
					{
						data.clear();
						data.addAll(parseData(dataObject,type));
						// Refresh sets a fresh adapter; load-more calls notifyDataSetChanged on
						// it, and onPullUpToRefresh makes sure it exists first.
						recordAdapter=new RecordAdapter(data,context);
						recordListView.setAdapter(recordAdapter);
					}else if(type==LOADMORE)
					{
						List<Map<String, String>> moreList=parseData(dataObject,type);
						if(moreList.size()>0)
						{
							data.addAll(moreList);
							recordAdapter.notifyDataSetChanged();
						}else{
							// An empty page leaves the list as it is and undoes the increment, so
							// the next pull asks for the same page again.
							page--;
							showShortToast("没有啦！");
						}
					}
					
				} else {
					showShortToast(object.optString("msg"));
				}
			} catch (JSONException e) {
				showShortToast("数据异常");
				e.printStackTrace();
			}

		}
		
		public List<Map<String, String>> parseData(JSONObject object,int loadType) throws JSONException{
			List<Map<String, String>> list=new ArrayList<Map<String, String>>();
			
			// Only a refresh reply gets the totals map first, which puts the header entry at index
			// 0 of data, where getView looks for it.
			if(loadType==REFRESH)
			{
				Map<String, String> map=new HashMap<String, String>();
				map.put("all", object.optString("all_pay"));
				map.put("now", object.optString("theMonth_pay"));
				list.add(map);
			}
			// getJSONArray throws if info is absent, while the optString reads give an empty
			// string for missing fields.
			JSONArray info=object.getJSONArray("info");
			for (int i = 0; i < info.length(); i++) {
				JSONObject temp=info.getJSONObject(i);
				Map<String, String> item=new HashMap<String, String>();
				item.put("time", temp.optString("time"));
				item.put("ticket_name", temp.optString("ticket_name"));
				item.put("student_name", temp.optString("student_name"));
				list.add(item);
			}
			return list;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			TLog.i("result", "failure:" + statusCode);
			pullToRefreshListView.onRefreshComplete();
			// A failed refresh keeps page at 1; a failed page 3 load rolls back to 2.
			if(page>1)
			{
				page--;
			}
			showNetError();
		}

	}
	class RecordAdapter extends BaseAdapter{
		public RecordAdapter(List<Map<String, String>> data,Context context) {
			this.list=data;
			this.context=context;
		}
		List<Map<String, String>> list;
		Context context;
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view;
			// Row 0 uses the header layout and sets the all and now totals, then hides both
			// fields.
			if(index==0)
			{
				// convertView is never reused, so every call inflates a new row.
				view=LayoutInflater.from(context).inflate(R.layout.record_item_header, null);
				TextView allPay=(TextView) view.findViewById(R.id.all_pay);
				TextView nowPay=(TextView) view.findViewById(R.id.now_pay);
				allPay.setText(Utils.formatString(R.string.all_money, list.get(index).get("all")));
				nowPay.setText(Utils.formatString(R.string.now_money, list.get(index).get("now")));
				allPay.setVisibility(View.GONE);
				nowPay.setVisibility(View.GONE);
			}else {
				view=LayoutInflater.from(context).inflate(R.layout.record_item_body, null);
				TextView lessonName=(TextView) view.findViewById(R.id.record_item_lesson_name);
				TextView studentName=(TextView) view.findViewById(R.id.record_item_student_name);
				TextView time=(TextView) view.findViewById(R.id.record_item_time);
				lessonName.setText(Utils.formatString(R.string.lesson_name, list.get(index).get("ticket_name")));
				studentName.setText(Utils.formatString(R.string.student_name, list.get(index).get("student_name")));
				time.setText(Utils.formatString(R.string.use_time, list.get(index).get("time")));
			}
			return view;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back_text_left:
			finish();
			break;

		default:
			break;
		}
	}
	

}
