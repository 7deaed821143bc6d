/*
 * Ordered queue of page numbers still to fetch, starting as 0 to total_page - 1. pop takes the
 * front and throws IndexOutOfBoundsException when the queue is empty. The setPriority methods move
 * runs of pages to the front.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import java.util.ArrayList;
import java.util.List;

class LRUList {
    final CloudOfficeConvert owner;

    private List mPrioPage;
    private int mTotalPage = 0;

    LRUList(final CloudOfficeConvert arg_owner, final int total_page) {
        owner = arg_owner;
        mPrioPage = new ArrayList();
        for (int i = 0; i < total_page; i++) {
            mPrioPage.add(new Integer(i));
        }
        mTotalPage = total_page;
    }

    public synchronized int pop() {
        if (mPrioPage.size() < 1) {
            throw new IndexOutOfBoundsException();
        }
        final int pageno = (Integer) mPrioPage.get(0);
        mPrioPage.remove(0);
        return pageno;
    }

    synchronized void setPriorityPage(final int pageno) {
        setPriorityPage(pageno, mTotalPage);
    }

    /*package*/
    synchronized void setPriorityPage(final int pageno, final int totl) {
        final List todoLst = new ArrayList();
        final int incr = (pageno < totl) ? 1 : -1;
        int page = pageno;
        while (page != totl) {
            final int idx = mPrioPage.indexOf(new Integer(page));
            if (idx >= 0) {
                final Object v = mPrioPage.get(idx);
                todoLst.add(v);
                mPrioPage.remove(idx);
            }
            page += incr;
        }
        todoLst.addAll(mPrioPage);
        mPrioPage = todoLst;
    }

    /**
     * Resets to ascending order, puts pageno - ipp onward first, then moves pageno up to pageno +
     * ipp - 1 ahead of those. E.g. pages 0 to 9 with pageno 4 and ipp 1 give 4, 3, 5, 6, 7, 8, 9,
     * 0, 1, 2.
     */
    synchronized void setPriorityPageIpp(final int pageno, final int ipp) {
        setPriorityPage(0);
        setPriorityPage(pageno - ipp);
        setPriorityPage(pageno, pageno + ipp);
    }

    synchronized int size() {
        return mPrioPage.size();
    }
}
