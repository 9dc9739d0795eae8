/*
 * Builds the home screen of a stock depot client: a header with the app name and today's inbound
 * and outbound totals, and a grid menu of the screens the signed-in user may open. onCreateView
 * starts three background SOAP requests: today's totals, the system parameters and the user's
 * right list. Each request parses its reply and posts a message with its own code to the static
 * handler. The handler then updates the views through the static indexFragment reference, which
 * onCreate sets. Clicking a grid item maps its local menu ID to an activity in menuClick, and
 * tapping the totals panel fetches the totals again.
 */
package com.ixrerex.depot.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.activity.CheckActivity;
import com.ixrerex.depot.activity.CheckQueryActivity;
import com.ixrerex.depot.activity.CustomerQueryActivity;
import com.ixrerex.depot.activity.MoveActivity;
import com.ixrerex.depot.activity.MoveQueryActivity;
import com.ixrerex.depot.activity.OutboundDetailQueryActivity;
import com.ixrerex.depot.activity.OutboundListQueryActivity;
import com.ixrerex.depot.activity.ProductQueryActivity;
import com.ixrerex.depot.activity.StockInActivity;
import com.ixrerex.depot.activity.StockInOrderActivity;
import com.ixrerex.depot.activity.StockOutActivity;
import com.ixrerex.depot.activity.StorageListQueryActivity;
import com.ixrerex.depot.activity.StorageQueryActivity;
import com.ixrerex.depot.activity.VendorQueryActivity;
import com.ixrerex.depot.adapter.GroupAdapter;
import com.ixrerex.depot.adapter.Sys_Menu_adapter;
import com.ixrerex.depot.model.GroupContent;
import com.ixrerex.depot.model.SysRightContent;
import com.ixrerex.depot.model.SystemParamContent;
import com.ixrerex.depot.pop.ContactManDetailActivity;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as the click listener only for the totals panel ll_col; grid items use their own item
 * listener.
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;
    private static final int MSG_CHANGE_PHOTO = 1;

    protected Handler mHandler = null;
    private ImageView[] mImageViews;
    private List<String> mImageUrls = new ArrayList<String>();
    private ImageView[] mIndicators;
    private LinearLayout mIndicator = null;
    private String mImageUrl = null;

    private LinearLayout ll_col;
    private TextView tv_Today;
    private TextView tv_InCol;
    private TextView tv_OutCol;
    private TextView tv_app_name;

    /**
     * Set in onCreate and read by the static handler and by every static request method, so
     * results always go to the most recently created instance.
     */
    private static IndexFragment indexFragment;
    /**
     * Shared application object, copied from BaseApplication.baseApplication in onCreate; it holds
     * rights, the digit settings, the app name and the server address.
     */
    public static BaseApplication myApp;

    private ImageButton ib_category_1;
    private ImageButton ib_category_2;
    private ImageButton ib_category_3;
    private ImageButton ib_category_5;
    private ImageButton ib_category_6;
    private ImageButton ib_category_9;
    private ImageButton ib_category_10;
    private ImageButton ib_category_11;
    private ImageButton ib_category_12;

    /**
     * Page size passed to the footer helper, and the starting value of TOTAL_COUNTER.
     */
    private static final int REQUEST_COUNT = 10;
    /**
     * Upper bound for paged loading; onLoadNextPage only asks for more while mCurrentCounter is
     * below it.
     */
    public int TOTAL_COUNTER = REQUEST_COUNT;
    public int PGroupID = 0;
    /**
     * Count of list items received so far; initContactList raises it, and refreshData sets it back
     * to zero.
     */
    private int mCurrentCounter = 0;
    private RecyclerView mRecyclerView = null;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private GroupAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Gets the parsed results of the background requests and applies them to the views; it uses
     * the Looper of the thread that first initialized this class, and it routes each result by
     * msg.what.
     */
    private static Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Code 100 carries the three totals in a fixed order: date, inbound, outbound, which
            // matches the order GetTodayCol adds them.
            if(msg.what==100){
                ArrayList<String> list = (ArrayList<String>) msg.obj;
                String ColDate=list.get(0);
                String InCol=list.get(1);
                String OutCol=list.get(2);
                indexFragment.setCol(ColDate,InCol,OutCol);
            }

            // Code 101 appends a page of items and refreshes the list, then sets the footer back
            // to Normal so the scroll listener may ask for the next page.
            if (msg.what == 101) {
                ArrayList<GroupContent.DummyItem> list = (ArrayList<GroupContent.DummyItem>) msg.obj;
                indexFragment.initContactList(list);
                indexFragment.notifyDataSetChanged();
                RecyclerViewStateUtils.setFooterViewState(indexFragment.mRecyclerView, LoadingFooter.State.Normal);
            }
            // Code 102 carries a bare app name string, as posted by GetAppName.
            if(msg.what==102){
                String sRet=(String)msg.obj;
                indexFragment.setAppName(sRet);
            }
            // Code 300 carries the server right list, which initMenu turns into grid entries.
            if (msg.what == 300) {
                ArrayList<SysRightContent.DummyItem> list = (ArrayList<SysRightContent.DummyItem>) msg.obj;
                indexFragment.initMenu(list);
            }
            // Code 500 carries the system parameter list, which setSystemParam applies.
            if(msg.what==500){
                ArrayList<SystemParamContent.DummyItem> list = (ArrayList<SystemParamContent.DummyItem>) msg.obj;
                indexFragment.setSystemParam(list);
            }
        }
    };

    /**
     * Runs when the list is scrolled to its end, and chooses between showing the loading footer
     * and the end footer.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            // While the footer shows Loading, a page is already pending, so repeated scroll events
            // are ignored until code 101 sets it back to Normal.
            if (state == LoadingFooter.State.Loading) {
                Log.d("Cholma", "the state is Loading, just wait..");
                return;
            }

            // With TOTAL_COUNTER at its default of 10, the first 10 items received make
            // mCurrentCounter 10; 10 < 10 is false, so the footer switches to TheEnd.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                // the end
                RecyclerViewStateUtils.setFooterViewState(indexFragment.getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * The grid entries now shown; setMenu replaces it with the list that initMenu builds.
     */
    private ArrayList<SysRightContent.DummyItem> list;
    private GridView gv_menu;
    private Sys_Menu_adapter menu_adapter;

    public IndexFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the given text under the argument key "info"; the overload with no arguments stores
     * an empty Bundle.
     */
    public static IndexFragment newInstance(String info) {
        Bundle args = new Bundle();
        IndexFragment fragment = new IndexFragment();
        args.putString("info",info);
        fragment.setArguments(args);
        return fragment;
    }

    public static IndexFragment newInstance() {

        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Must run before any request method, because they all dereference myApp and indexFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=BaseApplication.baseApplication;
        indexFragment = this;
    }

    /**
     * Inflates the layout, wires the totals panel and the grid, then starts the three requests;
     * each one posts under its own message code, so the handler does not depend on the order they
     * finish in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_index, container, false);

        ll_col = (LinearLayout) v.findViewById(R.id.ll_col);
        ll_col.setOnClickListener(this);

        tv_Today = (TextView) v.findViewById(R.id.tv_Today);
        tv_InCol = (TextView) v.findViewById(R.id.tv_InCol);
        tv_OutCol = (TextView) v.findViewById(R.id.tv_OutCol);
        tv_app_name = (TextView) v.findViewById(R.id.tv_app_name);

        gv_menu = (GridView)v.findViewById(R.id.gv_sys_menu);
        // The item's RightID holds the local menu ID as text (set in addToMenu), so parsing it
        // gives the number that menuClick switches on, e.g. "22" opens the stock check screen.
        gv_menu.setOnItemClickListener(new GridView.OnItemClickListener() {  //为GridView的某一个item设置点击事件
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                SysRightContent.DummyItem item=(SysRightContent.DummyItem)arg0.getItemAtPosition(arg2);
                int RightID=Integer.parseInt(item.RightID);
                menuClick(RightID);
            }
        });

        // These calls return before their replies arrive; the header and the grid stay empty until
        // the handler receives codes 100, 500 and 300.
        GetTodayCol();
        GetSysParam();
        GetRightList();

        return v;
    }

    /**
     * Turns the server right list into grid entries: each addToMenu call pairs a server right ID
     * with a local menu ID, a label and an image. An entry appears only when the user holds that
     * right, and the grid keeps the order of these calls.
     */
    private void initMenu(ArrayList<SysRightContent.DummyItem> ServerRightList){
        // The list is stored on the application object before the addToMenu calls.
        myApp.RightList=ServerRightList;
        ArrayList<SysRightContent.DummyItem> Data_list = new ArrayList<>();

        // Example: if the user holds right 2015, an entry with local ID 1 is added, and clicking
        // it reaches case 1 of menuClick, which opens StockInActivity.
        addToMenu(ServerRightList,Data_list,2015,1,"入库登记","@drawable/storagereg");
        addToMenu(ServerRightList,Data_list,4030,2,"出库登记","@drawable/outboundreg");
        addToMenu(ServerRightList,Data_list,2090,4,"入库查询","@drawable/storagequery");
        addToMenu(ServerRightList,Data_list,4093,5,"出库查询","@drawable/outboundquery");
        addToMenu(ServerRightList,Data_list,6040,3,"库存调拨","@drawable/move");
        addToMenu(ServerRightList,Data_list,6070,22,"库存盘点","@drawable/check");
        addToMenu(ServerRightList,Data_list,6060,33,"调拨查询","@drawable/movequery");
        addToMenu(ServerRightList,Data_list,6090,222,"盘点查询","@drawable/checkquery");

        //该会员使用完工/报表查询菜单
        if(myApp.MemberID==100191){
            // When myApp.MemberID is 100191, local IDs 6, 7 and 8 all depend on server right 4093
            // and get other labels; menuClick checks the same ID to pick their targets.
            addToMenu(ServerRightList,Data_list,4093,6,"已完工查询","@drawable/productquery");
            addToMenu(ServerRightList,Data_list,4093,7,"未完工查询","@drawable/vendorquery");
            addToMenu(ServerRightList,Data_list,4093,8,"报表查询","@drawable/customerquery");
        }else{
            addToMenu(ServerRightList,Data_list,9070,6,"商品查询","@drawable/productquery");
            addToMenu(ServerRightList,Data_list,9015,7,"供应商查询","@drawable/vendorquery");
            addToMenu(ServerRightList,Data_list,9020,8,"客户查询","@drawable/customerquery");
        }

        // The storage entry is added in both branches and always comes last.
        addToMenu(ServerRightList,Data_list,9030,9,"库房查询","@drawable/storageinfo");
        // Called once the list is complete, so the grid is bound only once per right-list reply.
        setMenu(Data_list);
    }

    /**
     * Applies each parameter by exact name match; unknown names are skipped, and if a name
     * repeats, the later value wins.
     */
    private void setSystemParam(ArrayList<SystemParamContent.DummyItem> ParamList){
        for(int i=0;i<ParamList.size();i++){
            SystemParamContent.DummyItem item=ParamList.get(i);
            if(item.ParamName.equals("AppName")){
                setAppName(item.ParamValue);
            }
            if(item.ParamName.equals("QuantityDigits")){
                // The digit settings are parsed as integers; a non-numeric value throws
                // NumberFormatException on the handler's thread.
                myApp.QuantityDigits=Integer.parseInt(item.ParamValue);
            }

            if(item.ParamName.equals("PriceDigits")){
                myApp.PriceDigits=Integer.parseInt(item.ParamValue);
            }

            if(item.ParamName.equals("AmountDigits")){
                myApp.AmountDigits=Integer.parseInt(item.ParamValue);
            }

            if(item.ParamName.equals("AppShowHelp")){
                myApp.ShowHelp=String.valueOf(item.ParamValue);
            }
        }
    }

    /**
     * Adds one entry only if myApp.haveRight returns true for the server ID; the entry keeps the
     * local ID both as its number and as its RightID text.
     */
    private void addToMenu(ArrayList<SysRightContent.DummyItem> ServerRightList,ArrayList<SysRightContent.DummyItem> Data_list,
                           int ServerRightID,int localRightID,String RightName,String RightImage){
        if(myApp.haveRight(ServerRightID)){
            Data_list.add(new SysRightContent.DummyItem(localRightID,String.valueOf(localRightID), RightName,RightImage,""));
        }
    }

    /**
     * Builds a new adapter on every call, so the grid shows only the latest list.
     */
    private void setMenu(ArrayList<SysRightContent.DummyItem> Data_list){
        list = Data_list;
        menu_adapter = new Sys_Menu_adapter(getActivity(), list);
        gv_menu.setAdapter(menu_adapter);
    }

    /**
     * Opens the screen for a local menu ID, the same IDs initMenu assigns; IDs with no case do
     * nothing.
     */
    public void menuClick(int MenuID){
        switch (MenuID) {
            case 1:     //入库登记
                Intent intent=new Intent(getActivity(), StockInActivity.class);
                startActivity(intent);
                // startActivity returns at once, so the totals request goes out as the entry
                // screen opens, not after it closes.
                GetTodayCol();
                break;
            case 2:     //出库登记
                Intent intent2=new Intent(getActivity(), StockOutActivity.class);
                startActivity(intent2);
                GetTodayCol();
                break;
            case 3: //库存调拨
                Intent intent3=new Intent(getActivity(), MoveActivity.class);
                startActivity(intent3);
                break;
            case 4: //入库查询
                Intent intent5=new Intent(getActivity(), StorageListQueryActivity.class);
                startActivity(intent5);
                break;
            case 5: //出库查询
                Intent intent6=new Intent(getActivity(), OutboundListQueryActivity.class);
                startActivity(intent6);
                break;
            case 6: //商品查询->已完工查询
                // For myApp.MemberID 100191, IDs 6, 7 and 8 all open OutboundDetailQueryActivity
                // and differ only in the Flag extra: 1, 0 and -1.
                if(myApp.MemberID==100191){
                    Intent intent9=new Intent(getActivity(), OutboundDetailQueryActivity.class);
                    intent9.putExtra("Flag",1);
                    startActivity(intent9);
                }else{
                    Intent intent9=new Intent(getActivity(), ProductQueryActivity.class);
                    startActivity(intent9);
                }
                break;
            case 7: //供应商查询
                if(myApp.MemberID==100191){
                    Intent intent10=new Intent(getActivity(), OutboundDetailQueryActivity.class);
                    intent10.putExtra("Flag",0);
                    startActivity(intent10);
                }else{
                    Intent intent10=new Intent(getActivity(), VendorQueryActivity.class);
                    startActivity(intent10);
                }
                break;
            case 8: //客户查询
                if(myApp.MemberID==100191){
                    Intent intent11=new Intent(getActivity(), OutboundDetailQueryActivity.class);
                    intent11.putExtra("Flag",-1);
                    startActivity(intent11);
                }
                else{
                    Intent intent11=new Intent(getActivity(), CustomerQueryActivity.class);
                    startActivity(intent11);
                }
                break;
            case 9: //库房查询
                Intent intent12=new Intent(getActivity(), StorageQueryActivity.class);
                startActivity(intent12);
                break;
            case 22: //库存盘点
                Intent intent122=new Intent(getActivity(), CheckActivity.class);
                startActivity(intent122);
                break;
            case 33: //调拨查询
                Intent intent33=new Intent(getActivity(), MoveQueryActivity.class);
                startActivity(intent33);
                break;
            // No entry built by initMenu uses 101, so this case runs only when a caller passes 101
            // to menuClick directly.
            case 101:
                Intent intent0=new Intent(getActivity(), StockInOrderActivity.class);
                startActivity(intent0);
                break;
            case 222: //盘点查询
                Intent intent222=new Intent(getActivity(), CheckQueryActivity.class);
                startActivity(intent222);
                break;
            default:
                break;
        }
    }

    /**
     * Updates the header label and also stores the name on the application object for other
     * screens.
     */
    public void setAppName(String AppName){
        tv_app_name.setText(AppName);
        myApp.AppName=AppName;
    }

    /**
     * Fills the three header labels from the values carried by code 100.
     */
    public void setCol(String ColDate,String InCol,String OutCol){
        tv_Today.setText(ColDate);
        tv_InCol.setText(InCol);
        tv_OutCol.setText(OutCol);
    }

    /**
     * Acts on the tapped list item: items of type 2 open the contact detail screen with their ID
     * and name; any other type clears the list and makes that group the current parent, PGroupID.
     */
    private void refreshData(int pos) {
        // The counter is reset first, so paging starts again from zero for the new group.
        mCurrentCounter = 0;

        GroupContent.DummyItem item = adapter.getItem(pos);
        int itemType = item.ItemType;
        int groupID = item.GroupID;
        String groupName=item.GroupName;

        if (itemType != 2) {
            adapter.clearItems();
            PGroupID = groupID;
        }else{
            Intent intent=new Intent(getActivity(), ContactManDetailActivity.class);
            intent.putExtra("ContactManID",groupID);
            intent.putExtra("ContactManName",groupName);
            startActivity(intent);
        }
    }

    /**
     * Lets callers raise or lower the paging limit that onLoadNextPage checks.
     */
    public void SetTotalCounter(int Value) {
        TOTAL_COUNTER = Value;
    }

    public int GetTotalCounter() {
        return TOTAL_COUNTER;
    }

    /**
     * Sets the footer to Loading, which is the state onLoadNextPage checks to ignore repeat
     * triggers.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(indexFragment.getActivity(), mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    /**
     * Tapping the totals panel fetches today's totals again.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ll_col){
            GetTodayCol();
        }
    }

    private void initGroupList(ArrayList<GroupContent.DummyItem> dataList) {
        adapter.addItems(dataList);
    }

    /**
     * Adds the new page and advances mCurrentCounter by its size; this count is what
     * onLoadNextPage compares with TOTAL_COUNTER.
     */
    private void initContactList(ArrayList<GroupContent.DummyItem> dataList) {
        adapter.addItems(dataList);
        mCurrentCounter += dataList.size();
    }

    /**
     * Notifies the wrapping header and footer adapter, which is the one attached to the
     * RecyclerView.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards the URI only when a listener is set; onDetach clears it, so calls after detaching
     * do nothing.
     */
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Asks the server for today's totals. The response properties are read by position: 1 is the
     * date, 2 is inbound and 3 is outbound. Any exception, such as a network error or a missing
     * activity, is caught and no message is posted, so the labels keep their old text.
     */
    private static void GetTodayCol() {
        ExecutorFactory.executeThread(new Runnable() {
            public void run() {
                try {
                    SoapObject so = new SoapObject(indexFragment.getActivity().getString(R.string.webservice_namespace), "InvOutboundListTodayColForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    // The output fields are sent as empty strings; the reply supplies their
                    // values.
                    so.addProperty("ColDate", "");
                    so.addProperty("InCol", "");
                    so.addProperty("OutCol", "");
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    // Sends SOAP 1.2 with the ksoap2 .NET setting, which changes how the envelope
                    // is encoded.
                    envelope.dotNet = true;

                    String url = myApp.getAppServerAddress();
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // A null SOAP action is passed, so the method is named only by the SoapObject
                    // in the body.
                    ht.call(null, envelope);
                    // The request is handled only when the reply has a response value; otherwise
                    // nothing is posted.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // The casts assume these positions hold primitive values; any other type
                        // throws, and the exception is caught below.
                        String ColDate = ((SoapPrimitive) ks.getProperty(1)).getValue().toString();
                        String InCol = ((SoapPrimitive) ks.getProperty(2)).getValue().toString();
                        String OutCol = ((SoapPrimitive) ks.getProperty(3)).getValue().toString();

                        ArrayList<String> ITEMS = new ArrayList<String>();
                        ITEMS.add(ColDate);
                        ITEMS.add(InCol);
                        ITEMS.add(OutCol);

                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        // The result is handed to the handler, since the views are touched only in
                        // handleMessage.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });

    }

    /**
     * Fetches the single AppName parameter and posts it as code 102; the reply value is read from
     * property 0.
     */
    private static void GetAppName() {
        ExecutorFactory.executeThread(new Runnable() {
            public void run() {
                try {
                    SoapObject so = new SoapObject(indexFragment.getActivity().getString(R.string.webservice_namespace), "GetSysParam");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("ParamName", "AppName");
                    // The server receives this default label along with the name being requested.
                    so.addProperty("DefaultParamValue", "云仓库管理软件");
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;

                    String url = myApp.getAppServerAddress();
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Unlike the other requests, this one reads its result from position 0.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(0);
                        String sRet=sp.getValue().toString();
                        Message msg = new Message();
                        msg.obj = sRet;
                        msg.what = 102;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });

    }

    /**
     * Fetches the system parameter list. The reply at position 2 is JSON with a "List" array, and
     * each entry has ParamID, ParamName and ParamValue; the parsed list is posted as code 500.
     */
    private static void GetSysParam() {
        ExecutorFactory.executeThread(new Runnable() {
            public void run() {
                try {
                    SoapObject so = new SoapObject(indexFragment.getActivity().getString(R.string.webservice_namespace), "GetSysParam");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("ParamName", "AppName");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;

                    String url = myApp.getAppServerAddress();
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // The JSON text sits at property 2 of the reply; malformed JSON or a
                        // missing "List" aborts the whole fetch, and no message is sent.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet=sp.getValue().toString();
                        JSONArray jsonArray = new JSONObject(sRet).getJSONArray("List");
                        ArrayList<SystemParamContent.DummyItem> dataList = new ArrayList<SystemParamContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // ParamID must be numeric text; one bad entry throws and drops the
                            // whole list.
                            int ParamID = Integer.parseInt(jo2.getString("ParamID"));
                            String ParamName = jo2.getString("ParamName");
                            String ParamValue = jo2.getString("ParamValue");

                            // The loop index is passed as the item's first argument, so items keep
                            // their order from the reply.
                            final SystemParamContent.DummyItem item = SystemParamContent.createDummyItem(i, ParamID, ParamName,ParamValue);
                            dataList.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 500;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });

    }


    /**
     * 获取权限列表
     */
    private static void GetRightList(){

        // Fetches the rights of the signed-in user and posts them as code 300 for initMenu. The
        // reply at position 2 is JSON with a "List" array of RightID and RightName entries.
        ExecutorFactory.executeThread(new Runnable() {
            public void run() {
                try {
                    String serviceName = "SysRightGetListForApp";
                    // Reads the namespace through the fragment itself, while the other request
                    // methods go through its activity.
                    SoapObject so = new SoapObject(indexFragment.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;

                    String url = myApp.getAppServerAddress();
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Same layout as the parameter reply: the JSON payload is at position 2.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet=sp.getValue().toString();
                        JSONArray jsonArray = new JSONObject(sRet).getJSONArray("List");
                        ArrayList<SysRightContent.DummyItem> Data_list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // Parsing and converting back to text normalizes the ID, so "02015" is
                            // stored as "2015"; non-numeric text throws and no list is posted.
                            int RightID = Integer.parseInt(jo2.getString("RightID"));
                            String RightName = jo2.getString("RightName");
                            final SysRightContent.DummyItem item = SysRightContent.createDummyItem(i, String.valueOf(RightID),
                                    RightName, "", "");
                            Data_list.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = Data_list;
                        msg.what = 300;
                        // The items carry the server IDs, which initMenu stores on myApp before it
                        // builds the local menu.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }}
        });

    }
}
