// Stand-in for the mPaaS inside SDK's contact model: one phone contact picked by the user (name and number).
package com.alipay.mobile.nebulaappproxy.inside.contact;

public class ContactAccount {
    public String name;
    public String phoneNumber;
}
