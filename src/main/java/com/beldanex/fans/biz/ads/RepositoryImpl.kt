/*
 * Asks the gateway for a booth's ads through the generic RPC service. The answer is JSON with a
 * resultCode and an adsList of items (each with its state "Y"/"N"); a failed call yields its error
 * code and no items.
 */
package com.beldanex.fans.biz.ads

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.common.rpc.RpcException
import com.alipay.mobile.framework.service.ext.SimpleRpcService
import com.mpaas.mgs.adapter.api.MPRpc

class RepositoryImpl : Repository {

    override fun fetchAds(boothCode: String): Pair<String, List<AdsItem>> {
        val request = JSONObject()
        request["boothCode"] = boothCode
        val params = JSONArray()
        params.add(request)
        val answer = try {
            MPRpc.getRpcProxy(SimpleRpcService::class.java).executeRPC(OPERATION_TYPE, params.toJSONString(), null)
        } catch (e: RpcException) {
            return Pair(e.code.toString(), emptyList())
        }
        val result = JSON.parseObject(answer) ?: return Pair("", emptyList())
        val items = result.getJSONArray("adsList")?.map { element ->
            val json = element as JSONObject
            JSON.toJavaObject(json, AdsItem::class.java).apply {
                state = json.getString("state")
                this.boothCode = boothCode
            }
        } ?: emptyList()
        return Pair(result.getString("resultCode") ?: "", items)
    }

    companion object {
        const val OPERATION_TYPE = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.advertisement.queryAds"
    }
}
