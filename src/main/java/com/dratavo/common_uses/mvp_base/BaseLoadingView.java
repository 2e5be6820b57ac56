/*
 * A screen's loading cover: showLoading puts it up, dismissLoading takes it away.
 */
package com.dratavo.common_uses.mvp_base;

public interface BaseLoadingView {
    void showLoading();

    void dismissLoading();
}
