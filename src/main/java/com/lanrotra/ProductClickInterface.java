/*
 * Callback that passes one parsed CSVModel entry to its implementer.
 */
package com.lanrotra;

import com.lanrotra.models.CSVModel;

public interface ProductClickInterface {
    void onProductClick(CSVModel parsedData);
}
