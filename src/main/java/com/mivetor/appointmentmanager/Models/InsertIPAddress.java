/*
 * Bundles two integer IDs and an IP address string as public fields with capitalised names,
 * assigned from the lower-case constructor parameters.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class InsertIPAddress implements Serializable {

    public int ProductId;
    public int CompanyId;
    public String IPAddress;

    public InsertIPAddress(int productId, int companyId, String ipAddress) {
        ProductId = productId;
        CompanyId = companyId;
        IPAddress = ipAddress;
    }

    private static final long serialVersionUID = 1L;
}
