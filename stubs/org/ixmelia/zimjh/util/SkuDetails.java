// Stand-in for the billing helper's product details.
package org.ixmelia.zimjh.util;

public class SkuDetails {
    String mPrice;

    public String getPrice() {
        return mPrice;
    }
}
