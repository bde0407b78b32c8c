// Stand-in for the mPaaS location API's provider contract (none of its calls are made here).
package com.alipay.mobile.lbs.api;

public interface IMLBSApiProvider {
}
