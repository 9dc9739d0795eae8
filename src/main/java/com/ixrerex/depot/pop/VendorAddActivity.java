/*
 * Lets the user add a new vendor or edit an existing one through a form, talking to a SOAP web
 * service on worker threads. onCreate binds the form fields. When the launching intent carries a
 * non-empty VendorID, it also starts a lookup whose reply fills those fields. Tapping submit
 * gathers the fields into a sorted, signed parameter map, turns it into XML and posts it; the
 * server's echo of the saved vendor goes back to the caller as the activity result, and the screen
 * closes. Worker threads never touch views: they post coded messages to one static handler, which
 * acts through the static reference to the newest screen and drops replies stamped with an older
 * screen number.
 */
package com.ixrerex.depot.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.model.VendorDetailContent;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements the click listener itself, so the submit and back views share one onClick.
 */
public class VendorAddActivity extends Activity implements View.OnClickListener {
    public static final String TAG = VendorAddActivity.class.getSimpleName();
    /**
     * Set in each onCreate. The worker threads read the verify info and the web server address
     * from it, so no request may start before an onCreate has run.
     */
    public static BaseApplication myApp;
    /**
     * The screen created most recently. The handler and the static request methods reach views,
     * resources, setResult and finish through this reference rather than through an instance
     * passed in, which is why replies are matched against screenNo.
     */
    private static VendorAddActivity vendorAddActivity;
    /**
     * Counts the screens created. A lookup's or a save's reply carries the number of the screen
     * that asked for it, and only the latest screen takes it: an older screen's record does not
     * fill a newer form, nor does its save close one.
     */
    private static int screenNo = 0;
    private static final int REQUEST_COUNT = 10;
    /**
     * Receives every reply from the worker threads. Because handleMessage sets text, shows toasts
     * and finishes the activity, it relies on this handler being tied to the main thread's looper.
     * Codes used: 200 means the save was echoed, 201 the save failed, 300 the lookup found
     * records, and 301 the lookup failed. arg1 carries the screen number captured when the request
     * was sent.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 101) {
                String sResult = msg.obj.toString();
                if (sResult.equals("S")) {

                }
            }

            // Example: screen 1 submits with sentNo 1, then the user leaves and opens the screen
            // again, so screenNo becomes 2. The reply arrives with arg1 equal to 1, fails this
            // test, and neither the toast nor AddReturn runs.
            if (msg.what == 200 && msg.arg1 == screenNo) {
                Toast.makeText(vendorAddActivity.getApplicationContext(), "供应商添加成功！", Toast.LENGTH_SHORT).show();
                // Only the first vendor in the echoed list is handed back to the caller.
                ArrayList<VendorDetailContent.DummyItem> dataList = (ArrayList<VendorDetailContent.DummyItem>) msg.obj;
                vendorAddActivity.AddReturn(dataList.get(0));
            }
            if (msg.what == 201 && msg.arg1 == screenNo) {
                Toast.makeText(vendorAddActivity.getApplicationContext(), "供应商添加提交出错，请重试！", Toast.LENGTH_SHORT).show();
            }
            // Only the first record fills the form; any further records in the list are ignored.
            if (msg.what == 300 && msg.arg1 == screenNo) {
                ArrayList<VendorDetailContent.DummyItem> dataList = (ArrayList<VendorDetailContent.DummyItem>) msg.obj;

                if (dataList.size() == 0) {
                    Toast.makeText(vendorAddActivity.getApplicationContext(), "没查到供应商！", Toast.LENGTH_SHORT).show();
                } else {
                    vendorAddActivity.InitVendorInfo(dataList.get(0));
                }
            }
            if (msg.what == 301 && msg.arg1 == screenNo) {
                // The toast shows the vendor ID that was asked for, not any message from the
                // server.
                String VendorID = msg.obj.toString();
                Toast.makeText(vendorAddActivity.getApplicationContext(), VendorID, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Form fields bound in onCreate; InitVendorInfo writes them and SummitStorage reads them.
     */
    EditText et_vendor_code;
    EditText et_vendor_name;
    EditText et_contact_man;
    EditText et_contact_title;
    EditText et_mobile_phone;
    EditText et_contact_phone;
    EditText et_address;
    EditText et_email;
    EditText et_account_bank;
    EditText et_account_no;
    EditText et_remark;
    LinearLayout ll_submit;
    ImageView iv_product_add_back;
    ImageView iv_scan;
    private RecyclerView mRecyclerView = null;
    public int TOTAL_COUNTER = REQUEST_COUNT;
    private int mCurrentCounter = 0;
    /**
     * Empty when no ID came with the intent; otherwise the ID the screen was opened with.
     * SummitStorage sends this value as the VendorID parameter in both cases.
     */
    String VendorID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls below, or they would find nothing
        // to bind.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_add);
        myApp = BaseApplication.baseApplication;
        // These two statics must be updated before GetVendorInfo runs below, since the worker
        // reads resources through vendorAddActivity and stamps its reply with screenNo.
        vendorAddActivity = this;
        screenNo++;
        // The launching intent must carry extras. A missing VendorID key falls back to the empty
        // string, which skips the lookup.
        Bundle extras = getIntent().getExtras();
        VendorID = extras.getString("VendorID", "");

