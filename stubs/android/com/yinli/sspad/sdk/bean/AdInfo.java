// Stand-in for the ad SDK's ad description (the real SDK is not served by any registry).
package com.yinli.sspad.sdk.bean;

public class AdInfo {
}
