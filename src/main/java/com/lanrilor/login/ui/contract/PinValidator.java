/*
 * Login view that also checks, compares and clears PIN entry and reports its limits.
 */
package com.lanrilor.login.ui.contract;

public interface PinValidator extends LoginView
{
    int comparePin(char[] pin, char[] confirmPin);

    int validatePin(char[] pin);

    String getPinDigits(int isPinEdited);

    int countDigits(char[] mCode);

    int getMaxLength();

    int getAttemptCount();

    void clearPin();
}
