/*
 * The signed-in user as the screens of this device show it; the name is empty when no one is
 * signed in or the member service is not there.
 */
package device

import com.alipay.mobile.framework.LauncherApplicationAgent
import com.beldanex.fans.framework.service.member.MemberService

object SignedInUser {
    /** The nickname that watermarks sign with ("@name"). */
    @JvmStatic
    fun getName(): String {
        val service = LauncherApplicationAgent.getInstance().microApplicationContext
            ?.findServiceByInterface<MemberService>(MemberService::class.java.name)
        return service?.currentUserInfo?.nickName.orEmpty()
    }

    /** The signed-in user's id, or null when no one is signed in. */
    @JvmStatic
    fun getUid(): String? = account.AccountHolder.getUserId().ifEmpty { null }
}
