/*
 * Builds a lookup table that pairs an Android platform method, written as one flat string key,
 * with the permission text recorded for it. The single static method creates a new HashMap, fills
 * it with one put per entry and returns it, so the class keeps no state between calls and each
 * call rebuilds the whole table. Keys join the package path, the class name and the method name
 * with underscores and end in _proxy. Values wrap one permission name in the literal form p(...).
 * Callers look a key up with get and receive null when no entry matches.
 */
package com.ant.mobile.aspect;

import java.util.HashMap;

/**
 * Declares no fields, so nothing is shared between callers. The only member is static, and an
 * instance made through the implicit default constructor carries no data.
 */
public final class PrivacyMap {
    /**
     * Returns a raw HashMap, so get yields Object and a caller has to cast the result to String.
     * Each call allocates and fills a new map, so a caller that edits the returned map never
     * affects later calls. A caller that looks keys up repeatedly can call this once and keep the
     * result rather than pay for about 175 puts every time.
     */
    public static final HashMap init() {
        // Starts at HashMap's default capacity of 16 with load factor 0.75. The 163 distinct keys
        // added below push the table past thresholds of 12, 24, 48 and 96, so it resizes four
        // times and ends at capacity 256, whose threshold of 192 is not reached.
        HashMap map = new HashMap();
        // Worked key: android_telephony_TelephonyManager_sendUssdRequest_proxy splits into package
        // android.telephony, class TelephonyManager, method sendUssdRequest and the fixed _proxy
        // suffix. The value is plain text naming the permission. Nothing in this method checks
        // whether that permission is held.
        map.put("android_telephony_TelephonyManager_sendUssdRequest_proxy", "p(android.permission.CALL_PHONE)");
        // Bluetooth LE advertising entries, from here to the end of this group, all map to the
        // same BLUETOOTH_ADMIN text. They are keyed by both AdvertisingSet and
        // BluetoothLeAdvertiser, so the class segment keeps methods of the two classes apart.
        map.put("android_bluetooth_le_AdvertisingSet_enableAdvertising_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_BluetoothLeAdvertiser_startAdvertising_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_AdvertisingSet_setScanResponseData_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // Repeats the key put two lines above. HashMap.put replaces the value of an existing key,
        // so the map still holds one entry for it, and the later line wins. Changing the value on
        // only one of the two lines therefore takes effect only if it is the last put for that
        // key.
        map.put("android_bluetooth_le_BluetoothLeAdvertiser_startAdvertising_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // The startAdvertisingSet key is put four times in this group, at this line and three more
        // below, all with the same value, which leaves one entry. The same rule holds for every
        // repeated key in the method: the last put decides the stored value.
        map.put("android_bluetooth_le_BluetoothLeAdvertiser_startAdvertisingSet_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_AdvertisingSet_setPeriodicAdvertisingParameters_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_BluetoothLeAdvertiser_startAdvertisingSet_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_AdvertisingSet_setAdvertisingData_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_AdvertisingSet_setAdvertisingParameters_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_BluetoothLeAdvertiser_stopAdvertisingSet_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_BluetoothLeAdvertiser_startAdvertisingSet_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_BluetoothLeAdvertiser_stopAdvertising_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_AdvertisingSet_setPeriodicAdvertisingData_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_AdvertisingSet_setPeriodicAdvertisingEnabled_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_BluetoothLeAdvertiser_startAdvertisingSet_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // Entries mapped to ACCESS_FINE_LOCATION, covering LocationManager, WifiP2pManager and
        // TelephonyManager methods. Entries are not grouped by class, and HashMap iteration does
        // not follow insertion order, so the order of puts matters only for repeated keys.
        map.put("android_location_LocationManager_getGpsStatus_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_net_wifi_p2p_WifiP2pManager_requestGroupInfo_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_telephony_TelephonyManager_requestCellInfoUpdate_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_net_wifi_p2p_WifiP2pManager_requestPeers_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_location_LocationManager_addGpsStatusListener_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_net_wifi_p2p_WifiP2pManager_createGroup_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_net_wifi_p2p_WifiP2pManager_requestDeviceInfo_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_net_wifi_p2p_WifiP2pManager_discoverServices_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        // Same createGroup key as three lines above with an identical value, so the map keeps a
        // single entry.
        map.put("android_net_wifi_p2p_WifiP2pManager_createGroup_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_net_wifi_p2p_WifiP2pManager_addLocalService_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        // Keys can name a listener callback such as PhoneStateListener.onCellLocationChanged as
        // well as a method a caller invokes. The key format makes no distinction between the two.
        map.put("android_telephony_PhoneStateListener_onCellLocationChanged_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_net_wifi_p2p_WifiP2pManager_discoverPeers_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        // The only SEND_SMS entry in the table.
        map.put("android_telephony_SmsManager_sendDataMessage_proxy", "p(android.permission.SEND_SMS)");
        // Entries for one class may carry different permission text. WifiInfo.getMacAddress is
        // stored with ACCESS_FINE_LOCATION here, while getBSSID and getSSID of the same class are
        // stored with ACCESS_WIFI_STATE further down. Lookups work per key, never per class.
        map.put("android_net_wifi_WifiInfo_getMacAddress_proxy", "p(android.permission.ACCESS_FINE_LOCATION)");
        map.put("android_bluetooth_BluetoothAdapter_getScanMode_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // stopScan is put twice, here and two lines below, with the same value, which leaves one
        // entry.
        map.put("android_bluetooth_le_BluetoothLeScanner_stopScan_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_BluetoothLeScanner_flushPendingScanResults_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_le_BluetoothLeScanner_stopScan_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_isDiscovering_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_cancelDiscovery_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // AudioRecord.Builder is a nested class, and its key spells it as AudioRecord_Builder.
        // Because underscores also separate package segments, the key does not show where the
        // package ends. A lookup key for a nested class only matches if the outer and inner class
        // names are joined with an underscore.
        map.put("android_media_AudioRecord_Builder_build_proxy", "p(android.permission.RECORD_AUDIO)");
        map.put("android_telephony_TelephonyManager_getUiccCardsInfo_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getNai_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_endCall_proxy", "p(android.permission.ANSWER_PHONE_CALLS)");
        // Keys carry no parameter types, so every method of one class that shares a name maps to
        // one key and one permission. Both openCamera lines, this one and the next, store the same
        // entry.
        map.put("android_hardware_camera2_CameraManager_openCamera_proxy", "p(android.permission.CAMERA)");
        map.put("android_hardware_camera2_CameraManager_openCamera_proxy", "p(android.permission.CAMERA)");
        // Start of a long block of classic Bluetooth, GATT, HID, health, headset and hearing-aid
        // entries, every one mapped to BLUETOOTH_ADMIN. Methods named alike in different classes,
        // such as getConnectionState or getDevicesMatchingConnectionStates, stay separate keys
        // because the class segment differs.
        map.put("android_bluetooth_BluetoothA2dp_isA2dpPlaying_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_createL2capChannel_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_createInsecureL2capChannel_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_close_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_reportError_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHearingAid_getDevicesMatchingConnectionStates_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_listenUsingInsecureRfcommWithServiceRecord_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_setPreferredPhy_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHealth_getConnectionState_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_cancelConnection_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_executeReliableWrite_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_readDescriptor_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_disconnect_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_readPhy_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_readCharacteristic_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHeadset_sendVendorSpecificResultCode_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_createBond_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_getName_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_listenUsingRfcommWithServiceRecord_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_getBondState_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_listenUsingL2capChannel_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHeadset_getDevicesMatchingConnectionStates_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_setCharacteristicNotification_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothA2dp_getConnectionState_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothManager_getDevicesMatchingConnectionStates_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothA2dp_getDevicesMatchingConnectionStates_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_setPin_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_getProfileConnectionState_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHeadset_stopVoiceRecognition_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_beginReliableWrite_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHeadset_getConnectedDevices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHearingAid_getConnectedDevices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_requestMtu_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_disable_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_getType_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_getUuids_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_replyReport_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_writeCharacteristic_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_createInsecureRfcommSocketToServiceRecord_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHealth_connectChannelToSource_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // abortReliableWrite is put again further down with the same value, so only one entry
        // results.
        map.put("android_bluetooth_BluetoothGatt_abortReliableWrite_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHeadset_getConnectionState_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHealth_getDevicesMatchingConnectionStates_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_sendResponse_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_getConnectionState_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_listenUsingInsecureL2capChannel_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHealth_unregisterAppConfiguration_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // connectGatt is put four times in this block, here and at three later lines, all with the
        // same text, which leaves a single entry. Those four puts account for three of the twelve
        // repeated puts in the method.
        map.put("android_bluetooth_BluetoothDevice_connectGatt_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_setName_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_addService_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHealth_getMainChannelFd_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_readPhy_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_discoverServices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_removeService_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_disconnect_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHealth_registerSinkAppConfiguration_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_connect_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_clearServices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_getConnectedDevices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_enable_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_connectGatt_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_fetchUuidsWithSdp_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothManager_getConnectionState_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothAdapter_getBondedDevices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_notifyCharacteristicChanged_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_getDevicesMatchingConnectionStates_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // BluetoothSocket.connect, BluetoothGatt.connect, BluetoothGattServer.connect and
        // BluetoothHidDevice.connect are four distinct keys, since the class segment of each
        // differs.
        map.put("android_bluetooth_BluetoothSocket_connect_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothManager_openGattServer_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_unregisterApp_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_connect_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_setPreferredPhy_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGattServer_connect_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothManager_getConnectedDevices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHealth_disconnectChannel_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_registerApp_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_readRemoteRssi_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHidDevice_sendReport_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_requestConnectionPriority_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_abortReliableWrite_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_close_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothGatt_writeDescriptor_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_connectGatt_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHearingAid_getConnectionState_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothA2dp_getConnectedDevices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // getName appears under both BluetoothAdapter and BluetoothDevice, giving two keys that
        // happen to share one value.
        map.put("android_bluetooth_BluetoothAdapter_getName_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHeadset_isAudioConnected_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_createRfcommSocketToServiceRecord_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_connectGatt_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothDevice_getBluetoothClass_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        map.put("android_bluetooth_BluetoothHealth_getConnectedDevices_proxy", "p(android.permission.BLUETOOTH_ADMIN)");
        // WallpaperManager entries, all mapped to READ_EXTERNAL_STORAGE.
        map.put("android_app_WallpaperManager_getDrawable_proxy", "p(android.permission.READ_EXTERNAL_STORAGE)");
        map.put("android_app_WallpaperManager_getWallpaperFile_proxy", "p(android.permission.READ_EXTERNAL_STORAGE)");
        map.put("android_app_WallpaperManager_getFastDrawable_proxy", "p(android.permission.READ_EXTERNAL_STORAGE)");
        map.put("android_app_WallpaperManager_peekFastDrawable_proxy", "p(android.permission.READ_EXTERNAL_STORAGE)");
        // Phone-state entries span TelephonyManager, TelecomManager, SubscriptionManager,
        // PhoneStateListener and SubscriptionInfo, all mapped to READ_PHONE_STATE.
        // getVoiceMailNumber appears under both TelephonyManager and TelecomManager, and these
        // stay two separate keys.
        map.put("android_telephony_TelephonyManager_getVoiceMailNumber_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_showInCallScreen_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_getDefaultOutgoingPhoneAccount_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getCarrierConfig_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_getCallCapablePhoneAccounts_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getGroupIdLevel1_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_isInCall_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_SubscriptionManager_isActiveSubscriptionId_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_SubscriptionManager_getActiveSubscriptionInfoForSimSlotIndex_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_PhoneStateListener_onCallForwardingIndicatorChanged_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getVoiceMailAlphaTag_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_SubscriptionManager_getActiveSubscriptionInfoCount_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_PhoneStateListener_onMessageWaitingIndicatorChanged_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getVisualVoicemailPackageName_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_SubscriptionManager_getActiveSubscriptionInfoList_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_isVoiceMailNumber_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getForbiddenPlmns_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getVoiceNetworkType_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_getUserSelectedOutgoingPhoneAccount_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_getSelfManagedPhoneAccounts_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getDeviceSoftwareVersion_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getNetworkType_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getCallState_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_SubscriptionManager_getActiveSubscriptionInfo_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_SubscriptionManager_getOpportunisticSubscriptions_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_PhoneStateListener_onCallStateChanged_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_isInManagedCall_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telephony_TelephonyManager_getDataNetworkType_proxy", "p(android.permission.READ_PHONE_STATE)");
        map.put("android_telecom_TelecomManager_getVoiceMailNumber_proxy", "p(android.permission.READ_PHONE_STATE)");
        // The only ACCESS_COARSE_LOCATION entry. Other cell and location lookups above use
        // ACCESS_FINE_LOCATION, so the stored text depends entirely on the exact key.
        map.put("android_telephony_TelephonyManager_getNeighboringCellInfo_proxy", "p(android.permission.ACCESS_COARSE_LOCATION)");
        // android.hardware.Camera keys sit apart from the camera2 CameraManager key because the
        // package path is part of the key, although both map to CAMERA.
        map.put("android_hardware_Camera_setPreviewCallback_proxy", "p(android.permission.CAMERA)");
        map.put("android_hardware_Camera_setPreviewCallbackWithBuffer_proxy", "p(android.permission.CAMERA)");
        // setOutputFile is put twice with the same value, here and on the next line, so the map
        // ends with one entry for it.
        map.put("android_media_MediaRecorder_setOutputFile_proxy", "p(android.permission.RECORD_AUDIO)");
        map.put("android_media_MediaRecorder_setOutputFile_proxy", "p(android.permission.RECORD_AUDIO)");
        map.put("android_telephony_SubscriptionInfo_getNumber_proxy", "p(android.permission.READ_PHONE_STATE)");
        // WifiInfo getBSSID and getSSID map to ACCESS_WIFI_STATE, the only entries with that text.
        map.put("android_net_wifi_WifiInfo_getBSSID_proxy", "p(android.permission.ACCESS_WIFI_STATE)");
        map.put("android_net_wifi_WifiInfo_getSSID_proxy", "p(android.permission.ACCESS_WIFI_STATE)");
        // Environment.getRootDirectory is a static method, and its key uses the same package,
        // class and method form as the instance methods above.
        map.put("android_os_Environment_getRootDirectory_proxy", "p(android.permission.READ_EXTERNAL_STORAGE)");
        // The only GET_TASKS entry, and the last put before the map is returned.
        map.put("android_app_ActivityManager_getRunningAppProcesses_proxy", "p(android.permission.GET_TASKS)");
        // Returns the same mutable map that was filled above, with no read-only wrapper. It holds
        // 163 distinct keys from 175 puts. No value stored is null, so a null from get always
        // means the key is absent, and containsKey gives the same answer.
        return map;
    }
}
