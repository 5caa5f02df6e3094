/*
 * Keeps a bounded list of earlier passcode entries, oldest first, and checks a new passcode
 * against them through the pin store of the given context, which must implement
 * UnifiedPinComponents.
 */
package com.lanrilor.login.ui.session;

import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.ui.model.PasscodeHistory;

import java.util.List;

/**
 * Utility class to capture and validate passcode history as per configured
 * policy settings.
 * 
 */
public class PasscodeHistoryTracker {

	private int historyLimit;
	private List<String> historyList;

	public PasscodeHistoryTracker(PasscodeHistory history, int limit) {
		this.historyList = history.historyList;
		this.historyLimit = limit;

		// Trimming to one below the limit leaves room for the next add: with limit 3 and five
		// entries, the last two remain, and limit 1 empties the list.
		trimHistory(limit - 1);
	}

	public void addToHistory(String value) {
		if(historyLimit > 0) {
			// Removes entries from the front until the list is below the limit, so after the add
			// it holds at most historyLimit entries.
			while (historyList.size() >= historyLimit) {
				historyList.remove(0);
			}

			historyList.add(value);
		}
	}

	private void trimHistory(int newSize) {
		if (newSize <= 0) {
			historyList.clear();
		}
		while (newSize < historyList.size()) {
			historyList.remove(0);
		}
	}

	public boolean matchesHistory(byte[] passcode, Context context) {
		if (historyLimit > 0)
			if(((UnifiedPinComponents) context).getPinStore()
					.decrypt(passcode) != null)
				return true;

		// each entry holds a hash and its salt separated by a space
		for (String val : historyList) {
			// An entry without a space makes section[1] throw ArrayIndexOutOfBoundsException.
			String[] section = val.split(" ");
			String hash = section[0];
			String salt = section[1];

			if (((UnifiedPinComponents) context).getPinStore()
					.verifyPin(passcode, hash, salt))
				return true;
		}

		return false;
	}

	public PasscodeHistory getHistory() {
		return new PasscodeHistory(historyList);
	}

}
