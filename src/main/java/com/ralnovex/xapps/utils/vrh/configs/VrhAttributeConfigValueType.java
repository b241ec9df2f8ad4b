/*
 * Value types an attribute config can have; VrhAttributeConfig defaults to ITEM.
 */
package com.ralnovex.xapps.utils.vrh.configs;

public enum VrhAttributeConfigValueType {
	CUSTOM,
	ITEM,
	MAVT_HTTPURL,
	MAVT_NOTESURL,
	MAVT_RID,
	MAVT_UNID,
	MAVT_USERABBREVIATEDNAME,
	MAVT_USERCANONICALNAME,
	MAVT_USERCOMMONNAME,
	MAVT_USEREMAIL,
	MAVT_USERPHOTOURL
}
