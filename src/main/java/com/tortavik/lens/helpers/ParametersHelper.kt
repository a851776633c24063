/*
 * Reads per-upload settings from the process data that TortavikLensHelper's uploading process
 * helper keeps for an uploadId, and returns fallbacks instead of failing.
 */
package com.tortavik.lens.helpers

object ParametersHelper {
    var testEnable = false
    private const val DEFAULT_DOCUMENT_TYPE = "receipt"
    private const val EXCEPTION_UNIT_TEST = "unit test"

    fun getDocumentType(uploadId: String): String{
        return TortavikLensHelper.getUploadingProcessHelper()
            .getProcessData(uploadId)?.data?.documentType ?: DEFAULT_DOCUMENT_TYPE
    }

    fun getCategories(uploadId: String): ArrayList<String>?{
        val processData = TortavikLensHelper.getUploadingProcessHelper().getProcessData(uploadId)
        return try {
            // With testEnable on, this forces the catch path, so the method returns null. Any
            // other exception while copying also yields null, as do missing categories.
            if(testEnable) throw Exception(EXCEPTION_UNIT_TEST)
            val categories = processData?.data?.categories
            categories?.let {
                val arrayCategories = ArrayList<String>()
                for(i in 0 until it.length()){
                    arrayCategories.add(it.getString(i))
                }
                arrayCategories
            }
        }
        catch (e: Exception){
            null
        }
    }

}
