/*
 * A member-service listener for the events a screen follows while it shows something tied to the
 * logged-in user (login, logout, account removal). Registered with the member service like any
 * MemberServiceListener.
 */
package member

import com.beldanex.fans.framework.service.member.MemberServiceListener

interface MemberListener : MemberServiceListener
