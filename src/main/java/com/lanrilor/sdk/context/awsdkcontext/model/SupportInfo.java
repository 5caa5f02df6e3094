package com.lanrilor.sdk.context.awsdkcontext.model;

/**
 * The console's support contact: an email address and a phone number, either may be empty.
 */
public class SupportInfo
{
    /**
     * Both fields are final and are stored exactly as given, including null.
     */
    public final String email;
    public final String phone;

    public SupportInfo(String email, String phone)
    {
        this.email = email;
        this.phone = phone;
    }
}
