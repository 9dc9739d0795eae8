/*
 * Shows the product list from a SOAP web service, filtered by the search text. Each load fetches
 * the whole list in one call, and the list is then opened for detail, add or edit. GetProductList
 * runs on a worker thread and posts the rows to a static handler, which appends them only if no
 * later load has started. Add and edit both return under request code 103 and reload the list. The
 * worker and the handler reach the activity through the static productQueryActivity set in
 * onCreate, so onCreate must run before any load.
 */
package com.ixrerex.depot.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.ProductAdapter;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.pop.ProductAddActivity;
import com.ixrerex.depot.pop.ProductDetailActivity;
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

/**
 * 产品列表活动（查询）
 */
public class ProductQueryActivity extends Activity implements View.OnClickListener{

    public static final String TAG = ProductQueryActivity.class.getSimpleName();
    public String SelID;
    public static BaseApplication myApp;
    /**
     * Static, so it is replaced by each new onCreate and reached from the static handler and the
     * static load method.
     */
    private static ProductAdapter productAdapter = null;
    public static ProductQueryActivity productQueryActivity;
    private RecyclerView mRecyclerView = null;
    private LinearLayout ll_confirm_order_address = null;
    /**
     * Nothing in this class assigns it after the initial 10. onLoadNextPage compares it with
     * mCurrentCounter, so 8 loaded rows give 8 < 10 and a footer in Loading, while 25 rows give
     * TheEnd.
     */
    public int TOTAL_COUNTER = 10;
    private static final int REQUEST_COUNT = 10;
    private int mCurrentCounter = 0;
    /** The number of the last list load; a reply to an earlier one is dropped. */
    private int mSearchNo = 0;
    /**
     * Handles codes -1, -2 and -3 through a weak reference to this activity.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private EditText edt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_query);
        myApp = BaseApplication.baseApplication;
        productQueryActivity = this;
        // getActionBar returns null when the theme has no action bar, hence the check.
        ActionBar actionBar = getActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }
        edt_search= (EditText) findViewById(R.id.edt_search); //查询编辑框
        iv_product_query_back= (ImageView) findViewById(R.id.iv_product_query_back);//返回图像
        iv_product_query_back.setOnClickListener(this);
        iv_search= (ImageView) findViewById(R.id.iv_search);//查询图像
        iv_search.setOnClickListener(this);
        iv_product_add= (ImageView) findViewById(R.id.iv_product_add);//添加图像
        iv_product_add.setOnClickListener(this);
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_product_list);//RecyclerView这个控件是android特有的
        ArrayList<ProductContent.DummyItem> dataList = new ArrayList<ProductContent.DummyItem>();
        mCurrentCounter = dataList.size();
        productAdapter = new ProductAdapter(this);//产品列表适配器
        productAdapter.addItems(dataList);
        mHeaderAndFooterRecyclerViewAdapter=new HeaderAndFooterRecyclerViewAdapter(productAdapter);//页眉页脚的视图适配器

        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);//mRecyclerView.setAdapter注册适配器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));//注册线性布局管理器
        mRecyclerView.addOnScrollListener(mOnScrollListener);//注册滚动事件监听器
        // The first load uses whatever text the search box holds when the screen is created.
        String key=edt_search.getText().toString();//取查询编辑框的文字作为GetProductList参数
        GetProductList(key);//调用产品列表

        //为产品列表注册事件
        productAdapter.setOnItemListener(new ProductAdapter.OnItemListener() {
            @Override
            public void onClick(View view, int i, String src) {
                OpenProductDetail(i);
            }
        });
        // A long press opens the add screen in edit mode with the row's ProductID and an empty bar
        // code. It uses request code 103, so a saved edit reloads the list.
        productAdapter.setOnLongItemListener(new ProductAdapter.OnLongItemListener() {
            @Override
            public void onClick(View view, int i, String src) {
                ProductContent.DummyItem item = productAdapter.getItem(i);
                //长按打开产品编辑界面
                Intent intent=new Intent();
                intent.putExtra("BarCode","");
                intent.putExtra("ProductID",item.ProductID);
                intent.setClass(productQueryActivity, ProductAddActivity.class);
                productQueryActivity.startActivityForResult(intent,103);
            }
        });
    }

    /**
     * Called when the list is scrolled to its end. It only changes the footer to Loading or
     * TheEnd, because each load already returns the whole list.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);//每次都会得到LoadingFooter的状态
            // A footer already in Loading ends the handling until its state changes.
            if (state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }
            if (mCurrentCounter < TOTAL_COUNTER) {
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(productQueryActivity, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };


    /**
     * Started with startActivity, so returning from the detail screen does not reload the list.
     */
    public void OpenProductDetail(int pos) {
        ProductContent.DummyItem item=productAdapter.getItem(pos);
        // Integer.valueOf throws NumberFormatException if the row's ID text is not a whole number.
        int ProductID = Integer.valueOf(item.ProductID);
        String ProductName = item.ProductName;
        //创建一个意图，这个意图可以打开产品详细界面
        Intent intent=new Intent(ProductQueryActivity.this,ProductDetailActivity.class);
        intent.putExtra("ProductID",ProductID);
        intent.putExtra("ProductName",ProductName);
        startActivity(intent);//开始产品细节
    }