        iv_product_add_back = (ImageView) findViewById(R.id.iv_product_add_back);
        iv_product_add_back.setOnClickListener(this);

        et_vendor_name = (EditText) findViewById(R.id.et_vendor_name);
        et_vendor_code = (EditText) findViewById(R.id.et_vendor_code);
        et_contact_man = (EditText) findViewById(R.id.et_contact_man);
        et_contact_title = (EditText) findViewById(R.id.et_contact_title);
        et_mobile_phone = (EditText) findViewById(R.id.et_mobile_phone);
        et_contact_phone = (EditText) findViewById(R.id.et_contact_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        et_email = (EditText) findViewById(R.id.et_email);
        et_account_bank = (EditText) findViewById(R.id.et_account_bank);
        et_account_no = (EditText) findViewById(R.id.et_account_no);
        et_remark = (EditText) findViewById(R.id.et_remark);
        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        ll_submit.setOnClickListener(this);

        // Only an existing vendor is looked up. Its reply arrives later as message 300 and fills
        // the fields then, so the form stays empty until it lands.
        if (!VendorID.equals("")) {
            GetVendorInfo(VendorID);
        }
    }

    /**
     * Copies one vendor record into the form, field for field. The handler calls it on the main
     * thread with the first record of a lookup.
     */
    public void InitVendorInfo(VendorDetailContent.DummyItem dummyItem) {
        et_vendor_code.setText(dummyItem.VendorCode);
        et_vendor_name.setText(dummyItem.VendorName);
        et_contact_man.setText(dummyItem.ContactMan);
        et_contact_title.setText(dummyItem.ContactTitle);
        et_mobile_phone.setText(dummyItem.MobilePhone);
        et_contact_phone.setText(dummyItem.ContactPhone);
        et_address.setText(dummyItem.Address);
        et_email.setText(dummyItem.Email);
        et_account_bank.setText(dummyItem.AccountBank);
        et_account_no.setText(dummyItem.AccountNo);
        et_remark.setText(dummyItem.Remark);
    }

    /**
     * Submit collects and posts the form. The back image closes the screen without setting a
     * result, so the caller receives RESULT_CANCELED.
     */
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_submit:
                SummitStorage();
                break;
            case R.id.iv_product_add_back:
                finish();
                break;
            case R.id.btn_select_product:
                intent = new Intent();
                intent.setClass(getApplicationContext(), SelectProductActivity.class);
                startActivityForResult(intent, 102);
                break;
            case R.id.et_vendor:

