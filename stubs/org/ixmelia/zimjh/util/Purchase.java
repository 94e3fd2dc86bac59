// Stand-in for the billing helper's purchase record.
package org.ixmelia.zimjh.util;

public class Purchase {
    String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
