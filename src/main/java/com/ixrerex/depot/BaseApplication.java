/*
 * Application object holding the process-wide session and configuration state. onCreate sets up
 * the image loader and publishes this instance and the application context through static
 * accessors, so getInstance and getContext return null until it has run. The server URLs are all
 * built from one host base, and the getters fill them from a string resource the first time they
 * are read unset. It also tracks activities weakly for exit, creates a shared MediaService on
 * demand, saves login details to preferences and checks permissions against RightList.
 */
package com.ixrerex.depot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.ixrerex.depot.config.Constants;
import com.ixrerex.depot.image.ImageLoaderConfig;
import com.ixrerex.depot.model.SysRightContent;
import com.ixrerex.depot.model.User;
import com.ixrerex.depot.service.MediaService;
import com.ixrerex.depot.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
    /**
     * Assigned in onCreate and static, so other classes can reach the running application.
     */
    public static BaseApplication baseApplication;
    public String AppName = "";
    public int MemberID;
    public int QuantityDigits = 2;
    public int PriceDigits = 2;
    public int AmountDigits = 2;
    public String ShowHelp = "1";//是否显示客户端帮助 0否 1是
    /**
     * The three addresses stay null until setServerAddress runs, either directly or through a
     * getter's fallback.
     */
    public String WebServerAddress;
    public String AppWebServerAddress;
    public String UpdateAddress;
    public String LoginName = "";
    public String PassWord = "";
    public String UserName = "";
    public int UserID = 0;
    public ArrayList<SysRightContent.DummyItem> RightList;
    public User curUser;
    private static Context mContext;
    private MediaService mediaService;
    // 定义一个集合,用于保存当前在运行的Activity; weak references, so a destroyed activity can be freed
    private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 屏幕方向改变
        // 或者键盘弹出
    }

    public static BaseApplication getInstance() {
        return baseApplication;
    }


    /**
     * 当应用启动时,在onCreate中获得Application的context 这样就可以在其它类中获得Application的Context了
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderConfig.initImageLoader(this, Constants.BASE_IMAGE_CACHE);
        mContext = getApplicationContext();
        baseApplication = this;
    }

    public static Context getContext() {
        return mContext;
    }

    public void setServerAddress(String WebHostAddress) {
        // The host is concatenated as-is, so a base ending in '/' yields
        // '<base>WebServer/DepotService.asmx?WSDL'; without the slash, the path runs straight into
        // the host name.
        WebServerAddress = WebHostAddress + "WebServer/DepotService.asmx?WSDL";
        AppWebServerAddress = WebHostAddress + "WebServer/DepotAppService.asmx?WSDL";
        UpdateAddress = WebHostAddress + "Update/Server.xml";
    }

    public String getServerAddress() {
        // 未设置地址时使用资源中的默认域名
        if (StringUtil.isNullOrEmpty(WebServerAddress)) {
            String host = getString(R.string.webservice_domain);
            // setServerAddress fills all three addresses at once, so this fallback also sets
            // AppWebServerAddress and UpdateAddress.
            setServerAddress(host);
        }
        return WebServerAddress;
    }

    public String getAppServerAddress() {
        // 未设置地址时使用资源中的默认域名
        if (StringUtil.isNullOrEmpty(AppWebServerAddress)) {
            String host = getString(R.string.webservice_domain);
            setServerAddress(host);
        }
        return AppWebServerAddress;
    }

    // 添加Activity到容器中
    public void addActivity(Activity activity) {
        activityList.add(new WeakReference<Activity>(activity));
    }

    // 遍历所有Activity并finish
    public void exit() {
        for (WeakReference<Activity> ref : activityList) {
            Activity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
        // finish() only schedules each activity's teardown; System.exit(0) then ends the whole
        // process with status 0.
        System.exit(0);
    }

    public MediaService getMediaService() {
        // Created on the first call and the same instance is returned on every later call.
        if (mediaService == null) {
            mediaService = new MediaService();
        }
        return mediaService;
    }

    public void setUserInfo(int userID, String userName, String loginName, String passWord) {
        UserID = userID;
        UserName = userName;
        LoginName = loginName;
        PassWord = passWord;
        // Writes to the private 'userInfo' preferences as strings. MemberID is taken from its
        // current field value, so it should be set before this call.
        SharedPreferences.Editor localEditor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
        localEditor.putString("memberid", String.valueOf(MemberID));
        localEditor.putString("userid", String.valueOf(userID));
        localEditor.putString("username", userName);
        localEditor.putString("loginname", loginName);
        localEditor.putString("password", passWord);
        localEditor.putBoolean("loginStat", true);
        localEditor.apply();
    }

    /**
     * 当系统内存过低时调用
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public String getUserID() {
        // This reads curUser, not the UserID field set by setUserInfo; with no current user it
        // returns the literal 'guest'.
        if (curUser == null) {
            return "guest";
        } else {
            return curUser.userId;
        }
    }

    public String getPassWord() {
        // Same rule as getUserID: a fixed literal when no user is set, otherwise that user's
        // stored password.
        if (curUser == null) {
            return "GUEST_PASSWORD_PLACEHOLDER";
        } else {
            return curUser.password;
        }
    }

    public boolean haveRight(int RightID) {
        SysRightContent.DummyItem curItem;
        boolean bResult = false;
        // Linear scan that stops at the first item whose RightID parses to the requested id; for
        // example, items "3" and "7" with RightID 7 return true on the second item. RightList must
        // be set first, and every RightID checked must be numeric for parseInt.
        for (int i = 0; i < RightList.size(); i++) {
            curItem = RightList.get(i);
            if (Integer.parseInt(curItem.RightID) == RightID) {
                bResult = true;
                break;
            }
        }
        return bResult;
    }
}
