/*
 * Gson-mapped category: each nullable field is bound to an explicit JSON key and stays null when
 * that key is absent.
 */
package com.tortavik.lens.helpers.models

import com.google.gson.annotations.SerializedName

class Category {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("receipts_count")
    var receiptsCount: Int? = null

    @SerializedName("spent")
    var spent: Float? = null

    @SerializedName("type")
    var type: String? = null

    /**
     * String codes kept on the class; type is a plain string and is not limited to these values.
     */
    companion object {
        const val INCOME = "mi_income"
        const val COST_OF_GOODS = "mo_cogs"
        const val EXPENSE = "mo_expense"
        const val REFUND = "mi_refund"
    }
}
