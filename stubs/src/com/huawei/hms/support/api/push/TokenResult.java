// Stand-in for the Huawei push API (com.huawei.hms.support.api.push): the result of a push token
// request; the stand-in never has a token to carry.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
