/*
 * Shows one outbound document: its header comes from the launching intent's extras, and its item
 * rows are loaded from a SOAP web service on a worker thread. The document can be printed as an
 * ESC receipt on a printer port. The static worker methods reach the screen through a static
 * activity reference and a static handler. They report back through Message codes that the handler
 * matches against the current request number or document ID. For MemberID 100191 a switch is
 * shown; each toggle by the user sends a flag update and stores it as the activity result.
 * Printing first checks runtime permissions, then on a serial pool thread either prints to the
 * connected port in slot id or opens the Bluetooth device list, whose result opens a port for a
 * later press.
 */
package com.ixrerex.depot.pop;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.gprinter.command.EscCommand;
import com.gprinter.command.FactoryCommand;
import com.gprinter.command.LabelCommand;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.activity.bluetooth.BluetoothDeviceList;
import com.ixrerex.depot.activity.bluetooth.CheckWifiConnThread;
import com.ixrerex.depot.activity.bluetooth.DeviceConnFactoryManager;
import com.ixrerex.depot.activity.bluetooth.PrinterCommand;
import com.ixrerex.depot.activity.bluetooth.ThreadPool;
import com.ixrerex.depot.adapter.OutboundDetailAdapter;
import com.ixrerex.depot.model.OutboundDetailContent;
import com.ixrerex.depot.model.OutboundListContent;
import com.ixrerex.depot.utils.FloatUtil;
import com.ixrerex.depot.utils.StringUtil;
import com.ixrerex.depot.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The back image and the print text both use this activity as their click listener, and onClick
 * tells them apart by view ID.
 */