                intent = new Intent(this, SelectVendorActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.iv_scan:
                intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(intent, 99);
                break;
            case R.id.btn_scan:
                intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(intent, 99);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the scanner's reply under request code 99. A cancel and any other non-OK result code
     * each show their own toast.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                if (resultCode == RESULT_OK) {
                    data.getExtras().getString("RESULT");

                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_cancel_scan), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the activity result from the server's echo of the saved vendor. Six of its fields go
     * into the extras as strings, with VendorID converted from its int form, and then the screen
     * closes with RESULT_OK. The mobile phone, address, email, bank, account and remark fields are
     * not passed back.
     */
    public void AddReturn(VendorDetailContent.DummyItem dummyItem) {
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("VendorID", String.valueOf(dummyItem.VendorID));
        bundle.putString("VendorName", dummyItem.VendorName);
        bundle.putString("VendorCode", dummyItem.VendorCode);
        bundle.putString("ContactMan", dummyItem.ContactMan);
        bundle.putString("ContactTitle", dummyItem.ContactTitle);
        bundle.putString("ContactPhone", dummyItem.ContactPhone);
        in.putExtras(bundle);
        vendorAddActivity.setResult(RESULT_OK, in);
        vendorAddActivity.finish();
    }

    /**
     * Reads the form, signs it and hands the XML to Submit. The view lookups repeat those in
     * onCreate and return the same views; et_remark is read from the binding made there.
     */
    private void SummitStorage() {
        et_vendor_name = (EditText) findViewById(R.id.et_vendor_name);
        et_vendor_code = (EditText) findViewById(R.id.et_vendor_code);
        et_contact_man = (EditText) findViewById(R.id.et_contact_man);
        et_contact_title = (EditText) findViewById(R.id.et_contact_title);
        et_mobile_phone = (EditText) findViewById(R.id.et_mobile_phone);
        et_contact_phone = (EditText) findViewById(R.id.et_contact_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        et_email = (EditText) findViewById(R.id.et_email);
        et_account_bank = (EditText) findViewById(R.id.et_account_bank);
        et_account_no = (EditText) findViewById(R.id.et_account_no);

        String VendorCode = et_vendor_code.getText().toString();
        String VendorName = et_vendor_name.getText().toString();
        String ContactMan = et_contact_man.getText().toString();
        String ContactTitle = et_contact_title.getText().toString();
        String MobilePhone = et_mobile_phone.getText().toString();
        String ContactPhone = et_contact_phone.getText().toString();
        String Address = et_address.getText().toString();
        String Email = et_email.getText().toString();
        String AccountBank = et_account_bank.getText().toString();
        String AccountNo = et_account_no.getText().toString();
        String Remark = et_remark.getText().toString();

        // A TreeMap orders keys by String.compareTo, so the signature and the XML see a fixed
        // order: AccountBank, AccountNo, Address, ContactMan, ContactPhone, ContactTitle, Email,
        // MobilePhone, Remark, RequestDate, VendorCode, VendorID, VendorName. The lowercase sign
        // key sorts after all of them.
        SortedMap<String, String> params = new TreeMap<String, String>();
        // This is the instance field: empty for a new vendor, or the ID the screen was opened
        // with.
        params.put("VendorID", String.valueOf(VendorID));
        params.put("VendorName", VendorName);
        params.put("VendorCode", VendorCode);
        params.put("ContactMan", ContactMan);
        params.put("ContactTitle", ContactTitle);
        params.put("MobilePhone", MobilePhone);
        params.put("ContactPhone", ContactPhone);
        params.put("Address", Address);
        params.put("Email", Email);
        params.put("AccountBank", AccountBank);
        params.put("AccountNo", AccountNo);
        params.put("Remark", Remark);

        // The timestamp goes in before signing, so it is part of the signed input. It has 14
        // digits, running from the year down to the seconds.
        params.put("RequestDate", StringUtil.getCurrDate("yyyyMMddHHmmss"));
        // The sign is computed from the map before the sign key is added, so it does not cover
        // itself. Any parameter put after this line would be left out of the signature.
        String sign = StringUtil.createSign("UTF-8", params);
        params.put("sign", sign);
        // Serialises the whole map, signature included, into the string sent as the VendorInfo
        // property.
        String vendor = StringUtil.getRequestXml(params);

        Submit(vendor);
    }

    /**
     * Runs the lookup on a worker thread. Results reach the screen only as handler messages: 300
     * with a non-empty list, 302 with an empty list, or 301 when the status is not "S" or a network
     * or parse exception ends in the catch.
     */
    private static void GetVendorInfo(String VendorID) {
        // Captured on the calling thread before the worker starts, so a later onCreate that bumps
        // screenNo cannot change the number this reply carries.
        final int sentNo = screenNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("MPAndroidChart", "GetVendorInfo");
                    String serviceName = "VendorInfoGetForApp";

                    // Reads the namespace resource through the static screen reference, from the
                    // worker thread.
                    SoapObject so = new SoapObject(vendorAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("VendorID", VendorID);
                    // Both status properties are sent empty. In the reply, property 1 is read as
                    // the status and property 2 as the JSON payload.
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);

                    envelope.bodyOut = so;
                    // ksoap2's dotNet flag selects the encoding that .NET web services expect.
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    // When getResponse returns null, no message is sent at all, so the screen gets
                    // neither a filled form nor a toast.
                    if (envelope.getResponse() != null) {

                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property indexes are positional. A reply with fewer properties, or with
                        // a non-primitive at either index, throws and lands in the catch.
                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp2.getValue().toString();

                        SoapPrimitive sp1 = (SoapPrimitive) ks.getProperty(1);
                        String returnstatus = sp1.getValue().toString();

                        if (returnstatus.equals("S")) {

                            JSONObject jo = new JSONObject(sRet);

                            // The payload must be an object holding a List array. Each element is
                            // re-parsed from its string form.
                            JSONArray jsonArray = jo.getJSONArray("List");

                            ArrayList<VendorDetailContent.DummyItem> dataList = new ArrayList<VendorDetailContent.DummyItem>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject vo = new JSONObject(jsonArray.getString(i));
                                // ID is the 1-based position in the list, so the third element
                                // gets 3. It is separate from the vendor's own ID.
                                String ID = String.valueOf(i + 1);

                                // Every key must be present, or getString throws and the whole
                                // lookup reports 301. A VendorID that is not an integer fails the
                                // same way at parseInt below.
                                String vendorIdStr = vo.getString("VendorID");
                                String VendorName = vo.getString("VendorName");
                                String VendorCode = vo.getString("VendorCode");
                                String ContactMan = vo.getString("ContactMan");
                                String ContactTitle = vo.getString("ContactTitle");
                                String ContactPhone = vo.getString("ContactPhone");
                                String MobilePhone = vo.getString("MobilePhone");
                                String Address = vo.getString("Address");
                                String Email = vo.getString("Email");

                                String AccountBank = vo.getString("AccountBank");
                                String AccountNo = vo.getString("AccountNo");
                                String Remark = vo.getString("Remark");

                                VendorDetailContent.DummyItem item = VendorDetailContent.createDummyItem(
                                        Integer.parseInt(ID), Integer.parseInt(vendorIdStr), VendorCode, VendorName, ContactMan, ContactTitle, ContactPhone, MobilePhone, Address, Email, "", AccountBank, AccountNo, Remark);
                                dataList.add(item);
                            }

                            Message msg = new Message();
                            if (dataList.size() > 0) {
                                msg.obj = dataList;
                                msg.what = 300;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            } else {
                                msg.obj = VendorID;
                                msg.what = 302;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.obj = VendorID;
                            msg.what = 301;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    String errorMsg = ex.getMessage();
                    // obtainMessage sets what, arg1, arg2 and obj in one call, building the same
                    // 301 reply as the branch above; the exception text is not passed on.
                    handler.sendMessage(handler.obtainMessage(301, sentNo, 0, VendorID));
                }
            }
        });
    }

