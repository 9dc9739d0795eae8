/*
 * Shows a paged, searchable list of stock move orders fetched from a SOAP web service, and opens a
 * detail screen for a tapped row. onCreate wires the recycler view and asks for the first page. A
 * search click, or a scroll to the end of the list, calls GetMoveList, which runs the request on a
 * worker thread and posts the parsed rows, or a failure, to a static handler that appends them and
 * resets the footer. The static handler and the static request method reach the activity only
 * through the static field set in onCreate, so onCreate must run before any request.
 * mCurrentCounter, TOTAL_COUNTER, mKey and mSearchNo together decide whether a next page loads and
 * which one.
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
import com.ixrerex.depot.adapter.MoveListAdapter;
import com.ixrerex.depot.model.MoveListContent;
import com.ixrerex.depot.pop.MoveDetailActivity;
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

public class MoveQueryActivity  extends Activity implements View.OnClickListener {

    //定义活动接口对象
    private OnFragmentInteractionListener mListener;

    private ImageView iv_storage_list_back;//返回按钮
    private ImageView iv_search;//搜索
    private EditText edt_search;//搜索框
    private GridView listView;//列表
    public static BaseApplication myApp;
    /**
     * Set to each new instance in onCreate; the static handler and the static GetMoveList reach
     * views and counters only through it, so replies always land on the instance created last.
     */
    public static MoveQueryActivity moveQueryActivity;
    private MoveListAdapter adapter;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_query);

        moveQueryActivity = this;
        myApp = BaseApplication.baseApplication;

        //返回按钮
        iv_storage_list_back = (ImageView) findViewById(R.id.iv_storage_list_back);
        iv_storage_list_back.setOnClickListener(this);

        //搜索框
        edt_search = (EditText) findViewById(R.id.edt_search);
        //搜索
        iv_search = (ImageView)findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        //移库单列表
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_list);
        // The adapter starts from an empty list, so mCurrentCounter is 0 and the request at the
        // end of onCreate asks for page 1 and starts a new search number.
        ArrayList<MoveListContent.DummyItem> dataList = new ArrayList<MoveListContent.DummyItem>();
        mCurrentCounter = dataList.size();
        adapter = new MoveListAdapter(this);
        adapter.addItems(dataList);

        mRecyclerView.addOnScrollListener(mOnScrollListener);

        adapter.setOnItemListener(new MoveListAdapter.OnItemListener() {
            @Override
            public void onClick(View view, int pos, String message) {
                OpenMoveDetail(pos);
            }
        });

        // The wrapper is the adapter the view shows and the one notifyDataSetChanged refreshes;
        // the footer states set through RecyclerViewStateUtils belong to this same recycler view.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //初始化移库单列表
        GetMoveList("",0);
    }

    //打开详情界面
    public void OpenMoveDetail(int pos){
        // pos indexes the rows of the inner adapter. MoveID comes from the server as a string, and
        // Integer.valueOf throws NumberFormatException when it is not a whole number.
        MoveListContent.DummyItem item = adapter.getItem(pos);
        int MoveID = Integer.valueOf(item.MoveID);
        String MoveSN = item.MoveSN;

        Intent intent = new Intent(this, MoveDetailActivity.class);
        // Every row field goes to the detail screen as an extra; MoveID is the only one converted,
        // and the rest stay the strings shown in the list, with Status being the label rather than
        // its code.
        intent.putExtra("MoveID",MoveID);
        intent.putExtra("MoveSN",MoveSN);
        intent.putExtra("MoveDate", item.MoveDate);
        intent.putExtra("MakeBillMan", item.MakeBillMan);
        intent.putExtra("SourceStorageName", item.SourceStorageName);
        intent.putExtra("DestStorageName", item.DestStorageName);
        intent.putExtra("Status", item.Status);
        intent.putExtra("Remark", item.Remark);
        startActivity(intent);
   }

    // -----------------------------分页代码开始-----------------------------------------
    //////////////////////////////////////////////////////////////////////////////////
    //总数据的数量。
    public   int TOTAL_COUNTER = 10;
    /**
     * TOTAL_COUNTER holds 10 only until a reply sets it from the server. REQUEST_COUNT is only
     * passed to the footer calls; the rows asked for per request are fixed at 15 in GetMoveList.
     */
    private static final int REQUEST_COUNT = 10;
    public int PGroupID = 0;
    public void SetTotalCounter(int Value){
        TOTAL_COUNTER = Value;
    }

    public int GetTotalCounter(){
        return  TOTAL_COUNTER;
    }

    /**
     * Rows received so far for the current key; it is both the starting row of the next request
     * and the value compared with TOTAL_COUNTER.
     */
    private int mCurrentCounter = 0;
    /** The key of the list shown, which later pages keep, and the number of its request from row 0. */
    private String mKey = "";
    private int mSearchNo = 0;
    private RecyclerView mRecyclerView = null;
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if(state == LoadingFooter.State.Loading) {
                Log.d("ScDepot", "the state is Loading, just wait..");
                return;
            }

            // Another page is asked for only while fewer rows are loaded than the server's total:
            // with 15 of 40 loaded loadMore runs, and with 40 of 40 the footer shows TheEnd
            // instead.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(moveQueryActivity, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Called from the scroll listener and from a tap on the error footer; both ask for the page
     * after the rows already shown.
     */
    private void loadMore() {

        // Loading is set before the request so onLoadNextPage ignores further scrolls until the
        // handler sets the footer back to Normal, or to NetWorkError when the page fails.
        RecyclerViewStateUtils.setFooterViewState(moveQueryActivity, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);

        //获取搜索条件
        String key = mKey;
        //加载下一页移库单
        GetMoveList(key,mCurrentCounter);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //-----------------------------分页代码结束------------------------------------------

    /**
     * Listener for forwarding interactions to a host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    //响应所有点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_storage_list_back:
                finish();//关闭窗体
                break;
            case R.id.iv_search:
                //获取搜索条件
                String key = edt_search.getText().toString();
                // Rows and counter are reset so the new key starts again from page 1; later pages
                // keep this key even when the text is edited without pressing search.
                adapter.clearItems();
                mCurrentCounter = 0;

                //重新加载移库单列表
                GetMoveList(key,0);
                break;
            default:
                break;
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A handler object, used for deferring UI operations.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 100 carries one page of rows built on the worker thread. Rows are added here
            // rather than on the worker, and the footer returns to Normal so the next scroll can
            // load. Code -3 is a failed page: the footer shows the network error and a tap on it
            // retries. Messages of a list that a later search replaced (arg1) are dropped.
            if (msg.what == 100 && msg.arg1 == moveQueryActivity.mSearchNo) {
               // Only GetMoveList sends code 100, always with an ArrayList of items in obj, which
               // is what makes this unchecked cast hold.
               ArrayList<MoveListContent.DummyItem> dataList  = (ArrayList<MoveListContent.DummyItem>) msg.obj;
                // initMoveList appends the rows and advances mCurrentCounter, so the next loadMore
                // asks for the following page; the wrapper is then refreshed so the new rows
                // appear.
                moveQueryActivity.initMoveList(dataList);
                moveQueryActivity.notifyDataSetChanged();
                RecyclerViewStateUtils.setFooterViewState(moveQueryActivity.mRecyclerView, LoadingFooter.State.Normal);
            }
            if (msg.what == -3 && msg.arg1 == moveQueryActivity.mSearchNo) {
                RecyclerViewStateUtils.setFooterViewState(moveQueryActivity, moveQueryActivity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, moveQueryActivity.mFooterClick);
            }
        }
    };

    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry goes through loadMore, so it uses the stored key and mCurrentCounter, which a
            // failure leaves unchanged, and therefore asks for the same page again.
            loadMore();
        }
    };

    /**
     * Runs on the handler; the counter grows by the number of rows received, e.g. 0 + 15 = 15
     * after a first full page, and by 0 for an empty page.
     */
    private void initMoveList(ArrayList<MoveListContent.DummyItem> dataList){
        adapter.addItems(dataList);
        mCurrentCounter += dataList.size();
    }

    /**
     * Get the move list data from the server
     */
    private static void GetMoveList(final String Key,final int CurrentCounter) {
        // A request from row 0 starts a new list: its key is kept for the later pages, and replies
        // to the requests before it are dropped.
        if (CurrentCounter == 0) {
            moveQueryActivity.mKey = Key;
            moveQueryActivity.mSearchNo++;
        }
        // The worker tags both the stored total and its message with this copy; a newer row-0
        // request raises mSearchNo, which is how the results of this one are later recognised as
        // replaced.
        final int searchNo = moveQueryActivity.mSearchNo;
        //开启线程
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {


                // PageNo rounds the loaded row count up to whole pages and adds one: 0 rows gives
                // (0+14)/15+1 = 1, 15 rows gives 29/15+1 = 2, and 16 rows gives 30/15+1 = 3.
                int PageSize = 15;
                try{
                    //已加载的记录数
                    int CurrentPage = CurrentCounter;
                    //获取页数
                    int PageNo = (CurrentPage + PageSize - 1) / PageSize + 1;

                    //根据命名空间和方法名得到SoapObject对象
                    final SoapObject so = new SoapObject(moveQueryActivity.getString(R.string.webservice_namespace), "InvMoveGetListForApp");

                    //添加数据
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));//WebServer访问验证信息

                    // rowCount is sent as "0" and the two return fields as empty strings; Status
                    // is always 0 here, so one list differs from another only by Key and page.
                    so.addProperty("rowCount", "0"); //总数据
                    so.addProperty("pageNo", PageNo);//第几页
                    so.addProperty("pageSize", PageSize);//页大小
                    so.addProperty("Status", 0); //单据状态
                    so.addProperty("Key", Key); //关键字
                    so.addProperty("x_return_status", "");//执行状态
                    so.addProperty("x_return_mesg", "");//错误信息

                    //实例化SoapSerializationEnvelope，传入WebServer的SOAP协议的版本号
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    //设置是否调用的是.Net开发的WebService
                    envelope.bodyOut = so;
                    envelope.dotNet = true;

                    //创建HttpTransportSE对象，传递WebService服务器地址
                    String Address = myApp.AppWebServerAddress;
                    // The address is read from the application object on every request, so a
                    // change to AppWebServerAddress applies from the next page on.
                    HttpTransportSE httpTransportSE = new HttpTransportSE(Address);

                    //调用WebService
                    httpTransportSE.call(null, envelope);

					//获取返回的数据
                    if (envelope.getResponse() != null) {
                        // When getResponse is null nothing is posted, and the footer keeps the
                        // state it had before this request.
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property 3 holds the total row count as text; it is stored only while no
                        // newer search has started, so a late reply cannot change the bound that
                        // onLoadNextPage checks for the list shown.
                        String sTotoalCounter = ks.getProperty(3).toString();
                        //设置总记录数
                        if (searchNo == moveQueryActivity.mSearchNo)
                            moveQueryActivity.SetTotalCounter(Integer.parseInt(sTotoalCounter));

                       //创建一个Json对象数组
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        // Property 2 is a JSON string whose List array has one object per row; a
                        // malformed string, a missing List or a non-numeric total all throw and
                        // end in the catch below.
                        String sRet = sp.getValue().toString();
                        JSONObject jo = new JSONObject(sRet);
                        JSONArray jsonArray = jo.getJSONArray("List");

                        //创建LIST
                        ArrayList<MoveListContent.DummyItem> ITEMS = new ArrayList<MoveListContent.DummyItem>();


                        //接收服务器数据
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is parsed again from its string form, and getString
                            // throws when a field is absent, so one incomplete row fails the whole
                            // page.
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            String MoveID = jo2.getString("MoveID");
                            String MoveSN = jo2.getString("MoveSN");
                            String MoveTitle = jo2.getString("MoveTitle");
                            String MoveDate = jo2.getString("MoveDate");
                            String SourceStorageName = jo2.getString("SourceStorageName");
                            String DestStorageName = jo2.getString("DestStorageName");
                            String MakeBillMan = jo2.getString("MakeBillMan");
                            String UserName = jo2.getString("UserName");
                            String StatusID = jo2.getString("Status");
                            // Status 2 and 9 get their own labels; any other value shows the
                            // default label, and that label is what the row and the detail screen
                            // display.
                            String Status = "已提交";
                            if (StatusID.equals("2"))
                                Status = "待审核";
                            if (StatusID.equals("9"))
                                Status = "已审核";
                            // Rows get the id i + PageNo * PageSize, so page 1 numbers its rows
                            // from 15 and page 2 from 30.
                            String Remark = jo2.getString("Remark");

                            //创建移库单项
                            MoveListContent.DummyItem item = MoveListContent.createDummyItem(i + PageNo * PageSize, MoveID, MoveSN, MoveTitle, MoveDate, SourceStorageName, DestStorageName, MakeBillMan,UserName,Status, Remark);
                            //追加到列表中
                            ITEMS.add(item);
                            System.out.println("服务器返回的是：" + MoveSN);
                        }

                        //封装到Message对象
                        Message msg = new Message();
                        // A page with no rows is still posted; the handler then adds nothing and
                        // the counter stays where it was.
                        msg.obj = ITEMS;
                        msg.what = 100;
                        msg.arg1 = searchNo;
                        //发送Message
                        handler.sendMessage(msg);
                    }
                }catch(Exception ex){
                    // Any network, SOAP or JSON failure ends here: rows and counter keep their
                    // current state, and the footer shows the network error.
                    ex.getMessage();
                    // obtainMessage sets what to -3 and arg1 to searchNo, with no rows attached;
                    // the handler reads only what and arg1.
                    handler.sendMessage(handler.obtainMessage(-3, searchNo, 0));
                }
            }
        });
    }

}