public class OutboundListDetailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = OutboundListDetailActivity.class.getSimpleName();
    /**
     * Assigned in onCreate; the static workers read the user's verify info, MemberID and the two
     * server addresses from it.
     */
    public static BaseApplication myApp;
    private static OutboundListDetailActivity outboundListDetailActivity;
    /** Counts the detail requests; only the reply to the latest one reaches the screen. */
    private static int requestNo = 0;
    /**
     * Read from the extras in onCreate. It is sent to both services and put in every result, and
     * the handler compares it with arg2 of code 1001 so that a failed update for another document
     * is ignored.
     */
    int OutboundListID = 0;
    /**
     * Shown in the header and printed after "NO:" at the top of the receipt.
     */
    String OutboundListSN = "";
    private ImageView iv_outbound_detail_back;
    private TextView tv_outboundlist_sn;
    private TextView tv_outbound_date;
    private TextView tv_status_name;
    private TextView tv_customer_name;
    private TextView tv_outbound_quantity;
    private TextView tv_outbound_amount;
    private TextView tv_remark;
    private TextView tv_print;
    /**
     * This and the next three column headers are relabelled, or hidden in the colour column's
     * case, for MemberID 100191.
     */
    private TextView tv_productcode;
    private TextView tv_spec;
    private TextView tv_color;
    private TextView tv_price;
    private LinearLayout ll_status;
    /**
     * Holds the detail rows; PrintReceipt reads them back through getList as a SortedList.
     */
    private OutboundDetailAdapter adapter;
    /**
     * This is a static handler on the main looper that acts on the most recently created instance.
     * Code 100 carries a detail item list and 101 a failed load, each with its request number in
     * arg1; the reply to a request of a screen opened before the latest one is dropped. 1001 is a
     * flag update (arg1 the flag, arg2 the document) that the server did not store.
     */
    private static Handler handler = new Handler() {
        // Each code has its own if, and all three test different msg.what values, so at most one
        // branch runs per message.
        public void handleMessage(Message msg) { //通过handleMessage()中来处理消息
            if (msg.what == 100 && msg.arg1 == requestNo) {
                // The cast matches what GetOutboundDetail puts in obj for code 100.
                ArrayList<OutboundDetailContent.DummyItem> dataList = ((ArrayList<OutboundDetailContent.DummyItem>) msg.obj);
                outboundListDetailActivity.initDetailList(dataList);
            }
            if (msg.what == 101 && msg.arg1 == requestNo) {
                Utils.toast(outboundListDetailActivity, "出库明细加载出错！");
            }
            // The switch and the result go back to the flag that the server still holds.
            if (msg.what == 1001 && msg.arg2 == outboundListDetailActivity.OutboundListID) {
                Utils.toast(outboundListDetailActivity, "完工状态更新出错，请重试！");
                outboundListDetailActivity.revertingFlag = true;
                // setChecked fires the change listener at once, which is why revertingFlag is set
                // around it. For example, if arg1 is 1 because the user turned the switch on, it
                // goes back to off and the result below becomes 0.
                outboundListDetailActivity.switch_status.setChecked(msg.arg1 != 1);
                outboundListDetailActivity.revertingFlag = false;
                outboundListDetailActivity.SetReuslt(msg.arg1 == 1 ? 0 : 1);
            }
        }
    };
    private Switch switch_status;
    /** Set while a failed update puts the switch back, so that change is not sent again. */
    private boolean revertingFlag = false;

    /**
     * setResult replaces any earlier result, so the caller gets the last flag set before finish.
     * Flag is 0 or 1 and travels with the document ID.
     */
    private void SetReuslt(int Flag) {
        Intent Data = new Intent();
        Data.putExtra("OutboundListID", OutboundListID);
        Data.putExtra("Flag", Flag);
        this.setResult(Activity.RESULT_OK, Data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbound_list_detail);

        myApp = BaseApplication.baseApplication;
        // The static workers use this reference both for getString and for the handler target. If
        // a newer instance is created, it replaces this one, and the handler drops the detail rows
        // still pending for this one.
        outboundListDetailActivity = this;

        // The thread policy only logs disk and network access made on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                .detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        // penaltyDeath makes a leaked SQLite object or an unclosed closable end the process, not
        // just log it. The VM policy applies process-wide.
        StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().
                penaltyDeath().build();
        StrictMode.setVmPolicy(vmpolicy);

        // The launcher must supply these extras; if getExtras returns null, the next line throws.
        Bundle bundle = getIntent().getExtras();
        OutboundListID = bundle.getInt("OutboundListID");
        OutboundListSN = bundle.getString("OutboundListSN");

        String OutboundDate = bundle.getString("OutboundDate");
        String OrgName = bundle.getString("OrgName");
        String Quantity = bundle.getString("Quantity");
        String Amount = bundle.getString("Amount");
        // "1" turns the switch on and any other value turns it off. The value is read only in the
        // MemberID 100191 branch, where a missing Flag would throw.
        String Flag = bundle.getString("Flag");
        String Status = bundle.getString("Status");
        String Remark = bundle.getString("Remark");

        // Keeps the text before the first space, so "day time" becomes "day". The extra must
        // contain a space, because indexOf returns -1 otherwise and substring(0, -1) throws.
        int pos = OutboundDate.indexOf(" ");
        OutboundDate = OutboundDate.substring(0, pos);

        tv_outboundlist_sn = findViewById(R.id.tv_outboundlist_sn);
        tv_outbound_date = findViewById(R.id.tv_outbound_date);
        tv_status_name = findViewById(R.id.tv_status_name);
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_outbound_quantity = findViewById(R.id.tv_outbound_quantity);
        tv_outbound_amount = findViewById(R.id.tv_outbound_amount);
        tv_remark = findViewById(R.id.tv_remark);
        ll_status = findViewById(R.id.ll_status);
        tv_productcode = findViewById(R.id.tv_productcode);
        tv_spec = findViewById(R.id.tv_spec);
        tv_color = findViewById(R.id.tv_color);
        tv_price = findViewById(R.id.tv_price);

        // The member check reads myApp, so BaseApplication.baseApplication must already be set
        // when this screen opens.
        if (myApp.MemberID == 100191) {
            tv_productcode.setText("原库存");
            tv_spec.setText("商品名称");
            tv_price.setText("现库存");
            ll_status.setVisibility(View.VISIBLE);
            tv_color.setVisibility(View.GONE);

            // switch_status is assigned only in this branch, so it stays null for every other
            // member.
            switch_status = findViewById(R.id.switch_status);
            if (Flag.equals("1")) {
                switch_status.setChecked(true);
            } else {
                switch_status.setChecked(false);
            }

            // The listener is attached only after setChecked above, so setting the initial state
            // from the Flag extra sends no update to the server. Every later toggle by the user
            // sends the new flag and stores it as the result; a failed update sets both back.
            switch_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (revertingFlag) {
                        return;
                    }
                    if (isChecked) {
                        OutboundUpdateFlag(OutboundListID, 1);
                        SetReuslt(1);
                    } else {
                        OutboundUpdateFlag(OutboundListID, 0);
                        SetReuslt(0);
                    }
                }
            });
        }

        tv_outboundlist_sn.setText(OutboundListSN);
        tv_outbound_date.setText(OutboundDate);
        tv_status_name.setText(Status);
        tv_customer_name.setText(OrgName);
        // The totals printed on the receipt are these formatted header texts, not sums of the
        // rows.
        tv_outbound_quantity.setText(FloatUtil.formatQunatity(Quantity));
        tv_outbound_amount.setText(FloatUtil.formatAmount(Amount));
        tv_remark.setText(Remark);

        iv_outbound_detail_back = (ImageView) findViewById(R.id.iv_outbound_detail_back);
        iv_outbound_detail_back.setOnClickListener(this);


        tv_print = (TextView) findViewById(R.id.tv_print);
        tv_print.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_outbound_detail);
        // The adapter starts with an empty list and is wrapped for header and footer support. The
        // rows arrive later through initDetailList.
        adapter = new OutboundDetailAdapter(this);
        ArrayList<OutboundDetailContent.DummyItem> dataList = new ArrayList();
        adapter.addItems(dataList);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The fetch starts only after the adapter is attached, because the reply's handler calls
        // adapter.addItems.
        GetOutboundDetail(OutboundListID);
    }


    /**
     * Runs on the main thread, from the handler's code 100. It adds the rows to whatever the
     * adapter already holds.
     */
    private void initDetailList(ArrayList<OutboundDetailContent.DummyItem> dataList) {
        adapter.addItems(dataList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_outbound_detail_back:
                finish();
                break;
            case R.id.tv_print:
                PrintOrder();
                break;
        }
    }


    /**
     * This runs on an executor thread and posts its result through the static handler, because the
     * adapter is changed only on the main thread. Any exception, including a missing JSON key, is
     * caught and posts 101, so the list then stays empty.
     */
    private static void GetOutboundDetail(int OutboundListID) {
        // The number is taken on the calling thread before the worker starts. For example, if a
        // first screen sends 1 and a second sends 2, a late reply tagged 1 no longer matches
        // requestNo and is dropped.
        final int sentNo = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getString goes through the static activity reference from the worker thread,
                    // so onCreate must have set it first.
                    SoapObject so = new SoapObject(outboundListDetailActivity.getString(R.string.webservice_namespace), "InvInvOutboundListsDetailGetForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("OutboundListID", OutboundListID);
                    // The two return parameters are sent as empty strings alongside the inputs.
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    // The envelope uses SOAP 1.2, and dotNet true makes ksoap2 encode it in the
                    // style .NET services expect.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // call blocks this worker thread until the service replies or throws.
                    ht.call(null, envelope);
                    // A null response posts neither 100 nor 101, so the list stays empty and no
                    // toast is shown.
                    if (envelope.getResponse() != null) {
                        // Property 2 of the response body carries the JSON text. If it holds
                        // another type, a ClassCastException goes to the catch and posts 101.
                        SoapPrimitive sp = (SoapPrimitive) ((KvmSerializable) envelope.bodyIn).getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonParent = new JSONObject(sRet);
                        JSONArray jsonArray = jsonParent.getJSONArray("List");
                        ArrayList<OutboundDetailContent.DummyItem> ITEMS = new ArrayList<OutboundDetailContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is read as a string and parsed again into its own
                            // object. getString on any missing key throws and abandons the whole
                            // list.
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // Row numbers start at 1 and follow the array order.
                            int id = i + 1;
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            String ProductModal = jo2.getString("ProductModal");
                            String UnitPrice = jo2.getString("UnitPrice");
                            String quantity = jo2.getString("Quantity");
                            String onhandQuantity = jo2.getString("OnhandQuantity");
                            String stockQuntity = jo2.getString("StockQuantity");
                            String color = jo2.getString("Color");
                            String remark = jo2.getString("Remark");
                            OutboundDetailContent.DummyItem item = OutboundDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, "", UnitPrice, quantity, onhandQuantity, stockQuntity, color, remark);
                            ITEMS.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    // The exception message is not shown; only the request number travels, so the
                    // handler can drop stale failures too.
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0));
                }
            }
        });
    }

    /**
     * This posts the flag to AppWebServerAddress, not WebServerAddress. Response property 1 is a
     * status string, and only "S" maps to 1000, which changes nothing. Any other status, or an
     * exception, posts 1001 with the flag and the document, and the handler sets the switch back.
     */
    private static void OutboundUpdateFlag(int OutboundListID, int Flag) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // url is assigned from AppWebServerAddress further down.
                    String url = "", serviceName = "InvOutboundListUpdateFlag";
                    SoapObject so = new SoapObject(outboundListDetailActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("OutboundListID", OutboundListID);
                    so.addProperty("Flag", Flag);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    // A null response posts nothing, so the switch keeps the user's value and the
                    // result stays as the listener set it.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        Message msg = new Message();
                        if (sRet.equals("S")) {
                            msg.what = 1000;
                        } else {
                            msg.what = 1001;
                        }
                        // arg1 carries the requested flag and arg2 the document, which is what the
                        // handler's 1001 branch needs to revert.
                        msg.arg1 = Flag;
                        msg.arg2 = OutboundListID;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    // On failure the same fields are passed through obtainMessage, so the handler
                    // reverts exactly as for a non-"S" status.
                    handler.sendMessage(handler.obtainMessage(1001, Flag, OutboundListID));
                }

            }
        });
    }


    /**
     * Requests one page of the document list for a search key; CurrentCounter is the number of
     * rows already held.
     */
    private static void GetOutboundList(String Key, int CurrentCounter) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "", serviceName = "";
                    int pageSize = 15;
                    // This gives the next page after the pages already filled. For example, 0 rows
                    // gives (0+14)/15+1 = 1, 15 rows gives 29/15+1 = 2, and 16 rows gives 30/15+1
                    // = 3.
                    int pageNo = (CurrentCounter + pageSize - 1) / pageSize + 1;
                    serviceName = "InvOutboundListGetListForApp";
                    SoapObject so = new SoapObject(outboundListDetailActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    // rowCount, StorageTypeID and Status are sent as 0, so the key is the only
                    // filter chosen here.
                    so.addProperty("rowCount", "0");
                    so.addProperty("pageNo", pageNo);
                    so.addProperty("pageSize", pageSize);
                    so.addProperty("StorageTypeID", 0);
                    so.addProperty("Status", 0);
                    so.addProperty("Key", Key);

                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property 3 holds the record count and property 2 the JSON list, in the
                        // same envelope layout as the detail service.
                        String recordCount = ks.getProperty(3).toString();
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        JSONObject jsonParent = new JSONObject(sRet);
                        JSONArray jsonArray = jsonParent.getJSONArray("List");
                        ArrayList<OutboundListContent.DummyItem> ITEMS = new ArrayList<OutboundListContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            String OutboundListID = jo2.getString("OutboundListID");
                            String OutboundListSN = jo2.getString("OutboundListSN");
                            String OutboundDate = jo2.getString("OutboundDate");
                            String OrgName = jo2.getString("OrgName");
                            String Quantity = jo2.getString("Quantity");
                            String Amount = jo2.getString("Amount");
                            String StatusID = jo2.getString("Status");
                            // A status ID of "2" or "9" picks its own label; any other value keeps
                            // the default label.
                            String Status = "已提交";
                            if (StatusID.equals("2")) {
                                Status = "已审核";
                            }
                            if (StatusID.equals("9")) {
                                Status = "已出库";
                            }

                            String Flag = jo2.getString("Flag");
                            String Remark = jo2.getString("Remark");

                            // Item IDs here start at 100 (i + 100), unlike the 1-based detail
                            // rows.
                            OutboundListContent.DummyItem item = OutboundListContent.createDummyItem(i + 100, OutboundListID, OutboundListSN, OutboundDate, OrgName, Quantity, Amount, Status, Flag, Remark);
                            ITEMS.add(item);
                            System.out.println("服务器返回的是：" + OutboundListSN);
                        }
                        // arg1 is left at 0 on this message.
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                }

            }
        });
    }


    /**
     * Request code passed to requestPermissions in requestPermission.
     */
    private static final int REQUEST_CODE = 4;
    /**
     * Messages with this code carry "Ip" and "Port" strings in their data bundle, and mHandler
     * opens a Wi-Fi port from them.
     */
    public static final int MESSAGE_UPDATE_PARAMETER = 9;


    /**
     * Slot index into the DeviceConnFactoryManager array. The code here never changes it, so every
     * port build, open, close, state check and send uses slot 0.
     */
    private int id = 0;
    /* 连接状态断开 */
    private static final int CONN_STATE_DISCONN = 7;
    /* 使用打印机指令错误 */
    private static final int PRINTER_COMMAND_ERROR = 8;


    private int printcount = 0;
    private boolean continuityprint = false;
    private EditText etPrintCounts;
    private byte[] esc = new byte[]{0x10, 0x04, 0x02};
    private byte[] cpcl = new byte[]{0x1b, 0x68};
    private byte[] tsc = new byte[]{0x1b, 0x21, 0x3f};
    private PendingIntent mPermissionIntent;
    /**
     * Cancelled and cleared by mHandler when a Wi-Fi connect fails (code 162).
     */
    private CheckWifiConnThread checkWifiConnThread;
    /**
     * Holds ThreadPool.getInstantiation(); its serial tasks run one after another off the main
     * thread.
     */
    private ThreadPool threadPool;
    //模式选择
    private Spinner mode_sp;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private RecyclerView mRecyclerView = null;
    private static final int CONN_MOST_DEVICES = 17;
    /**
     * Posted when printing finds no connection, to show a toast while the device list opens.
     */
    private static final int CONN_PRINTER = 18;

    /**
     * Filled by checkPermission with the permissions not yet granted; it is cleared on each check,
     * so stale entries never carry over.
     */
    ArrayList<String> per = new ArrayList<>();
    private String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH};

    /**
     * Created with the activity on the main thread, so every branch runs there and may show
     * toasts. Worker code posts the printer codes to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_PARAMETER://更新参数
                    String strIp = msg.getData().getString("Ip");
                    String strPort = msg.getData().getString("Port");
                    //初始化端口信息
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            .setIp(strIp)
                            .setId(id)
                            .setPort(Integer.parseInt(strPort))
                            .build();
                    //开启端口
                    threadPool = ThreadPool.getInstantiation();
                    // Opening the port is queued as a serial task, so it runs off the main thread
                    // after any task queued before it.
                    threadPool.addSerialTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                    });
                    break;
                // Java picks a case by its label, not its position, so this default runs only for
                // codes that match no other case, even though cases follow it.
                default:
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            .setIp("192.168.2.227")
                            .setId(id)
                            .setPort(9100)
                            .build();
                    //开启端口
                    threadPool.addSerialTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                    });
                    break;
                case 162:
                    Log.e(TAG, "wifi connect fail!");
                    Utils.toast(OutboundListDetailActivity.this, getString(R.string.disconnect));
                    checkWifiConnThread.cancel();
                    checkWifiConnThread = null;
                    // Posting code 7 puts the port close on a later turn of the main loop, after
                    // this branch has cleared the Wi-Fi thread.
                    mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
                    break;
                case 161:
                    Log.e(TAG, "wifi connect success!");
                    break;
                case CONN_STATE_DISCONN:
                    DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id];
                    // The port is closed and the toast shown only when a manager exists in the
                    // slot and reports itself connected.
                    if (deviceConnFactoryManager != null && deviceConnFactoryManager.getConnState()) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
                        Utils.toast(OutboundListDetailActivity.this, getString(R.string.str_disconnect_success));
                    }
                    break;
                case PRINTER_COMMAND_ERROR:
                    Utils.toast(OutboundListDetailActivity.this, getString(R.string.str_choice_printer_command));
                    break;

                case CONN_PRINTER:
                    Utils.toast(OutboundListDetailActivity.this, getString(R.string.str_cann_printer));
                    break;

                case 16:
                    String printerStatus = (String) msg.obj;
                    Utils.toast(OutboundListDetailActivity.this, printerStatus);
                    break;
            }
        }

        ;
    };

    /**
     * Closes the raw port and nulls it, so a new build in the same slot starts without the old
     * one. It does nothing if the slot or its port is empty.
     */
    private void closeport() {
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort.closePort();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].mPort = null;
        }
    }


    /**
     * 多个权限申请
     */
    private void checkPermission() {
        // Marshmallow开始才用申请运行时权限
        per.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String str : permissions) {
                int rs = PermissionChecker.checkSelfPermission(OutboundListDetailActivity.this, str);
                if (rs != PackageManager.PERMISSION_GRANTED) {
                    per.add(str);
                }
            }
        }
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        // Only missing permissions are requested. toArray fills p because p is sized exactly to
        // the list.
        if (per.size() > 0) {
            String[] p = new String[per.size()];
            ActivityCompat.requestPermissions(OutboundListDetailActivity.this, per.toArray(p), REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 comes from the device list started in PrintOrder. The old port in slot id is
            // closed before a new Bluetooth connection is built in the same slot. Backing out of
            // the list chooses no device and changes nothing.
            case 1:
                if (resultCode != RESULT_OK) {
                    break;
                }
                //关闭端口
                closeport();
                // The chosen device's MAC address comes back in the "address" extra.
                String macAddress = data.getStringExtra("address");
                //初始化端口信息
                new DeviceConnFactoryManager.Build()
                        .setId(id)
                        .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                        .setMacAddress(macAddress)
                        .build();
                //打开端口
                threadPool = ThreadPool.getInstantiation();
                threadPool.addSerialTask(new Runnable() {
                    @Override
                    public void run() {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                    }
                });
                break;
        }
    }

    /**
     * If any permission is missing, this press only asks for it and prints nothing.
     */
    private void PrintOrder() {
        checkPermission();
        if (per.size() > 0) {
            requestPermission();
        } else {
            threadPool = ThreadPool.getInstantiation();
            threadPool.addSerialTask(new Runnable() {
                @Override
                public void run() {
                    // The connection check runs inside the serial task, so it sees the outcome of
                    // any port open queued before it.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                        // The printer mode is set to ESC before the command check; a connected
                        // printer reporting another command type gets a toast instead of a
                        // receipt.
                        FactoryCommand.changPrinterMode(FactoryCommand.printerMode.ESC);
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                            // PrintReceipt runs on this pool thread and reads the adapter list and
                            // header TextViews from there.
                            PrintReceipt();
                        } else {
                            mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                        }
                    } else {
                        // Request code 1 ties this launch to case 1 of onActivityResult, which
                        // builds and opens the Bluetooth port for the chosen device.
                        Intent intent = new Intent(); //Intent就是我们想要启动的BluetoothDeviceList.class
                        intent.setClass(myApp.getApplicationContext(), BluetoothDeviceList.class);
                        startActivityForResult(intent, 1);
                        mHandler.obtainMessage(CONN_PRINTER).sendToTarget();
                    }
                }
            });
        }
    }


    /**
     * Builds an ESC receipt from the header texts and adapter rows, sends it to slot id, and
     * returns the same command bytes. PrintOrder calls it only after finding the slot connected.
     */
    public Vector<Byte> PrintReceipt() {
        SortedList<OutboundDetailContent.DummyItem> list = adapter.getList();
        //创建一个新的EscCommand对象
        EscCommand esc = new EscCommand();
        //添加初始化打印机指令，将打印机初始化
        esc.addInitializePrinter();
        //添加打印并并进纸n行命令，打印缓冲区的数据并进纸n行
        esc.addPrintAndFeedLines((byte) 1);
        //添加设置打印模式命令，倍高倍宽显示
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("出库单\n");
        // Turning every mode off returns to normal-size text for the rest of the receipt.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
        esc.addText("NO:" + this.OutboundListSN + "\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("客户名称：" + tv_customer_name.getText() + "\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("出库日期：" + tv_outbound_date.getText() + "\n");


        int RowNo = 1;
        // Each item prints two lines: a numbered code, name and spec line on the left, then
        // quantity, price and amount on the right. RowNo counts from 1 in list order, independent
        // of the item's own id.
        for (int i = 0; i < list.size(); i++) {
            OutboundDetailContent.DummyItem item = list.get(i);

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addText(String.valueOf(RowNo) + "." + item.ProductCode + " " + item.ProductName + " " + item.ProductSpec + "\n");

            esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
            // Each row's amount is computed from its own quantity and unit price by
            // FloatUtil.getAmount, while the totals below are copied from the header.
            esc.addText("数量：" + FloatUtil.formatQunatity(item.Quntity) + " 单价：" + FloatUtil.formatAmount(item.UnitPrice) + " 金额：" + FloatUtil.getAmount(item.Quntity, item.UnitPrice) + " " + "\n");

            RowNo++;
        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("数量合计：" + (tv_outbound_quantity.getText().toString()) + "\n");

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("金额合计：" + (tv_outbound_amount.getText().toString()) + "\n");


        String result = tv_remark.getText().toString();
        // The remark line is added only when the remark text is non-empty.
        if (!StringUtil.isNullOrEmpty(result)) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addText("备注：" + tv_remark.getText() + "\n");
        }

        esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
        // The print time is the device's current time, formatted to the minute.
        esc.addText("打印时间:" + StringUtil.getCurrDate("yyyy-MM-dd HH:mm") + "\n");

        //添加打印并换行命令
        esc.addPrintAndLineFeed();
        //添加打印并进纸n行命令，打印缓冲区的数据并进纸n行
        esc.addPrintAndFeedLines((byte) 2);
        //添加钱箱脉冲指令
        esc.addGeneratePlus(LabelCommand.FOOT.F2, (byte) 0xFF, (byte) 0xFF);
        //添加打印机切纸指令，全切
        esc.addCutPaper();
        //添加自定义指令 GS r 1
        esc.addUserCommand(new byte[]{0x1D, 0x72, 0x01});
        //将指令转换成Vector类
        Vector<Byte> datas = esc.getCommand();
        //发送指令
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
        return datas;
    }

}
