package com.tortavik.lens.helpers;

/**
 * Document kinds the lens captures. value is the name used in the settings JSON and in upload
 * requests. Written in Java so Kotlin can read it both as .value and as getValue().
 */
public enum DocumentType {
    RECEIPT("receipt"),
    LONG_RECEIPT("long_receipt"),
    CHECK("check"),
    CREDIT_CARD("credit_card"),
    BUSINESS_CARD("business_card"),
    BILL("bill"),
    BARCODES("barcodes"),
    CODE("code"),
    OTHER("other"),
    W2("w2"),
    W9("w9"),
    BANK_STATEMENTS("bank_statements"),
    INSURANCE_CARD("insurance_card"),
    PASSPORT("passport"),
    DRIVER_LICENSE("driver_license"),
    NUTRITION_FACTS("nutrition_facts"),
    SHIPPING_LABEL("shipping_label"),
    ANY_DOCUMENT("any_document");

    private final String value;

    DocumentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
