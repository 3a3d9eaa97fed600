/*
 * Bundles two integer IDs and a version string as public fields with capitalised names, each
 * assigned from the constructor's lower-case parameter.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class CheckLatestVersion implements Serializable {

    public int ProductId;
    public int CompanyId;
    public String Version;

    public CheckLatestVersion(int productId, int companyId, String version) {
        ProductId = productId;
        CompanyId = companyId;
        Version = version;
    }

    private static final long serialVersionUID = 1L;
}
