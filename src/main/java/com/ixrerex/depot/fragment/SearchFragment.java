/*
 * Shows on-hand stock for a chosen storage and search text in a RecyclerView that loads further
 * pages as the user scrolls. The static GetStorageInfo and GetOnhandList send SOAP requests on
 * ExecutorFactory threads and post results to one static handler, which calls into the instance
 * held in searchFragment. Storage lists go to InitStorage to fill a picker, and product pages are
 * appended by initContactList along with the server's total. A new search or storage choice clears
 * the adapter, resets mCurrentCounter and requests from offset 0; scrolling to the end requests
 * from mCurrentCounter while it is below TOTAL_COUNTER. Each page request is tagged with
 * requestKey so that only the newest reply is applied.
 */
package com.ixrerex.depot.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.OnhandColAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreate from BaseApplication.baseApplication. The worker threads read
     * AppWebServerAddress and the verify info from it.
     */
    public static BaseApplication myApp;
    /**
     * Set in onCreate. The handler and the static workers reach the fragment only through this
     * field, so they act on the newest instance.
     */
    public static SearchFragment searchFragment;
    EditText et_storage;
    private OnhandColAdapter adapter;
    private GridView listView;
    private EditText edt_search;
    private ImageView iv_search;

    private OnFragmentInteractionListener mListener;

    /**
     * Wraps the product adapter so the loading footer can sit below the rows. Refreshes go through
     * this wrapper, not through the inner adapter.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    // 传给底部加载视图的条目数量
    private static final int REQUEST_COUNT = 10;
    // 条目的总数，由服务器返回的总数更新
    public int TOTAL_COUNTER = REQUEST_COUNT;
    public int PGroupID = 0;
    // 当前已加载的条目数量
    private int mCurrentCounter = 0;
    private RecyclerView mRecyclerView = null;

    /**
     * Storage filter sent with each page request. It starts at 0, the same value the picker's
     * all-storages row sets.
     */
    int StorageID;
    int VendorID;
    /**
     * Numbers each product list request; only the reply to the latest one is used, so a late page
     * of an earlier search or storage is not mixed into the list.
     */
    private static int requestKey = 0;
    /**
     * Handles code 100 (a page of products), 101 (a page request failed) and code 200 (the
     * storage list). It reaches the fragment only through the static searchFragment, so it acts
     * on the instance that ran onCreate last.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A reply is dropped unless its arg1 matches the current requestKey. For example, if
            // search A took key 3 and search B key 4, A's late page arrives with 3 and is ignored.
            if (message.what == 100 && message.arg1 == requestKey) {
                ArrayList<ProductContent.DummyItem> dataList = (ArrayList<ProductContent.DummyItem>) message.obj;
                // The total is stored, and initContactList appends and advances mCurrentCounter,
                // before the refresh. The footer goes back to Normal last, so onLoadNextPage
                // accepts the next page.
                searchFragment.SetTotalCounter(message.arg2);
                searchFragment.initContactList(dataList);
                searchFragment.notifyDataSetChanged();
                RecyclerViewStateUtils.setFooterViewState(searchFragment.mRecyclerView, LoadingFooter.State.Normal);
            }
            if (message.what == 101 && message.arg1 == requestKey) {
                // Leaves Loading, so the next scroll to the end asks for the page again.
                RecyclerViewStateUtils.setFooterViewState(searchFragment.getActivity(), searchFragment.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, null);
            }
            // Storage replies carry no key, because only onCreateView asks for the storage list.
            if (message.what == 200) {
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>) message.obj;
                searchFragment.InitStorage(dataList);
            }
        }
    };

    public SearchFragment() {
        // Required empty public constructor
    }

    public static SearchFragment newInstance(String param1) {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        args.putString("info", param1);
        fragment.setArguments(args);
        return fragment;
    }


    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchFragment = this;
        myApp = BaseApplication.baseApplication;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goods, container, false);
        edt_search = (EditText) v.findViewById(R.id.edt_search);
        iv_search = (ImageView) v.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        et_storage = (EditText) v.findViewById(R.id.et_storage);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_onhand_col);

        adapter = new OnhandColAdapter(getActivity());
        ArrayList<ProductContent.DummyItem> dataList = new ArrayList<>();
        // The list starts empty, so mCurrentCounter is 0 and the first request asks for page 1.
        mCurrentCounter = dataList.size();
        adapter.addItems(dataList);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // 不支持上拉加载的时候 不要添加 OnScrollListener

        adapter.setOnItemListener(new OnhandColAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, String value) {
                OpenContactManDetail(position);
            }
        });
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Both requests are started here and run in parallel, so their replies may arrive in
        // either order. The handler allows this, since codes 100 and 200 touch different views.
        GetStorageInfo();
        // Uses the field's current StorageID (0 on a new instance) and empty search text.
        GetOnhandList(StorageID, "", 0);
        return v;
    }

    public void OpenContactManDetail(int Pos){

    }
    /**
     * Leaves the list itself untouched: it only sets a click listener on the storage field. Each
     * tap builds a sheet with one row per storage, plus a last row for all storages (ID 0). A
     * later storage reply replaces the listener, so taps always show the newest list.
     */
    public void InitStorage(final ArrayList<StorageContent.DummyItem> dataList) {
        et_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog dialog = new ActionSheetDialog(searchFragment.getActivity());
                dialog.builder();
                dialog.setTitle("选择仓库");
                // With both cancel options off, the sheet closes only when a row is picked.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for (int i = 0; i < dataList.size(); i++) {
                    // Copied into a final local, so each row's callback keeps its own storage.
                    final StorageContent.DummyItem item = dataList.get(i);
                    dialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    searchFragment.SetStorage(item.StorageID, item.StorageName);
                                }
                            });
                }
                dialog.addSheetItem("所有仓库", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                searchFragment.SetStorage(0, "所有仓库");
                            }
                        });
                dialog.show();
            }
        });

    }

    /**
     * Clears the list and resets the counter before requesting offset 0, so the new storage's
     * first page replaces the old rows instead of adding to them. The text in the search box is
     * kept, and the new request key makes any reply still due from older requests be ignored.
     */
    public void SetStorage(int StorageID, String Name) {
        this.StorageID = StorageID;
        // The ▼ is appended to the storage name shown in the field.
        et_storage.setText(Name + "▼");
        String key=edt_search.getText().toString();
        adapter.clearItems();
        mCurrentCounter = 0;
        GetOnhandList(StorageID,key, 0);
    }

    public void SetTotalCounter(int Value) {
        TOTAL_COUNTER = Value;
    }

    public int GetTotalCounter() {
        return TOTAL_COUNTER;
    }

    /**
     * Marks the footer Loading first. onLoadNextPage then ignores further end-of-list scrolls
     * until the handler sets the state to Normal or NetWorkError.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(searchFragment.getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
        String key = edt_search.getText().toString();
        GetOnhandList(StorageID, key, mCurrentCounter);
    }

    @Override
    public void onClick(View v) {
        // Searching follows the same reset as SetStorage: clear the rows, reset the counter to 0,
        // then request offset 0 with the current storage.
        switch (v.getId()) {
            case R.id.iv_search:
                String key = edt_search.getText().toString();
                adapter.clearItems();
                mCurrentCounter = 0;
                GetOnhandList(StorageID, key, 0);
                break;

        }
    }

    /**
     * RecyclerView scrollListener
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // Loading means a page is already on its way; asking again would fetch the same offset
            // twice.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("DepotApp", "the state is Loading, just wait..");
                return;
            }

            // For example, 10 loaded with a total of 23 loads more, while 23 loaded with 23 shows
            // TheEnd. Until the first page arrives, TOTAL_COUNTER holds its starting value of
            // REQUEST_COUNT (10).
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(searchFragment.getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    private void initContactList(ArrayList<ProductContent.DummyItem> dataList) {
        /**
         * 添加DummyItem
         */
        adapter.addItems(dataList);
        // Counts rows, not pages; GetOnhandList turns this offset into a page number.
        mCurrentCounter += dataList.size();

    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Static and run on an ExecutorFactory thread. It reads activity resources through
     * searchFragment and posts results under code 100, a failure under code 101, both with the
     * request's key.
     */
    private static void GetOnhandList(final int StorageID, final String Key, final int CurrentCounter) {
        // Incremented on the calling thread before the worker starts, so from this moment replies
        // to earlier calls no longer match.
        final int key = ++requestKey;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                String OnhandDetailID = "0";
                int pageSize = 15;
                try {
                    // Rounds the offset up to whole pages of 15, then adds 1: offset 0 gives page
                    // 1, 15 gives page 2, and 16 gives page 3.
                    int pageNo = ((CurrentCounter + pageSize - 1) / pageSize) + 1;
                    // 创建web service对象
                    SoapObject so = new SoapObject(searchFragment.getActivity().getString(R.string.webservice_namespace), "InvOnhandGetListForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("rowCount", "0");
                    so.addProperty("pageNo", pageNo);
                    so.addProperty("pageSize", pageSize);
                    so.addProperty("StorageID", StorageID);
                    so.addProperty("ShowZero", 0);
                    so.addProperty("Key", Key);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");


                    // 构造SoapSerializationEnvelope对象并指定SOAP版本号
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    // Uses AppWebServerAddress, which is a different field from the
                    // WebServerAddress that MyFragment reads.
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property 3 holds the total row count; the handler stores it with the
                        // page, so the end-of-list check sees the new total once this page
                        // arrives. A non-numeric value throws and drops the page.
                        String totalCount = ks.getProperty(3).toString();
                        // If this throws, the catch posts code 101 with this request's key.
                        int total = Integer.parseInt(totalCount);

                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        final ArrayList<ProductContent.DummyItem> dataList = new ArrayList<ProductContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = new JSONObject(jsonArray.getString(i));
                            // IDs continue from the offset: with CurrentCounter at 15, the first
                            // row of this page gets 16.
                            String ID = String.valueOf(CurrentCounter + i + 1);
                            String ProductID = jo.getString("ProductID");
                            String ProductCode = jo.getString("ProductCode");
                            String ProductName = jo.getString("ProductName");
                            String ProductSpec = jo.getString("ProductSpec");
                            String ProductModal = jo.getString("ProductModal");
                            // StorageName and both prices are empty for every row, OnhandDetailID
                            // is always "0", and Remark carries the unit name.
                            String StorageName = "";
                            String OnhandQuantity = jo.getString("Quantity");
                            String StockPrice = "";
                            String SalePrice = "";
                            String BarCode = jo.getString("BarCode");
                            String Color = jo.getString("Color");
                            String Remark = jo.getString("GoodsUnitName");

                            ProductContent.DummyItem item = ProductContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID, StorageName, OnhandQuantity, StockPrice, SalePrice, BarCode, Color, Remark, 0);
                            dataList.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        msg.arg1 = key;
                        // arg2 carries the server's total, which the handler stores before
                        // appending the rows.
                        msg.arg2 = total;
                        handler.sendMessage(msg);

                    }
                } catch (Exception ex) {
                    // Any failure ends here; the list stays as it was and the footer shows the error.
                    ex.getMessage();
                    // obtainMessage puts 101 in what and this request's key in arg1, so an error
                    // from an outdated request is ignored just like its data.
                    handler.obtainMessage(101, key, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * On a worker thread, fetches the storage list and posts it as code 200. Any failure is
     * swallowed, and no listener is set on the storage field.
     */
    private static void GetStorageInfo() {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageInfoGetListForLicenseForApp";
                    // Uses searchFragment.getString, which needs the fragment to be attached; if
                    // it is not, the exception ends in the catch.
                    SoapObject so = new SoapObject(searchFragment.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<StorageContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = new JSONObject(jsonArray.getString(i));
                            // StorageID arrives as a string and is parsed here; a non-numeric
                            // value throws and drops the whole list.
                            int StorageID = Integer.parseInt(jo.getString("StorageID"));
                            String StorageName = jo.getString("StorageName");
                            // The first argument is the storage's 0-based position in the reply.
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
                            dataList.add(item);

                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 200;
                        handler.sendMessage(msg);

                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });
    }
}
