/*
 * Shows a searchable product list loaded from a SOAP web service, lets the user tick several
 * products or fill in one product's quantity and price, and returns that choice to the calling
 * screen as a result. Requests run on worker threads through ExecutorFactory.executeThread. The
 * static loaders read the static selectMulProductActivity field and post their results to the
 * static handler, which fills the adapter on the handler's thread. Search edits, the search icon,
 * a sort choice and an OK result for request codes 101 or 103 all clear the list and reload it
 * with the current key and SortID. onCreate must set selectMulProductActivity before the first
 * load, because InitProductList reads SortID through it.
 */
package com.ixrerex.depot.pop;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.MulSelProductAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is also the click listener for the back, add, search and submit views, which
 * onClick dispatches by view id.
 */
public class SelectMulProductActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = SelectMulProductActivity.class.getSimpleName();
    /**
     * Page size of 10. It is passed to every footer state change and is also the starting
     * TOTAL_COUNTER.
     */
    private static final int REQUEST_COUNT = 10;
    /**
     * Set in onCreate from BaseApplication.baseApplication and kept static so the static loaders
     * can read the namespace resource, the verify info and the server address without an instance.
     */
    public static BaseApplication myApp;
    /**
     * Points at the most recently created instance. The static handler, InitProductList and
     * UpdateStorageQuantity all go through it, so it must be assigned before any load starts.
     */
    public static SelectMulProductActivity selectMulProductActivity;
    /**
     * Static so the static PreviewHandler can read its item count. Each onCreate replaces it with
     * a new adapter.
     */
    private static MulSelProductAdapter mulSelProductAdapter = null;
    /** Counts the product requests; a page that is not the latest one's is dropped. */
    private static int requestNo = 0;
    /**
     * This handler is static and reaches the screen only through the static
     * selectMulProductActivity field. Worker threads post their results here so the adapter is
     * only touched on the thread that owns the handler's looper. what 100 carries a product page,
     * kept only when arg1 names the latest request, and what 110 carries the sort list.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 100 && message.arg1 == requestNo) {
                ArrayList<ProductContent.DummyItem> dataList = (ArrayList<ProductContent.DummyItem>) message.obj;

                // Both branches run against whichever instance selectMulProductActivity points to
                // when the message arrives, not the one that sent the request.
                selectMulProductActivity.addItems(dataList);
            }

            if (message.what == 110) {
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>) message.obj;
                selectMulProductActivity.InitProductSort(dataList);
            }

        }
    };
    public String SelID;
    /**
     * Item last tapped in the list, set by the item click listener just before the edit dialog
     * opens.
     */
    public ProductContent.DummyItem SelItem;
    /**
     * Sort filter sent with each product request. It starts at 0, which the sort sheet's final
     * item also sets, and SetProductSort changes it.
     */
    public int SortID;
    /**
     * Sent as the StorageID parameter of the sort-list request made in onCreate.
     */
    public int StorageID;
    public int VendorID;
    private EditText edt_search;
    private EditText et_sort;
    private ImageView iv_add_product;
    private ImageView iv_search;
    private ImageView iv_select_product_back;
    private ImageView iv_shop_addrss_add;
    private LinearLayout ll_submit;
    private RecyclerView mRecyclerView = null;
    private LinearLayout ll_confirm_order_address = null;
    /**
     * Upper bound that the scroll listener compares with mCurrentCounter to choose between loading
     * more and the end footer.
     */
    public int TOTAL_COUNTER = REQUEST_COUNT;
    /**
     * Number of rows added since the last clear. addItems raises it by each page's size and
     * ClearItems resets it to 0.
     */
    private int mCurrentCounter = 0;
    /**
     * Holds the activity only weakly. The product loader posts -3 to it when a request fails.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private CheckBox rb_cart_select_all = null;
    /**
     * Prints the search text at each stage of an edit. The search box in onCreate gets its own
     * separate watcher.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.println("-2-beforeTextChanged-->" + edt_search.getText().toString() + "<--");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println("-1-onTextChanged-->" + edt_search.getText().toString() + "<--");
        }

        @Override
        public void afterTextChanged(Editable s) {
            System.out.println("-3-afterTextChanged-->" + edt_search.getText().toString() + "<--");
        }

    };
    /**
     * EndlessRecyclerOnScrollListener calls onLoadNextPage when it judges that the next page is
     * needed.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            // While the footer already shows Loading, this returns at once so repeated scroll
            // events do not stack loads.
            if (state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            // With TOTAL_COUNTER 10, a first page of 7 rows gives 7 < 10, so loadMore runs. A
            // first page of 10 rows gives 10 < 10, which is false, so the footer switches to
            // TheEnd.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(SelectMulProductActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };
    /**
     * Given to the footer in the network-error state, so tapping that footer shows the loading
     * footer again.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    /**
     * The order matters: layout, static fields, views, the adapter wrapped for footers, and only
     * then the first product and sort loads. Both loads read state set earlier in this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_mul_product);
        myApp = BaseApplication.baseApplication;
        selectMulProductActivity = this;

        this.getIntent().getExtras();

        // getActionBar returns the platform bar, which can be null, hence the check before hiding
        // it.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        edt_search = (EditText) findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("-1-onTextChanged-->" + edt_search.getText().toString() + "<--");
            }

            // Reload the product list with the current search text
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Each change clears the rows and starts a new request. Only the newest reply is
                // shown. For example, after the first load takes requestNo 1, typing "a" sends 2
                // and "ab" sends 3. If reply 2 arrives after reply 3, its arg1 of 2 no longer
                // equals requestNo 3, so it is dropped.
                ClearItems();
                String key = edt_search.getText().toString();
                SelectMulProductActivity.InitProductList(key);
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("-3-onTextChanged-->" + edt_search.getText().toString() + "<--");
            }
        });

        et_sort = (EditText) findViewById(R.id.et_sort);

        iv_select_product_back = (ImageView) this.findViewById(R.id.iv_select_product_back);
        iv_select_product_back.setOnClickListener(this);
        iv_add_product = (ImageView) this.findViewById(R.id.iv_add_product);
        iv_add_product.setOnClickListener(this);
        iv_search = (ImageView) this.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_product_list);


        // The adapter starts empty, so mCurrentCounter starts at 0 and the first rows come from
        // the load started below.
        ArrayList<ProductContent.DummyItem> dataList = new ArrayList<>();
        mCurrentCounter = dataList.size();

        mulSelProductAdapter = new MulSelProductAdapter(SelectMulProductActivity.this);
        mulSelProductAdapter.addItems(dataList);

        rb_cart_select_all = (CheckBox) this.findViewById(R.id.rb_cart_select_all);
        // Ticking or unticking select-all sets the checked state of every row through the adapter.
        // DetailToJson later reads each row's IsSel.
        rb_cart_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mulSelProductAdapter.SetAllChecked(isChecked);
            }
        });
        ll_submit = (LinearLayout) this.findViewById(R.id.ll_submit);
        ll_submit.setOnClickListener(this);
        //增加header adapter
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mulSelProductAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // The first load uses an empty key and every sort; the sort list wires et_sort.
        InitProductList("");
        GetProductSort(StorageID);



        // Tapping a row opens the edit dialog with the row position as id. The dialog's code field
        // gets ProductSpec, the unit field gets ProductModal (filled from GoodsUnitName) and the
        // price field gets StockPrice.
        mulSelProductAdapter.setOnItemListener(new MulSelProductAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, String username) {
                SelItem = mulSelProductAdapter.getList().get(position);
                StorageDetailEdit(selectMulProductActivity, position, SelItem.ProductSpec, SelItem.ProductName, SelItem.ProductModal,SelItem.StockPrice, "1");
            }

        });

        // A long press opens an action sheet. Its first item returns every ticked product through
        // SelectReturn, as the submit button does.
        mulSelProductAdapter.setOnLongItemListener(new MulSelProductAdapter.OnLongItemListener() {
            @Override
            public void onClick(View v, final int position, String username) {
                final int pos = position;
                new ActionSheetDialog(SelectMulProductActivity.this)
                        .builder()
                        .setTitle("操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("选择", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        SelectReturn();
                                    }
                                }).addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                ProductContent.DummyItem myItem = mulSelProductAdapter.getItem(pos);
                            }
                        }).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                ProductContent.DummyItem myItem = mulSelProductAdapter.getItem(pos);

                            }
                        }).addSheetItem("新增", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                            }
                        }).addSheetItem("设为默认", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                ProductContent.DummyItem myItem = mulSelProductAdapter.getItem(pos);
                            }
                        }).show();

            }
        });
    }

    /**
     * Clears the rows and reloads with the current search text. InitProductList picks up SortID
     * from the static activity at the moment of the call.
     */
    public void RefreshData() {
        ClearItems();
        String key = edt_search.getText().toString();
        SelectMulProductActivity.InitProductList(key);
    }

    /**
     * Runs on the handler's thread when message 110 arrives. Until then this method has attached
     * no click listener to et_sort. Each call replaces the previous listener, and the dialog is
     * rebuilt from dataList on every tap.
     */
    public void InitProductSort(final ArrayList<StorageContent.DummyItem> dataList) {
        //商品类别
        et_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(SelectMulProductActivity.this);
                dialog.builder();
                dialog.setTitle("商品类别");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for (int i = 0; i < dataList.size(); i++) {
                    final StorageContent.DummyItem item = dataList.get(i);
                    // item.StorageID holds the sort id, because GetProductSort stores each entry's
                    // SortID in that slot.
                    dialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetProductSort(item.StorageID, item.StorageName);
                                }
                            });
                }
                // The final sheet item passes 0, the same SortID the first load sends.
                dialog.addSheetItem("全部", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                SetProductSort(0, "全部");
                            }
                        });
                dialog.show();
            }
        });
    }

    public void SetProductSort(int SortID, String SortName) {
        // The field must be set before RefreshData, since InitProductList copies SortID at call
        // time.
        this.SortID = SortID;
        et_sort.setText(SortName);
        RefreshData();
    }

    /**
     * id is the adapter position of the tapped row. The dialog shows the product fields read-only
     * in purpose, takes a quantity and a price, and on OK hands both to UpdateStorageQuantity,
     * which returns the result and finishes the screen.
     */
    public void StorageDetailEdit(Context context, final int id, String ProductCode, String ProductName, String UnitName,String UnitPrice, String Quantity) {
        try {
            final Dialog localDialog = new Dialog(context, R.style.DialogStyle);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.setContentView(R.layout.dialog_storage_detail_edit);
            TextView tv_dialog_title = (TextView) localDialog.findViewById(R.id.tv_dialog_title);
            TextView tv_field_title = (TextView) localDialog.findViewById(R.id.tv_field_title);

            final TableRow tr_Price=(TableRow)localDialog.findViewById(R.id.tr_Price);
            // This variant shows the price row and, below, hides the delete button.
            tr_Price.setVisibility(View.VISIBLE);

            final EditText et_product_code=(EditText)localDialog.findViewById(R.id.et_product_code);
            final EditText et_product_name=(EditText)localDialog.findViewById(R.id.et_product_name);
            final EditText et_unit=(EditText)localDialog.findViewById(R.id.et_unit);
            final EditText et_storage_quantity=(EditText)localDialog.findViewById(R.id.et_storage_quantity);
            final EditText et_storage_price=(EditText)localDialog.findViewById(R.id.et_storage_price);


            et_product_code.setText(ProductCode);
            et_product_name.setText(ProductName);
            et_unit.setText(UnitName);
            et_storage_price.setText(UnitPrice);

            Button btn_ok = (Button) localDialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String quantity = et_storage_quantity.getText().toString();
                    // An empty quantity only shows a toast and keeps the dialog open. An empty
                    // price is not checked and passes through as "".
                    if (quantity.equals("")) {
                        Toast.makeText(myApp.getApplicationContext(), "请输入入库数量！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String price = et_storage_price.getText().toString();

                    UpdateStorageQuantity(id, quantity,price,localDialog);
                }
            });

            Button btn_cancel = (Button) localDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    localDialog.dismiss();
                }
            });

            Button btn_delete = (Button) localDialog.findViewById(R.id.btn_delete);
            btn_delete.setVisibility(View.GONE);

            // The window attributes are changed after show. FLAG_DIM_BEHIND makes the 0.55 dim
            // amount take effect.
            localDialog.show();
            WindowManager.LayoutParams lp = localDialog.getWindow().getAttributes();
            lp.dimAmount = 0.55f;      //全黑dimAmount是１，　全透明是０．０．
            localDialog.getWindow().setAttributes(lp);
            localDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } catch (Exception ex) {
            // Any exception while building the dialog is swallowed, so the tap then shows nothing.
            ex.getMessage();
        }
    }

    /**
     * Returns a single product with SelType "2". The ProductCode key carries the item's BarCode,
     * and the quantity and price are the typed strings. The result is set and the screen finishes
     * before the dialog is dismissed. If the item is null, only the dismiss happens.
     */
    public void UpdateStorageQuantity(int id, String StorageQuantity,String StoragePrice,Dialog dialog) {
        SortedList<ProductContent.DummyItem> mSortedList = mulSelProductAdapter.getList();
        ProductContent.DummyItem item = mSortedList.get(id);
        if (item != null) {
            Intent in = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("SelType", "2");
            bundle.putString("ProductID", item.ProductID);
            bundle.putString("ProductCode", item.BarCode);
            bundle.putString("ProductName", item.ProductName);
            bundle.putString("ProductSpec", item.ProductSpec);
            bundle.putString("ProductModal", item.ProductModal);
            bundle.putString("UnitPrice", StoragePrice);
            bundle.putString("Quantity", StorageQuantity);
            bundle.putString("Color", item.Color);

            in.putExtras(bundle);
            selectMulProductActivity.setResult(RESULT_OK, in);
            selectMulProductActivity.finish();
        }
        dialog.dismiss();
    }

    /**
     * Returns the ticked products with SelType "1" and the JSON built by DetailToJson under the
     * key Detail, then finishes the screen.
     */
    public void SelectReturn() {
        Intent in=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("SelType","1");
        bundle.putString("Detail", DetailToJson());

        in.putExtras(bundle);
        selectMulProductActivity.setResult(RESULT_OK,in);
        selectMulProductActivity.finish();
    }

    /**
     * Walks the sorted list in order and keeps rows whose IsSel is 1. Each object takes
     * ProductCode from the item's ProductCode, not its BarCode, and UnitPrice from StockPrice. For
     * example, with three rows where rows 0 and 2 are ticked, the result is a two-element array.
     * With none ticked it is "[]", and after a JSONException it is "".
     */
    private String DetailToJson() {
        SortedList<ProductContent.DummyItem> mSortedList = mulSelProductAdapter.getList();
        String jsonresult = "";
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < mSortedList.size(); i++) {
                ProductContent.DummyItem item = mSortedList.get(i);
                if (item.IsSel == 1) {
                    jsonObj = new JSONObject();
                    jsonObj.put("ProductID", item.ProductID);
                    jsonObj.put("ProductCode", item.ProductCode);
                    jsonObj.put("ProductName", item.ProductName);
                    jsonObj.put("ProductSpec", item.ProductSpec);
                    jsonObj.put("ProductModal", item.ProductModal);
                    jsonObj.put("UnitPrice", item.StockPrice);
                    jsonObj.put("Color", item.Color);

                    jsonarray.put(jsonObj);
                }
            }
            jsonresult = jsonarray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonresult;
    }

    /**
     * Codes 101 and 103 reload the list only on RESULT_OK. Code 103 is the product-add screen
     * started from onClick, so a newly added product shows up after the reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    ClearItems();
                    RefreshData();
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    ClearItems();
                    RefreshData();
                }

        }
    }

    /**
     * Back finishes without setting a result. Submit returns the ticked products. Search reloads
     * with the typed key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_product_back:
                finish();
                break;
            case R.id.iv_add_product:
                // Opens the product-add screen with an empty bar code and ProductID "0". Its
                // result comes back as request code 103.
                Intent intent = new Intent();
                intent.putExtra("BarCode", "");
                intent.putExtra("ProductID", "0");
                intent.setClass(selectMulProductActivity, ProductAddActivity.class);
                selectMulProductActivity.startActivityForResult(intent, 103);
                break;
            case R.id.iv_search:
                RefreshData();
                break;
            case R.id.ll_submit:
                SelectReturn();
                break;
        }
    }


    /**
     * Notifies through the wrapper so the footer row is redrawn together with the products.
     * PreviewHandler's -2 message calls this.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a page to the adapter and counts it toward the TOTAL_COUNTER comparison in the scroll
     * listener.
     */
    private void addItems(ArrayList<ProductContent.DummyItem> list) {
        mulSelProductAdapter.addItems(list);
        mCurrentCounter += list.size();

    }

    private void removeItem(int position) {
        mulSelProductAdapter.removeItem(position);
    }
    /**
     * Clears the adapter and then reloads through RefreshData, which also resets mCurrentCounter.
     */
    private void RefreshItems() {
        mulSelProductAdapter.clearItems();
        RefreshData();
    }
    /**
     * Resetting the counter together with the rows keeps the scroll check counting from the start
     * of the new list.
     */
    private void ClearItems() {
        mulSelProductAdapter.clearItems();
        mCurrentCounter = 0;
    }
    /**
     * Only switches the footer to Loading, with REQUEST_COUNT as the page size. While that state
     * holds, the scroll listener returns early.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);

    }

    /**
     * Calls the InvStorageSortGetListByStorageIDForApp service with the verify info, empty
     * return-status fields and the given StorageID. It turns the reply's List array into
     * StorageContent items and posts them as message 110. Any failure is swallowed, so et_sort
     * then keeps no sort listener.
     */
    private static void GetProductSort(final int StorageID) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // 指定WebService的命名空间和调用的方法名
                    String serviceName = "InvStorageSortGetListByStorageIDForApp";
                    // The namespace comes from a string resource and the server address from the
                    // application object, and the same values are used by the product loader.
                    SoapObject so = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("StorageID", StorageID);

                    // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    // 创建HttpTransportSE对象,传递WebService的服务器地址
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // The call passes a null SOAP action and blocks this worker thread until the
                    // server replies or the call throws.
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Index 2 is the third property of the response body. Its value must be a
                        // JSON string holding a List array.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);

                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // A SortID that is not an integer makes parseInt throw. The catch
                            // below then drops the whole sort list.
                            int StorageID = Integer.parseInt(jo2.getString("SortID"));
                            String StorageName = jo2.getString("SortName");
                            // The loop index becomes the item's first argument, so the entries are
                            // numbered from 0 in reply order.
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 110;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                }
            }
        });
    }

    /**
     * requestNo is incremented on the calling thread before the work is queued, so the number is
     * fixed when the request starts. SortID is copied now, so a later sort change does not alter a
     * request already in flight.
     */
    private static void InitProductList(final String Key) {
        final int sent = ++requestNo;
        final int SortID = selectMulProductActivity.SortID;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // 指定WebService的命名空间和调用的方法名
                    String serviceName = "ProductInfoGetListForApp";
                    SoapObject so = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("Key", Key);
                    so.addProperty("SortID", SortID);

                    // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    // 创建HttpTransportSE对象,传递WebService的服务器地址
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    // Reads the third property of the response body. It must be a JSON string with
                    // a "List" array. A missing key, or a response that does not parse, throws and
                    // is caught below, which adds no rows and posts -3 so the screen says so.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);

                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<ProductContent.DummyItem> dataList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // IDs are 1-based within each reply. The third entry of a page gets ID
                            // "3" and passes 3 to createDummyItem.
                            String ID = String.valueOf(i + 1);
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            // The ProductModal slot is filled from GoodsUnitName, which later
                            // shows as the unit in the edit dialog.
                            String ProductModal = jo2.getString("GoodsUnitName");
                            String StockPrice = jo2.getString("StockPrice");
                            String SalePrice = jo2.getString("SalePrice");
                            String BarCode = jo2.getString("BarCode");
                            String Color = jo2.getString("Color");
                            String Remark = "";
                            ProductContent.DummyItem item = ProductContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode, ProductName, ProductSpec, ProductModal, StockPrice,SalePrice, BarCode, Color, Remark, 0);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        // arg1 carries this request's number, which the static handler compares
                        // with requestNo to drop stale pages.
                        msg.arg1 = sent;
                        handler.sendMessage(msg);

                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    Log.d(TAG, String.valueOf(errMsg));
                    // Unlike a page, a failure is posted without its request number. A failed
                    // older request therefore still shows the error footer on the current screen.
                    selectMulProductActivity.mHandler.sendEmptyMessage(-3);
                }
            }
        });
    }

    /**
     * Kept static with a weak reference, so a pending message does not keep a destroyed activity
     * alive. Messages are ignored once the activity is gone or finishing.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<SelectMulProductActivity> ref;

        PreviewHandler(SelectMulProductActivity activity) {
            ref = new WeakReference<SelectMulProductActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectMulProductActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // -3, a failed load, shows the network-error footer (a list shorter than a page
                // has none) and a toast. Tapping that footer calls loadMore through mFooterClick.
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    Toast.makeText(activity, "加载出错，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                // -2 redraws the whole wrapped list, footer included.
                case -2: //刷新
                    activity.notifyDataSetChanged();
                    break;
                // -1 adds an empty list, which leaves mCurrentCounter unchanged, and puts the
                // footer back to Normal so later scrolling can trigger another load.
                case -1:
                    int currentSize = SelectMulProductActivity.mulSelProductAdapter.getItemCount();
                    ArrayList<ProductContent.DummyItem> newList = new ArrayList<>();
                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;
            }
        }
    }

}
