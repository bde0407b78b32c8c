/*
 * The signed-in account as the member service knows it; the user id is empty when no one is
 * signed in or the service is not there.
 */
package account

import com.alipay.mobile.framework.LauncherApplicationAgent
import com.beldanex.fans.framework.service.member.MemberService
import com.beldanex.fans.framework.service.member.User

object AccountHolder {
    @JvmStatic
    fun getUserId(): String {
        return getCurrentUser()?.userIdentifier.orEmpty()
    }

    /** The signed-in user, or null when no one is signed in or the service is not there. */
    @JvmStatic
    fun getCurrentUser(): User? {
        val service = LauncherApplicationAgent.getInstance().microApplicationContext
            ?.findServiceByInterface<MemberService>(MemberService::class.java.name)
        return service?.currentUserInfo
    }
}