    //把选中的产品作为结果返回给调用的活动
    public void SelectReturn(int position) {
        ProductContent.DummyItem item =productAdapter.getItem(position);
        //定义一个意图传递参数
        Intent in=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("ProductID",item.ProductID);
        bundle.putString("ProductCode",item.ProductCode);
        bundle.putString("ProductName",item.ProductName);
        bundle.putString("ProductSpec",item.ProductSpec);
        bundle.putString("ProductModal",item.ProductModal);
        bundle.putString("UnitPrice",item.StockPrice);
        in.putExtras(bundle);
        //返回结果并关闭
        productQueryActivity.setResult(RESULT_OK, in);
        productQueryActivity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 103 is used both by the add button and by the long-press edit, so a
        // success from either reloads the list with the current search text.
        if(requestCode==103&&resultCode==RESULT_OK){//产品添加或编辑成功后刷新列表
            // Reset before the reload so the appended rows start from an empty list and a counter
            // of 0.
            ClearItems();
            String key=edt_search.getText().toString();//取查询编辑框的文字作为GetProductList参数
            GetProductList(key);//调用产品列表
        }
    }

    private ImageView iv_product_query_back,iv_search,iv_product_add,iv_shop_addrss_add;

    @Override
    public void onClick(View v) {
        switch (v.getId()){//如果点击返回
            case R.id.iv_product_query_back:
                finish();
                break;
            case R.id.iv_search:
                //查找点击事件
                ClearItems();
                String key=edt_search.getText().toString();
                GetProductList(key);
                break;
            case R.id.iv_product_add:
                //增加产品事件
                Intent intent=new Intent();
                intent.putExtra("BarCode","");
                intent.setClass(productQueryActivity, ProductAddActivity.class);
                productQueryActivity.startActivityForResult(intent,103);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Messages that arrive
     * after it is gone or finishing are ignored.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<ProductQueryActivity> ref;
        PreviewHandler(ProductQueryActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ProductQueryActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch(msg.what) {
                case -1:
                    int currentSize = productQueryActivity.productAdapter.getItemCount();
                    ArrayList<ProductContent.DummyItem> newList = new ArrayList<>();
                    // The list added is empty, so the counter is unchanged and only the footer
                    // returns to Normal.
                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;
                case -2:
                    activity.notifyDataSetChanged();
                    break;
                case -3:
                    // A tap on the error footer calls loadMore through mFooterClick.
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    break;
            }

        }
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps mCurrentCounter equal to the number of rows appended since the last ClearItems.
     */
    private void addItems(ArrayList<ProductContent.DummyItem> list) {
        productAdapter.addItems(list);
        mCurrentCounter += list.size();
    }

    private void removeItem(int position) {
        productAdapter.removeItem(position);
    }

    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    private void RefreshItems() {
        productAdapter.clearItems();
        String key=edt_search.getText().toString();
        GetProductList(key);
    }
    private void ClearItems() {
        productAdapter.clearItems();
        mCurrentCounter=0;
    }

    /**
     * The Loading state makes later calls of onLoadNextPage return early.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    /**
     * Loads the whole list for the key in one call, with no page number. Every reply is appended,
     * so the adapter is cleared before each reload, and the reply of a load that a later one
     * replaced is dropped, to avoid duplicate rows.
     */
    private static void GetProductList(final String Key)
    {
        // The pre-increment makes this load the newest one before its worker starts, so the reply
        // of any earlier load still running is dropped by the handler.
        final int searchNo = ++productQueryActivity.mSearchNo;
        ExecutorFactory.executeThread(new Runnable() {
            public void run() {
                try
                {
                    String serviceName = "ProductInfoGetListForApp";
                    SoapObject so = new SoapObject(productQueryActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    so.addProperty("Key",Key);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url =myApp.AppWebServerAddress;
                    HttpTransportSE transport = new HttpTransportSE(url);
                    transport.call(null, envelope);
                    // On an empty response no message is posted and the list stays as it was
                    // before the load.
                    if(envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Only property 2, the JSON text with the List array, is read; no total
                        // count is taken from this reply.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject json = new JSONObject(sRet);
                        JSONArray jsonArray = json.getJSONArray("List");
                        ArrayList<ProductContent.DummyItem> dataList=new ArrayList<ProductContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = new JSONObject(jsonArray.getString(i));
                            // A 1-based position within this reply, so the first product gets ID
                            // 1.
                            String ID=String.valueOf(i+1);
                            String ProductID=jo.getString("ProductID");
                            String ProductCode=jo.getString("ProductCode");
                            String ProductName=jo.getString("ProductName");
                            String ProductSpec=jo.getString("ProductSpec");
                            String ProductModal=jo.getString("ProductModal");
                            String StockPrice=jo.getString("StockPrice");
                            String SalePrice=jo.getString("SalePrice");
                            String BarCode=jo.getString("BarCode");
                            String Color=jo.getString("Color");
                            String Remark=jo.getString("Remark");
                            ProductContent.DummyItem item = ProductContent.createDummyItem(Integer.parseInt(ID), ProductID,ProductCode,ProductName,
                                    ProductSpec,ProductModal,StockPrice,SalePrice,BarCode,Color,Remark,0);

                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        msg.arg1 = searchNo;
                        // The handler checks code 100 and this load's number in arg1 before
                        // appending.
                        handler.sendMessage(msg);

                    }
                }catch(Exception ex){
                    // A failed call or parse is only logged, so the list keeps whatever it held
                    // before the load, which is empty after a search or a reload.
                    String errorMessage=ex.getMessage();
                    Log.d(TAG, String.valueOf(errorMessage));
                }

            }
        });
    }

    /**
     * Code 100 matches the message sent by GetProductList, for its last load (arg1). addItems
     * appends the rows and advances mCurrentCounter by their count.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 100 && message.arg1 == productQueryActivity.mSearchNo) {
                ArrayList<ProductContent.DummyItem>  dataList = (ArrayList<ProductContent.DummyItem>) message.obj;
                // Appends the rows and adds their count to mCurrentCounter; a load of 12 products
                // after a clear leaves the counter at 12.
                productQueryActivity.addItems(dataList);
            }
        }
    };
}
