/*
 * Gson model holding passcode history entries under the key historyList; the constructor stores
 * the caller's list itself, so both share later changes.
 */
package com.lanrilor.login.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PasscodeHistory {

    @SerializedName("historyList")
    public List<String> historyList;

    public PasscodeHistory(List<String> historyList) {
        this.historyList = historyList;
    }

    @Override
    public String toString() {
        return "PasscodeHistory{" +
                "historyList=" + historyList +
                '}';
    }
}
