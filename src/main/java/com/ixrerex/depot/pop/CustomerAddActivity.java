/*
 * Lets the user create a customer or edit an existing one, and saves the customer through a SOAP
 * web service. onCreate counts the screen and reads the CustomerID extra. A non-empty ID starts
 * GetCustomerInfo, whose reply fills the form. The submit bar runs SummitStorage, which turns the
 * fields into a signed request for Submit. Both network calls run on an ExecutorFactory thread and
 * post their results to the static handler, tagged with the screen number taken when the call was
 * made; the handler reaches the form through the static customerAddActivity reference. A saved
 * record ends the screen through AddReturn, which hands the record back to the caller.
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
import com.ixrerex.depot.model.CustomerDetailContent;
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

public class CustomerAddActivity extends Activity implements View.OnClickListener {
    public static final String TAG = CustomerAddActivity.class.getSimpleName();
    /**
     * Set from BaseApplication.baseApplication in onCreate. Both workers read the web server
     * address and the verify info from it, so they rely on onCreate having run first.
     */
    public static BaseApplication myApp;
    /**
     * The screen created most recently. The handler and both workers reach the form through it, so
     * once a second screen is created they act on the newer one.
     */
    private static CustomerAddActivity customerAddActivity;
    /**
     * Counts the screens created. A lookup's or a save's reply carries the number of the screen
     * that asked for it, and only the latest screen takes it: an older screen's record does not
     * fill a newer form, nor does its save close one.
     */
    private static int screenNo = 0;

    /**
     * Runs the workers' replies on the thread whose looper it was created on. Codes 200 and 201
     * answer Submit, and 300 and 301 answer GetCustomerInfo; each carries the asking screen's
     * number in arg1. For 301 the toast shows msg.obj as text, and the lookup sets it to the
     * customer ID it asked for.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                msg.obj.toString().equals("S");
            }
            // Submit posts 200 only when the parsed list has at least one entry, so get(0) below
            // always finds an element.
            if (msg.what == 200 && msg.arg1 == screenNo) {
                Toast.makeText(customerAddActivity.getApplicationContext(), "客户添加成功！", Toast.LENGTH_SHORT).show();
                ArrayList<CustomerDetailContent.DummyItem> dataList = (ArrayList<CustomerDetailContent.DummyItem>) msg.obj;
                customerAddActivity.AddReturn(dataList.get(0));

            }

            if (msg.what == 201 && msg.arg1 == screenNo) {
                Toast.makeText(customerAddActivity.getApplicationContext(), "客户添加提交出错，请重试！", Toast.LENGTH_SHORT).show();
            }

            if (msg.what == 300 && msg.arg1 == screenNo) {
                ArrayList<CustomerDetailContent.DummyItem> dataList = (ArrayList<CustomerDetailContent.DummyItem>) msg.obj;
                if (dataList.size() == 0) {
                    Toast.makeText(customerAddActivity.getApplicationContext(), "没查到客户！", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first record fills the form; any further entries in the list are
                    // ignored.
                    customerAddActivity.InitCustomerInfo(dataList.get(0));
                }
            }
            if (msg.what == 301 && msg.arg1 == screenNo) {
                String sResult = msg.obj.toString();
                Toast.makeText(customerAddActivity.getApplicationContext(), sResult, Toast.LENGTH_SHORT).show();

            }
        }
    };
    private RecyclerView mRecyclerView = null;
    public int TOTAL_COUNTER = 10;
    ImageView iv_product_add_back;
    LinearLayout ll_submit;
    ImageView iv_scan;
    EditText et_customer_name;
    EditText et_customer_code;
    EditText et_contact_man;
    EditText et_customer_short_name;
    EditText et_mobile_phone;
    EditText et_contact_phone;
    EditText et_address;
    EditText et_email;
    EditText et_account_bank;
    EditText et_account_no;
    EditText et_remark;
    private static final int REQUEST_COUNT = 10;
    private int mCurrentCounter = 0;
    /**
     * Empty means a new customer; otherwise it holds the ID of the customer being edited. It goes
     * into the save request as is, so a new customer is sent with an empty CustomerID value.
     */
    String CustomerID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add);
        myApp = BaseApplication.baseApplication;
        customerAddActivity = this;
        // Counted before GetCustomerInfo runs, so the lookup is tagged with this screen's number
        // and a lookup from an older screen fails the handler's screenNo check.
        screenNo++;
        // getExtras() returns null for an intent with no extras, so the caller must put at least
        // one extra or this line throws. A missing CustomerID key gives the empty default, which
        // means a new customer.
        CustomerID = getIntent().getExtras().getString("CustomerID", "");

        iv_product_add_back = (ImageView) this.findViewById(R.id.iv_product_add_back);
        iv_product_add_back.setOnClickListener(this);

        et_customer_name = (EditText) findViewById(R.id.et_customer_name);
        et_customer_code = (EditText) findViewById(R.id.et_customer_code);
        et_contact_man = (EditText) findViewById(R.id.et_contact_man);
        et_customer_short_name = (EditText) findViewById(R.id.et_customer_short_name);
        et_mobile_phone = (EditText) findViewById(R.id.et_mobile_phone);
        et_contact_phone = (EditText) findViewById(R.id.et_contact_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        et_email = (EditText) findViewById(R.id.et_email);
        et_account_bank = (EditText) findViewById(R.id.et_account_bank);
        et_account_no = (EditText) findViewById(R.id.et_account_no);
        et_remark = (EditText) findViewById(R.id.et_remark);

        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        ll_submit.setOnClickListener(this);

        // An existing customer is loaded for editing
        if (!CustomerID.equals(""))
            GetCustomerInfo(CustomerID);
    }

    /**
     * Copies a fetched record into the form fields. The bank and account-number fields are left as
     * they are, and SummitStorage does not read them either, so they take no part in a lookup or a
     * save.
     */
    public void InitCustomerInfo(CustomerDetailContent.DummyItem pitem) {
        et_customer_code.setText(pitem.CustomerCode);
        et_customer_name.setText(pitem.CustomerName);
        et_contact_man.setText(pitem.ContactMan);
        et_customer_short_name.setText(pitem.CustomerShortName);
        et_mobile_phone.setText(pitem.MobilePhone);
        et_contact_phone.setText(pitem.ContactPhone);
        et_address.setText(pitem.Address);
        et_email.setText(pitem.Email);
        et_remark.setText(pitem.Remark);

    }

    /**
     * Only the back image and the submit bar are given this listener in onCreate, so on this
     * screen only those two cases fire. The scan, vendor and product cases start other screens
     * with request codes 99, 101 and 102.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_scan:
            case R.id.btn_scan:
                intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(intent, 99);
                break;
            case R.id.et_vendor:
                intent = new Intent(this, SelectVendorActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.btn_select_product:
                intent = new Intent();
                intent.setClass(getApplicationContext(), SelectProductActivity.class);
                startActivityForResult(intent, 102);
                break;

            case R.id.iv_product_add_back:
                finish();
                break;
            case R.id.ll_submit:
                SummitStorage();
                break;

            default:
                break;

        }
    }

    /**
     * Handles only request code 99, the scan screen. On RESULT_OK the text is taken from the
     * RESULT extra, on RESULT_CANCELED a cancel tip is shown, and any other result code shows a
     * scan-error tip. Other request codes do nothing beyond the base class call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result;
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                result = bundle.getString("RESULT");
            }
            // 如果是被其他方式打断
            else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.tip_cancel_scan), Toast.LENGTH_SHORT).show();
            } // 扫描出错
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
            }

            return;
        }

    }

    /**
     * Returns the saved record to the screen that started this one as RESULT_OK extras, then
     * closes. CustomerID goes out as a string, so 42 becomes "42"; short name, address, email and
     * remark are not included. It acts on the static customerAddActivity, which is the object the
     * handler calls it on.
     */
    public void AddReturn(CustomerDetailContent.DummyItem item) {

        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("CustomerID", String.valueOf(item.CustomerID));
        bundle.putString("CustomerName", item.CustomerName);
        bundle.putString("CustomerCode", item.CustomerCode);
        bundle.putString("ContactMan", item.ContactMan);
        bundle.putString("MobilePhone", item.MobilePhone);
        bundle.putString("ContactPhone", item.ContactPhone);
        in.putExtras(bundle);
        customerAddActivity.setResult(Activity.RESULT_OK, in);
        customerAddActivity.finish();

    }

    private void SummitStorage() {
        String CustomerCode = et_customer_code.getText().toString();
        String CustomerName = et_customer_name.getText().toString();
        String ContactMan = et_contact_man.getText().toString();
        String CustomerShortName = et_customer_short_name.getText().toString();
        String MobilePhone = et_mobile_phone.getText().toString();
        String ContactPhone = et_contact_phone.getText().toString();
        String Address = et_address.getText().toString();
        String Email = et_email.getText().toString();
        String Remark = et_remark.getText().toString();

        // A TreeMap keeps its keys in ascending String order, so createSign always receives
        // Address, ContactMan, ContactPhone, CustomerCode, CustomerID, CustomerName,
        // CustomerShortName, Email, MobilePhone, Remark, RequestDate, whatever order the puts run
        // in.
        SortedMap<String, String> signParams = new TreeMap<String, String>();
        signParams.put("CustomerID", String.valueOf(CustomerID));
        signParams.put("CustomerName", CustomerName);
        signParams.put("CustomerCode", CustomerCode);
        signParams.put("ContactMan", ContactMan);
        signParams.put("CustomerShortName", CustomerShortName);
        signParams.put("MobilePhone", MobilePhone);
        signParams.put("ContactPhone", ContactPhone);
        signParams.put("Address", Address);
        signParams.put("Email", Email);
        signParams.put("Remark", Remark);
        // A 14-digit timestamp of year, month, day, hour, minute and second, so the same fields
        // saved in different seconds give createSign different input.
        signParams.put("RequestDate", StringUtil.getCurrDate("yyyyMMddHHmmss"));
        String sign = StringUtil.createSign("UTF-8", signParams);
        // sign is added after createSign has run, so it is not part of its own input. As a
        // lowercase key it sorts after all the uppercase keys.
        signParams.put("sign", sign);
        //网络访问  webApi
        Submit(StringUtil.getRequestXml(signParams));
    }

    /**
     * Fetches one customer for editing on a worker thread and posts the outcome to the handler. It
     * posts 300 with the parsed records, 302 with the ID when the list is empty, and 301 with the
     * ID on a status other than "S" or on any exception. A null response posts nothing, so the
     * form stays blank and no toast appears.
     */
    private static void GetCustomerInfo(final String CustomerID) {
        // Read here on the calling thread, so the tag is the screen number at the time of the
        // call, not at the time the worker runs.
        final int sentNo = screenNo;

        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {

                try {
                    String serviceName = "CustomerInfoGetForApp";
                    Log.e("MPAndroidChart", serviceName);
                    SoapObject so = new SoapObject(customerAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("CustomerID", CustomerID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    // SOAP 1.2 with dotNet set, the ksoap2 encoding for .NET services. ht.call
                    // blocks this worker thread until the reply arrives or the call throws.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property 2 of the reply holds JSON text with a List array, and property
                        // 1 holds the status; only "S" counts as success.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        sp = (SoapPrimitive) ks.getProperty(1);

                        if (sp.getValue().toString().equals("S")) {

                            JSONArray jsonArray = new JSONObject(sRet).getJSONArray("List");
                            ArrayList<CustomerDetailContent.DummyItem> dataList = new ArrayList<CustomerDetailContent.DummyItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                                // A 1-based position in the reply, so the third entry gets 3. The
                                // customer's own ID comes from the CustomerID field.
                                String ID = String.valueOf(i + 1);
                                // getString throws if a key is missing, and parseInt throws on a
                                // non-numeric CustomerID. Either one jumps to the catch, which
                                // posts 301 as for a status other than "S".
                                String CustomerID = jo2.getString("CustomerID");
                                String CustomerName = jo2.getString("CustomerName");
                                String CustomerCode = jo2.getString("CustomerCode");
                                String ContactMan = jo2.getString("ContactMan");
                                String CustomerShortName = jo2.getString("CustomerShortName");
                                String ContactPhone = jo2.getString("ContactPhone");
                                String MobilePhone = jo2.getString("MobilePhone");
                                String Address = jo2.getString("Address");
                                String Email = jo2.getString("Email");
                                String Remark = jo2.getString("Remark");
                                CustomerDetailContent.DummyItem item = CustomerDetailContent.createDummyItem(Integer.parseInt(ID), Integer.parseInt(CustomerID), CustomerCode, CustomerName, CustomerShortName, ContactMan, MobilePhone, ContactPhone, Address, Email, Remark);
                                dataList.add(item);
                            }
                            Message msg = new Message();

                            if (dataList.size() > 0) {
                                msg.obj = dataList;
                                msg.what = 300;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            } else {
                                msg.obj = CustomerID;
                                msg.what = 302;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            }

                        } else {

                            Message msg = new Message();
                            msg.obj = CustomerID;
                            msg.what = 301;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    String s = ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(301, sentNo, 0, CustomerID));
                }
            }
        });

    }

    /**
     * Sends the signed request built by SummitStorage to the CustomerInfoAddForApp service on a
     * worker thread. A success with at least one record posts 200 with the parsed list; an empty
     * list posts 201. A null response posts nothing, so neither toast appears.
     */
    private static void Submit(final String CustomerInfo) {
        final int sentNo = screenNo;

        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {

                try {
                    String serviceName = "CustomerInfoAddForApp";
                    SoapObject so = new SoapObject(customerAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("CustomerInfo", CustomerInfo);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        sp = (SoapPrimitive) ks.getProperty(1);

                        // A status other than "S", like an exception, posts 201, so the screen stays
                        // open with the retry toast.
                        if (sp.getValue().toString().equals("S")) {

                            // The saved record comes back in the same List shape as the lookup's
                            // reply and is parsed field by field the same way. A missing key or a
                            // non-numeric CustomerID throws into the catch, which posts 201.
                            JSONArray jsonArray = new JSONObject(sRet).getJSONArray("List");
                            ArrayList<CustomerDetailContent.DummyItem> dataList = new ArrayList<CustomerDetailContent.DummyItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                                String ID = String.valueOf(i + 1);
                                String CustomerID = jo2.getString("CustomerID");
                                String CustomerName = jo2.getString("CustomerName");
                                String CustomerCode = jo2.getString("CustomerCode");
                                String ContactMan = jo2.getString("ContactMan");
                                String CustomerShortName = jo2.getString("CustomerShortName");
                                String ContactPhone = jo2.getString("ContactPhone");
                                String MobilePhone = jo2.getString("MobilePhone");
                                String Address = jo2.getString("Address");
                                String Email = jo2.getString("Email");
                                String Remark = jo2.getString("Remark");
                                CustomerDetailContent.DummyItem item = CustomerDetailContent.createDummyItem(Integer.parseInt(ID), Integer.parseInt(CustomerID), CustomerCode, CustomerName, CustomerShortName, ContactMan, MobilePhone, ContactPhone, Address, Email, Remark);
                                dataList.add(item);
                            }
                            Message msg = new Message();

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
                            handler.sendMessage(handler.obtainMessage(201, sentNo, 0, ""));
                        }
                    }

                } catch (Exception ex) {
                    String s = ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(201, sentNo, 0, ""));
                }
            }
        });

    }
}
