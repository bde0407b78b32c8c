/*
 * The signed-in account as the member service knows it; the user id is empty when no one is
 * signed in or the service is not there.
 */
package account

import com.alipay.mobile.framework.LauncherApplicationAgent
import com.beldanex.fans.framework.service.member.MemberService

object AccountHolder {
    @JvmStatic
    fun getUserId(): String {
        val service = LauncherApplicationAgent.getInstance().microApplicationContext
            ?.findServiceByInterface<MemberService>(MemberService::class.java.name)
        return service?.currentUserInfo?.userIdentifier.orEmpty()
    }
}
