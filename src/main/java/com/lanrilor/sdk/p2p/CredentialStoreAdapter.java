/*
 * Adapts the validate credential channel's CredentialStore to an SDKDataModelImpl built from the
 * given context, so every getter and setter forwards straight to the data model. The password
 * accessors read and write the data model's group user id, and the username accessors read and
 * write its username.
 */
package com.lanrilor.sdk.p2p;

import android.content.Context;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;

public class CredentialStoreAdapter implements ValidateCredentialP2PChannel.CredentialStore {
    SDKDataModel dataModel;

    public CredentialStoreAdapter(Context applicationContext) {
        dataModel = new SDKDataModelImpl(applicationContext);
    }

    @Override
    public char[] getPassword() {
        return dataModel.getGroupUserId();
    }

    @Override
    public void setPassword(char[] value) {
        dataModel.setGroupUserId(value);
    }

    @Override
    public String getUsername() {
        return dataModel.getUsername();
    }

    @Override
    public void setUsername(String value) {
        dataModel.setUsername(value);
    }
}
