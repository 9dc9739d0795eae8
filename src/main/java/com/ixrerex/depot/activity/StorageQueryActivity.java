/*
 * Lists storage rooms fetched from a SOAP web service in a RecyclerView and lets the user add,
 * edit or delete them. GetStorageInfo runs the list request on an executor thread, parses the JSON
 * under "List" and posts the items to the static handler, which replaces the adapter contents. A
 * long press opens an action sheet whose edit and add entries start StorageEditActivity with
 * request code 101, and a successful result reloads the list. Delete goes through a confirmation
 * dialog and an AsyncTask whose outcome also reaches the static handler. The static fields
 * storageQueryActivity, storageAdapter and myApp are shared by that handler and the static loader,
 * and onCreate sets them before its first request.
 */
package com.ixrerex.depot.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.StorageAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.model.StorageContent.DummyItem;
import com.ixrerex.depot.pop.StorageEditActivity;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StorageQueryActivity  extends Activity implements OnClickListener{
	public static final String TAG = StorageQueryActivity.class.getSimpleName();
	/**
	 * Application object read for the server address and the verification info sent with both the
	 * list and delete requests; set in onCreate.
	 */
	public static BaseApplication myApp;
	/**
	 * Current instance, used by the static handler and the static GetStorageInfo to reach the
	 * activity's methods, resources and dialog field.
	 */
	public static StorageQueryActivity storageQueryActivity;
	/**
	 * Progress dialog created in DeleteWithDialog's onPreExecute and dismissed when the delete
	 * request ends, whether it returns or throws.
	 */
	private ProgressDialog dialog;
    
    /**
     * Static so the static handler's list updates can reach it; each onCreate replaces it with a
     * new adapter.
     */
    private static StorageAdapter storageAdapter = null;
	private RecyclerView mRecyclerView = null;
    private LinearLayout ll_confirm_order_address = null;
    /**
     * Item count at which scrolling to the bottom stops asking for more; it starts at
     * REQUEST_COUNT, 10, and reading that static constant here is valid because statics are
     * initialized before any instance field.
     */
    public int TOTAL_COUNTER = REQUEST_COUNT;
    private static final int REQUEST_COUNT = 10;
    /**
     * Number of items added since the last ClearItems; onLoadNextPage compares it with
     * TOTAL_COUNTER to decide whether the list has ended.
     */
    private int mCurrentCounter = 0;
    /**
     * Holds the activity weakly; see PreviewHandler for the message codes it handles.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    public String SelID;
	private ImageView iv_add, iv_storage_query_back;
    // 100: list loaded, 200: delete succeeded, 201: a delete or the list failed, with a message
    private static Handler handler = new Handler() {  	
    	@Override
        public void handleMessage(Message msg) {
    		if(msg.what==100)
    		{
    			ArrayList<DummyItem> dataList = (ArrayList<DummyItem>)msg.obj;    			
    			// Clearing first makes each load replace the list rather than append to it, and
    			// resets mCurrentCounter so addItems counts from zero.
    			storageQueryActivity.ClearItems();
    			storageQueryActivity.addItems(dataList);
    		}
    		
    		if(msg.what==200)
			{
    			Toast.makeText(storageQueryActivity.getApplicationContext(), "库房删除成功！", Toast.LENGTH_SHORT).show();
    			// Reloads from the server so the deleted entry disappears; the new list arrives as
    			// another code 100 message.
    			StorageQueryActivity.GetStorageInfo();
			}
    		if(msg.what==201)
			{
    			String ErrMsg = (String)msg.obj;
    			Toast.makeText(storageQueryActivity.getApplicationContext(), ErrMsg, Toast.LENGTH_SHORT).show();
			}
    	}
    };
    
    /**
     * Called by the scroll listener when the user reaches the end of the list.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            // While the footer already shows Loading, later scroll events do nothing until the
            // state changes.
            if (state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            // Example: with 7 items loaded, 7 < 10 calls loadMore; with 10 loaded, 10 < 10 is
            // false and the footer switches to TheEnd.
            if (mCurrentCounter < TOTAL_COUNTER) {
                loadMore();
            } else {
                RecyclerViewStateUtils.setFooterViewState(StorageQueryActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the added items so the end-of-list check in onLoadNextPage sees the current total.
     */
    private void addItems(ArrayList<DummyItem> list) {
    	storageAdapter.addItems(list);
        mCurrentCounter += list.size();
    }

    private void removeItem(int position) {
    	storageAdapter.removeItem(position);
    }

    /**
     * Unlike ClearItems this leaves mCurrentCounter as it is, but the reload's code 100 message
     * clears it again before adding.
     */
    private void RefreshItems() {
    	storageAdapter.clearItems();
    	StorageQueryActivity.GetStorageInfo();
    }
    
    private void ClearItems() {
    	storageAdapter.clearItems();
        mCurrentCounter = 0;
    }

    /**
     * Holds the activity through a WeakReference so queued messages don't keep a finished activity
     * alive, and drops messages once it is gone or finishing.
     */
    private static class PreviewHandler extends Handler {

        private WeakReference<StorageQueryActivity> ref;

        PreviewHandler(StorageQueryActivity activity) {
            ref = new WeakReference<StorageQueryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            StorageQueryActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Appends an empty list, which adds zero to mCurrentCounter, and returns the
                // footer to Normal so the next scroll can load again.
                case -1:
                    storageAdapter.getItemCount();
                    ArrayList<DummyItem> newList = new ArrayList<DummyItem>();
                    activity.addItems(newList);                   
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);                   
                    break;
                case -2:
                    activity.notifyDataSetChanged();
                    break;

                // Shows the network error footer with mFooterClick attached, so tapping it retries
                // through loadMore.
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    break;

                default:
                    break;
            }
        }
    }

    private OnClickListener mFooterClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_query);
		
		myApp = BaseApplication.baseApplication;
		storageQueryActivity = this;
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null)
		{
			actionBar.hide();
		}
		
		iv_storage_query_back = (ImageView)findViewById(R.id.iv_storage_query_back);
		iv_storage_query_back.setOnClickListener(this);
		iv_add = (ImageView)findViewById(R.id.iv_add);
		iv_add.setOnClickListener(this);

		mRecyclerView = (RecyclerView)findViewById(R.id.rv_storage_list);
		
        // The list starts empty with mCurrentCounter at 0; rows arrive later from GetStorageInfo.
        ArrayList<DummyItem> dataList = new ArrayList<DummyItem>();        
        mCurrentCounter = dataList.size();
        
        storageAdapter = new StorageAdapter(this);
        storageAdapter.addItems(dataList);
        
        // The wrapper, not storageAdapter, is what the RecyclerView shows, so footer state changes
        // and notifyDataSetChanged go through it.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(storageAdapter);

        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(mOnScrollListener);

		// Called after the adapters are set up, since the code 100 message it leads to writes into
		// storageAdapter.
		GetStorageInfo();
		
	    storageAdapter.setOnItemListener(new StorageAdapter.OnItemListener() {
	         @Override
	         public void onClick(View view, int position, String posName) {
	        	 OpenStorageDetail(position);
	         }
	    });
	    storageAdapter.setOnLongItemListener(new StorageAdapter.OnLongItemListener() { 
	    	@Override
	         public void onClick(View view, final int position, String posName) {
	        	// position is fixed when the long press happens; each sheet entry looks up the
	        	// item only when it is chosen.
	        	new ActionSheetDialog(StorageQueryActivity.this)
				.builder()
				.setTitle("操作")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								DummyItem item = storageAdapter.getItem(position);
								Intent intent = new Intent();
								// The ID is passed as a string; the add entry below passes "0"
								// with the same request code 101, so onActivityResult reloads
								// after either screen.
								intent.putExtra("StorageID", String.valueOf(item.StorageID));
								intent.setClass(storageQueryActivity, StorageEditActivity.class);
								storageQueryActivity.startActivityForResult(intent, 101);
							}
							

						})
				.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								DummyItem item = storageAdapter.getItem(position);
								storageQueryActivity.ConfirmDelete(item.StorageID);
							}
							

						})
				.addSheetItem("新增", ActionSheetDialog.SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent();
								intent.putExtra("StorageID", "0");
								intent.setClass(storageQueryActivity, StorageEditActivity.class);
								storageQueryActivity.startActivityForResult(intent, 101);
							}
							

						})		
				.show();
	         }
	    });
		
	}	
	
	public void OpenStorageDetail(final int position){

	}	

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from a request 101 edit screen reloads; any other result leaves
        // the list as it is.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
        	ClearItems();
        	StorageQueryActivity.GetStorageInfo();
        }
    }

	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.iv_add:
			{
				Intent intent = new Intent();
				intent.putExtra("StorageID", "0");
				intent.setClass(storageQueryActivity, StorageEditActivity.class);
				storageQueryActivity.startActivityForResult(intent, 101);
				break;
			}
			// Search clears the list and reloads all of it from the server.
			case R.id.iv_search:
			{
				ClearItems();
				GetStorageInfo();
				break;
			}
			case R.id.iv_storage_query_back:
			{
				finish();
				break;
			}		
		}
	}

	
	public void ConfirmDelete(final int StorageID)
	{
		new AlertDialog.Builder(StorageQueryActivity.this).setTitle("系统提示")
				.setMessage("确认删除当前库房吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts the delete before dismissing this dialog; the request itself runs
						// on a background thread.
						StorageQueryActivity.this.DeleteWithDialog(StorageID);					
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void DeleteWithDialog(final int  StorageID)
	{
		// onPreExecute shows the progress dialog on the main thread before doInBackground sends
		// the SOAP call.
		new AsyncTask<String, String, Void>() {
		@Override
		protected Void doInBackground(String... params) {
			try 
			{
				String serviceName = "InvStorageInfoDeleteForApp";
					
				SoapObject soapRequest = new SoapObject(storageQueryActivity.getString(R.string.webservice_namespace), serviceName);
				soapRequest.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
				soapRequest.addProperty("x_return_status", "");
				soapRequest.addProperty("x_return_mesg", "");

				// Sent as an int property, unlike the string extra passed to the edit screen.
				soapRequest.addProperty("StorageID", StorageID);

				// SOAP 1.2 envelope with dotNet set, built the same way as the list request in
				// GetStorageInfo.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
				envelope.bodyOut = soapRequest;
				envelope.dotNet = true;
				String url = myApp.AppWebServerAddress;
				HttpTransportSE ht = new HttpTransportSE(url);
				
				// Blocks this background thread until the service replies or throws.
				ht.call(null, envelope);

				if (envelope.getResponse() != null) {
					// property 1 holds the return status, property 2 the return message
					KvmSerializable response = (KvmSerializable) envelope.bodyIn;
					SoapPrimitive sp = (SoapPrimitive) response.getProperty(1);
					String sRet = sp.getValue().toString();
					Message msg = new Message();
					// Any status other than "S" counts as failure and the service's message is
					// shown instead.
					if (sRet.equals("S"))
					{
						msg.obj = "";
						msg.what=200;
						handler.sendMessage(msg);		
					}
					else
					{
						sp = (SoapPrimitive) response.getProperty(2);
						String Mesg = sp.getValue().toString();						
						
						msg.obj = Mesg;
						msg.what=201;
						handler.sendMessage(msg);								
					}
				}	

				// Also reached when getResponse is null; then no message is sent and only the
				// dialog closes.
				storageQueryActivity.dialog.dismiss();
			} 
			catch (Exception ex) 
			{				
				String errMsg = ex.getMessage();
				Log.e("storageQueryActivity",String.valueOf(errMsg));
				// Any exception, including a failed cast on the response properties, ends in the
				// same fixed failure toast.
				handler.sendMessage(handler.obtainMessage(201, "库房删除失败！"));
				storageQueryActivity.dialog.dismiss();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute() {
			storageQueryActivity.dialog = new ProgressDialog(storageQueryActivity);
			storageQueryActivity.dialog.setMessage(getString(R.string.tip_submit));
			storageQueryActivity.dialog.setIndeterminate(true);
			storageQueryActivity.dialog.setCancelable(true);
			storageQueryActivity.dialog.show();
			super.onPreExecute();
		}

	}.execute("");
	}
	
	
	/**
	 * Static so the handler can call it for a reload; it reaches the activity only through the
	 * static fields.
	 */
	private static void GetStorageInfo() {
		
		ExecutorFactory.executeThread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					String serviceName = "InvStorageInfoGetListForApp";
					
					SoapObject soapRequest = new SoapObject(storageQueryActivity.getString(R.string.webservice_namespace), serviceName);
					soapRequest.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
					soapRequest.addProperty("x_return_status", "");
					soapRequest.addProperty("x_return_mesg", "");
	
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
					envelope.bodyOut = soapRequest;
					envelope.dotNet = true;
					String url = myApp.AppWebServerAddress;
					HttpTransportSE ht = new HttpTransportSE(url);
					
					ht.call(null, envelope);
					// With no response no message is posted and the current list stays on screen.
					if (envelope.getResponse() != null) {
						KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
						// Property 2 carries JSON text whose "List" array holds one object per
						// storage room.
						SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
						String sRet = sp.getValue().toString();
						JSONObject jsonObject = new JSONObject(sRet);
						JSONArray jsonArray = jsonObject.getJSONArray("List");
						
						ArrayList<DummyItem> dataList = new ArrayList<DummyItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element is turned back into text and parsed as its own JSON
							// object.
							JSONObject jo = new JSONObject(jsonArray.getString(i));
	
							// A non-numeric StorageID throws here, so the whole load ends in the
							// failure message and no partial list is posted.
							int StorageID = Integer.parseInt(jo.getString("StorageID"));
							
							String StorageName = jo.getString("StorageName");
							DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
							dataList.add(item);
	
						}
						
						Message msg = new Message();
						msg.obj = dataList;
						msg.what=100;
						handler.sendMessage(msg);
					}
				} 
				catch (Exception e) 
				{
					 // A failure leaves the list as it was, which after ClearItems is empty, and
					 // shows a toast.
					 e. getMessage();
					 handler.sendMessage(handler.obtainMessage(201, "库房列表获取失败！"));
				}
		
			}
		});
	}

	/**
	 * Only switches the footer to Loading; while that state lasts, onLoadNextPage returns early.
	 */
	private void loadMore() {
		RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }
}
