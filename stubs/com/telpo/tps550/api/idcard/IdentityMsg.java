/*
 * Stand-in for the service package's identity card record, read and filled by the wrappers through
 * the getters and setters of the library's IdentityMsg.
 */
package com.telpo.tps550.api.idcard;

public class IdentityMsg extends com.common.entity.IdentityMsg {
}
