/*
 * Shows a searchable list of products fetched from a SOAP web service and returns the one the user
 * picks to the calling activity. onCreate and the search button call GetProductList, which numbers
 * the request, calls the service on an executor thread, turns the JSON reply into DummyItem
 * objects and posts them to a static handler. That handler adds them to the adapter only when they
 * answer the latest request. Failures go to the weak-referenced PreviewHandler, which switches the
 * list footer to an error state. A tap, or the first entry of the long-press sheet, puts the
 * product's fields into a result Intent and finishes; the static fields tie the worker thread and
 * the static handler to the most recently created instance, so onCreate must run before any fetch.
 */
package com.ixrerex.depot.pop;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.ProductAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.ProductContent;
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

public class SelectProductActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Application object taken in onCreate; the fetch reads the verification info and the server
     * address from it.
     */
    public static BaseApplication myApp;
    public static final String TAG = SelectProductActivity.class.getSimpleName();
    /**
     * Most recently created instance, set in onCreate; the static handler, the worker thread and
     * SelectReturn all reach the screen through it rather than through an instance reference.
     */
    public static SelectProductActivity selectProductActivity;
    public String SelID;
    private ImageView iv_select_product_back,iv_search,iv_shop_addrss_add;
    private RecyclerView mRecyclerView = null;
    private LinearLayout ll_confirm_order_address = null;
    private EditText edt_search;
    /**
     * Threshold compared with mCurrentCounter when the list is scrolled to the bottom: below it
     * the loading footer appears, at or above it the end footer.
     */
    public int TOTAL_COUNTER = 10;
    /**
     * Page size handed to the footer helpers.
     */
    private static final int REQUEST_COUNT = 10;
    /**
     * Number of products added since the last clear; addItems raises it by each list's size and
     * ClearItems sets it back to 0.
     */
    private int mCurrentCounter = 0;
    /**
     * Receives the status codes -1, -2 and -3; the fetch's catch block posts -3 to it.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    /**
     * Wraps productAdapter so the list can show the loading, end and error footers that the
     * helpers set.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private static ProductAdapter productAdapter = null;
    /** Counts the product requests; a list that is not the latest one's is dropped. */
    private static int requestNo = 0;

    /**
     * Holds the activity only weakly, so a pending message does not keep a destroyed screen alive;
     * messages that arrive after the activity is gone or finishing are ignored.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<SelectProductActivity> ref;

        PreviewHandler(SelectProductActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            SelectProductActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {

                // Adds an empty list, which leaves the products and the counter unchanged, and
                // puts the footer back to Normal so the scroll listener no longer returns early on
                // the Loading state.
                case -1:
                    int TotalCount = selectProductActivity.productAdapter.getItemCount();
                    ArrayList<ProductContent.DummyItem> newList = new ArrayList<>();
                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;

                case -3:
                    // A failed load shows the network error footer (none on a list shorter than a
                    // page); tapping it calls mFooterClick, which calls loadMore again. A toast
                    // says so in any case.
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    Toast.makeText(activity, "加载出错，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                // Redraws through the wrapping adapter, the one attached to the RecyclerView.
                case -2:
                    activity.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Created once for the class and shared by every instance; it hands product lists to the
     * instance held in selectProductActivity.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // A list that answers an older request than the latest one is dropped.
            if (what == 100 && message.arg1 == requestNo) {
                ArrayList<ProductContent.DummyItem> dataList = (ArrayList<ProductContent.DummyItem>) message.obj;
                // addItems appends, so after a search the new list fills the adapter that
                // ClearItems emptied just before the fetch.
                selectProductActivity.addItems(dataList);
            }
        }
    };

    /**
     * 滚到底部监听
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // While the footer shows Loading, further bottom-reached events return here, so only
            // one loading footer is shown at a time.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);

            if (state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            // For example, with 4 products loaded, 4 < 10 and loadMore shows the loading footer;
            // with 25 loaded, the end footer appears instead.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(SelectProductActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Attached to the error footer set in PreviewHandler's -3 case; a tap sets the footer back to
     * Loading.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);
        myApp = BaseApplication.baseApplication;
        // Must be set before GetProductList below, since the worker thread reads the namespace
        // string through this reference.
        selectProductActivity = this;
        // The framework action bar may be absent, so it is hidden only when present.
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }

        edt_search = findViewById(R.id.edt_search);
        iv_select_product_back = findViewById(R.id.iv_select_product_back);
        iv_select_product_back.setOnClickListener(this);

        iv_search =findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        mRecyclerView =  findViewById(R.id.rv_product_list);
        // The list starts empty, so the counter starts at 0 and rows appear only once the first
        // fetch answers.
        ArrayList<ProductContent.DummyItem> dataList = new ArrayList<>();
        mCurrentCounter = dataList.size();
        productAdapter = new ProductAdapter(this);
        productAdapter.addItems(dataList);
        // The wrapper, not productAdapter, is set on the RecyclerView so that footer rows can be
        // shown.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(productAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(SelectProductActivity.this));
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // The first load uses whatever text the search field holds when the screen is created.
        String Key =  edt_search.getText().toString();
        GetProductList(Key);
        // A short tap returns the tapped product at once.
        productAdapter.setOnItemListener(new ProductAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int pos, String ItemId) {
                SelectReturn(pos);
            }
        });
        productAdapter.setOnLongItemListener(new ProductAdapter.OnLongItemListener() {
            @Override
            public void onClick(View v, final int pos, String ItemId) {
                    // The sheet can be neither cancelled nor closed by touching outside it; its 选择
                    // entry returns the product just as a short tap does.
                    new ActionSheetDialog(SelectProductActivity.this).builder()
                            .setTitle("操作")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .addSheetItem("选择", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            SelectReturn(pos);
                                        }
                                    })
                            .addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            productAdapter.getItem(pos);
                                        }
                                    })
                            .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            productAdapter.getItem(pos);
                                        }
                                    })
                            .addSheetItem("新增", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                        }
                                    })
                            .addSheetItem("设为默认", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            productAdapter.getItem(pos);
                                        }
                                    })
                            .show();

            }
        });
    }

    /**
     * Puts six product fields into the result extras under fixed keys that the caller reads by
     * name; UnitPrice carries the product's StockPrice, not its SalePrice. Finishing here hands
     * RESULT_OK and these extras back to the caller.
     */
    public void SelectReturn(int pos)
    {
        ProductContent.DummyItem productObj = productAdapter.getItem(pos); //取得选择的产品信息
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ProductID", productObj.ProductID);
        bundle.putString("ProductCode", productObj.ProductCode);
        bundle.putString("ProductName", productObj.ProductName);
        bundle.putString("ProductSpec", productObj.ProductSpec);
        bundle.putString("ProductModal", productObj.ProductModal);
        bundle.putString("UnitPrice", productObj.StockPrice);

        in.putExtras(bundle);
        // Called through the static reference, which is this instance as long as no newer instance
        // has been created.
        selectProductActivity.setResult(RESULT_OK, in);

        selectProductActivity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 101 with RESULT_OK reloads the list from scratch with the
        // current search text; any other result is ignored.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                ClearItems();
                String Key = edt_search.getText().toString();
                GetProductList(Key);
            }
        }
    }

    @Override
    public void onClick(View view) {
        String Key = "";
        switch (view.getId()) {
            case R.id.iv_select_product_back:
                // Finishing without setResult gives the caller RESULT_CANCELED and no extras.
                this.finish();
                break;
            case R.id.iv_search:
                // 新的搜索结果替换当前列表
                ClearItems();
                Key = edt_search.getText().toString();
                GetProductList(Key);
                break;
            default:
                break;
        }
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps mCurrentCounter in step with the items appended, since the scroll listener compares it
     * with TOTAL_COUNTER.
     */
    private void addItems(ArrayList<ProductContent.DummyItem> list) {
        productAdapter.addItems(list);
        mCurrentCounter += list.size();
    }

    private void removeItem(int position) {
        productAdapter.removeItem(position);
    }

    /**
     * 刷新
     */
    private void RefreshItems() {
        // Empties the adapter and fetches again with the current search text; the static handler
        // appends the answer.
        productAdapter.clearItems();
        String Key = edt_search.getText().toString();
        GetProductList(Key);
    }

    /**
     * 清空
     */
    private void ClearItems() {
        productAdapter.clearItems();
        // Resetting the counter to 0 lets the next bottom-of-list scroll show the loading footer
        // again for the new results.
        mCurrentCounter = 0;
    }


    /**
     * 加载更多：显示加载中的底部视图
     */
    private void loadMore() {
        //loading view
        RecyclerViewStateUtils.setFooterViewState(SelectProductActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    private static void GetProductList(final String Key) {
        // The number is taken on the calling thread before the work is queued, so a later search
        // always gets a higher number than any fetch still running. For example, search A gets 1
        // and search B gets 2; if A's reply arrives after B was sent, the handler compares arg1 1
        // with requestNo 2 and drops it.
        final int sent = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取产品信息
                    String namespace = selectProductActivity.getString(R.string.webservice_namespace);
                    String serviceName = "ProductInfoGetListForApp";
                    SoapObject so = new SoapObject(namespace, serviceName); // 参数

                    // Sends the verification info built from the application object, two empty
                    // status fields and the search key.
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("Key", Key);

                    // SOAP 1.2 envelope with .NET-style encoding; the call below passes no
                    // SOAPAction.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    // 是否调用.Net开发的WebService
                    envelope.dotNet = true;
                    // 使用HttpTransportSE方式调用WebService
                    String Endpoint = myApp.AppWebServerAddress;
                    HttpTransportSE request = new HttpTransportSE(Endpoint);
                    // 调用WebService
                    request.call(null, envelope);
                    // A null response posts nothing, so the list and the footer stay as they were.
                    if (envelope.getResponse() != null) {
                        // Reads the third property of the response body as text; it must be a JSON
                        // object holding a "List" array, or the cast or parsing throws and the
                        // catch below posts -3.
                        SoapPrimitive sp = (SoapPrimitive) ((KvmSerializable) envelope.bodyIn).getProperty(2);
                        String sRet = sp.getValue().toString();

                        JSONObject jo = new JSONObject(sRet);
                        JSONArray jsonArray = jo.getJSONArray("List");
                        // 新建列表
                        ArrayList<ProductContent.DummyItem> dataList = new ArrayList<>();
                        // 添加到列表
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getString returns an object element as its JSON text, so each
                            // element may be either a nested object or a string holding one; all
                            // ten keys read below must be present, or getString throws and the
                            // load fails.
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // Row numbers restart at 1 for each response; for example, the third
                            // element gets 3.
                            String OrderNumber = String.valueOf(i + 1);
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            String ProductModal = jo2.getString("ProductModal");
                            String StockPrice = jo2.getString("StockPrice");
                            String SalePrice = jo2.getString("SalePrice");
                            String BarCode = jo2.getString("BarCode");
                            String Color = jo2.getString("Color");
                            String Remark = jo2.getString("Remark");
                            // 转換成Item對象
                            ProductContent.DummyItem productObj = ProductContent.createDummyItem(
                                    Integer.parseInt(OrderNumber),
                                    ProductID,
                                    ProductCode,
                                    ProductName,
                                    ProductSpec,
                                    ProductModal,
                                    StockPrice,
                                    SalePrice,
                                    BarCode,
                                    Color,
                                    Remark,
                                    0
                            );
                            // 添加到列表
                            dataList.add(productObj);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        msg.arg1 = sent;
                        // what = 100 is the only code the static handler acts on; msg.obj must be
                        // an ArrayList of DummyItem, and arg1 the request it answers.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // getMessage can return null; String.valueOf turns that into the text "null"
                    // so the log call still works.
                    String errMsg = ex.getMessage();
                    Log.d(TAG, String.valueOf(errMsg));
                    // Any failure, from the network call through JSON parsing, ends here and makes
                    // the activity show the error footer and the toast.
                    selectProductActivity.mHandler.sendEmptyMessage(-3);
                }
            }
        });
    }
}
