/*
 * Shows a paged list of outbound orders fetched from a SOAP web service, with a key search and a
 * detail screen that can change one row's flag. A request from row 0 starts a new list. Later
 * pages come from scrolling to the end of the list or from tapping the footer after an error.
 * GetOutboundList runs on a worker thread and posts its rows to a static handler, which appends
 * them on the handler's thread and resets the footer. Both reach the activity only through the
 * static outboundListQueryActivity set in onCreate, so onCreate must run before any request.
 */
package com.ixrerex.depot.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.OutboundListAdapter;
import com.ixrerex.depot.model.OutboundListContent;
import com.ixrerex.depot.pop.OutboundListDetailActivity;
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

/**
 * 货运单列表界面
 */
public class OutboundListQueryActivity extends Activity implements View.OnClickListener{

    /**
     * Wraps the list adapter so the loading footer can be shown; change notices go through this
     * wrapper in notifyDataSetChanged.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    /**
     * Starts at 10 and is replaced by the server's total in each reply of the current list.
     * onLoadNextPage compares mCurrentCounter with it to decide between loading a page and showing
     * the end.
     */
    public int TOTAL_COUNTER = 10;
    /**
     * Passed only to the footer helpers; the service pages themselves are 15 rows long, as set in
     * GetOutboundList.
     */
    private static final int REQUEST_COUNT = 10;
    public int PGroupID = 0;
    /**
     * Rows appended so far to the current list; it sets the next page number and the end check,
     * and is reset to 0 by a new search.
     */
    private int mCurrentCounter = 0;
    /** The key of the list shown, which later pages keep, and the number of its request from row 0. */
    private String mKey = "";
    private int mSearchNo = 0;
    private RecyclerView mRecyclerView = null;
    public static BaseApplication myApp;
    public static OutboundListQueryActivity outboundListQueryActivity;
    private OutboundListAdapter adapter;
    private ImageView iv_outbound_list_back,iv_search;
    private EditText edt_search;
    private GridView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbound_list_query);

        outboundListQueryActivity = this;
        myApp = BaseApplication.baseApplication;
        iv_outbound_list_back= (ImageView) findViewById(R.id.iv_outbound_list_back);//返回按钮
        iv_outbound_list_back.setOnClickListener(this);//返回事件
        edt_search= (EditText) findViewById(R.id.edt_search);//查找关键字编辑框
        iv_search= (ImageView) findViewById(R.id.iv_search);//查找按钮
        iv_search.setOnClickListener(this);
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_outbound_list);//货运单列表控件实例
        ArrayList<OutboundListContent.DummyItem> dataList=new ArrayList<OutboundListContent.DummyItem>();
        // The list is empty here, so the counter starts at 0.
        mCurrentCounter = dataList.size();
        adapter = new OutboundListAdapter(OutboundListQueryActivity.this);
        adapter.addItems(dataList);
        mRecyclerView.addOnScrollListener(mOnScrollListener);//这里是把滚动事件注册到货运单列表控件
        adapter.setOnItemListener(new OutboundListAdapter.OnItemListener() {
            @Override
            public void onClick(View view, int i, String src) {
                OpenOutboundDetail(i);
            }
        });
        mHeaderAndFooterRecyclerViewAdapter=new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);//用列表适配器实例化列表
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));//布局控件为一列，垂直滚动的列表，所以在这里只能是线行管理器
        // The first load uses an empty key from row 0, so mKey becomes empty and mSearchNo becomes
        // 1.
        GetOutboundList("",0);//正式开始获取货运单数据
    }

    /**
     * 打开货运单详情
     * @param pos
     */
    public void OpenOutboundDetail(int pos) {
        OutboundListContent.DummyItem item=adapter.getItem(pos);
        // Integer.valueOf throws NumberFormatException if the row's ID text is not a whole number.
        int OutboundListID = Integer.valueOf(item.OutboundListID);
        String OutboundListSN = item.OutboundListSN;
        //创建一个意图，这个意图在可以打开货运单详细意图
        Intent intent=new Intent(OutboundListQueryActivity.this,OutboundListDetailActivity.class);
        intent.putExtra("OutboundListID",OutboundListID);
        intent.putExtra("OutboundListSN",OutboundListSN);
        intent.putExtra("OutboundDate",item.OutboundDate);//货运单出库日期
        intent.putExtra("OrgName",item.OrgName);//机构名称
        intent.putExtra("Quantity",item.Quantity);//数量
        intent.putExtra("Amount", item.Amount);//金额
        intent.putExtra("Status",item.Status);//状态
        intent.putExtra("Flag", item.Flag);//标识
        intent.putExtra("Remark",item.Remark);//备注
        // Request code 101 is the one onActivityResult checks to apply the detail screen's change.
        outboundListQueryActivity.startActivityForResult(intent,101);
    }

    /**
     * 货运单详情返回到货运单列表执行方法
     * @param requestCode 请求代码
     * @param resultCode 返回代码
     * @param data Bundle数据集
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==101&&resultCode==RESULT_OK){//通过数据集和返回代码判断都是货运单操作的是否是货运单模块，而不是其他的模块
            // A missing extra gives 0 for both the ID and the flag.
            int OutboundListID=data.getIntExtra("OutboundListID",0);
            int Flag=data.getIntExtra("Flag",0);
            // Only the one matching row is updated in place; the list is not reloaded from the
            // service.
            adapter.UpdateOneRecord(OutboundListID,Flag);
        }
    }

    /**
     * 设置总数量
     * @param Value
     */
    public void SetTotalCounter(int Value)
    {
        TOTAL_COUNTER=Value;
    }

    /**
     * 获取总数量
     * @return
     */
    public int GetTotalCounter()
    {
        return TOTAL_COUNTER;
    }

    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    private void loadMore() {
        // With the footer in Loading, onLoadNextPage returns early on further scrolls until the
        // handler sets Normal or NetWorkError.
        RecyclerViewStateUtils.setFooterViewState(outboundListQueryActivity, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
        // The next page uses the key of the search already shown, not text edited since.
        String key=mKey;
        GetOutboundList(key,mCurrentCounter);
    }

    /**
     * 必须实现监听的方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_outbound_list_back:
                finish();//退出当前活动
                break;
            case R.id.iv_search:
                //查找
                String key=edt_search.getText().toString();
                // Clearing the rows and the counter before the request from 0 makes the new list
                // start empty, and the search number bumped by that request drops replies still
                // pending for the old list.
                adapter.clearItems();//清除已有数据
                mCurrentCounter=0;
                GetOutboundList(key,0);
                break;
            default:
                break;
        }
    }

    /**
     * Called only from the handler for the current list, so the counter always matches the number
     * of rows appended.
     */
    private void initOutboundList( ArrayList<OutboundListContent.DummyItem> list) {
        adapter.addItems(list);
        mCurrentCounter += list.size();
    }
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // The Loading state means a page is already requested; requesting again would append
            // the same page twice.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("ScDepot", "the state is Loading, just wait..");
                return;
            }
            // Example: with a total of 23, the first page brings 15 rows, 15 < 23 loads page 2,
            // and its 8 rows make 23, so the next scroll shows TheEnd.
            if (mCurrentCounter < TOTAL_COUNTER) {
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(outboundListQueryActivity, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Builds the SOAP request for one page of the current key and sends it from a worker thread.
     * It posts either the parsed rows (what 100) or a failure (-3), each tagged with the list's
     * search number in arg1.
     */
    private static void GetOutboundList(final String Key, final int CurrentCounter)
    {
        // A request from row 0 starts a new list: its key is kept for the later pages, and replies
        // to the requests before it are dropped.
        if (CurrentCounter == 0) {
            outboundListQueryActivity.mKey = Key;
            outboundListQueryActivity.mSearchNo++;
        }
        // Captured before the worker starts, so the reply is tagged with the list this request
        // belongs to even if a new search begins meanwhile.
        final int searchNo = outboundListQueryActivity.mSearchNo;
        ExecutorFactory.executeThread(new Runnable() {
            public void run() {
                final int pageSize=15;
                try
                {
                    // Rounds the loaded row count up to whole pages and asks for the next one: 0
                    // rows gives page 1, 15 gives (15+14)/15+1 = 2, and 10 also gives 2.
                    int pageNo=(CurrentCounter+pageSize-1)/pageSize+1;
                    String serviceName = "InvOutboundListGetListForApp";
                    SoapObject so = new SoapObject(outboundListQueryActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("rowCount","0");
                    so.addProperty("pageNo",pageNo);
                    so.addProperty("pageSize",pageSize);
                    so.addProperty("StorageTypeID",0);
                    so.addProperty("Status",0);
                    so.addProperty("Key",Key);
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    // Sets ksoap2 to encode the envelope in the form a .NET web service expects.
                    envelope.dotNet = true;
                    String url =myApp.WebServerAddress;
                    HttpTransportSE transport = new HttpTransportSE(url);
                    // A blocking network call, so it must stay on the worker thread.
                    transport.call(null, envelope);
                    // On an empty response no message is posted, so the list is unchanged and the
                    // footer stays in Loading.
                    if(envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // The reply body is read by position: property 3 holds the total row count
                        // and property 2 holds the JSON text with the "List" array.
                        // SetTotalCounter runs here on the worker thread, before the rows reach
                        // the list, unless a later search replaced the list.
                        String totalCount=ks.getProperty(3).toString();
                        if (searchNo == outboundListQueryActivity.mSearchNo)
                            outboundListQueryActivity.SetTotalCounter(Integer.parseInt(totalCount));
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject json = new JSONObject(sRet);
                        JSONArray jsonArray = json.getJSONArray("List");
                        ArrayList<OutboundListContent.DummyItem> ITEMS=new ArrayList<OutboundListContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is read back as text and parsed again as its own
                            // object.
                            JSONObject jo = new JSONObject(jsonArray.getString(i));
                            String OutboundListID=jo.getString("OutboundListID");
                            String OutboundListSN=jo.getString("OutboundListSN");
                            String OutboundDate=jo.getString("OutboundDate");
                            String OrgName=jo.getString("OrgName");
                            String Quantity=jo.getString("Quantity");
                            String Amount=jo.getString("Amount");
                            String StatusID=jo.getString("Status");
                            // Status codes "2" and "9" get their own labels; any other code is
                            // shown as 已提交.
                            String Status="已提交";
                            if(StatusID.equals("2"))
                                Status="待审核";
                            if(StatusID.equals("9"))
                                Status="已出库";
                            String Flag=jo.getString("Flag");
                            String Remark=jo.getString("Remark");
                            // The item number is i + pageNo*15, so the first row of page 1 gets 15
                            // and the first row of page 2 gets 30.
                            OutboundListContent.DummyItem item = OutboundListContent.createDummyItem(i+pageNo*pageSize,
                                    OutboundListID,OutboundListSN,OutboundDate,OrgName,Quantity,Amount,Status,Flag,Remark);
                            ITEMS.add(item);
                            System.out.println("服务器返回的是："+OutboundListSN);
                        }
                        //ITEMS内是结果值
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        // Code 100 and the search number in arg1 are what the handler checks
                        // before appending.
                        msg.what = 100;
                        msg.arg1 = searchNo;
                        handler.sendMessage(msg);
                    }
                }catch(Exception ex){
                    // If the call, a cast or the JSON parsing throws, the list is not changed by
                    // this request and the footer shows the network error.
                    String errorMessage=ex.getMessage();
                    // obtainMessage puts -3 in what and the search number in arg1, which the
                    // handler compares with mSearchNo.
                    handler.sendMessage(handler.obtainMessage(-3, searchNo, 0));
                }

            }

        });
    }

    /**
     * Results are applied here rather than in the worker, so the adapter and mCurrentCounter only
     * change on the thread this handler belongs to. Code 100 matches the message built in
     * GetOutboundList; code -3 is a failed page, whose footer shows the network error and retries
     * on a tap. Messages of a list that a later search replaced (arg1) are dropped.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == -3 && message.arg1 == outboundListQueryActivity.mSearchNo) {
                RecyclerViewStateUtils.setFooterViewState(outboundListQueryActivity, outboundListQueryActivity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, outboundListQueryActivity.mFooterClick);
            }
            if (message.what == 100 && message.arg1 == outboundListQueryActivity.mSearchNo) {
                ArrayList<OutboundListContent.DummyItem>  dataList = (ArrayList<OutboundListContent.DummyItem>) message.obj;
                outboundListQueryActivity.initOutboundList(dataList);
                outboundListQueryActivity.notifyDataSetChanged();
                // Resetting the footer to Normal lets the next scroll to the end request another
                // page.
                RecyclerViewStateUtils.setFooterViewState(outboundListQueryActivity.mRecyclerView, LoadingFooter.State.Normal);
            }
        }
    };
}
