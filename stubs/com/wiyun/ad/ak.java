// Stand-in for the WiYun ad SDK (com.wiyun.ad): no network; shows a plain banner.
package com.wiyun.ad;

/** The ad listener; the app implements it with no method. */
public interface ak {
}
