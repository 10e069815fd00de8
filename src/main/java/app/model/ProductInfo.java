/*
 * A plain mutable holder for a product's code, name, type and validity end date, each set and read
 * through a matching accessor pair with no checks.
 */
package app.model;

public class ProductInfo {
    private String mProductCode;
    private String mProductName;
    private String mType;
    /**
     * The end date is kept as raw text. Nothing here parses or validates it, so date comparisons
     * need parsing by the caller.
     */
    private String mValidityEndDate;

    public String getProductCode() {
        return mProductCode;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getType() {
        return mType;
    }

    public String getValidityEndDate() {
        return mValidityEndDate;
    }

    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setValidityEndDate(String validityEndDate) {
        this.mValidityEndDate = validityEndDate;
    }
}
