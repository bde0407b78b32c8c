/*
 * Source of the ad list of a booth (an ad slot such as "APP_LAUNCH"): the server's result code
 * ("10000" on success) and its items.
 */
package com.beldanex.fans.biz.ads

interface Repository {
    fun fetchAds(boothCode: String): Pair<String, List<AdsItem>>
}
