/*
 * Holds the state of one product purchase flow; apart from the unset fields, category and package
 * start as "default", transaction as "incomplete", months as "0" and sale type as "card".
 */
package app.model;

/**
 * POJO holding product purchase state.
 *
 */

public class ProductPurchaseState {

    private String mStrScreenVisited;
    private boolean mIsProductAddedToCart;
    private boolean mIsViewMoreDetails;
    private boolean mIsInAppCall;
    private String mStrProductType;
    private String mStrProductCategory = "default";
    private String mStrProductPackage = "default";
    private String mStrTransactionStatus = "incomplete";
    private String mStrNoOfMonths = "0";
    private String mStrSaleType = "card";
}
