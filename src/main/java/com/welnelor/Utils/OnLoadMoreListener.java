package com.welnelor.Utils;

/**
 * Told when a list binds its last row.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