    /**
     * Same request and message codes as GetVendorInfo.
     */
    private static void GetVendorInfoByVendorID(String VendorID) {
        final int sentNo = screenNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "VendorInfoGetForApp";

                    SoapObject so = new SoapObject(vendorAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("VendorID", VendorID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);

                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {

                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp2.getValue().toString();

                        SoapPrimitive sp1 = (SoapPrimitive) ks.getProperty(1);
                        String returnstatus = sp1.getValue().toString();

                        if (returnstatus.equals("S")) {

                            JSONObject jo = new JSONObject(sRet);

                            JSONArray jsonArray = jo.getJSONArray("List");

                            ArrayList<VendorDetailContent.DummyItem> dataList = new ArrayList<VendorDetailContent.DummyItem>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject vo = new JSONObject(jsonArray.getString(i));
                                String ID = String.valueOf(i + 1);

                                String vendorIdStr = vo.getString("VendorID");
                                String VendorName = vo.getString("VendorName");
                                String VendorCode = vo.getString("VendorCode");
                                String ContactMan = vo.getString("ContactMan");
                                String ContactTitle = vo.getString("ContactTitle");
                                String ContactPhone = vo.getString("ContactPhone");
                                String MobilePhone = vo.getString("MobilePhone");
                                String Address = vo.getString("Address");
                                String Email = vo.getString("Email");

                                String AccountBank = vo.getString("AccountBank");
                                String AccountNo = vo.getString("AccountNo");
                                String Remark = vo.getString("Remark");

                                VendorDetailContent.DummyItem item = VendorDetailContent.createDummyItem(
                                        Integer.parseInt(ID), Integer.parseInt(vendorIdStr), VendorCode, VendorName, ContactMan, ContactTitle, ContactPhone, MobilePhone, Address, Email, "", AccountBank, AccountNo, Remark);
                                dataList.add(item);
                            }

                            Message msg = new Message();
                            if (dataList.size() > 0) {
                                msg.obj = dataList;
                                msg.what = 300;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            } else {
                                msg.obj = VendorID;
                                msg.what = 302;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.obj = VendorID;
                            msg.what = 301;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    String errorMsg = ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(301, sentNo, 0, VendorID));
                }
            }
        });
    }

    /**
     * Posts the signed vendor XML on a worker thread. The server's echo of the saved vendor sends
     * 200. An empty echo, a status other than "S", or any exception sends 201, and the screen
     * stays open with the retry toast.
     */
    private static void Submit(String vendor) {
        // A save reply from a screen that has since been replaced is dropped by the handler, so
        // that screen's save neither toasts nor returns a result.
        final int sentNo = screenNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Writes through a different service from the lookups, but reads the reply the
                    // same way.
                    String serviceName = "VendorInfoAddForApp";

                    SoapObject so = new SoapObject(vendorAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    // The signed XML from SummitStorage travels as one string property.
                    so.addProperty("VendorInfo", vendor);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);

                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {

                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp2.getValue().toString();

                        SoapPrimitive sp1 = (SoapPrimitive) ks.getProperty(1);
                        String returnstatus = sp1.getValue().toString();

                        if (returnstatus.equals("S")) {

                            // On success the service's payload is parsed in the same List layout
                            // as a lookup reply.
                            JSONObject jo = new JSONObject(sRet);

                            JSONArray jsonArray = jo.getJSONArray("List");

                            ArrayList<VendorDetailContent.DummyItem> dataList = new ArrayList<VendorDetailContent.DummyItem>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject vo = new JSONObject(jsonArray.getString(i));
                                String ID = String.valueOf(i + 1);

                                // Read from the echo, not from the screen's field. This is the ID
                                // that AddReturn passes back to the caller.
                                String VendorID = vo.getString("VendorID");
                                String VendorName = vo.getString("VendorName");
                                String VendorCode = vo.getString("VendorCode");
                                String ContactMan = vo.getString("ContactMan");
                                String ContactTitle = vo.getString("ContactTitle");
                                String ContactPhone = vo.getString("ContactPhone");
                                String MobilePhone = vo.getString("MobilePhone");
                                String Address = vo.getString("Address");
                                String Email = vo.getString("Email");

                                String AccountBank = vo.getString("AccountBank");
                                String AccountNo = vo.getString("AccountNo");
                                String Remark = vo.getString("Remark");

                                VendorDetailContent.DummyItem item = VendorDetailContent.createDummyItem(
                                        Integer.parseInt(ID), Integer.parseInt(VendorID), VendorCode, VendorName, ContactMan, ContactTitle, ContactPhone, MobilePhone, Address, Email, "", AccountBank, AccountNo, Remark);
                                dataList.add(item);
                            }

                            Message msg = new Message();
                            // An empty list counts as a failed save, not a success.
                            if (dataList.size() > 0) {
                                msg.obj = dataList;
                                msg.what = 200;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            } else {
                                msg.obj = "";
                                msg.what = 201;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // A status other than "S" gets the same 201 reply as an empty list, so
                            // the caller's result is never set.
                            handler.sendMessage(handler.obtainMessage(201, sentNo, 0, ""));
                        }
                    }
                } catch (Exception ex) {
                    String errorMsg = ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(201, sentNo, 0, ""));
                }
            }
        });
    }
}
