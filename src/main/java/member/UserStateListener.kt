/*
 * A member service listener that also hears the login expire (the session's token is no longer
 * accepted), besides login and logout.
 */
package member

import com.beldanex.fans.framework.service.member.MemberServiceListener
import com.beldanex.fans.framework.service.member.User

interface UserStateListener : MemberServiceListener {
    fun onLoginExpired(user: User?) {
    }
}
