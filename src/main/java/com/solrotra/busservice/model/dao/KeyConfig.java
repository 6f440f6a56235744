/*
 * Names the slots of DataManager's string map; each constant's name follows the "KEY" prefix, so
 * REAL_NAME becomes "KEYREAL_NAME".
 */
package com.solrotra.busservice.model.dao;

public enum KeyConfig {
	
    USER_IMAGE,
    USER_TYPE,
    REAL_NAME,
    LOGIN_DATA,
    QUERY_STATION,
    BusLineReg,

    SnapshotChecking,
    SnapshotChecked,
    SnapshotMyTalks,
    SnapshotMyNotices,
    
    SnapshotNotices,
    SnapshotMyReminders,
    
    SnapshotCardRecord,
    SnapshotMyFeedbacks,
    SnapshotBusTalk,
    
    PublicTalkSid,
    PublicTalkSname,
    PublicTalkStype,
}
