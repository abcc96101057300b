package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** The account: `status` such as "Active", `exp_date` in epoch seconds. */
data class UserInfo(
    @SerializedName("username") val username: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("exp_date") val exp_date: Long? = null,
)
