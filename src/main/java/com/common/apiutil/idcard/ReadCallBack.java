/*
 * Told the outcome of one read of an identity card and an IC card, each success or failure.
 */
package com.common.apiutil.idcard;

import com.common.entity.IdentityMsg;

public interface ReadCallBack {
    void checkICfailed();

    void checkICSuccess(String IDCardInfo);

    void checkIDfailed();

    void checkIDSuccess(IdentityMsg msg);
}
