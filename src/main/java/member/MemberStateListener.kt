/*
 * A member-service listener that also hears when the logged-in user became invalid (session
 * expired). Registered with the member service like any MemberServiceListener.
 */
package member

import com.beldanex.fans.framework.service.member.MemberServiceListener
import com.beldanex.fans.framework.service.member.User

interface MemberStateListener : MemberServiceListener {
    fun onUserInvalid(user: User?) {}
}
