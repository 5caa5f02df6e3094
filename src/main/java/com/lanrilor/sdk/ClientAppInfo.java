package com.lanrilor.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.lanrilor.sdk.appinfo.BundleCallback;
import com.lanrilor.sdk.appinfo.ClientAppInfoHelper;

/**
 * {@link ClientAppInfo} is the basic representation for all app  installation related information.
 * It contains the following fields:
 * <p>
 * <ul>
 * <li> State : Reflects the current installation status for the app</li>
 * <li> EligibleAction : Provides an indication about the actions that can be applied to this app e.g, install,upgrade etc.</li>
 * <li> AppPath : Path on the device where the updated installer for the app can be found.</li>
 * <li> Package Name: Identifier for the client app in question</li>
 * <li> Version: Version for the updated installer file.</li>
 * <li> requestedAction: The action a client app needs to perform as a result of any updates received for it.</li>
 * </ul>
 * <p>
 * This class also holds a result receiver that passes update results on to the status listener.
 * 
 *
 */
public class ClientAppInfo {

    private int state = -1;
    private int eligibleAction = 0;

    //Whenever there is an update pending, this field will indicate which action the client needs to perform
    private int requestedAction = 0;
    private String packageName = "";
    private String appPath = "";
    private String version = "";
    private BundleCallback statusListener = null;

    private ResultReceiver resultReceiver;

    public ClientAppInfo(int state, String path, String packageName, String version, int requestedAction, int eligibleAction)
    {
        this.state = state;
        this.appPath = path;
        this.packageName = packageName;
        this.version = version;
        this.requestedAction = requestedAction;
        this.eligibleAction = eligibleAction;
        resultReceiver = new ClientInfoReceiver(new Handler(Looper.getMainLooper()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ClientAppInfo.class != o.getClass()) return false;

        ClientAppInfo that = (ClientAppInfo) o;

        if (state != that.state) return false;
        if (eligibleAction != that.eligibleAction) return false;
        if (requestedAction != that.requestedAction) return false;
        if (!packageName.equals(that.packageName)) return false;
        if (appPath != null ? !appPath.equals(that.appPath) : that.appPath != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (statusListener != null ? !statusListener.equals(that.statusListener) : that.statusListener != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = state;
        result = 31 * result + eligibleAction;
        result = 31 * result + requestedAction;
        result = 31 * result + packageName.hashCode();
        result = 31 * result + (appPath != null ? appPath.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (statusListener != null ? statusListener.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ClientAppInfo{" +
                "state=" + state +
                ", eligibleAction=" + eligibleAction +
                ", requestedAction=" + requestedAction +
                ", packageName='" + packageName + '\'' +
                ", appPath='" + appPath + '\'' +
                ", version='" + version + '\'' +
                ", statusListener=" + statusListener +
                ", resultReceiver=" + resultReceiver +
                '}';
    }

    private class ClientInfoReceiver extends ResultReceiver {

        ClientInfoReceiver(Handler handler)
        {
            super(handler);
        }

        private void updateFromBundle(Bundle info){
            //Update has been completed
            ClientAppInfo clientInfo = ClientAppInfoHelper.convertBundleToAppInfo2(info);
            if(clientInfo != null){
                requestedAction = 0;
                state = clientInfo.state;
                eligibleAction = clientInfo.eligibleAction;
            }
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            Log.d("ClientAppInfo", " onReceiveResult - resultCode : "+resultCode);

            if(statusListener != null){
                if(resultCode == 200){
                    updateFromBundle(resultData);
                    statusListener.onSuccess(resultData);
                }
                if(resultCode == 400){
                    statusListener.onFailure(resultData);
                }
            }

        }
    }


}
