// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served by any registry): receiver of the ids.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
