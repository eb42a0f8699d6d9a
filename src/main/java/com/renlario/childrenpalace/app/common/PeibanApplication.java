/*
 * Holds process-wide state for the app: the logged-in user, XMPP manager, current activity, cached
 * customer record, device token, stored login list, map location and a shared thread pool.
 * onCreate stores the instance in a static field, so getInstance and getContext return null until
 * Android has created the application. Many getters build their value on first call from a blank
 * object, a database lookup or a system service, then keep it in a field until a setter replaces
 * it.
 */
package com.renlario.childrenpalace.app.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.renlario.childrenpalace.app.cache.UserInfoCache;
import com.renlario.childrenpalace.app.op.XmppManager;
import com.renlario.childrenpalace.app.op.adapter.FriendListAction;
import com.renlario.childrenpalace.app.vo.CompInfoVo;
import com.renlario.childrenpalace.app.vo.CustomerVo;
import com.renlario.childrenpalace.app.vo.LoginUserVo;
import com.renlario.childrenpalace.app.vo.MapVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.XddInfoVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalDb;

/**
 * 程序级参数管理
 */
public class PeibanApplication extends Application {
    public boolean m_bKeyRight = true;
    private static PeibanApplication mInstance = null;
    private Activity activity;
    private UserInfoVo userInfoVo;
    private XmppManager xmppManager;
    /**
     * -1 means the version has not been read yet.
     */
    private int localVersion = -1;
    private FriendListAction friendListAction;
    private Bitmap bitmap;
    private CustomerVo customerVo;
    private String tokenString;
    private List<LoginUserVo> loginUserVos;
    private ExecutorService threadPool;
    private MapVo curMapVo;
    private XddInfoVo xddInfoVo;
    private Boolean isgetxdd = false;
    //百度地图授权Key
    public static final String strKey = "YOUR_BAIDU_MAP_KEY";
    private List<CompInfoVo> compVos;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run first so that code running later in the process can reach this object
        // through getInstance.
        this.mInstance = this;
        //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
    }

    public XmppManager getXmppManager() {
        return xmppManager;
    }

    public void setXmppManager(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.mInstance = this;
        this.activity = activity;
    }

    public static PeibanApplication getContext() {
        return mInstance;
    }

    public static PeibanApplication getInstance() {
        return mInstance;
    }

    public UserInfoVo getUserInfoVo() {
        // A blank user is created on demand, so callers never get null here.
        if (this.userInfoVo == null) {
            this.userInfoVo = new UserInfoVo();
        }
        return userInfoVo;
    }

    public void setUserInfoVo(UserInfoVo userInfoVo) {
        this.userInfoVo = userInfoVo;
        // Every set also writes the user to UserInfoCache, not only to memory.
        new UserInfoCache(this.getBaseContext()).cacheUserInfo(userInfoVo);
    }

    public int getLocalVersion() {
        // The value is cached after the first successful read; if the lookup throws, it stays -1
        // and the next call tries again.
        if (this.localVersion != -1) {
            return this.localVersion;
        }
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            this.localVersion = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.localVersion;
    }

    public FriendListAction getFriendListAction() {
        if (this.friendListAction == null) {
            // Built with the base context, the current user and a null third argument, then reused
            // until setFriendListAction replaces it.
            this.friendListAction = new FriendListAction(this.getBaseContext(), this.getUserInfoVo(), null);
        }
        return friendListAction;
    }

    public void setFriendListAction(FriendListAction friendListAction) {
        this.friendListAction = friendListAction;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public CustomerVo getCustomerVo() {
        if (this.customerVo == null) {
            // Reads the current user's row by user id from that user's FinalDb; if the lookup
            // returns null, the field stays null and the next call queries again.
            FinalDb db = FinalFactory.createFinalDb(this.getBaseContext(), this.getUserInfoVo());
            customerVo = db.findById(this.getUserInfoVo().getUserId(), CustomerVo.class);
        }
        return customerVo;
    }

    public void setCustomerVo(CustomerVo customerVo) {

        this.customerVo = customerVo;
    }

    public String getToken() {
        // The token is the telephony device id, or, when that is empty, "wifi" followed by the
        // Wi-Fi MAC address with its colons removed; it is cached once non-empty.
        if (TextUtils.isEmpty(tokenString)) {
            Logger.v("xdyLog.Show", "读取token");
            TelephonyManager phoneMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            tokenString = phoneMgr.getDeviceId();
            if (TextUtils.isEmpty(tokenString)) {
                WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
                // When neither source yields a value, the empty token is returned and both lookups
                // repeat on the next call.
                if (wifiInfo != null) {
                    String macAddr = wifiInfo.getMacAddress();
                    tokenString = "wifi" + macAddr.replace(":", "");
                }
            }
        }
        return tokenString;
    }

    public List<LoginUserVo> getLoginUserVos() {
        if (loginUserVos == null) {
            loginUserVos = new ArrayList<LoginUserVo>();
        }
        // An empty list triggers a reload, so an empty login table is queried again on every call.
        if (loginUserVos.size() == 0) {
            // The login list is kept in the FinalDb opened for a UserInfoVo whose phone is "888";
            // UpdateLoginUserVos opens the same database.
            UserInfoVo userInfoVo_888 = new UserInfoVo();
            userInfoVo_888.setPhone("888");
            FinalDb db = FinalFactory.createFinalDb(this, userInfoVo_888);
            loginUserVos = db.findAll(LoginUserVo.class);

        }
        return loginUserVos;
    }


    public void UpdateLoginUserVos(LoginUserVo loginUserVo) {
        UserInfoVo userInfoVo_888 = new UserInfoVo();
        userInfoVo_888.setPhone("888");
        FinalDb db = FinalFactory.createFinalDb(this, userInfoVo_888);
        // The order matters: clear the old last-login flag, delete any earlier row for this phone,
        // save the new row, then reload the cached list so it matches the table.
        db.execSql("update tb_loginusers set islast = '0' where islast = '1'");
        db.deleteById(LoginUserVo.class, loginUserVo.getPhone()); //如果已经登录过，就把之前的删除掉
        db.save(loginUserVo);
        loginUserVos = db.findAll(LoginUserVo.class);
    }


    public MapVo getCurMapVo() {
        if (curMapVo == null) {
            // This default location, Fuzhou with area code 350100, is used until setCurMapVo is
            // called.
            curMapVo = new MapVo();
            curMapVo.setAreaCode("350100");
            curMapVo.setAreaName("福州市");
            curMapVo.setLat("26.109402");
            curMapVo.setLng("119.25886");
        }
        return curMapVo;
    }

    public void setCurMapVo(MapVo curMapVo) {

        this.curMapVo = curMapVo;
    }


    public ExecutorService getThreadPool() {
        // A pool of 3 threads is created on first use (or after it was shut down) and shared by
        // all callers.
        if (threadPool == null || threadPool.isShutdown()) {
            threadPool = Executors.newFixedThreadPool(3);
        }

        return threadPool;
    }


    public Boolean getIsgetxdd() {
        return isgetxdd;
    }

    public void setIsgetxdd(Boolean isgetxdd) {
        this.isgetxdd = isgetxdd;
    }

    public XddInfoVo getXddInfoVo() {
        if (xddInfoVo == null) {
            xddInfoVo = new XddInfoVo();
        }
        return xddInfoVo;
    }

    public void setXddInfoVo(XddInfoVo xddInfoVo) {
        this.xddInfoVo = xddInfoVo;
    }

    public List<CompInfoVo> getCompVos() {
        return compVos;
    }

    public void setCompVos(List<CompInfoVo> compVos) {
        this.compVos = compVos;
    }
}
